package com.ixdalio.meteocommon.model;

import android.content.Context;

import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteocommon.util.UnitUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One period of a day (24 / cumulation periods a day). Values are in the server's units:
 * °C, km/h, mm, metres, %, hPa; any of them may be null. The string getters convert them to the
 * user's units and give "-" for a missing value.
 */
public class PeriodForecast {

	/** Period names in day order; with 6-hour periods, 0 is the night and 2 the afternoon. */
	private static final String[] PERIOD_NAMES = { "night", "morning", "afternoon", "evening" };

	private Date date;
	private Date datetime;
	private int period;
	private Integer symbol;
	private Integer accuracy;
	private Integer fogLimit;
	private Integer gustForce;
	private Integer humidity;
	private Integer pressure;
	private Integer rainProbability;
	private Integer snowLimit;
	private Integer sunProbability;
	private Integer tempAvg;
	private Integer tempMax;
	private Integer tempMin;
	private Integer tempWind;
	private Integer windDir;
	private Integer windForce;
	private Integer zeroLimit;
	private Integer precipitation;
	private Integer sunshine;

	public PeriodForecast() {
	}

	/** Index of a period name ("night", "morning", "afternoon", "evening"), -1 for anything else. */
	public static int parsePeriod(String name) {
		for (int i = 0; i < PERIOD_NAMES.length; i++) {
			if (PERIOD_NAMES[i].equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The server's PERIOD object (keys as read by MeteoUtil.getPeriodForecast), so that it reads
	 * back with that parser.
	 */
	public JSONObject getJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(datetime));
		json.put("symb", symbol);
		json.put("tempMin", tempMin);
		json.put("tempMax", tempMax);
		json.put("tempAvg", tempAvg);
		json.put("tempWind", tempWind);
		json.put("windDir", windDir);
		json.put("windForce", windForce);
		json.put("gust", gustForce);
		json.put("probRain", rainProbability);
		json.put("probSun", sunProbability);
		json.put("precipitation", precipitation);
		json.put("humidity", humidity);
		json.put("pressure", pressure);
		json.put("zeroLimit", zeroLimit);
		json.put("snowLimit", snowLimit);
		json.put("fogLimit", fogLimit);
		json.put("accur", accuracy);
		json.put("sunshine", sunshine);
		return json;
	}

	/** Midnight of the period's day. */
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/** Start of the period. */
	public void setDatetime(Date datetime) {
		this.datetime = datetime;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	/** The pictogram code, with the server's 90 and -99 turned into 57 and 58. */
	public int getSymbol() {
		return MeteoUtil.getActualMeteoCode(symbol == null ? 0 : symbol);
	}

	public void setSymbol(Integer symbol) { this.symbol = symbol; }
	public void setAccuracy(Integer accuracy) { this.accuracy = accuracy; }
	public void setFogLimit(Integer fogLimit) { this.fogLimit = fogLimit; }
	public void setGustForce(Integer gustForce) { this.gustForce = gustForce; }
	public void setHumidity(Integer humidity) { this.humidity = humidity; }
	public void setPressure(Integer pressure) { this.pressure = pressure; }
	public void setRainProbability(Integer rainProbability) { this.rainProbability = rainProbability; }
	public void setSnowLimit(Integer snowLimit) { this.snowLimit = snowLimit; }
	public void setSunProbability(Integer sunProbability) { this.sunProbability = sunProbability; }
	public void setTempAvg(Integer tempAvg) { this.tempAvg = tempAvg; }
	public void setTempMax(Integer tempMax) { this.tempMax = tempMax; }
	public void setTempMin(Integer tempMin) { this.tempMin = tempMin; }
	public void setTempWind(Integer tempWind) { this.tempWind = tempWind; }
	public void setWindDir(Integer windDir) { this.windDir = windDir; }
	public void setWindForce(Integer windForce) { this.windForce = windForce; }
	public void setZeroLimit(Integer zeroLimit) { this.zeroLimit = zeroLimit; }
	public void setPrecipitation(Integer precipitation) { this.precipitation = precipitation; }
	public void setSunshine(Integer sunshine) { this.sunshine = sunshine; }

	public Integer getTempMin() { return tempMin; }
	public Integer getTempMax() { return tempMax; }
	public Integer getTempAvg() { return tempAvg; }
	public Integer getWindDir() { return windDir; }
	public Integer getGustForce() { return gustForce; }
	public Integer getPrecipitation() { return precipitation; }

	public String getTempMinString(int unit) { return UnitUtil.getTemperatureString(tempMin, unit); }
	public String getTempMaxString(int unit) { return UnitUtil.getTemperatureString(tempMax, unit); }
	public String getTempAvgString(int unit) { return UnitUtil.getTemperatureString(tempAvg, unit); }
	public String getTempWindString(int unit) { return UnitUtil.getTemperatureString(tempWind, unit); }

	public String getWindForceString(Context context) {
		return UnitUtil.getSpeedString(context, windForce, new OptionDao(context).getSpeedUnit());
	}

	public String getGustForceString(Context context) {
		return UnitUtil.getSpeedString(context, gustForce, new OptionDao(context).getSpeedUnit());
	}

	/** A km/h value converted to the speed unit, without the unit: "31" for 50 km/h in mph. */
	public String getSpeedWithoutUnits(Context context, String kmhValue, int speedUnit) {
		return String.valueOf(UnitUtil.convertSpeed(Integer.parseInt(kmhValue), speedUnit));
	}

	/** Eight compass sectors of 45°, 0 = north: 30° is north, 70° north-east. */
	private String getWindString(Context context, int arrayId) {
		return windDir == null ? "-" : context.getResources().getStringArray(arrayId)[Math.round(((windDir % 360) + 360) % 360 / 45f) % 8];
	}

	/** Where the wind comes from, in words: "North-east". */
	public String getWindDirectionString(Context context) {
		return getWindString(context, R.array.wind_directions);
	}

	/** Where the wind comes from, abbreviated: "NE". */
	public String getWindCardinalString(Context context) {
		return getWindString(context, R.array.wind_cardinals);
	}

	public String getZeroLimitString(Context context) {
		return UnitUtil.getElevationString(context, zeroLimit, new OptionDao(context).getElevationUnit());
	}

	public String getSnowLimitString(Context context) {
		return UnitUtil.getElevationString(context, snowLimit, new OptionDao(context).getElevationUnit());
	}

	public String getFogLimitString(Context context) {
		return UnitUtil.getElevationString(context, fogLimit, new OptionDao(context).getElevationUnit());
	}

	public String getPrecipitationString(Context context) {
		return precipitation == null ? "-" : precipitation + " " + context.getString(R.string.unit_mm);
	}

	private static String getPercentString(Integer value) {
		return value == null ? "-" : value + "%";
	}

	public String getRainProbabilityString() { return getPercentString(rainProbability); }
	public String getAccuracyString() { return getPercentString(accuracy); }
	public String getHumidityString() { return getPercentString(humidity); }

	public String getPressureString() {
		return pressure == null ? "-" : pressure + " hPa";
	}
}
