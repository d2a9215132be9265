/*
 * Holds one day's date together with sunrise, sunset, moonrise and moonset times, which are kept
 * as raw strings. fromJson builds an instance from a JSON string, and getJson writes the same five
 * keys back with the date as yyyy-MM-dd.
 */
package com.ixdalio.meteo.model;

import com.ixdalio.android.util.JSONUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Astronomy {

    private static final String TAG = "IDMOBILE";

    private Date date;
    private String sunrise;
    private String sunset;
    private String moonset;
    private String moonrise;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getSunrise() {
        return sunrise;
    }

    public void setSunrise(String sunrise) {
        this.sunrise = sunrise;
    }

    public String getSunset() {
        return sunset;
    }

    public void setSunset(String sunset) {
        this.sunset = sunset;
    }

    public String getMoonset() {
        return moonset;
    }

    public void setMoonset(String moonset) {
        this.moonset = moonset;
    }

    public String getMoonrise() {
        return moonrise;
    }

    public void setMoonrise(String moonrise) {
        this.moonrise = moonrise;
    }

    /**
     * Any JSONException raised while parsing or reading keys makes this return null instead of
     * throwing. getString requires each time key to be present, so a missing key also gives null,
     * and callers must check for it.
     */
    public static Astronomy fromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            Astronomy astronomy = new Astronomy();
            astronomy.setDate(JSONUtil.getMysqlDate(jsonObject, "date"));
            astronomy.setSunrise(jsonObject.getString("sunrise"));
            astronomy.setSunset(jsonObject.getString("sunset"));
            astronomy.setMoonrise(jsonObject.getString("moonrise"));
            astronomy.setMoonset(jsonObject.getString("moonset"));
            return astronomy;
        } catch (JSONException e) {
            // bad data
        }
        return null;
    }
    
    
    public JSONObject getJson() throws JSONException {
        JSONObject json = new JSONObject();
        // Locale.US keeps the formatted date in ASCII digits whatever the device locale is. The
        // date must be set before this is called, since the formatter cannot format null.
        json.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date));
        json.put("sunrise", sunrise);
        json.put("sunset", sunset);
        json.put("moonrise", moonrise);
        json.put("moonset", moonset);
        return json;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Astronomy [");
        if (date != null) {
            builder.append("date=");
            builder.append(date);
            builder.append(", ");
        }
        if (sunrise != null) {
            builder.append("sunrise=");
            builder.append(sunrise);
            builder.append(", ");
        }
        if (sunset != null) {
            builder.append("sunset=");
            builder.append(sunset);
        }
        builder.append("]");
        return builder.toString();
    }

}
