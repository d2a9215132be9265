package com.ixdalio.meteocommon.model;

import com.ixdalio.meteocommon.util.MeteoUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The periods of one day, in order. Period i starts at hour i * 24 / periodCount; the alert
 * finders return that hour for the period they pick, or null when none matches.
 */
public class DayForecast {

	private List<PeriodForecast> periods;

	public DayForecast(List<PeriodForecast> periods) {
		this.periods = periods;
	}

	public DayForecast(PeriodForecast[] periods) {
		this(new ArrayList<>(Arrays.asList(periods)));
	}

	public int getPeriodCount() {
		return periods.size();
	}

	/** Null when index is not a period of this day. */
	public PeriodForecast getPeriodForecast(int index) {
		return index >= 0 && index < periods.size() ? periods.get(index) : null;
	}

	List<PeriodForecast> getPeriods() {
		return periods;
	}

	private int getHour(int index) {
		return index * 24 / periods.size();
	}

	/** Sum of the periods' precipitation in mm. */
	public int getTotalPrecipitation() {
		int total = 0;
		for (PeriodForecast p : periods) {
			total += p.getPrecipitation() == null ? 0 : p.getPrecipitation();
		}
		return total;
	}

	private static final int GUST = 0, LIGHTNING = 1, HARD_SNOW = 2, SNOW = 3, COLD = 4;

	private static boolean matches(int test, int threshold, PeriodForecast p) {
		switch (test) {
		case GUST: return p.getGustForce() != null && p.getGustForce() >= threshold;
		case LIGHTNING: return MeteoUtil.hasLightnings(p.getSymbol());
		case HARD_SNOW: return MeteoUtil.hasHardSnow(p.getSymbol());
		case SNOW: return MeteoUtil.hasSnow(p.getSymbol());
		default: return p.getTempMin() != null && p.getTempMin() <= threshold;
		}
	}

	/** Hour of the first period starting at or after startHour that passes the test. */
	private Integer getFirstHour(int test, int threshold, int startHour) {
		for (int i = 0; i < periods.size(); i++) {
			if (getHour(i) >= startHour && matches(test, threshold, periods.get(i))) {
				return getHour(i);
			}
		}
		return null;
	}

	public Integer getGustHourForAlertInformation(int threshold, int startHour) {
		return getFirstHour(GUST, threshold, startHour);
	}

	public Integer getLightningHourForAlertInformation(int startHour) {
		return getFirstHour(LIGHTNING, 0, startHour);
	}

	public Integer getHardSnowHourForAlertInformation(int startHour) {
		return getFirstHour(HARD_SNOW, 0, startHour);
	}

	public Integer getSnowHourForAlertInformation(int startHour) {
		return getFirstHour(SNOW, 0, startHour);
	}

	/** Cold: the first period whose minimum temperature is at most threshold. */
	public Integer getMinTemperatureHourForAlertInformation(int threshold, int startHour) {
		return getFirstHour(COLD, threshold, startHour);
	}

	/**
	 * Warm night: the lowest minimum temperature of the periods starting in [fromHour, toHour)
	 * is at least threshold; gives the hour of that lowest period.
	 */
	public Integer getHeatMinTemperatureHourForAlertInformation(int threshold, int fromHour, int toHour) {
		Integer hour = null, min = null;
		for (int i = 0; i < periods.size(); i++) {
			Integer t = periods.get(i).getTempMin();
			if (getHour(i) >= fromHour && getHour(i) < toHour && t != null && (min == null || t < min)) {
				min = t;
				hour = getHour(i);
			}
		}
		return min != null && min >= threshold ? hour : null;
	}

	/**
	 * Hot day: the highest maximum temperature of the periods starting in [fromHour, toHour) is
	 * at least threshold; gives the hour of that highest period.
	 */
	public Integer getHeatMaxTemperatureHourForAlertInformation(int threshold, int fromHour, int toHour) {
		Integer hour = null, max = null;
		for (int i = 0; i < periods.size(); i++) {
			Integer t = periods.get(i).getTempMax();
			if (getHour(i) >= fromHour && getHour(i) < toHour && t != null && (max == null || t > max)) {
				max = t;
				hour = getHour(i);
			}
		}
		return max != null && max >= threshold ? hour : null;
	}

	/**
	 * Heavy rain in 3 hours: the precipitation of the 3 hours from a period's start (the sum of
	 * the periods in them when periods are shorter; a longer period counts alone) reaches
	 * threshold; gives the first such hour at or after startHour.
	 */
	public Integer getPrecipitationHourForAlertInformation(int threshold, int startHour) {
		int window = Math.max(1, 3 * periods.size() / 24);
		for (int i = 0; i < periods.size(); i++) {
			int sum = 0;
			for (int j = i; j < i + window && j < periods.size(); j++) {
				sum += periods.get(j).getPrecipitation() == null ? 0 : periods.get(j).getPrecipitation();
			}
			if (getHour(i) >= startHour && sum >= threshold) {
				return getHour(i);
			}
		}
		return null;
	}
}
