// Stand-in for the forecast server: its city table (cities.tsv) and texts by language (texts.tsv).
package forecastserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

final class Cities {
    static final List<String> LANGS = Arrays.asList("en", "fr", "de", "it", "nl", "es");

    static final class City {
        final String id, name, country, region;
        final String[] names;
        final double lat, lon;
        final ZoneId zone;
        final int altitude;
        /** Ski areas: name, bottom and top altitude. */
        final List<Object[]> skiAreas = new ArrayList<>();
        /** Waters: type, then names by language. */
        final List<Object[]> waters = new ArrayList<>();

        City(String[] f) {
            id = f[0];
            names = f[1].split(",");
            name = names[0];
            country = f[2];
            region = f[3];
            lat = Double.parseDouble(f[4]);
            lon = Double.parseDouble(f[5]);
            zone = ZoneId.of(f[6]);
            altitude = Integer.parseInt(f[7]);
            for (String s : f[8].equals("-") ? new String[0] : f[8].split(";")) {
                String[] p = s.split(":");
                skiAreas.add(new Object[] {p[0], Integer.parseInt(p[1]), Integer.parseInt(p[2])});
            }
            for (String s : f[9].equals("-") ? new String[0] : f[9].split(";")) {
                Map<String, String> byLang = new LinkedHashMap<>();
                for (String n : s.substring(s.indexOf(':') + 1).split("\\|")) {
                    byLang.put(n.substring(0, 2), n.substring(3));
                }
                waters.add(new Object[] {s.substring(0, s.indexOf(':')), byLang});
            }
        }

        /** Hours from UTC at the given instant (daylight saving included). */
        float utcOffset(Instant at) {
            return zone.getRules().getOffset(at).getTotalSeconds() / 3600f;
        }

        Map<String, Object> json() {
            return Json.obj("geonameid", id, "city", name, "region", region, "country", country,
                    "latitude", lat, "longitude", lon, "utcOffset", utcOffset(Instant.now()));
        }
    }

    static final List<City> ALL = new ArrayList<>();
    private static final Map<String, String[]> TEXTS = new HashMap<>();

    static {
        for (String[] f : read("cities.tsv")) {
            ALL.add(new City(f));
        }
        for (String[] f : read("texts.tsv")) {
            TEXTS.put(f[0], Arrays.copyOfRange(f, 1, f.length));
        }
    }

    private Cities() {}

    private static List<String[]> read(String name) {
        List<String[]> rows = new ArrayList<>();
        try (InputStream in = Cities.class.getClassLoader().getResourceAsStream(name);
             BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    rows.add(line.split("\t"));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return rows;
    }

    /** Two-letter language of the request, English when unknown. */
    static String lang(String lang) {
        String l = lang == null || lang.length() < 2 ? "en" : lang.substring(0, 2).toLowerCase(Locale.ROOT);
        return LANGS.contains(l) ? l : "en";
    }

    static String text(String key, String lang, Object... args) {
        String[] t = TEXTS.get(key);
        return String.format(Locale.ROOT, t[LANGS.indexOf(lang(lang))], args);
    }

    static String countryName(String iso2, String lang) {
        return new Locale("", iso2).getDisplayCountry(new Locale(lang(lang)));
    }

    static City byId(String geonameid) {
        return ALL.stream().filter(c -> c.id.equals(geonameid)).findFirst().orElse(null);
    }

    /** The default city of a country: its first in the table. */
    static City defaultCity(String iso2) {
        return ALL.stream().filter(c -> c.country.equalsIgnoreCase(iso2)).findFirst().orElse(null);
    }

    /** The countries in table order (FR, CH, BE, DE, GB, ES, IT, NL, AT, LI, US). */
    static List<String> countries() {
        return ALL.stream().map(c -> c.country).distinct().collect(Collectors.toList());
    }

    static String fold(String s) {
        return Normalizer.normalize(s.replace("ß", "ss"), Normalizer.Form.NFD).replaceAll("[^\\p{Alnum}]", "").toLowerCase(Locale.ROOT);
    }

    /** Cities whose names match the text, exact names first, then prefixes, then substrings. */
    static List<City> search(String text, String country) {
        String q = fold(text == null ? "" : text);
        Map<City, Integer> score = new HashMap<>();
        if (!q.isEmpty()) {
            for (City c : ALL) {
                if (country != null && !country.isEmpty() && !c.country.equalsIgnoreCase(country)) {
                    continue;
                }
                for (int i = 0; i < c.names.length; i++) {
                    String n = fold(c.names[i]);
                    int s = n.equals(q) ? 0 : n.startsWith(q) ? 1 : n.contains(q) ? 2 : 9;
                    if (s < 9) {
                        score.merge(c, s * 10 + Math.min(i, 9), Math::min);
                    }
                }
            }
        }
        List<City> found = new ArrayList<>(score.keySet());
        found.sort(Comparator.comparing((City c) -> score.get(c)).thenComparing(c -> c.name.length())
                .thenComparing(c -> c.name));
        return found;
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    static City nearest(double lat, double lon) {
        return ALL.stream().min(Comparator.comparingDouble(c -> km(lat, lon, c.lat, c.lon))).get();
    }
}
