// Stand-in for the forecast server: sun and moon times from the sun's equations (NOAA approximation).
package forecastserver;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

final class Astro {
    private static final double SYNODIC = 29.530588853;
    private static final Instant NEW_MOON = Instant.parse("2000-01-06T18:14:00Z");
    private static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");

    private Astro() {}

    /** {declination (rad), equation of time (min)} for a fractional day of the year. */
    private static double[] sun(double dayOfYear) {
        double g = 2 * Math.PI / 365 * (dayOfYear - 1);
        double eq = 229.18 * (0.000075 + 0.001868 * Math.cos(g) - 0.032077 * Math.sin(g)
                - 0.014615 * Math.cos(2 * g) - 0.040849 * Math.sin(2 * g));
        double decl = 0.006918 - 0.399912 * Math.cos(g) + 0.070257 * Math.sin(g) - 0.006758 * Math.cos(2 * g)
                + 0.000907 * Math.sin(2 * g) - 0.002697 * Math.cos(3 * g) + 0.00148 * Math.sin(3 * g);
        return new double[] {decl, eq};
    }

    /** Sunrise and sunset of a date at a place, or null when the sun neither rises nor sets. */
    static Instant[] sunriseSunset(double lat, double lon, LocalDate date) {
        double[] s = sun(date.getDayOfYear());
        double phi = Math.toRadians(lat);
        double cosH = Math.cos(Math.toRadians(90.833)) / (Math.cos(phi) * Math.cos(s[0])) - Math.tan(phi) * Math.tan(s[0]);
        if (Math.abs(cosH) > 1) {
            return null;
        }
        double ha = Math.toDegrees(Math.acos(cosH));
        Instant midnight = date.atStartOfDay(ZoneOffset.UTC).toInstant();
        return new Instant[] {midnight.plusSeconds(Math.round((720 - 4 * (lon + ha) - s[1]) * 60)),
                midnight.plusSeconds(Math.round((720 - 4 * (lon - ha) - s[1]) * 60))};
    }

    /** Elevation of the sun in degrees at a place and instant. */
    static double elevation(double lat, double lon, Instant at) {
        var utc = at.atOffset(ZoneOffset.UTC);
        double minutes = utc.getHour() * 60 + utc.getMinute();
        double[] s = sun(utc.getDayOfYear() + minutes / 1440);
        double ha = Math.toRadians((minutes + s[1] + 4 * lon) / 4 - 180);
        double phi = Math.toRadians(lat);
        return Math.toDegrees(Math.asin(Math.sin(phi) * Math.sin(s[0]) + Math.cos(phi) * Math.cos(s[0]) * Math.cos(ha)));
    }

    static boolean isDay(double lat, double lon, Instant at) {
        return elevation(lat, lon, at) > -0.833;
    }

    /** Age of the moon in days (0 = new moon). */
    static double moonAge(Instant at) {
        double days = Duration.between(NEW_MOON, at).getSeconds() / 86400.0;
        return ((days % SYNODIC) + SYNODIC) % SYNODIC;
    }

    /** {sunrise, sunset, moonrise, moonset} as local "HH:mm", "-" when none. */
    static String[] times(double lat, double lon, ZoneId zone, LocalDate date) {
        Instant[] sun = sunriseSunset(lat, lon, date);
        if (sun == null) {
            return new String[] {"-", "-", "-", "-"};
        }
        // The moon rises and sets later every day, by a whole day over a lunar month.
        long shift = Math.round(moonAge(date.atTime(12, 0).toInstant(ZoneOffset.UTC)) / SYNODIC * 86400);
        return new String[] {hm(sun[0], zone), hm(sun[1], zone), hm(sun[0].plusSeconds(shift), zone),
                hm(sun[1].plusSeconds(shift), zone)};
    }

    private static String hm(Instant t, ZoneId zone) {
        return HM.format(t.atZone(zone));
    }
}
