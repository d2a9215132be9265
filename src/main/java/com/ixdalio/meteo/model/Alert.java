/*
 * Turns one day's forecast into a list of weather alerts, each with a gravity, a type and the hour
 * returned by the DayForecast query that triggered it. fromForecast checks the hazards in a fixed
 * order (wind, storm, snow, cold, heat, rain), so the list comes back in that order. It holds at
 * most one alert per hazard, and rain gives either a RAIN3 or a RAIN24 alert, never both. For most
 * hazards the ALERT threshold is queried first and the INFORMATION threshold only when that
 * returns null. The snow result decides whether rain is checked at all.
 */
package com.ixdalio.meteo.model;

import com.ixdalio.meteocommon.model.DayForecast;

import java.util.ArrayList;
import java.util.List;

public class Alert {

    public enum Type {
        WIND,
        RAIN3,
        RAIN24,
        STORM,
        SNOW,
        COLD,
        HEAT
    }

    public enum Gravity {
        INFORMATION,
        ALERT
    }

    /**
     * Thresholds passed to the DayForecast queries. Each hazard has an ALERT level and an
     * INFORMATION level, and the ALERT level is always tried first.
     */
    private static final int GUST_ALERT = 90;
    private static final int GUST_INFO = 60;
    private static final int RAIN3_ALERT = 15;
    private static final int RAIN3_INFO = 5;
    private static final int RAIN24_ALERT = 50;
    private static final int RAIN24_INFO = 25;

    private static final int COLD_ALERT = -8;
    private static final int COLD_INFO = 0;

    private static final int HEAT_NIGHT_ALERT = 23;
    private static final int HEAT_DAY_ALERT = 33;
    private static final int HEAT_DAY_INFO = 33;
    private static final int HEAT_NIGHT_INFO = 20;

    public Gravity gravity;
    public Type type;
    /**
     * Hour returned by the triggering DayForecast query. It is null for RAIN24 alerts, because
     * those come from the day's precipitation total rather than from one hour.
     */
    public Integer hour;

    public Alert(Gravity gravity, Type type, Integer hour) {
        super();
        this.gravity = gravity;
        this.type = type;
        this.hour = hour;
    }

    public static List<Alert> fromForecast(DayForecast dayForecast, int currentDayIndex, int startHourOffsetToday) {
        // Only day index 0 keeps the caller's start-hour offset; every other day passes 0 to the
        // hourly queries. Example: a call for day 2 with offset 14 sends 0 to each query.
        if (currentDayIndex != 0) {
            startHourOffsetToday = 0;
        }

        List<Alert> alerts = new ArrayList<Alert>();

        Integer gustAlert = dayForecast.getGustHourForAlertInformation(GUST_ALERT, startHourOffsetToday);
        if (gustAlert != null) {
            alerts.add(new Alert(Gravity.ALERT, Type.WIND, gustAlert));
        } else {
            Integer gustInfo = dayForecast.getGustHourForAlertInformation(GUST_INFO, startHourOffsetToday);
            if (gustInfo != null) {
                alerts.add(new Alert(Gravity.INFORMATION, Type.WIND, gustInfo));
            }
        }

        // Read once here and shared by the storm gravity check and the RAIN24 checks below.
        int totalPrecipitation = dayForecast.getTotalPrecipitation();

        Integer lightning = dayForecast.getLightningHourForAlertInformation(startHourOffsetToday);
        if (lightning != null) {
            // Lightning alone gives an INFORMATION storm, and a daily precipitation total of 10 or
            // more raises it to ALERT. Example: a total of 12 gives ALERT, a total of 9 gives
            // INFORMATION.
            if (totalPrecipitation >= 10) {
                alerts.add(new Alert(Gravity.ALERT, Type.STORM, lightning));
            } else {
                alerts.add(new Alert(Gravity.INFORMATION, Type.STORM, lightning));
            }
        }

        // Set when either snow query returns an hour. It blocks all rain alerts at the end, so a
        // day with snow never also gets a RAIN3 or RAIN24 alert.
        boolean snow = false;
        Integer hardSnow = dayForecast.getHardSnowHourForAlertInformation(startHourOffsetToday);
        if (hardSnow != null) {
            snow = true;
            alerts.add(new Alert(Gravity.ALERT, Type.SNOW, hardSnow));
        } else {
            Integer snowForecast = dayForecast.getSnowHourForAlertInformation(startHourOffsetToday);
            if (snowForecast != null) {
                snow = true;
                alerts.add(new Alert(Gravity.INFORMATION, Type.SNOW, snowForecast));
            }
        }

        Integer coldAlert = dayForecast.getMinTemperatureHourForAlertInformation(COLD_ALERT, startHourOffsetToday);
        if (coldAlert != null) {
            alerts.add(new Alert(Gravity.ALERT, Type.COLD, coldAlert));
        } else {
            Integer coldInfo = dayForecast.getMinTemperatureHourForAlertInformation(COLD_INFO, startHourOffsetToday);
            if (coldInfo != null) {
                alerts.add(new Alert(Gravity.INFORMATION, Type.COLD, coldInfo));
            }
        }

        // Heat uses fixed hour windows, 0–8 for the night minimum and 8–20 for the day maximum,
        // and ignores startHourOffsetToday. The day ALERT result is fetched up front because it
        // also decides the night-information case below.
        Integer heatAlertNight = dayForecast.getHeatMinTemperatureHourForAlertInformation(HEAT_NIGHT_ALERT, 0, 8);
        Integer heatAlertDay = dayForecast.getHeatMaxTemperatureHourForAlertInformation(HEAT_DAY_ALERT, 8, 20);

        if (heatAlertNight != null) {
            alerts.add(new Alert(Gravity.ALERT, Type.HEAT, heatAlertNight));
        } else {
            Integer heatInfoNight = dayForecast.getHeatMinTemperatureHourForAlertInformation(HEAT_NIGHT_INFO, 0, 8);
            // A night at INFORMATION level together with a day at ALERT level is raised to an
            // ALERT dated at the night hour. A day alert alone gives an ALERT at the day hour, and
            // a night at INFORMATION level alone gives INFORMATION.
            if (heatInfoNight != null && heatAlertDay != null) {
                alerts.add(new Alert(Gravity.ALERT, Type.HEAT, heatInfoNight));
            } else if (heatAlertDay != null) {
                alerts.add(new Alert(Gravity.ALERT, Type.HEAT, heatAlertDay));
            } else if (heatInfoNight != null) {
                alerts.add(new Alert(Gravity.INFORMATION, Type.HEAT, heatInfoNight));
            } else {
                Integer heatInfoDay = dayForecast.getHeatMaxTemperatureHourForAlertInformation(HEAT_DAY_INFO, 8, 20);
                if (heatInfoDay != null) {
                    alerts.add(new Alert(Gravity.INFORMATION, Type.HEAT, heatInfoDay));
                }
            }
        }

        // Rain runs only when no snow alert was added, and the first match wins: RAIN3 ALERT, then
        // a daily total of 50 or more as RAIN24 ALERT, then RAIN3 INFORMATION, then a total of 25
        // or more as RAIN24 INFORMATION. Example: no RAIN3 hit and a total of 30 gives RAIN24
        // INFORMATION with a null hour.
        if (!snow) {
            Integer rain3Alert = dayForecast.getPrecipitationHourForAlertInformation(RAIN3_ALERT, startHourOffsetToday);
            if (rain3Alert != null) {
                alerts.add(new Alert(Gravity.ALERT, Type.RAIN3, rain3Alert));
            } else {
                if (totalPrecipitation >= RAIN24_ALERT) {
                    alerts.add(new Alert(Gravity.ALERT, Type.RAIN24, null));
                } else {
                    Integer rain3Info = dayForecast.getPrecipitationHourForAlertInformation(RAIN3_INFO, startHourOffsetToday);
                    if (rain3Info != null) {
                        alerts.add(new Alert(Gravity.INFORMATION, Type.RAIN3, rain3Info));
                    } else if (totalPrecipitation >= RAIN24_INFO) {
                        alerts.add(new Alert(Gravity.INFORMATION, Type.RAIN24, null));
                    }
                }
            }
        }

        return alerts;
    }
}
