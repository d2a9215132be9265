/*
 * Decides whether a forecast time slot falls in daylight and which countries get slope, scale and
 * water data. Daylight uses sunrise and sunset when they parse, and a fixed 6:00 to 18:00 window
 * otherwise.
 */
package com.ixdalio.meteo.util;

import com.ixdalio.meteo.model.Astronomy;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class MeteoUtil {

    /**
     * time is in hours of the day. HH:mm strings parsed in UTC give milliseconds since midnight,
     * so they compare directly with time converted to milliseconds.
     */
    private static boolean isDaylight(float time, Astronomy astronomy) {
        if (astronomy == null) {
            // Without astronomy data, daylight is assumed from 6:00 to 18:00
            return !(time < 6.0f) && !(time >= 18.0f);
        }
        String sunrise = astronomy.getSunrise();
        String sunset = astronomy.getSunset();

        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        Long timeSunrise = null;
        Long timeSunset = null;
        try {
            if (sunrise != null && ! "".equals(sunrise) && ! "-".equals(sunrise)) {
                timeSunrise = dateFormat.parse(sunrise).getTime();
            }

            if (sunset != null && ! "".equals(sunset) && ! "-".equals(sunset)) {
                timeSunset = dateFormat.parse(sunset).getTime();
            }
        } catch (ParseException e) {
            // unparsable times are treated as missing
        }
        // Example: time 7.5 gives 27,000,000 ms, which passes a sunrise of 07:00 parsed to
        // 25,200,000.
        final long timeLong = Math.round(time * (60 * 60 * 1000));

        if (timeSunrise == null && timeSunset == null) {
            return isDaylight(time, null);
        } else if (timeSunrise != null && timeSunset != null) {
            // A sunrise at or after sunset falls back to the fixed window.
            if (timeSunrise < timeSunset) {
                return timeLong >= timeSunrise && timeLong <= timeSunset;
            } else {
                return isDaylight(time, null);
            }
        } else if (timeSunrise == null) {
            return timeLong <= timeSunset;
        } else {
            return timeLong >= timeSunrise;
        }
    }

    /**
     * For cumulation 6 it checks the slot start index*6 against the fixed window; otherwise it
     * checks the slot midpoint (index+0.5)*cumulation using astronomy. Example: index 2 at
     * cumulation 3 gives 7.5 h, and at cumulation 6 it gives 12 h.
     */
    public static boolean isDaylight(int index, int cumulation, Astronomy astronomy) {
        if (cumulation == 6) {
            return isDaylight(index * cumulation, null);
        } else {
            final float time = index + 0.5f;
            return isDaylight(cumulation * time, astronomy);
        }
    }

    /**
     * True only for LI, CH and FR; null gives false.
     */
    public static boolean hasSlopesForCountry(String countryISO2) {
        if (countryISO2 == null) {
            return false;
        }
        if (countryISO2.equals("LI")) {
            return true;
        }
        if (countryISO2.equals("CH")) {
            return true;
        }
        if (countryISO2.equals("FR")) {
            return true;
        }
        return false;
    }

    /**
     * True only for CH; null gives false.
     */
    public static boolean hasScalesForCountry(String countryISO2) {
        if (countryISO2 == null) {
            return false;
        }
        if (countryISO2.equals("CH")) {
            return true;
        }
        return false;
    }

    /**
     * True only for LI, CH and FR; null gives false.
     */
    public static boolean hasWatersForCountry(String countryISO2) {
        if (countryISO2 == null) {
            return false;
        }
        if (countryISO2.equals("LI")) {
            return true;
        }
        if (countryISO2.equals("CH")) {
            return true;
        }
        if (countryISO2.equals("FR")) {
            return true;
        }
        return false;
    }

}
