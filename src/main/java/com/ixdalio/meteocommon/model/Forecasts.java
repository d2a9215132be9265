package com.ixdalio.meteocommon.model;

import com.ixdalio.meteocommon.util.MeteoUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The forecast of one place: its days of periods, the hours per period (cumulation), the winter
 * flag, when it was loaded and which radars exist for it. Stored as the server's own keys
 * ("weatherforecasts", "radars", "winter", "address") plus "cumulation" and "loadDate".
 */
public class Forecasts {

	/** A forecast is reloaded after one hour, the house expiry. */
	public static final long EXPIRATION_MILLISEC = 60 * 60 * 1000;

	private static final String[] RADAR_KEYS = { "radar", "precipitation", "satellite" };

	private MeteoAddress address;
	private int cumulation = 6;
	private boolean winter;
	private Calendar loadDate;
	private Map<String, Boolean> radarDisponibility;
	private List<DayForecast> days = new ArrayList<>();

	public Forecasts() {
	}

	public Forecasts(JSONObject json) throws JSONException {
		cumulation = json.optInt("cumulation", 6);
		Forecasts parsed = MeteoUtil.getForecasts(json, cumulation);
		if (parsed == null) {
			throw new JSONException("bad weatherforecasts");
		}
		days = parsed.days;
		winter = json.optBoolean("winter");
		if (json.has("address")) {
			address = MeteoAddress.fromJSONObject(json.getJSONObject("address"));
		}
		if (json.has("radars")) {
			radarDisponibility = MeteoUtil.getRadarDisponibility(json);
		}
		if (json.has("loadDate")) {
			try {
				loadDate = Calendar.getInstance();
				loadDate.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(json.getString("loadDate")));
			} catch (ParseException e) {
				loadDate = null;
			}
		}
	}

	public JSONObject getJson() throws JSONException {
		JSONObject json = new JSONObject();
		if (address != null) {
			json.put("address", address.getJson());
		}
		json.put("cumulation", cumulation);
		json.put("winter", winter);
		if (loadDate != null) {
			json.put("loadDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(loadDate.getTime()));
		}
		if (radarDisponibility != null) {
			JSONObject radars = new JSONObject();
			radars.put("radar", Boolean.TRUE.equals(radarDisponibility.get("radar")));
			radars.put("precip", Boolean.TRUE.equals(radarDisponibility.get("precipitation")));
			radars.put("sat", Boolean.TRUE.equals(radarDisponibility.get("satellite")));
			json.put("radars", radars);
		}
		JSONArray periods = new JSONArray();
		for (DayForecast day : days) {
			for (PeriodForecast period : day.getPeriods()) {
				periods.put(period.getJson());
			}
		}
		json.put("weatherforecasts", periods);
		return json;
	}

	/**
	 * The forecast in content["weatherforecasts"] with the given hours per period, or null when
	 * it cannot be read. The caller sets the address and load date.
	 */
	public static Forecasts getCumulationForecastFromJson(JSONObject content, int cumulation, boolean isWinter) {
		Forecasts forecasts = MeteoUtil.getForecasts(content, cumulation);
		if (forecasts != null) {
			forecasts.setCumulation(cumulation);
			forecasts.setIsWinter(isWinter);
		}
		return forecasts;
	}

	public MeteoAddress getAddress() {
		return address;
	}

	public void setAddress(MeteoAddress address) {
		this.address = address;
	}

	/** Hours per period: 1, 3 or 6. */
	public int getCumulation() {
		return cumulation;
	}

	public void setCumulation(int cumulation) {
		this.cumulation = cumulation;
	}

	/** Winter shows ski slopes and the ski banner, summer the waters. */
	public boolean isWinter() {
		return winter;
	}

	public void setIsWinter(boolean winter) {
		this.winter = winter;
	}

	public void setLoadDate(Calendar loadDate) {
		this.loadDate = loadDate;
	}

	/** The "radars" flags as read by MeteoUtil.getRadarDisponibility. */
	public void setRadarDisponibility(Map<String, Boolean> radarDisponibility) {
		this.radarDisponibility = radarDisponibility;
	}

	/**
	 * True when it was never loaded, was loaded more than an hour ago, or starts before today.
	 */
	public boolean isOutOfDate() {
		if (loadDate == null || System.currentTimeMillis() - loadDate.getTimeInMillis() > EXPIRATION_MILLISEC) {
			return true;
		}
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		Calendar start = getStartCalendar();
		return start != null && start.before(today);
	}

	public void addDayForecast(DayForecast dayForecast) {
		days.add(dayForecast);
	}

	public DayForecast getDayForecast(int index) {
		return days.get(index);
	}

	public int getDayCount() {
		return days.size();
	}

	/** Midnight of the first day, a new Calendar on each call; null without days. */
	public Calendar getStartCalendar() {
		PeriodForecast first = days.isEmpty() ? null : days.get(0).getPeriodForecast(0);
		if (first == null) {
			return null;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(first.getDate());
		return calendar;
	}

	/** Type 0 radar, 1 precipitation, 2 satellite; false for any other type or without flags. */
	public boolean isRadarDisponible(int type) {
		return type >= 0 && type < RADAR_KEYS.length && radarDisponibility != null
				&& Boolean.TRUE.equals(radarDisponibility.get(RADAR_KEYS[type]));
	}

	/** The first of radar, precipitation and satellite that exists, -1 for none. */
	public int getFirstFrameRadarDisponible() {
		for (int i = 0; i < RADAR_KEYS.length; i++) {
			if (isRadarDisponible(i)) {
				return i;
			}
		}
		return -1;
	}
}
