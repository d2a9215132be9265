// Stand-in for the forecast server: the maps it offers and the media it draws itself
// (PNG maps, radar frames, webcam pictures, video thumbnails) and small ISO-BMFF movies.
package forecastserver;

import forecastserver.Cities.City;
import forecastserver.Weather.Hour;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;

final class Media {
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmm");
    static final List<String> RADAR_TYPES = Arrays.asList("radar", "precip", "sat");
    static final List<String> FLASH_KINDS = Arrays.asList("forecast", "outlook", "clouds", "temp");

    private Media() {}

    /** {radar, precip, sat} availability for a country. */
    static boolean[] radars(String country) {
        return new boolean[] {!country.equals("US"), Arrays.asList("FR", "CH", "BE", "LI").contains(country), true};
    }

    /**
     * A map: "I" + geonameid is the radar around a city (kind 0); "I" + (country index * 10 + kind) is a
     * country map: 1 radar, 2 satellite, 3 rain forecast (frames), 4 temperatures (movie).
     */
    static final class MapDef {
        String id, country;
        int kind;
        City center;
        double lat0 = 999, lat1 = -999, lon0 = 999, lon1 = -999;
        final List<City> cities = new ArrayList<>();

        String title(String lang) {
            return kind == 0 ? Cities.text("m.0", lang, center.name) : Cities.text("m." + kind, lang, Cities.countryName(country, lang));
        }

        /** Frame times (UTC), oldest first: past radar and satellite pictures, coming rain; none for the movie. */
        List<Instant> frames() {
            int step = kind == 2 ? 30 : kind == 3 ? 60 : 15, count = kind == 2 ? 8 : kind == 3 ? 12 : kind == 4 ? 0 : 9;
            long last = Instant.now().getEpochSecond() / 60 / step * step + (kind == 3 ? step * count : -step);
            List<Instant> l = new ArrayList<>();
            for (int i = count - 1; i >= 0; i--) {
                l.add(Instant.ofEpochSecond((last - (long) i * step) * 60));
            }
            return l;
        }
    }

    static MapDef map(String id) {
        if (id == null || !id.matches("I\\d{1,9}")) {
            return null;
        }
        long n = Long.parseLong(id.substring(1));
        List<String> countries = Cities.countries();
        MapDef m = new MapDef();
        m.id = id;
        m.kind = n >= 1000 ? 0 : (int) (n % 10);
        m.center = n >= 1000 ? Cities.byId(String.valueOf(n)) : null;
        int index = (int) (n / 10) - 1;
        m.country = m.center != null ? m.center.country : n < 1000 && index >= 0 && index < countries.size() ? countries.get(index) : null;
        if (m.country == null || m.kind > 4 || m.kind < (m.center != null ? 0 : 1)
                || (m.kind <= 1 && !radars(m.country)[0]) || (m.kind == 3 && !radars(m.country)[1])) {
            return null;
        }
        for (City c : Cities.ALL) {
            if (c == m.center || m.center == null && c.country.equals(m.country)) {
                double span = c == m.center ? 1.5 : 1;
                m.lat0 = Math.min(m.lat0, c.lat - span);
                m.lat1 = Math.max(m.lat1, c.lat + span);
                m.lon0 = Math.min(m.lon0, c.lon - span * 1.5);
                m.lon1 = Math.max(m.lon1, c.lon + span * 1.5);
            }
        }
        for (City c : Cities.ALL) {
            if (c.lat > m.lat0 - 1 && c.lat < m.lat1 + 1 && c.lon > m.lon0 - 1 && c.lon < m.lon1 + 1) {
                m.cities.add(c);
            }
        }
        return m;
    }

    /** The maps offered for a city: the country's maps (the city's own by default), then the radar around the city. */
    static List<String> mapIds(City city, String country) {
        List<String> countries = Cities.countries(), ids = new ArrayList<>();
        String cc = country != null && countries.contains(country.toUpperCase()) ? country.toUpperCase() : city.country;
        for (int kind = 1; kind <= 4; kind++) {
            ids.add("I" + ((countries.indexOf(cc) + 1) * 10 + kind));
        }
        ids.add("I" + city.id);
        ids.removeIf(id -> map(id) == null);
        return ids;
    }

    // ---- drawing

    private static Graphics2D graphics(BufferedImage img) {
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(9, img.getHeight() / 22)));
        return g;
    }

    /** One layer of a map: "bg", "fg", or the "rain", "clouds" or "temp" field at an instant. */
    static BufferedImage mapLayer(MapDef m, String layer, Instant at, int w, int h, String lang) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = graphics(img);
        double sx = w / (m.lon1 - m.lon0), sy = h / (m.lat1 - m.lat0);
        if (layer.equals("bg")) {
            g.setColor(new Color(214, 228, 196));
            g.fillRect(0, 0, w, h);
            g.setColor(new Color(190, 204, 176));
            for (int d = (int) m.lon0; d < m.lon1; d++) {
                g.drawLine((int) ((d - m.lon0) * sx), 0, (int) ((d - m.lon0) * sx), h);
            }
            for (int d = (int) m.lat0; d < m.lat1; d++) {
                g.drawLine(0, (int) ((m.lat1 - d) * sy), w, (int) ((m.lat1 - d) * sy));
            }
        } else if (layer.equals("fg")) {
            g.setColor(new Color(60, 60, 60));
            g.drawRect(0, 0, w - 1, h - 1);
            for (City c : m.cities) {
                int x = (int) ((c.lon - m.lon0) * sx), y = (int) ((m.lat1 - c.lat) * sy);
                g.fillOval(x - 3, y - 3, 6, 6);
                g.drawString(c.name, x + 5, y + 4);
            }
            g.setColor(new Color(255, 255, 255, 200));
            g.fillRect(1, 1, w - 2, h / 12 + 6);
            g.setColor(Color.BLACK);
            g.drawString(m.title(lang), 6, h / 12 + 2);
        } else {
            List<Hour> weather = new ArrayList<>();
            for (City c : m.cities) {
                weather.add(Weather.hour(c, LocalDateTime.ofInstant(at, Weather.local())));
            }
            int cell = Math.max(4, w / 40);
            for (int py = 0; py < h; py += cell) {
                for (int px = 0; px < w; px += cell) {
                    double lat = m.lat1 - (py + cell / 2.0) / sy, lon = m.lon0 + (px + cell / 2.0) / sx, sum = 0, weights = 0;
                    for (int i = 0; i < m.cities.size(); i++) {
                        City c = m.cities.get(i);
                        Hour hr = weather.get(i);
                        double wt = Math.exp(-(Math.pow(c.lat - lat, 2) + Math.pow((c.lon - lon) * Math.cos(Math.toRadians(lat)), 2)) / 0.5);
                        sum += wt * (layer.equals("rain") ? hr.precip : layer.equals("clouds") ? hr.cloud : hr.temp);
                        weights += wt;
                    }
                    g.setColor(layer.equals("rain") ? rainColor(sum)
                            : layer.equals("clouds") ? new Color(255, 255, 255, (int) (220 * Weather.clamp((sum - 0.3) / 0.7)))
                            : weights < 0.05 ? new Color(0, true) : tempColor(sum / weights));
                    g.fillRect(px, py, cell, cell);
                }
            }
        }
        g.dispose();
        return img;
    }

    private static Color rainColor(double mm) {
        return mm < 0.1 ? new Color(0, true) : mm < 1 ? new Color(120, 180, 255, 160) : mm < 3 ? new Color(40, 110, 240, 170)
                : mm < 6 ? new Color(250, 200, 40, 180) : new Color(230, 40, 40, 190);
    }

    private static Color tempColor(double t) {
        return new Color(Color.HSBtoRGB((float) (0.66 * (1 - Weather.clamp((t + 10) / 45))), 0.8f, 0.95f) & 0x96ffffff, true);
    }

    /** A map's picture: background, the latest frame (temperatures now for the movie), foreground. */
    static BufferedImage mapPicture(MapDef m, int w, int h, String lang) {
        List<Instant> frames = m.frames();
        BufferedImage img = mapLayer(m, "bg", null, w, h, lang);
        Graphics2D g = img.createGraphics();
        g.drawImage(mapLayer(m, m.kind == 4 ? "temp" : m.kind == 2 ? "clouds" : "rain",
                frames.isEmpty() ? Instant.now() : frames.get(frames.size() - 1), w, h, lang), 0, 0, null);
        g.drawImage(mapLayer(m, "fg", null, w, h, lang), 0, 0, null);
        g.dispose();
        return img;
    }

    /** Webcam n's view of a city now: sky by daylight and clouds, sun, mountains, water, snow or grass, rain. */
    static BufferedImage webcam(City c, int n, int w, int h) {
        Instant now = Instant.now();
        Hour hr = Weather.hour(c, LocalDateTime.ofInstant(now, Weather.local()));
        long id = Long.parseLong(c.id);
        int grey = (int) (hr.cloud * 150);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = graphics(img);
        boolean day = Astro.isDay(c.lat, c.lon, now);
        g.setColor(day ? new Color(90 + grey / 2, 150 + grey / 4, 235 - grey / 2) : new Color(15, 20, 50));
        g.fillRect(0, 0, w, h);
        g.setColor(day ? new Color(255, 220, 60) : new Color(230, 230, 210));
        if (hr.cloud < 0.7) {
            g.fillOval((int) (w * (0.1 + 0.7 * Weather.rnd(id, n, 1))), h / 10, h / 6, h / 6);
        }
        g.setColor(day ? new Color(240 - grey / 2, 240 - grey / 2, 245 - grey / 2) : new Color(70, 70, 80));
        for (int i = 0; i < Math.round(hr.cloud * 6); i++) {
            g.fillOval((int) (w * Weather.rnd(id, n, i, 2)) - w / 8, (int) (h * 0.3 * Weather.rnd(id, n, i, 3)), w / 3, h / 8);
        }
        g.setColor(new Color(120, 120, 130));
        for (int i = 0; i < 3 && (c.altitude > 800 || !c.skiAreas.isEmpty()); i++) {
            int x = (int) (w * Weather.rnd(id, n, i, 4));
            g.fillPolygon(new int[] {x - w / 3, x, x + w / 3}, new int[] {h * 3 / 5, h / 4, h * 3 / 5}, 3);
        }
        g.setColor(Weather.snow(c, c.altitude, LocalDate.now(Weather.local())) > 5 ? new Color(240, 240, 245) : new Color(90, 150, 70));
        g.fillRect(0, h * 3 / 5, w, h);
        g.setColor(new Color(60, 110, 170));
        g.fillRect(0, h * 3 / 5, w, c.waters.isEmpty() || n != 0 ? 0 : h / 8);
        g.setColor(hr.temp > 1 ? new Color(160, 190, 230) : Color.WHITE);
        for (int i = 0; i < hr.precip * 40; i++) {
            int x = (int) (w * Weather.rnd(id, n, i, 5)), y = (int) (h * Weather.rnd(id, n, i, 6));
            g.drawLine(x, y, x - 2, y + (hr.temp > 1 ? h / 20 : 2));
        }
        g.setColor(Color.BLACK);
        g.fillRect(0, h - h / 10, w, h / 10);
        g.setColor(Color.WHITE);
        g.drawString(c.name + "  " + DateTimeFormatter.ofPattern("HH:mm").format(now.atZone(c.zone)) + "  " + Math.round(hr.temp) + " °C", 4, h - h / 40);
        g.dispose();
        return img;
    }

    static int webcamCount(City c) {
        return 2 + (int) (Long.parseLong(c.id) % 2);
    }

    static byte[] png(BufferedImage img) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** A small ISO-BMFF movie: ftyp, moov/mvhd with the duration, and mdat (duration x kbps / 1000 bytes). */
    static byte[] mp4(String name, int durationMs, int kbps) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DataOutputStream d = new DataOutputStream(out)) {
            d.writeInt(24);
            d.writeBytes("ftypisom");
            d.writeInt(0x200);
            d.writeBytes("isommp41");
            d.writeInt(8 + 108);
            d.writeBytes("moov");
            d.writeInt(108);
            d.writeBytes("mvhd");
            // version+flags, creation, modification, time scale (ms), duration, rate 1.0, volume 1.0 + reserved
            for (int v : new int[] {0, 0, 0, 1000, durationMs, 0x00010000, 0x01000000, 0, 0,
                    0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000, 0, 0, 0, 0, 0, 0, 1}) {
                d.writeInt(v); // the matrix, pre-defined zeros, next track id
            }
            byte[] label = name.getBytes(StandardCharsets.UTF_8);
            int size = Math.max(label.length, (int) ((long) durationMs * kbps / 1000));
            d.writeInt(8 + size);
            d.writeBytes("mdat");
            d.write(label);
            for (int i = label.length; i < size; i++) {
                d.write((int) (Weather.rnd(name.hashCode(), i / 8) * 256));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /**
     * The files under /media/: map/ID/{bg,fg_LANG,thumb_LANG,yyyyMMddHHmm (UTC)}.png, map/ID/movie.mp4,
     * radar/GEOID/TYPE.mp4, webcam/GEOID/N/{preview.png,image.png,movie.mp4}. Null when unknown.
     */
    static byte[] file(String path) {
        String[] p = path.split("/");
        if (p.length == 5 && p[2].equals("map") && map(p[3]) != null) {
            MapDef m = map(p[3]);
            String name = p[4].replaceAll("_[a-z]{2}\\.png$", ".png"), lang = p[4].equals(name) ? "en" : p[4].substring(p[4].length() - 6, p[4].length() - 4);
            if (name.matches("\\d{12}\\.png") && m.kind != 4) {
                Instant at = LocalDateTime.parse(name.substring(0, 12), STAMP).toInstant(ZoneOffset.UTC);
                return png(mapLayer(m, m.kind == 2 ? "clouds" : "rain", at, 320, 240, lang));
            }
            return name.equals("thumb.png") ? png(mapPicture(m, 160, 120, lang))
                    : name.equals("bg.png") || name.equals("fg.png") ? png(mapLayer(m, name.substring(0, 2), null, 320, 240, lang))
                    : name.equals("movie.mp4") && m.kind == 4 ? mp4(path, 6000, 100) : null;
        } else if (p.length == 5 && p[2].equals("radar") && Cities.byId(p[3]) != null) {
            int type = RADAR_TYPES.indexOf(p[4].replaceAll("\\.mp4$", ""));
            return type >= 0 && p[4].endsWith(".mp4") && radars(Cities.byId(p[3]).country)[type] ? mp4(path, new int[] {9, 12, 8}[type] * 500, 100) : null;
        } else if (p.length == 6 && p[2].equals("webcam") && Cities.byId(p[3]) != null && p[4].matches("\\d")) {
            City c = Cities.byId(p[3]);
            int n = Integer.parseInt(p[4]);
            return n >= webcamCount(c) ? null : p[5].equals("preview.png") ? png(webcam(c, n, 160, 120))
                    : p[5].equals("image.png") ? png(webcam(c, n, 320, 240)) : p[5].equals("movie.mp4") && n == 1 ? mp4(path, 10000, 100) : null;
        }
        return null;
    }

    /** A video file named KIND_LANG_CC[_QUALITY].mp4 (a movie) or KIND_LANG_CC.png (its thumbnail). Null when unknown. */
    static byte[] flash(String type, String video) {
        String[] p = video == null ? new String[0] : video.replaceAll("\\.(mp4|png|jpg)$", "").split("_");
        int kind = p.length >= 3 ? FLASH_KINDS.indexOf(p[0]) : -1;
        if (kind < 0 || !Cities.countries().contains(p[2])) {
            return null;
        } else if ("movie".equals(type)) {
            return mp4(video, new int[] {60000, 45000, 20000, 20000}[kind], bitrate(p.length > 3 ? p[3] : "high"));
        } else if (!"thumbnail".equals(type)) {
            return null;
        }
        BufferedImage img = mapPicture(map("I" + ((Cities.countries().indexOf(p[2]) + 1) * 10 + kind % 2 * 2 + 2)), 480, 270, p[1]);
        Graphics2D g = graphics(img);
        g.setColor(new Color(0, 0, 0, 160));
        g.fillRect(0, 230, 480, 40);
        g.setColor(Color.WHITE);
        g.drawString(Cities.text("f." + p[0], p[1]) + " " + Cities.countryName(p[2], p[1]), 10, 256);
        g.dispose();
        return png(img);
    }

    /** Bit rate (kbit/s) of a video quality: lowest/low, medium, else high. */
    static int bitrate(String quality) {
        return quality.startsWith("low") ? 64 : quality.equals("medium") ? 100 : 160;
    }
}
