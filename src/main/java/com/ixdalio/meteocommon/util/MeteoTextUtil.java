package com.ixdalio.meteocommon.util;

import android.content.Context;

import com.ixdalio.meteocommon.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Texts of dates and weather symbols in the app's language (the locale set on the context's
 * configuration by AppUtil.setLocale).
 */
public class MeteoTextUtil {

	/** Weather symbol (1-based) to the index of its meteoTxt text; the widget uses the same table. */
	private static final int[] SYMBOL_TEXTS = { 1,2,3,4,5,5,6,7,8,6,7,8,9,10,11,12,10,11,13,13,13,14,15,15,14,16,15,14,16,17,18,18,18,18,18,18,18,18,18,18,18,18,19,19,19,19,19,20,19,19,21,19,19,20,22,23,22,0 };

	private static final int[] TEXTS = { R.string.meteoTxt0, R.string.meteoTxt1, R.string.meteoTxt2, R.string.meteoTxt3,
			R.string.meteoTxt4, R.string.meteoTxt5, R.string.meteoTxt6, R.string.meteoTxt7, R.string.meteoTxt8,
			R.string.meteoTxt9, R.string.meteoTxt10, R.string.meteoTxt11, R.string.meteoTxt12, R.string.meteoTxt13,
			R.string.meteoTxt14, R.string.meteoTxt15, R.string.meteoTxt16, R.string.meteoTxt17, R.string.meteoTxt18,
			R.string.meteoTxt19, R.string.meteoTxt20, R.string.meteoTxt21, R.string.meteoTxt22, R.string.meteoTxt23 };

	private static Locale getLocale(Context context) {
		return context.getResources().getConfiguration().locale;
	}

	private static String format(Context context, String pattern, Calendar calendar) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, getLocale(context));
		sdf.setTimeZone(calendar.getTimeZone());
		return sdf.format(calendar.getTime());
	}

	/** Full weekday name, capitalised as it starts a title: "Monday", "Lundi". */
	public static String getDayString(Context context, Calendar calendar) {
		String day = format(context, "EEEE", calendar);
		return day.substring(0, 1).toUpperCase(getLocale(context)) + day.substring(1);
	}

	/** Full month name as it stands after a day number: "June", "juin". */
	public static String getMonthString(Context context, Calendar calendar) {
		return format(context, "MMMM", calendar);
	}

	private static int getTextIndex(int symbol) {
		symbol = MeteoUtil.getActualMeteoCode(symbol);
		return symbol >= 1 && symbol <= SYMBOL_TEXTS.length ? SYMBOL_TEXTS[symbol - 1] : 0;
	}

	public static String getMeteoText(Context context, int symbol) {
		return context.getString(TEXTS[getTextIndex(symbol)]);
	}

	/**
	 * The text for night time: the sunny texts (1 and 2) get their clear-sky counterpart, the
	 * others are the same by day and night.
	 */
	public static String getMoonlightMeteoText(Context context, int symbol) {
		int index = getTextIndex(symbol);
		if (index == 1) {
			return context.getString(R.string.meteoTxtNight1);
		} else if (index == 2) {
			return context.getString(R.string.meteoTxtNight2);
		}
		return context.getString(TEXTS[index]);
	}
}
