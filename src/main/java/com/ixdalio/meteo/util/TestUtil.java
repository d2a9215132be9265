/*
 * Builds fake model objects for demo or test screens: a fixed scale forecast, period and day
 * forecasts filled with random values, a multi-day Forecasts object, and webcam and flash videos
 * picked from fixed JSON samples. Day builders call the period builders once per period, and those
 * set the symbol either from the period index or from a random range. Video builders add paths
 * under the app's data directory, built from the package name, and some start a background thread
 * that loads a thumbnail. When parsing a sample throws, the error is printed or logged and the
 * method returns null instead of throwing.
 */
package com.ixdalio.meteo.util;

import android.content.Context;
import android.util.Log;

import com.ixdalio.meteo.model.ScaleForecast;
import com.ixdalio.meteocommon.model.DayForecast;
import com.ixdalio.meteocommon.model.FlashVideo;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.PeriodForecast;
import com.ixdalio.meteocommon.model.RadarVideo;
import com.ixdalio.meteocommon.model.Video;
import com.ixdalio.meteocommon.model.WebcamVideo;
import com.ixdalio.meteocommon.tasks.GetWebcamsTask;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class TestUtil {

    /**
     * Parses one fixed pollen-style entry with value 1; returns null if the ScaleForecast
     * constructor throws.
     */
    public static ScaleForecast getScaleForecast() {
        ScaleForecast forecast = null;
        try {
            forecast = new ScaleForecast(new JSONObject(
                    "{\"text\":\"faible effet\",\"name\":\"hêtre\",\"value\":1,\"date\":\"2017-05-22\",\"identifier\":\"buch\"}"
            ));
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return forecast;
    }

    /**
     * One-element list; its only entry is null if parsing failed.
     */
    public static List<ScaleForecast> getScaleForecasts() {
        List<ScaleForecast> scaleForecasts = new ArrayList<>();
        scaleForecasts.add(getScaleForecast());
        return scaleForecasts;
    }

    /**
     * The deprecated Date constructor gives midnight of today plus dayOfWeek days and rolls over
     * month ends (day 31 plus 2 lands in the next month). Datetime adds period times
     * timeRangeInHours hours, so period 2 with a 3-hour range is 06:00. The cast to long comes
     * before the multiplication, so large products don't overflow int.
     */
    public static PeriodForecast getTestPeriodForecastForSymbol(int dayOfWeek, int timeRangeInHours, int period, int symbol) {
        Random rand = new Random();
        PeriodForecast periodForecast = new PeriodForecast();
        Date now = new Date();
        Date date = new Date(now.getYear(), now.getMonth(), now.getDate() + dayOfWeek);
        Date datetime = new Date(date.getTime() + (long) period * timeRangeInHours * 3600 * 1000);
        periodForecast.setDate(date);
        periodForecast.setDatetime(datetime);

        // Gust force falls in 10 to 109 and snow limit in 400 to 4399; both are reused below for
        // wind force and zero limit.
        int gustForce = 10 + rand.nextInt(100);
        int snowLimit = 400 + rand.nextInt(4000);

        // Accuracy is one of 0, 20, 40, 60 or 80.
        periodForecast.setAccuracy(rand.nextInt(5) * 20);
        periodForecast.setFogLimit(null);
        periodForecast.setGustForce(gustForce);
        // Humidity ranges over 60 to 99, pressure over 990 to 1059, and rain and sun probability
        // over 0 to 99.
        periodForecast.setHumidity(60 + rand.nextInt(40));
        periodForecast.setPeriod(period);
        periodForecast.setPressure(990 + rand.nextInt(70));
        periodForecast.setRainProbability(rand.nextInt(100));
        periodForecast.setSnowLimit(snowLimit);
        periodForecast.setSunProbability(rand.nextInt(100));
        periodForecast.setSymbol(symbol);
        // The average temperature is -20 to 49, with min and max one degree either side and the
        // wind-chill value within -5 to +4 of it.
        int temAvg = -20 + rand.nextInt(70);
        periodForecast.setTempAvg(temAvg);
        periodForecast.setTempMax(temAvg + 1);
        periodForecast.setTempMin(temAvg - 1);
        periodForecast.setTempWind(temAvg + rand.nextInt(10) - 5);
        periodForecast.setWindDir(rand.nextInt(360));
        // Wind force is half the gust force with integer division, e.g. gust 45 gives 22.
        periodForecast.setWindForce(gustForce / 2);
        // The zero-degree limit always sits 400 above the snow limit.
        periodForecast.setZeroLimit(snowLimit + 400);
        periodForecast.setPrecipitation(rand.nextInt(6));

        return periodForecast;
    }

    /**
     * Same as the five-argument version with the lowest symbol 0.
     */
    public static PeriodForecast getTestPeriodForecast(int dayOfWeek, int timeRangeInHours, int period, int maxRandomId) {
        return getTestPeriodForecast(dayOfWeek, timeRangeInHours, period, 0, maxRandomId);
    }

    public static PeriodForecast getTestPeriodForecast(int dayOfWeek, int timeRangeInHours, int period, int minRandomId, int maxRandomId) {
        Random rand = new Random();
        // Picks a symbol uniformly in the inclusive range: min 7 and max 42 give nextInt(36), so 7
        // to 42. If max is below min, the bound is zero or negative and nextInt throws
        // IllegalArgumentException.
        int symbol = minRandomId + rand.nextInt(maxRandomId + 1 - minRandomId);
        return getTestPeriodForecastForSymbol(dayOfWeek, timeRangeInHours, period, symbol);
    }

    /**
     * Uses the period index as the symbol, so the symbols run 0, 1, 2 and so on across the day.
     * Each period lasts 24 / nPeriods whole hours, e.g. 8 periods of 3 hours, or 5 periods of 4
     * hours that cover only 20 hours. With nPeriods 0 the loop never runs and the day is empty.
     */
    public static DayForecast getProgressiveDayForecast(int dayOfWeek, int nPeriods) {
        PeriodForecast[] periodForecasts = new PeriodForecast[nPeriods];
        for (int i=0; i<nPeriods; i++) {
            periodForecasts[i] = getTestPeriodForecastForSymbol(dayOfWeek, 24 / nPeriods, i, i);
        }
        return new DayForecast(periodForecasts);
    }

    /**
     * Same as the four-argument version with the lowest symbol 0.
     */
    public static DayForecast getDayForecast(int dayOfWeek, int nPeriods, int maxRandomId) {
        return getDayForecast(dayOfWeek, nPeriods, 0, maxRandomId);
    }

    /**
     * Periods are always spaced three hours apart, whatever nPeriods is.
     */
    public static DayForecast getDayForecast(int dayOfWeek, int nPeriods, int minRandomId, int maxRandomId) {
        PeriodForecast[] periodForecasts = new PeriodForecast[nPeriods];
        for (int i=0; i<nPeriods; i++) {
            periodForecasts[i] = getTestPeriodForecast(dayOfWeek, 3, i, minRandomId, maxRandomId);
        }
        return new DayForecast(periodForecasts);
    }

    /**
     * Builds ten days starting today with 24 / cumulation periods each and random symbols from 7
     * to 42; cumulation 3 gives eight periods a day. A cumulation of 0 throws ArithmeticException.
     * Periods stay spaced three hours apart for any cumulation.
     */
    public static Forecasts getForecast(MeteoAddress address, int cumulation) {
        Forecasts forecast = new Forecasts();

        forecast.setAddress(address);
        forecast.setCumulation(cumulation);
        forecast.setIsWinter(false);
        forecast.setLoadDate(Calendar.getInstance());

        for (int i=0; i<10; i++) {
            forecast.addDayForecast(getDayForecast(i, 24 / cumulation, 7, 18+24));
        }

        return forecast;
    }

    /**
     * Returns one of four fixed webcam samples chosen at random, with thumbnail paths under the
     * app's cache directory for the current package; returns null if parsing throws.
     */
    public static WebcamVideo getWebcam(Context context) {
        String packageName = context.getPackageName();
        String[] webcamsJson = {
                "{"
                        + "\"date\":\"2016-11-25 13:57:56\","
                        + "\"preview_url\":\"http://files.forecast-host.example/webcams/G2659496/mp4/G2659496_preview_1.jpg\","
                        + "\"name\":\"Pays de Neuchâtel\","
                        + "\"provider\":\"Pays de Neuchâtel\","
                        + "\"place\":\"Chaumont\","
                        + "\"content_type\":\"Animation\","
                        + "\"content_url\":\"http://files.forecast-host.example/webcams/G2659496/mp4/G2659496_content_1.mp4\","
                        + "\"thumbnail_file\":\"/data/data/" + packageName + "/cache/webcams/db3fcbeffe8d998b4e57cde8d0fe91a2\""
                        + "}",
                "{"
                        + "\"date\":\"2016-11-25 13:52:31\","
                        + "\"preview_url\":\"http://files.forecast-host.example/webcams/G2659496/mp4/G2659496_preview_7.jpg\","
                        + "\"name\":\"Region Murtensee\","
                        + "\"provider\":\"Region Murtensee\","
                        + "\"place\":\"Murten\","
                        + "\"content_type\":\"Image\","
                        + "\"content_url\":\"http://files.forecast-host.example/webcams/G2659496/mp4/G2659496_content_7.jpg\","
                        + "\"thumbnail_file\":\"/data/data/" + packageName + "/cache/webcams/6557f2361dea7baa9952260878108582\""
                        + "}",
                "{"
                        + "\"date\":\"2016-11-25 13:51:32\","
                        + "\"preview_url\":\"http://files.forecast-host.example/webcams/G2659496/mp4/G2659496_preview_3.jpg\","
                        + "\"name\":\"\","
                        + "\"provider\":\"Swin-Golf\","
                        + "\"place\":\"Gampelen\","
                        + "\"content_type\":\"Image\","
                        + "\"content_url\":\"http://files.forecast-host.example/webcams/G2659496/mp4/G2659496_content_3.jpg\","
                        + "\"thumbnail_file\":\"/data/data/" + packageName + "/cache/webcams/8a7537f8da893f8dc60694064b903988\""
                        + "}",
                "{"
                        + "\"date\":\"2016-11-25 14:39:29\","
                        + "\"preview_url\":\"http://files.forecast-host.example/webcams/G2659496/mp4/G2659496_preview_0.jpg\","
                        + "\"name\":\"Avenches Tourisme\","
                        + "\"provider\":\"Avenches Tourisme\","
                        + "\"place\":\"Avenches Strand\","
                        + "\"content_type\":\"Animation\","
                        + "\"content_url\":\"http://files.forecast-host.example/webcams/G2659496/mp4/G2659496_content_0.mp4\","
                        + "\"thumbnail_file\":\"/data/data/" + packageName + "/cache/webcams/3e68d6a4d60792dc1de1167a6efad736\""
                        + "}",
        };

        // Math.random() is below 1, so the index runs from 0 to 3, and the array must keep at
        // least four entries.
        String webcamJson = webcamsJson[(int) (Math.random() * 4)];
        WebcamVideo webcam = null;
        try {
            webcam = new WebcamVideo(new JSONObject(webcamJson));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return webcam;
    }

    /**
     * maxRandomId is the number of entries; each is drawn on its own, so repeats are likely.
     */
    public static List<Video> getWebcams(Context context, int maxRandomId) {
        List<Video> videos = new ArrayList<>();
        for (int i=0; i<maxRandomId; i++) {
            videos.add(getWebcam(context));
        }
        return videos;
    }

    /**
     * Same as getWebcams, but with flash samples; entries may be null if parsing fails.
     */
    public static List<Video> getFlashes(Context context, int maxRandomId) {
        List<Video> videos = new ArrayList<>();
        for (int i=0; i<maxRandomId; i++) {
            videos.add(getFlash(context));
        }
        return videos;
    }

    /**
     * Three separate instances of the same sample, each starting its own thumbnail-loading thread.
     */
    public static List<Video> getWebcamMovies(Context context) {
        List<Video> videos = new ArrayList<>();
        videos.add(TestUtil.getWebcamMovie(context));
        videos.add(TestUtil.getWebcamMovie(context));
        videos.add(TestUtil.getWebcamMovie(context));
        return videos;
    }

    /**
     * Replaces the sample's thumbnail path with the file that GetWebcamsTask chooses for this
     * webcam, then loads the thumbnail on a new thread. The method returns at once, so the file
     * may not exist yet when the caller reads it.
     */
    public static WebcamVideo getWebcamMovie(Context context) {
        WebcamVideo webcam = null;

        String json = "{\"date\":\"2017-06-27 18:44:49\",\"preview_url\":\"http://files.forecast-host.example/webcams/G2661552/mp4/G2661552_preview_5.jpg\",\"name\":\"Gurten\",\"provider\":\"Gurtenpark\",\"place\":\"Gurten\",\"content_type\":\"Animation\",\"content_url\":\"http://files.forecast-host.example/webcams/G2661552/mp4/G2661552_content_5.mp4\",\"thumbnail_file\":\"/data/data/com.ixdalio.meteo/cache/webcams/3570679fcb8042b1b45b2919ecb6b6bd.jpg\"}";
        try {
            webcam = new WebcamVideo(new JSONObject(json));
            // Any exception other than the two caught below, such as one from getWebcamImageFile,
            // propagates to the caller.
            webcam.setThumbnailFile(GetWebcamsTask.getWebcamImageFile(context, webcam).getAbsolutePath());
            final WebcamVideo finalWebcam = webcam;
            final Context finalContext = context;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.i("WEATHERAPP", "TestUtil.getInvariableWebcam.run: loadThumbnail, finalWebcam=" + finalWebcam);
                    GetWebcamsTask.loadThumbnail(finalContext, finalWebcam);
                }
            }).start();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return webcam;
    }

    /**
     * Same pattern as getWebcamMovie, but the sample has no thumbnail_file of its own and its date
     * carries fractional seconds; the path always comes from getWebcamImageFile.
     */
    public static WebcamVideo getInvariableWebcam(Context context) {
        String json = "{\"date\":\"2017-06-07 06:45:28.0\",\"preview_url\":\"http://files.forecast-host.example/webcams/G2661552/mp4/G2661552_preview_6.jpg\",\"name\":\"Gurten\",\"provider\":\"Gurtenpark\",\"place\":\"Gurten\",\"content_type\":\"Animation\",\"content_url\":\"http://files.forecast-host.example/webcams/G2661552/mp4/G2661552_content_6.mp4\"}";
        WebcamVideo webcam = null;
        try {
            webcam = new WebcamVideo(new JSONObject(json));
            webcam.setThumbnailFile(GetWebcamsTask.getWebcamImageFile(context, webcam).getAbsolutePath());
            final WebcamVideo finalWebcam = webcam;
            final Context finalContext = context;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.i("WEATHERAPP", "TestUtil.getInvariableWebcam.run: loadThumbnail, finalWebcam=" + finalWebcam);
                    GetWebcamsTask.loadThumbnail(finalContext, finalWebcam);
                }
            }).start();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return webcam;
    }

    /**
     * Builds a single fixed flash sample whose thumbnail path depends on the package name; logs
     * and returns null if parsing throws.
     */
    public static FlashVideo getInvariableFlash(Context context) {
        String packageName = context.getPackageName();
        String json = "{"
                + "\"title\":\"Aussichten Schweiz\","
                + "\"thumbnail\":\"http://dev.forecast-host.example:81/meteo?cmd=flash&type=thumbnail&video=Aussichten_de_CH.mp4\","
                + "\"description\":\"Planen Sie gerne voraus? Wir erklären Ihnen die Wetteraussichten der nächsten Tage, den Trend fürs Wochenende und die Tendenz der nächsten Woche.\","
                + "\"width\":480,"
                + "\"name\":\"Aussichten\","
                + "\"bitrate\":160,"
                + "\"movie\":\"http://dev.forecast-host.example:81/meteo?cmd=flash&type=movie&video=Aussichten_de_CH_lowest.mp4\","
                + "\"type\":\"flash\","
                + "\"date\":\"2016-11-24 12:10:09\","
                + "\"thumbnail_file\":\"/data/data/" + packageName + "/cache/flashes/Aussichten_de_CH.png\""
                + "}";
        try {
            return new FlashVideo(new JSONObject(json));
        } catch (JSONException e) {
            Log.e("WEATHERAPP", "TestUtil.getInvariableFlash: JSONException", e);
        } catch (ParseException e) {
            Log.e("WEATHERAPP", "TestUtil.getInvariableFlash: ParseException", e);
        }
        return null;
    }

    /**
     * Picks one of four fixed flash samples at random, in the same way as getWebcam; logs and
     * returns null if parsing throws.
     */
    public static FlashVideo getFlash(Context context) {
        String packageName = context.getPackageName();
        String[] flashesJson = {
                "{"
                        + "\"title\":\"Aussichten Schweiz\","
                        + "\"thumbnail\":\"http://dev.forecast-host.example:81/meteo?cmd=flash&type=thumbnail&video=Aussichten_de_CH.mp4\","
                        + "\"description\":\"Planen Sie gerne voraus? Wir erklären Ihnen die Wetteraussichten der nächsten Tage, den Trend fürs Wochenende und die Tendenz der nächsten Woche.\","
                        + "\"width\":480,"
                        + "\"name\":\"Aussichten\","
                        + "\"bitrate\":160,"
                        + "\"movie\":\"http://dev.forecast-host.example:81/meteo?cmd=flash&type=movie&video=Aussichten_de_CH_lowest.mp4\","
                        + "\"type\":\"flash\","
                        + "\"date\":\"2016-11-24 12:10:09\","
                        + "\"thumbnail_file\":\"/data/data/" + packageName + "/cache/flashes/Aussichten_de_CH.mp4\""
                        + "}",
                "{"
                        + "\"title\":\"Urlaubswetter Europa\","
                        + "\"thumbnail\":\"http://dev.forecast-host.example:81/meteo?cmd=flash&type=thumbnail&video=Europawetter_de.mp4\","
                        + "\"description\":\"Wie wird das Wetter in Europa? Wo ist es am wärmsten? "
                        + "Wie warm ist das Meer? Wie stark ist die UV-Belastung?\","
                        + "\"width\":480,"
                        + "\"name\":\"Europawetter\","
                        + "\"bitrate\":160,"
                        + "\"movie\":\"http://dev.forecast-host.example:81/meteo?cmd=flash&type=movie&video=Europawetter_de_lowest.mp4\","
                        + "\"type\":\"flash\","
                        + "\"date\":\"2016-11-24 12:01:20\","
                        + "\"thumbnail_file\":\"/data/data/" + packageName + "/cache/flashes/Europawetter_de.mp4\""
                        + "}",
                "{"
                        + "\"title\":\"Webcams aus der Schweiz\","
                        + "\"thumbnail\":\"http://dev.forecast-host.example:81/meteo?cmd=flash&type=thumbnail&video=Webcam_de_CH.mp4\","
                        + "\"description\":\"Die Zeitraffer zeigen den Wetter-Zustand in der Schweiz "
                        + "in den vergangenen zwei Stunden. Wollen Sie auch Ihre Webcam zeigen? Dann senden Sie uns ein "
                        + "Mail an webcam@news-provider.example.\","
                        + "\"width\":480,"
                        + "\"name\":\"Webcam\","
                        + "\"bitrate\":160,"
                        + "\"movie\":\"http://dev.forecast-host.example:81/meteo?cmd=flash&type=movie&video=Webcam_de_CH_lowest.mp4\","
                        + "\"type\":\"flash\","
                        + "\"date\":\"2016-11-24 13:15:20\","
                        + "\"thumbnail_file\":\"/data/data/" + packageName + "/cache/flashes/Webcam_de_CH.mp4\""
                        + "}",
                "{"
                        + "\"title\":\"Schweizer Wetterflash\","
                        + "\"thumbnail\":\"http://dev.forecast-host.example:81/meteo?cmd=flash&type=thumbnail&video=Flash_de_CH.mp4\","
                        + "\"description\":\"Wie wird das Wetter in der Schweiz in den nächsten 24 Stunden? "
                        + "Hier erfahren Sie alles Wichtige!\","
                        + "\"width\":480,"
                        + "\"name\":\"Flash\","
                        + "\"bitrate\":160,"
                        + "\"movie\":\"http://dev.forecast-host.example:81/meteo?cmd=flash&type=movie&video=Flash_de_CH_lowest.mp4\","
                        + "\"type\":\"flash\","
                        + "\"date\":\"2016-11-24 12:24:37\","
                        + "\"thumbnail_file\":\"/data/data/" + packageName + "/cache/flashes/Flash_de_CH.mp4\""
                        + "}",
        };

        // The index runs from 0 to 3, matching the four samples above.
        String flashJson = flashesJson[(int) (Math.random() * 4)];
        try {
            return new FlashVideo(new JSONObject(flashJson));
        } catch (JSONException e) {
            Log.e("WEATHERAPP", "TestUtil.getFlash: JSONException", e);
        } catch (ParseException e) {
            Log.e("WEATHERAPP", "TestUtil.getFlash: ParseException", e);
        }
        return null;
    }

    public static RadarVideo getInvariableRadar(Context context) {
        return null;
    }

}
