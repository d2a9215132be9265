// Stand-in for the forecast server (/meteo?cmd=...): answers the app's commands from its city table
// and weather model, and serves the images and movies its answers point to.
package forecastserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import forecastserver.Cities.City;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ForecastServer {
    private final HttpServer http;

    private ForecastServer(HttpServer http) {
        this.http = http;
    }

    /** Starts the stand-in on a port (0 = any free port) of every interface; its threads are daemons. */
    public static ForecastServer start(int port) {
        System.setProperty("java.awt.headless", "true");
        try {
            ForecastServer server = new ForecastServer(HttpServer.create(new InetSocketAddress(port), 0));
            server.http.createContext("/", server::handle);
            server.http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "forecast-server");
                t.setDaemon(true);
                return t;
            }));
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        ((ExecutorService) http.getExecutor()).shutdownNow();
    }

    /** Runs the stand-in on its own: java -cp target/test-classes forecastserver.ForecastServer [port]. */
    public static void main(String[] args) {
        ForecastServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Forecast server stand-in on http://127.0.0.1:" + server.getPort() + "/meteo");
    }

    // ---- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            if (ex.getRequestMethod().equals("POST")) {
                q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
            String path = ex.getRequestURI().getPath();
            if (path.equals("/meteo") && "flash".equals(q.get("cmd"))) {
                byte[] data = Media.flash(q.get("type"), q.get("video"));
                send(ex, data, "movie".equals(q.get("type")) ? "video/mp4" : "image/png");
            } else if (path.equals("/meteo")) {
                Object answer;
                try {
                    Object content = answer(q, base);
                    answer = content instanceof String ? Json.obj("success", false, "error", content)
                            : Json.obj("success", true, "error", null, "content", content);
                } catch (IllegalArgumentException e) {
                    answer = Json.obj("success", false, "error", String.valueOf(e.getMessage()));
                }
                send(ex, Json.write(answer).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
            } else {
                send(ex, path.startsWith("/media/") ? Media.file(path) : null,
                        path.endsWith(".mp4") ? "video/mp4" : "image/png");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** Query or form parameters, decoded leniently as UTF-8 ('+' is a space, a stray '%' stays). */
    static Map<String, String> params(String raw) {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.putIfAbsent(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return map;
    }

    private static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9A-Fa-f]{2}")) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.writeBytes(String.valueOf(c == '+' ? ' ' : c).getBytes(StandardCharsets.UTF_8));
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    /** Sends bytes (404 when null), honouring a single byte Range with 206. */
    private static void send(HttpExchange ex, byte[] data, String type) throws IOException {
        if (data == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        int from = 0, to = data.length - 1;
        Matcher m = RANGE.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")).trim());
        boolean range = m.matches() && !(m.group(1) + m.group(2)).isEmpty();
        if (range) {
            from = m.group(1).isEmpty() ? Math.max(0, data.length - Integer.parseInt(m.group(2))) : Integer.parseInt(m.group(1));
            to = m.group(1).isEmpty() || m.group(2).isEmpty() ? to : Math.min(to, Integer.parseInt(m.group(2)));
            ex.getResponseHeaders().set("Content-Range", from > to ? "bytes */" + data.length : "bytes " + from + "-" + to + "/" + data.length);
            if (from > to) {
                ex.sendResponseHeaders(416, -1);
                return;
            }
        }
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(range ? 206 : 200, head ? -1 : to - from + 1);
        if (!head) {
            ex.getResponseBody().write(data, from, to - from + 1);
        }
    }

    // ---- commands

    private static City city(Map<String, String> q, String key) {
        City c = Cities.byId(q.getOrDefault(key, ""));
        if (c == null) {
            throw new IllegalArgumentException("unknown geoid " + q.get(key));
        }
        return c;
    }

    private static int cumul(Map<String, String> q) {
        try {
            int c = Integer.parseInt(q.getOrDefault("cumul", "6").trim());
            return c > 0 && 24 % c == 0 ? c : 6;
        } catch (NumberFormatException e) {
            return 6;
        }
    }

    /** The last time of day at one of the given hours (e.g. the 06:00 or 18:00 issue). */
    private static LocalDateTime lastAt(int... hours) {
        LocalDateTime now = LocalDateTime.now(Weather.local());
        LocalDateTime best = now.toLocalDate().minusDays(1).atTime(hours[hours.length - 1], 0);
        for (int h : hours) {
            if (now.getHour() >= h) {
                best = now.toLocalDate().atTime(h, 0);
            }
        }
        return best;
    }

    private static Map<String, Object> forecast(City c, int cumul) {
        int month = LocalDate.now(Weather.local()).getMonthValue();
        boolean[] r = Media.radars(c.country);
        return Json.obj("address", c.json(), "winter", c.lat >= 0 ? month >= 12 || month <= 4 : month >= 6 && month <= 10,
                "radars", Json.obj("radar", r[0], "precip", r[1], "sat", r[2]),
                "weatherforecasts", Weather.forecasts(c, cumul));
    }

    /** The content of an answer, or a String for "no data". */
    private static Object answer(Map<String, String> q, String base) {
        String cmd = q.getOrDefault("cmd", ""), lang = Cities.lang(q.get("lang"));
        LocalDate today = LocalDate.now(Weather.local());
        LocalDateTime time = LocalDateTime.now(Weather.local()).truncatedTo(ChronoUnit.MINUTES);
        String now = Weather.DATETIME.format(time.withMinute(time.getMinute() / 10 * 10)), morning = Weather.DATETIME.format(lastAt(8));
        LocalDateTime issued = lastAt(6, 18);
        List<Object> list = new ArrayList<>();
        switch (cmd) {
            case "forecast":
                return forecast(city(q, "geoid"), cumul(q));
            case "reversegeoloc": {
                City c;
                try {
                    c = Cities.nearest(Double.parseDouble(q.get("lat").trim()), Double.parseDouble(q.get("lon").trim()));
                } catch (RuntimeException e) {
                    return "lat and lon required";
                }
                Map<String, Object> content = forecast(c, cumul(q));
                content.put("reverse", c.json());
                return content;
            }
            case "forecastonly":
                return Json.obj("weatherforecasts", Weather.forecasts(city(q, "geoid"), cumul(q)));
            case "search":
                Cities.search(q.get("q"), q.get("country")).forEach(c -> list.add(c.json()));
                return list;
            case "astronomy": {
                City c = city(q, "geoid");
                for (LocalDate d = today; d.isBefore(today.plusDays(10)); d = d.plusDays(1)) {
                    String[] t = Astro.times(c.lat, c.lon, c.zone, d);
                    list.add(Json.obj("date", Weather.DATE.format(d), "sunrise", t[0], "sunset", t[1], "moonrise", t[2], "moonset", t[3]));
                }
                return list;
            }
            case "pollen": {
                City c = city(q, "geoid");
                boolean ch = c.country.equals("CH");
                return Json.obj("trees", ch ? Weather.pollens(c, today, lang, true) : list, "herbs", ch ? Weather.pollens(c, today, lang, false) : list);
            }
            case "pollutant": {
                City c = city(q, "geoid");
                return Json.obj("pollutants", c.country.equals("CH") ? Weather.pollutants(c, today, lang) : list);
            }
            case "maps":
                for (String id : Media.mapIds(city(q, "geoid"), q.get("country"))) {
                    Media.MapDef m = Media.map(id);
                    Map<String, Object> item = Json.obj("mapid", id, "title", m.title(lang), "thumbnail", base + "/media/map/" + id + "/thumb_" + lang + ".png");
                    if (m.kind == 4) {
                        item.put("movie", base + "/media/map/" + id + "/movie.mp4");
                    }
                    list.add(item);
                }
                return Json.obj("maps", list);
            case "map": {
                Media.MapDef m = Media.map(q.get("id"));
                if (m == null) {
                    return "unknown map " + q.get("id");
                }
                String prefix = base + "/media/map/" + m.id + "/";
                if (m.kind == 4) {
                    return Json.obj("map", Json.obj("title", m.title(lang), "movie", prefix + "movie.mp4"));
                }
                for (Instant t : m.frames()) {
                    LocalDateTime utc = LocalDateTime.ofInstant(t, ZoneOffset.UTC);
                    list.add(Json.obj("date", Weather.DATETIME.format(utc), "image", prefix + Media.STAMP.format(utc) + ".png"));
                }
                return Json.obj("map", Json.obj("title", m.title(lang), "background", prefix + "bg.png",
                        "foreground", prefix + "fg_" + lang + ".png", "frames", list));
            }
            case "flashlist": {
                String cc = q.get("country") != null ? q.get("country").toUpperCase() : city(q, "geoid").country;
                City c = Cities.defaultCity(cc);
                if (c == null) {
                    return "unknown country " + cc;
                }
                String quality = q.getOrDefault("quality", "high"), type = "animation".equals(q.get("type")) ? "animation" : "flash";
                for (String kind : type.equals("flash") ? new String[] {"forecast", "outlook"} : new String[] {"clouds", "temp"}) {
                    String file = base + "/meteo?cmd=flash&type=%s&video=" + kind + "_" + lang + "_" + cc;
                    list.add(Json.obj("title", Cities.text("f." + kind, lang) + " " + Cities.countryName(cc, lang),
                            "thumbnail", String.format(file, "thumbnail") + ".png",
                            "description", Weather.bulletin(c, kind.equals("outlook") || kind.equals("temp") ? today.plusDays(2) : today, lang),
                            "width", Media.bitrate(quality) < 100 ? 320 : 480, "name", Cities.text("f." + kind, lang), "bitrate", Media.bitrate(quality),
                            "movie", String.format(file, "movie") + "_" + quality + ".mp4", "type", type, "date", Weather.DATETIME.format(issued)));
                }
                return list;
            }
            case "webcam": {
                City c = city(q, "id");
                for (int n = 0; n < Media.webcamCount(c); n++) {
                    String prefix = base + "/media/webcam/" + c.id + "/" + n + "/";
                    list.add(Json.obj("date", now, "preview_url", prefix + "preview.png", "name", Cities.text("w." + n, lang, c.name),
                            "provider", c.region, "place", c.name, "content_type", n == 1 ? "Animation" : "Image",
                            "content_url", prefix + (n == 1 ? "movie.mp4" : "image.png")));
                }
                return list;
            }
            case "skiweather": {
                City c = city(q, "id");
                for (Object[] area : c.skiAreas) {
                    int bottom = (Integer) area[1], top = (Integer) area[2], alpine = 20 + (top - bottom) / 40, cross = 5 + (top - bottom) / 200;
                    int snowMin = Weather.snow(c, bottom, today), snowMax = Math.max(snowMin, Weather.snow(c, top, today)), sledge = 1 + bottom / 1000;
                    double open = snowMax < 40 ? 0 : Weather.clamp((snowMin + 20) / 60.0);
                    list.add(Json.obj("name", area[0], "altitudeMin", bottom, "altitudeMax", top, "snowMin", snowMin, "snowMax", snowMax,
                            "alpine", Json.obj("open", Weather.r(alpine * open), "total", alpine),
                            "crosscountry", Json.obj("open", Weather.r(cross * Weather.clamp((snowMin - 10) / 40.0)), "total", cross),
                            "sledge", Json.obj("open", snowMin >= 20 ? sledge : 0, "total", sledge), "date", morning));
                }
                return list;
            }
            case "water": {
                City c = city(q, "geoid");
                boolean summer = Weather.seasonal(c.lat, today.getDayOfYear(), c.altitude) >= 13;
                for (Object[] water : c.waters) {
                    @SuppressWarnings("unchecked")
                    Map<String, String> names = (Map<String, String>) water[1];
                    if (!water[0].equals("pool") || summer) {
                        list.add(Json.obj("name", names.getOrDefault(lang, names.getOrDefault("en", names.values().iterator().next())),
                                "type", water[0], "temperature", Weather.waterTemperature(c, (String) water[0], today),
                                "date", morning));
                    }
                }
                return list;
            }
            case "bulletin":
                return Json.obj("text", Weather.bulletin(city(q, "geoid"), today, lang), "date", Weather.DATETIME.format(issued),
                        "expiration", Weather.DATETIME.format(issued.plusHours(12)));
            case "live": {
                City c = city(q, "geoid");
                Weather.Agg a = Weather.aggregate(c, time.truncatedTo(ChronoUnit.HOURS), 1);
                return Json.obj("name", c.name + " (" + c.altitude + " m)", "temperature", Weather.r(a.temp), "symbol", a.symb, "date", now);
            }
            case "radar": {
                City c = city(q, "geoid");
                int type = Media.RADAR_TYPES.indexOf(q.getOrDefault("type", "radar"));
                if (type < 0 || !Media.radars(c.country)[type]) {
                    return "no " + q.get("type") + " for " + c.country;
                }
                return Json.obj("movie", base + "/media/radar/" + c.id + "/" + Media.RADAR_TYPES.get(type) + ".mp4");
            }
            default:
                return "unknown cmd " + cmd;
        }
    }
}
