// Stand-in for the forecast server: a deterministic weather model of place, date and hour
// (seasonal and daily temperature curves, pseudo-random weather from a hash of geonameid and date).
package forecastserver;

import forecastserver.Cities.City;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Weather {
    static final DateTimeFormatter DATETIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    /**
     * Pollen seasons: id, first and last day of the year (a season may run over the new year) and
     * highest level; trees first. They overlap so that some pollen is always in the air: cypresses
     * (cultivated, autumn and winter flowering) and an early hazel bridge the winter at low levels.
     */
    private static final String[][] POLLENS = {{"hasel", "340", "95", "3"}, {"erle", "15", "105", "3"},
            {"zypresse", "285", "110", "1"}, {"esche", "80", "130", "3"}, {"birke", "90", "140", "3"},
            {"buch", "100", "140", "3"}, {"eich", "105", "150", "3"},
            {"gras", "120", "220", "3"}, {"nessel", "135", "290", "2"}, {"beifuss", "190", "250", "3"},
            {"ambrosia", "220", "270", "3"}};
    private static final int TREES = 7;

    private Weather() {}

    /** Weather of one hour. */
    static final class Hour {
        double temp, cloud, precip, wind, dir, humidity, pressure;
        boolean thunder, fog;
    }

    /** Values summed up over a period of hours. */
    static final class Agg {
        int hours, fogHours, symb;
        double min = 99, max = -99, temp, cloud, precip, wind, gust, dir, humidity, pressure, dayHours, dayCloud, sunshine;
        boolean thunder;
    }

    static double rnd(long... parts) {
        long h = 0x9E3779B97F4A7C15L;
        for (long p : parts) {
            h ^= p;
            h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
            h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
            h ^= h >>> 31;
        }
        return (h >>> 11) * 0x1.0p-53;
    }

    static int r(double v) {
        return (int) Math.round(v);
    }

    static double clamp(double v) {
        return Math.max(0, Math.min(1, v));
    }

    static ZoneId local() {
        return ZoneId.systemDefault();
    }

    /** Mean temperature of a day of the year at a latitude and altitude. */
    static double seasonal(double lat, double dayOfYear, int altitude) {
        double mean = 29 - 0.35 * Math.abs(lat) - 0.0065 * altitude;
        return mean - (2 + 0.1 * Math.abs(lat)) * Math.signum(lat + 1e-9) * Math.cos(2 * Math.PI * (dayOfYear - 20) / 365.25);
    }

    /** A day's random value k, blended smoothly from one midday to the next. */
    private static double daily(City c, double days, int k) {
        double x = days - 0.5;
        long d = (long) Math.floor(x);
        double f = x - d;
        f = f * f * (3 - 2 * f);
        long id = Long.parseLong(c.id);
        return rnd(id, d, k) * (1 - f) + rnd(id, d + 1, k) * f;
    }

    static Hour hour(City c, LocalDateTime t) {
        long id = Long.parseLong(c.id), day = t.toLocalDate().toEpochDay();
        int h = t.getHour();
        double days = day + (h + 0.5) / 24;
        double wet = daily(c, days, 3);
        double cloudBase = 0.55 * daily(c, days, 2) + 0.45 * wet;
        Hour w = new Hour();
        w.cloud = clamp(cloudBase + (rnd(id, day, h / 3, 6) - 0.5) * 0.3);
        w.precip = w.cloud > 0.6 && wet > 0.45 && rnd(id, day, h, 7) > 0.35
                ? Math.round((w.cloud - 0.6) / 0.4 * (wet - 0.45) / 0.55 * 60) / 10.0 : 0;
        w.temp = seasonal(c.lat, t.getDayOfYear(), c.altitude) + (daily(c, days, 1) - 0.5) * 8
                + (5 - 3 * w.cloud) * Math.cos(2 * Math.PI * (h - 15) / 24) - (w.precip > 0 ? 1.5 : 0);
        w.thunder = w.precip > 0 && w.temp >= 18 && h >= 12 && h <= 22 && rnd(id, day, 8) < 0.5;
        w.wind = (5 + 30 * Math.pow(daily(c, days, 4), 2)) * (0.75 + 0.5 * rnd(id, day, h, 9)) + 3 * w.precip;
        w.dir = 360 * daily(c, days, 5);
        w.humidity = Math.max(25, Math.min(100, 55 + 35 * w.cloud + (w.precip > 0 ? 15 : 0) - (w.temp - 10)
                + 12 * Math.cos(2 * Math.PI * (h - 4) / 24)));
        w.fog = w.humidity >= 85 && w.wind < 10 && w.cloud < 0.6 && h <= 10 && w.precip == 0;
        w.pressure = 1028 - 25 * cloudBase + 4 * (rnd(id, day, 10) - 0.5);
        return w;
    }

    static Agg aggregate(City c, LocalDateTime start, int hours) {
        Agg a = new Agg();
        for (int i = 0; i < hours; i++) {
            LocalDateTime t = start.plusHours(i);
            Hour w = hour(c, t);
            Instant at = t.atZone(local()).toInstant();
            double light = 0;
            for (int q = 0; q < 4; q++) {
                light += Astro.isDay(c.lat, c.lon, at.plusSeconds(450 + q * 900)) ? 0.25 : 0;
            }
            a.hours++;
            a.min = Math.min(a.min, w.temp);
            a.max = Math.max(a.max, w.temp);
            a.temp += w.temp / hours;
            a.cloud += w.cloud / hours;
            a.precip += w.precip;
            a.wind += w.wind / hours;
            a.gust = Math.max(a.gust, w.wind * 1.6 + 5);
            a.humidity += w.humidity / hours;
            a.pressure += w.pressure / hours;
            a.fogHours += w.fog ? 1 : 0;
            a.thunder |= w.thunder;
            a.dayHours += light;
            a.dayCloud += light * w.cloud;
            a.sunshine += light * 60 * Math.pow(1 - w.cloud, 1.5);
            if (i == hours / 2) {
                a.dir = w.dir;
            }
        }
        a.symb = symbol(a);
        return a;
    }

    /** Symbols 1..56: dry 1,3,4,5,6; fog 2,56; rain 7+, snow 19+, sleet 31+, storms 43+ (3 per cloud cover). */
    static int symbol(Agg a) {
        int cover = a.cloud < 0.7 ? 0 : a.cloud < 0.8 ? 1 : a.cloud < 0.9 ? 2 : 3;
        boolean wet = Math.round(a.precip) >= 1;
        double perHour = a.precip / a.hours;
        int strength = perHour < 1 ? 0 : perHour < 3 ? 1 : 2;
        if (a.thunder) {
            return 43 + 3 * cover + (wet ? Math.max(1, strength) : 0);
        }
        if (wet) {
            return (a.temp <= 0.5 ? 19 : a.temp <= 2.5 ? 31 : 7) + 3 * cover + strength;
        }
        if (a.fogHours > 0) {
            return a.fogHours * 2 >= a.hours ? 2 : 56;
        }
        return a.cloud < 0.15 ? 1 : a.cloud < 0.3 ? 3 : a.cloud < 0.5 ? 4 : a.cloud < 0.75 ? 5 : 6;
    }

    static String condition(int symb, String lang) {
        String key = symb == 1 ? "sun" : symb == 3 ? "fewclouds" : symb == 4 ? "partly" : symb == 6 ? "overcast"
                : symb == 2 || symb == 56 ? "fog" : symb >= 43 && symb <= 54 ? "thunder"
                : symb >= 31 && symb <= 42 ? "sleet" : symb >= 19 && symb <= 30 ? "snow" + (symb - 19) % 3
                : symb >= 7 && symb <= 18 ? "rain" + (symb - 7) % 3 : "cloudy";
        return Cities.text("cond." + key, lang);
    }

    static Map<String, Object> period(City c, LocalDateTime start, int hours, int dayIndex) {
        Agg a = aggregate(c, start, hours);
        double felt = a.temp < 10 && a.wind > 5 // wind chill
                ? 13.12 + 0.6215 * a.temp - 11.37 * Math.pow(a.wind, 0.16) + 0.3965 * a.temp * Math.pow(a.wind, 0.16) : a.temp;
        int precipitation = r(a.precip), zero = Math.max(0, r((c.altitude + a.temp / 0.0065) / 50) * 50);
        return Json.obj("datetime", DATETIME.format(start), "symb", a.symb, "tempMin", r(a.min), "tempMax", r(a.max),
                "tempAvg", r(a.temp), "tempWind", r(felt), "windDir", r(a.dir) % 360, "windForce", r(a.wind), "gust", r(a.gust),
                "probRain", precipitation > 0 ? 55 + Math.min(45, precipitation * 5) : r(45 * clamp((a.cloud - 0.3) / 0.7)),
                "probSun", a.dayHours > 0 ? r(100 * (1 - a.dayCloud / a.dayHours)) : 0, "precipitation", precipitation,
                "humidity", r(a.humidity), "pressure", r(a.pressure), "zeroLimit", zero, "snowLimit", Math.max(0, zero - 300),
                "fogLimit", a.fogHours > 0 ? c.altitude + 150 : 0, "accur", Math.max(30, 95 - 6 * dayIndex),
                "sunshine", r(a.sunshine));
    }

    /** Ten whole days from today 00:00 (machine-local time) in periods of cumul hours. */
    static List<Object> forecasts(City c, int cumul) {
        List<Object> list = new ArrayList<>();
        LocalDate today = LocalDate.now(local());
        for (int d = 0; d < 10; d++) {
            for (int h = 0; h < 24; h += cumul) {
                list.add(period(c, today.plusDays(d).atTime(h, 0), cumul, d));
            }
        }
        return list;
    }

    static Agg day(City c, LocalDate date) {
        return aggregate(c, date.atStartOfDay(), 24);
    }

    static String bulletin(City c, LocalDate date, String lang) {
        Agg d0 = day(c, date), d1 = day(c, date.plusDays(1));
        String text = Cities.text("bul.today", lang, c.name, condition(d0.symb, lang), Math.round(d0.min), Math.round(d0.max))
                + " " + Cities.text("bul.tomorrow", lang, condition(d1.symb, lang), Math.round(d1.min), Math.round(d1.max));
        double gust = Math.max(d0.gust, d1.gust);
        return gust >= 60 ? text + " " + Cities.text("bul.gust", lang, Math.round(gust)) : text;
    }

    /** Pollen of the day: trees or herbs, levels 1 up to the species' highest, none out of season. */
    static List<Object> pollens(City c, LocalDate date, String lang, boolean trees) {
        List<Object> items = new ArrayList<>();
        double factor = day(c, date).precip >= 3 ? 0.4 : 1;
        for (int i = trees ? 0 : TREES; i < (trees ? TREES : POLLENS.length); i++) {
            String[] p = POLLENS[i];
            int start = Integer.parseInt(p[1]), max = Integer.parseInt(p[3]);
            double pos = (date.getDayOfYear() - start + 365) % 365 / (double) ((Integer.parseInt(p[2]) - start + 365) % 365);
            if (pos > 0 && pos < 1) {
                int v = (int) Math.min(max, Math.ceil(max * Math.sin(Math.PI * pos) * (0.5 + 0.5 * rnd(Long.parseLong(c.id), date.toEpochDay(), i, 11)) * factor));
                items.add(scale(p[0], Cities.text("p." + p[0], lang), v, date, Cities.text("pl." + v, lang)));
            }
        }
        return items;
    }

    /** Air quality of the day, levels 1..6. */
    static List<Object> pollutants(City c, LocalDate date, String lang) {
        Agg d = day(c, date);
        double still = clamp((15 - d.wind) / 15);
        int o3 = 1 + r(5 * clamp((d.max - 12) / 20) * (1 - d.cloud));
        int pm10 = 1 + r(3 * clamp((10 - d.temp) / 15) + 2 * still);
        int pm25 = Math.max(1, pm10 - (rnd(Long.parseLong(c.id), date.toEpochDay(), 12) < 0.5 ? 1 : 0));
        int no2 = Math.min(6, 1 + r(2 * still + 3 * rnd(Long.parseLong(c.id), 13)));
        List<Object> items = new ArrayList<>();
        String[] ids = {"o3", "pm10", "pm25", "no2"};
        int[] values = {o3, pm10, pm25, no2};
        for (int i = 0; i < ids.length; i++) {
            items.add(scale(ids[i], Cities.text("a." + ids[i], lang), values[i], date, Cities.text("al." + values[i], lang)));
        }
        return items;
    }

    private static Map<String, Object> scale(String id, String name, int value, LocalDate date, String text) {
        return Json.obj("identifier", id, "name", name, "value", value, "date", DATE.format(date), "text", text);
    }

    /** Water temperature: lakes and rivers follow the air a few weeks late, pools are heated. */
    static int waterTemperature(City c, String type, LocalDate date) {
        int doy = date.getDayOfYear();
        double noise = rnd(Long.parseLong(c.id), date.toEpochDay(), type.hashCode()) - 0.5;
        if (type.equals("pool")) {
            return 24 + r(2 * clamp((seasonal(c.lat, doy, c.altitude) - 15) / 10));
        }
        return type.equals("lake") ? r(Math.max(4, seasonal(c.lat, doy - 35, c.altitude) + 3 + noise))
                : r(Math.max(2, seasonal(c.lat, doy - 15, c.altitude) + 1 + noise));
    }

    /** Snow depth in cm at an altitude, from the season a few weeks back. */
    static int snow(City c, int altitude, LocalDate date) {
        double t = seasonal(c.lat, date.getDayOfYear() - 10, altitude);
        return (int) Math.min(400, Math.round(Math.max(0, (3 - t) * 20) * (0.9 + 0.2 * rnd(Long.parseLong(c.id), date.toEpochDay(), altitude))));
    }
}
