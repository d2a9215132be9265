/*
 * Static helpers for the weather app, in three groups: picking drawables and flags from forecast
 * symbol codes and country codes, building query strings and URLs for the weather server, and
 * turning server JSON into PeriodForecast, Forecasts, MeteoAddress and radar maps. Almost every
 * request string ends with getChecksumAppVersionLangParams, which adds getChecksumParams and the
 * app, version, language, store and API fields. getMeteoURI wraps a query in the plain-HTTP base
 * URI, and getSecureMeteoURI gives the HTTPS base used when forceProxyOnly is set. The language
 * comes from getLanguage, which prefers the OptionDao locale over the device locale. The one
 * shared state is the lazily created Random used for checksum nonces.
 */
package com.ixdalio.meteocommon.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.beaconsinspace.BeaconsInSpace;
import com.ixdalio.android.beaconsinspace.GpsEvent;
import com.ixdalio.android.social.Sharer;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.JSONUtil;
import com.ixdalio.android.util.MdUtil;
import com.ixdalio.android.util.NetworkUtil;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.DayForecast;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.PeriodForecast;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeteoUtil {

	private static final boolean LOG = false;
	/**
	 * Sixty seconds, in milliseconds.
	 */
	public static final int CONNEC_TIMEOUT_MILLS = 60000;

	private static Random random;

	/**
	 * Creates the shared Random on first call and returns that same instance afterwards.
	 */
	public static Random getRandom() {
		if (random == null) {
			random = new Random();
		}
		return random;
	}

	/**
	 * Symbol codes 1 to 56 map to the drawable of the same number, and 57 maps to sy90. Any other
	 * code, including 0, a negative code or 58, returns 0. Codes from the server should first pass
	 * through getActualMeteoCode, which turns 90 into 57, so it resolves to sy90.
	 */
	public static int getPictoImg(int symb) {
		int res = 0;
		switch (symb) {
		case 1:
			res = R.drawable.sy1;
			break;
		case 2:
			res = R.drawable.sy2;
			break;
		case 3:
			res = R.drawable.sy3;
			break;
		case 4:
			res = R.drawable.sy4;
			break;
		case 5:
			res = R.drawable.sy5;
			break;
		case 6:
			res = R.drawable.sy6;
			break;
		case 7:
			res = R.drawable.sy7;
			break;
		case 8:
			res = R.drawable.sy8;
			break;
		case 9:
			res = R.drawable.sy9;
			break;
		case 10:
			res = R.drawable.sy10;
			break;
		case 11:
			res = R.drawable.sy11;
			break;
		case 12:
			res = R.drawable.sy12;
			break;
		case 13:
			res = R.drawable.sy13;
			break;
		case 14:
			res = R.drawable.sy14;
			break;
		case 15:
			res = R.drawable.sy15;
			break;
		case 16:
			res = R.drawable.sy16;
			break;
		case 17:
			res = R.drawable.sy17;
			break;
		case 18:
			res = R.drawable.sy18;
			break;
		case 19:
			res = R.drawable.sy19;
			break;
		case 20:
			res = R.drawable.sy20;
			break;
		case 21:
			res = R.drawable.sy21;
			break;
		case 22:
			res = R.drawable.sy22;
			break;
		case 23:
			res = R.drawable.sy23;
			break;
		case 24:
			res = R.drawable.sy24;
			break;
		case 25:
			res = R.drawable.sy25;
			break;
		case 26:
			res = R.drawable.sy26;
			break;
		case 27:
			res = R.drawable.sy27;
			break;
		case 28:
			res = R.drawable.sy28;
			break;
		case 29:
			res = R.drawable.sy29;
			break;
		case 30:
			res = R.drawable.sy30;
			break;
		case 31:
			res = R.drawable.sy31;
			break;
		case 32:
			res = R.drawable.sy32;
			break;
		case 33:
			res = R.drawable.sy33;
			break;
		case 34:
			res = R.drawable.sy34;
			break;
		case 35:
			res = R.drawable.sy35;
			break;
		case 36:
			res = R.drawable.sy36;
			break;
		case 37:
			res = R.drawable.sy37;
			break;
		case 38:
			res = R.drawable.sy38;
			break;
		case 39:
			res = R.drawable.sy39;
			break;
		case 40:
			res = R.drawable.sy40;
			break;
		case 41:
			res = R.drawable.sy41;
			break;
		case 42:
			res = R.drawable.sy42;
			break;
		case 43:
			res = R.drawable.sy43;
			break;
		case 44:
			res = R.drawable.sy44;
			break;
		case 45:
			res = R.drawable.sy45;
			break;
		case 46:
			res = R.drawable.sy46;
			break;
		case 47:
			res = R.drawable.sy47;
			break;
		case 48:
			res = R.drawable.sy48;
			break;
		case 49:
			res = R.drawable.sy49;
			break;
		case 50:
			res = R.drawable.sy50;
			break;
		case 51:
			res = R.drawable.sy51;
			break;
		case 52:
			res = R.drawable.sy52;
			break;
		case 53:
			res = R.drawable.sy53;
			break;
		case 54:
			res = R.drawable.sy54;
			break;
		case 55:
			res = R.drawable.sy55;
			break;
		case 56:
			res = R.drawable.sy56;
			break;
		case 57:
			res = R.drawable.sy90;
			break;
		}
		return res;
	}

	/**
	 * Night counterpart of getPictoImg with the same code range and the same 0 result for unknown
	 * codes. Codes come in blocks of six: 1-4, 7-12, 19-24, 31-36 and 43-48 get an "n" drawable,
	 * while 5-6, 13-18, 25-30, 37-42 and 49-54 reuse the day drawable. At the end, 55 and 57 have
	 * night drawables and 56 does not.
	 */
	public static int getPictoEveningImg(int symb) {
		int res = 0;
		switch (symb) {
		case 1:
			res = R.drawable.sy1n;
			break;
		case 2:
			res = R.drawable.sy2n;
			break;
		case 3:
			res = R.drawable.sy3n;
			break;
		case 4:
			res = R.drawable.sy4n;
			break;
		case 5:
			res = R.drawable.sy5;
			break;
		case 6:
			res = R.drawable.sy6;
			break;
		case 7:
			res = R.drawable.sy7n;
			break;
		case 8:
			res = R.drawable.sy8n;
			break;
		case 9:
			res = R.drawable.sy9n;
			break;
		case 10:
			res = R.drawable.sy10n;
			break;
		case 11:
			res = R.drawable.sy11n;
			break;
		case 12:
			res = R.drawable.sy12n;
			break;
		case 13:
			res = R.drawable.sy13;
			break;
		case 14:
			res = R.drawable.sy14;
			break;
		case 15:
			res = R.drawable.sy15;
			break;
		case 16:
			res = R.drawable.sy16;
			break;
		case 17:
			res = R.drawable.sy17;
			break;
		case 18:
			res = R.drawable.sy18;
			break;
		case 19:
			res = R.drawable.sy19n;
			break;
		case 20:
			res = R.drawable.sy20n;
			break;
		case 21:
			res = R.drawable.sy21n;
			break;
		case 22:
			res = R.drawable.sy22n;
			break;
		case 23:
			res = R.drawable.sy23n;
			break;
		case 24:
			res = R.drawable.sy24n;
			break;
		case 25:
			res = R.drawable.sy25;
			break;
		case 26:
			res = R.drawable.sy26;
			break;
		case 27:
			res = R.drawable.sy27;
			break;
		case 28:
			res = R.drawable.sy28;
			break;
		case 29:
			res = R.drawable.sy29;
			break;
		case 30:
			res = R.drawable.sy30;
			break;
		case 31:
			res = R.drawable.sy31n;
			break;
		case 32:
			res = R.drawable.sy32n;
			break;
		case 33:
			res = R.drawable.sy33n;
			break;
		case 34:
			res = R.drawable.sy34n;
			break;
		case 35:
			res = R.drawable.sy35n;
			break;
		case 36:
			res = R.drawable.sy36n;
			break;
		case 37:
			res = R.drawable.sy37;
			break;
		case 38:
			res = R.drawable.sy38;
			break;
		case 39:
			res = R.drawable.sy39;
			break;
		case 40:
			res = R.drawable.sy40;
			break;
		case 41:
			res = R.drawable.sy41;
			break;
		case 42:
			res = R.drawable.sy42;
			break;
		case 43:
			res = R.drawable.sy43n;
			break;
		case 44:
			res = R.drawable.sy44n;
			break;
		case 45:
			res = R.drawable.sy45n;
			break;
		case 46:
			res = R.drawable.sy46n;
			break;
		case 47:
			res = R.drawable.sy47n;
			break;
		case 48:
			res = R.drawable.sy48n;
			break;
		case 49:
			res = R.drawable.sy49;
			break;
		case 50:
			res = R.drawable.sy50;
			break;
		case 51:
			res = R.drawable.sy51;
			break;
		case 52:
			res = R.drawable.sy52;
			break;
		case 53:
			res = R.drawable.sy53;
			break;
		case 54:
			res = R.drawable.sy54;
			break;
		case 55:
			res = R.drawable.sy55n;
			break;
		case 56:
			res = R.drawable.sy56;
			break;
		case 57:
			res = R.drawable.sy90n;
			break;
		}
		return res;
	}

	/**
	 * Builds a plain-text block of app, device and location details. It opens with two blank lines
	 * and a dashed rule so it stays apart from any text placed before it. The locale line shows
	 * the full device locale followed by the two-letter language from getLanguage, which may
	 * differ when the user picked a locale in the options.
	 */
	public static String getBugReportText(Context context, String geonameId, String geolocId, String appName) {

		StringBuffer sb = new StringBuffer("\n\n");

		sb.append("-----------------");
		sb.append("\n");

		sb.append(appName);
		// "PRO" is added only when the package name ends in "pro" (see isProVersion).
		if (isProVersion(context.getPackageName())){
			sb.append(" PRO");
		}
		sb.append(" (").append(context.getPackageName()).append(")");
		sb.append("\n");

		sb.append("version: ").append(AppUtil.getVersionName(context)).append(" (")
				.append(AppUtil.getVersionCode(context)).append(")");
		sb.append("\n");

		sb.append("locale: ").append(context.getResources().getConfiguration().locale.toString()).append(" (")
				.append(getLanguage(context)).append(")");
		sb.append("\n");

		sb.append("MANUFACTURER: ").append(Build.MANUFACTURER).append("\n");
		sb.append("MODEL: ").append(Build.MODEL).append("\n");
		sb.append("OS: ").append(Build.VERSION.RELEASE).append(" (").append(Build.VERSION.SDK_INT).append(")")
				.append("\n");
		sb.append("BUILD: ").append(Build.DISPLAY).append("\n");

		sb.append("STORE: ").append(AppUtil.getStoreName(0)).append("\n");

		sb.append("\nGeonameid: ").append(geonameId).append("\nLast search: ").append(geolocId).append("\n");

		return sb.toString();
	}

	/**
	 * Shares a text that points to the app's store page. Two package names get the
	 * share_app_android text and every other package gets share_app. After formatting with
	 * countryKey, each "#" in the text is replaced by the store name, and the store URL is
	 * appended after a space. An analytics "share" event is then logged.
	 */
	public static void share(Activity activity, String countryKey){
		String googleStore = activity.getString(R.string.google_store);
		String googleStoreUrl = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
		int textToShareResource = R.string.share_app;
		if (activity.getPackageName().equals("com.ixdalio.franceweather") ||
				activity.getPackageName().equals("com.ixdalio.swissweather")) {
			textToShareResource = R.string.share_app_android;
		}
		String textToShare = activity.getString(textToShareResource, countryKey).replace("#", googleStore);
		textToShare += " " + googleStoreUrl;

		String facebookAppId = activity.getString(R.string.facebook_app_id);

		Sharer sharer = new Sharer();
		sharer.share(activity, null, googleStoreUrl, textToShare, countryKey, facebookAppId);

		Analytics.getInstance(activity).onEvent("share");
	}

	/**
	 * Chooses the language for flash videos from the country. CH allows fr or de, and BE allows nl
	 * or fr, each falling back to its first default when lang is null or not allowed, so CH with
	 * "it" gives "de". AT, LI and DE always give "de", FR gives "fr", ES "es", NL "nl", and GB,
	 * any other country or a null country give "en".
	 */
	public static String getLanguageForFlash(String countryISO2, String lang){
		if (countryISO2 == null){
			return "en";
		}
		if (countryISO2.equals("CH")){
			if (lang == null){
				return "de";
			}
			if (lang.equals("fr") || lang.equals("de")){
				return lang;
			}
			return "de";
		}
		if (countryISO2.equals("AT")){
			return "de";
		}
		if (countryISO2.equals("FR")){
			return "fr";
		}
		if (countryISO2.equals("LI")){
			return "de";
		}
		if (countryISO2.equals("DE")){
			return "de";
		}
		if (countryISO2.equals("ES")){
			return "es";
		}
		if (countryISO2.equals("NL")){
			return "nl";
		}
		if (countryISO2.equals("GB")){
			return "en";
		}
		if (countryISO2.equals("BE")){
			if (lang == null){
				return "fr";
			}
			if (lang.equals("nl") || lang.equals("fr")){
				return lang;
			}
			return "fr";
		}
		return "en";
	}

	/**
	 * True for the nine countries listed below, false for null or any other code. The check is
	 * case-sensitive, so "ch" gives false.
	 */
	public static boolean hasVideosForCountry(String countryISO2) {
		if (countryISO2 == null){
			return false;
		}
		if (countryISO2.equals("CH")){
			return true;
		}
		if (countryISO2.equals("FR")){
			return true;
		}
		if (countryISO2.equals("LI")){
			return true;
		}
		if (countryISO2.equals("DE")){
			return true;
		}
		if (countryISO2.equals("ES")){
			return true;
		}
		if (countryISO2.equals("NL")){
			return true;
		}
		if (countryISO2.equals("GB")){
			return true;
		}
		if (countryISO2.equals("BE")){
			return true;
		}
		if (countryISO2.equals("AT")){
			return true;
		}
		return false;
	}

	/**
	 * True only for "CH" and "FR".
	 */
	public static boolean hasWatersOrSlopes(String countryISO2) {
		if (countryISO2 == null){
			return false;
		}
		if (countryISO2.equals("CH")){
			return true;
		}
		if (countryISO2.equals("FR")){
			return true;
		}
		return false;
	}

	/**
	 * True only for "CH", "FR" and "BE".
	 */
	public static boolean hasBulletinForCountry(String countryISO2) {
		if (countryISO2 == null){
			return false;
		}
		if (countryISO2.equals("CH")){
			return true;
		}
		if (countryISO2.equals("FR")){
			return true;
		}
		if (countryISO2.equals("BE")){
			return true;
		}
		return false;
	}

	/**
	 * Graphics are offered for exactly the countries that have hourly forecasts.
	 */
	public static boolean hasGraphics(String countryISO2) {
		return hasHourlyForecastForCountry(countryISO2);
	}

	/**
	 * True only for "CH", "FR", "BE" and "LI".
	 */
	public static boolean hasHourlyForecastForCountry(String countryISO2) {
		if (countryISO2 == null){
			return false;
		}
		if (countryISO2.equals("CH")){
			return true;
		}
		if (countryISO2.equals("FR")){
			return true;
		}
		if (countryISO2.equals("BE")){
			return true;
		}
		if (countryISO2.equals("LI")){
			return true;
		}
		return false;
	}

	/**
	 * Uses the locale saved in the options if there is one, otherwise the device locale, and keeps
	 * its first two characters, so "fr_CH" becomes "fr".
	 */
	public static String getLanguage(Context ctx) {
		OptionDao optionDao = new OptionDao(ctx);

		String locale = optionDao.getLocale();
		if (locale == null) {
			locale = ctx.getResources().getConfiguration().locale.toString();
		}
		return locale.substring(0, 2);
	}

	/**
	 * Returns query parameters for a one-time checksum: a non-negative random number, the MD5 of a
	 * fixed key followed by that number and the local day, month and year, and those three date
	 * fields in clear. Calendar.MONTH counts from 0, so 1 is added to get months 1 to 12. The
	 * digits are joined without separators in day, month, year order, and the hash only matches if
	 * the same order is used to check it.
	 */
	public static String getChecksumParams(Context ctx) {
		String randNumber = String.valueOf(Math.abs(getRandom().nextInt()));

		Calendar calendar = Calendar.getInstance();
		int y = calendar.get(Calendar.YEAR);
		int m = calendar.get(Calendar.MONTH) + 1;
		int d = calendar.get(Calendar.DAY_OF_MONTH);

		// The context argument is not read. Each call draws a new random number, so two calls give
		// different checksums.
		return "rd=" + randNumber + "&chk=" +
				MdUtil.md5("YOUR_CHECKSUM_KEY" + randNumber + d + m + y) + "&d=" + d + "&m=" + m + "&y=" + y;
	}

	/**
	 * Starts from the checksum parameters and appends package name, version name, language, store
	 * name, device SDK level, a fixed aapi value of 16 and zipped=false. A null lang falls back to
	 * getLanguage. Because nothing here is URL-encoded, the values are used as they are.
	 */
	public static String getChecksumAppVersionLangParams(Context ctx, String lang) {
		StringBuilder sb = new StringBuilder(getChecksumParams(ctx));
		sb.append("&app=");
		sb.append(ctx.getPackageName());
		sb.append("&v=");
		sb.append(AppUtil.getVersionName(ctx));
		if (lang == null) {
			lang = getLanguage(ctx);
		}
		if (lang != null) {
			sb.append("&lang=");
			sb.append(lang);
		}
		sb.append("&store=").append(AppUtil.getStoreName(0));
		sb.append("&api=").append(Build.VERSION.SDK_INT);
		sb.append("&aapi=").append(16);
		sb.append("&zipped=false"); 
		return sb.toString();
	}

	/**
	 * Socket factory that trusts the two certificates bundled as raw resources. NetworkUtil builds
	 * it, so any of the declared exceptions can come from reading or loading those resources.
	 */
	private static SSLSocketFactory getMeteoSocketFactory(Context ctx) throws CertificateException,
			KeyStoreException, NoSuchAlgorithmException, IOException, KeyManagementException {
		int[] certSources = new int[]{ R.raw.meteo_crt, R.raw.zerossl_crt };
		return NetworkUtil.getSocketFactoryTrustingCerts(ctx, certSources);
	}

	/**
	 * Opens the URL through NetworkUtil and decodes it with the platform default charset.
	 */
	public static InputStreamReader getInputStreamReader(String url) throws IOException {
		InputStream inputStream = NetworkUtil.getInputStreamForUrl(url);
		return new InputStreamReader(inputStream);
	}

	/**
	 * Has two request paths. With forceProxyOnly, the request goes to the HTTPS base URL and
	 * uriParams are passed separately to NetworkUtil. Otherwise uriParams become the query of the
	 * plain-HTTP URI from getMeteoURI and no separate params are sent. If getMeteoURI returns
	 * null, the call on it throws a NullPointerException.
	 */
	public static InputStreamReader getInputStreamReader(Context ctx, String uriParams, boolean forceProxyOnly) throws IOException {
		if (forceProxyOnly) {
			String meteoProxyUrl = getProxyUrl();
			return getInputStreamReader(ctx, meteoProxyUrl, uriParams, true);
		} else {
			String meteoUrl = getMeteoURI(uriParams).toASCIIString();
			return getInputStreamReader(ctx, meteoUrl, null, false);
		}
	}

	/**
	 * A custom hostname verifier and the certificate socket factory are built only on the
	 * forceProxyOnly path. On the other path both stay null, and NetworkUtil receives nulls.
	 */
	private static InputStreamReader getInputStreamReader(Context ctx, String url, String params, boolean forceProxyOnly)
			throws IOException {
		SSLSocketFactory sslSocketFactory = null;
		HostnameVerifier hostnameVerifier = null;
		if (forceProxyOnly) {
			hostnameVerifier = new HostnameVerifier() {
				@Override
				public boolean verify(String hostname, SSLSession session) {
					return (hostname.matches(".*\\.forecastvendor\\.example")
							|| HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session));
				}
			};
			try {
				sslSocketFactory = getMeteoSocketFactory(ctx);
			} catch (Exception e) {
				throw new IOException(e.getMessage());
			}
		}
		InputStream inputStream = NetworkUtil.getInputStreamUsingURLConnection(url, params, forceProxyOnly, hostnameVerifier, sslSocketFactory);
		return new InputStreamReader(inputStream);
	}

	/**
	 * True for any package name ending in "pro", for example "com.example.weatherpro".
	 */
	public static boolean isProVersion(String packageName) {
		return packageName.matches(".*pro$");
	}

	/**
	 * Removes one trailing "pro", so "com.example.weatherpro" becomes "com.example.weather". A
	 * name without that ending is returned unchanged.
	 */
	public static String getFreePackageName(String packageName) {
		return packageName.replaceAll("pro$", "");
	}

	/**
	 * First strips any "pro" ending, then adds "pro" at the end of the string by replacing the end
	 * anchor "$". So both "com.example.weather" and "com.example.weatherpro" give
	 * "com.example.weatherpro", and "pro" is never added twice.
	 */
	public static String getProPackageName(String packageName) {
		packageName = getFreePackageName(packageName);
		packageName = packageName.replaceAll("$", "pro");
		return packageName;
	}

	/**
	 * Reads one JSON object and returns its "webtv" string. A non-null status other than "ok"
	 * returns null at once and leaves the object unread. An IOException is swallowed, and then
	 * whatever webtv value was read before the error, or null, is returned. If "webtv" comes
	 * before "status" in the object, it is still dropped when the status is not "ok".
	 */
	public static String getWebtvFromJsonReader(Context ctx, JsonReader jsonReader) {
		String webtv = null;
		String name;
		try {
			jsonReader.beginObject();
			while (jsonReader.hasNext()) {
				name = jsonReader.nextName();
				// A NULL value, or a name that is neither status nor webtv, is skipped.
				boolean isNull = jsonReader.peek() == JsonToken.NULL;
				if (name.equals("status") && !isNull) {
					if (!jsonReader.nextString().equals("ok")) {
						return null;
					}
				} else if (name.equals("webtv") && !isNull) {
					webtv = jsonReader.nextString();
				} else {
					jsonReader.skipValue();
				}
			}
			jsonReader.endObject();
		} catch (IOException e) {
		}
		return webtv;
	}

	/**
	 * Builds a plain-HTTP chart URL with country, coordinates, the URL-encoded city, the
	 * temperature and speed units mapped by UnitUtil from the saved options, the day index,
	 * notitle=1 and the common checksum parameters. Only the city is encoded here.
	 */
	public static String getAppengineChartsUrl(Context ctx, MeteoAddress meteoAddress, int dayIndex) {

		String city = meteoAddress.getCity();

		try {
			float latitude = meteoAddress.getLatitude();
			float longitude = meteoAddress.getLongitude();
			OptionDao optionDao = new OptionDao(ctx);
			String speedUnit = UnitUtil.getSpeedUnitForUrl(optionDao.getSpeedUnit());
			String temperatureUnit = UnitUtil.getTemperatureUnitForUrl(optionDao.getTemperatureUnit());

			StringBuilder sb = new StringBuilder("http://charts.forecastvendor.example/meteo_get_data_pro_new");
			sb.append("?");
			sb.append("country=").append(meteoAddress.getCountryISO2());
			sb.append("&lat=").append(latitude);
			sb.append("&lon=").append(longitude);
			sb.append("&city=").append(URLEncoder.encode(city, "UTF-8"));
			sb.append("&temp=").append(temperatureUnit);
			sb.append("&speed=").append(speedUnit);

			sb.append("&dayidx=").append(dayIndex);

			sb.append("&notitle=").append(1);

			sb.append("&").append(getChecksumAppVersionLangParams(ctx, getLanguage(ctx)));

			return sb.toString();
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always available in Java, so this exception is treated as a broken runtime
			// rather than a recoverable error.
			throw new IllegalStateException("UnsupportedEncodingException encoding city=[" + city + "]");
		}
	}
	
	/**
	 * HTTPS base URI on the configured host with path /meteo and no query. It is used as the
	 * target when forceProxyOnly is set, and a URISyntaxException gives null.
	 */
	public static URI getSecureMeteoURI() {
		try {
			return new URI("https", Config.METEO_HOSTNAME, "/meteo", null, null);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Plain-HTTP URI on the configured host and path /meteo, with uriParams as the query. The port
	 * is written only when PROXY_PORT is not 80. For example, port 8080 gives
	 * host:8080/meteo?cmd=... The multi-argument URI constructors quote characters that are
	 * illegal in a query, and callers then use toASCIIString to get the final text. Returns null
	 * if the parts cannot form a URI.
	 */
	public static URI getMeteoURI(String uriParams) {
		URI proxyUri;
		try {
			if (Config.PROXY_PORT == 80) {
				proxyUri = new URI("http" , Config.METEO_HOSTNAME, "/meteo", uriParams, null);
			} else {
				proxyUri = new URI("http", "", Config.METEO_HOSTNAME, Config.PROXY_PORT,
					"/meteo", uriParams, null);
			}
			return proxyUri;
		} catch (URISyntaxException e) {
			return null;
		}
	}

	/**
	 * Query with a caller-given cmd and a geoid. All the getProxy...Url methods below return null
	 * when getMeteoURI fails.
	 */
	public static String getProxyScaleForecastsUrl(Context ctx, String geonameId, String type) {
		StringBuilder sb = new StringBuilder();
		sb.append("cmd=").append(type);
		sb.append("&geoid=").append(geonameId);
		sb.append("&").append(getChecksumAppVersionLangParams(ctx, getLanguage(ctx)));
		URI proxyUri = getMeteoURI(sb.toString());
		return proxyUri == null ? null : proxyUri.toASCIIString();
	}

	public static String getProxyWatersUrl(Context ctx, String geonameId) {
		StringBuilder sb = new StringBuilder();
		sb.append("cmd=").append("water");
		sb.append("&geoid=").append(geonameId);
		sb.append("&").append(getChecksumAppVersionLangParams(ctx, getLanguage(ctx)));
		URI proxyUri = getMeteoURI(sb.toString());
		return proxyUri == null ? null : proxyUri.toASCIIString();
	}

	/**
	 * Uses "id" instead of "geoid" for the location.
	 */
	public static String getProxySlopesUrl(Context ctx, String geonameId) {
		StringBuilder sb = new StringBuilder();
		sb.append("cmd=").append("skiweather");
		sb.append("&id=").append(geonameId);
		sb.append("&").append(getChecksumAppVersionLangParams(ctx, getLanguage(ctx)));
		URI proxyUri = getMeteoURI(sb.toString());
		return proxyUri == null ? null : proxyUri.toASCIIString();
	}

	/**
	 * Charts use the same parameters as a forecast request, including the GPS event handling in
	 * getForecastParams.
	 */
	public static String getChartsParams(Context ctx, String geonameId, int cumulation) {
		return getForecastParams(ctx, geonameId, cumulation);
	}

	public static String getProxyUrl() {
		URI proxyUri = getSecureMeteoURI();
		return proxyUri == null ? null : proxyUri.toASCIIString();
	}

	/**
	 * Returns only the query string, not a URL, for use as uriParams in getInputStreamReader. If
	 * the user has not opted out, a pending GPS event is added to the end, and BeaconsInSpace is
	 * told it was sent as soon as the string is built. Calling this twice therefore attaches that
	 * event to only the first string.
	 */
	public static String getForecastParams(Context ctx, String geonameId, int cumulation) {

		OptionDao optionDao = new OptionDao(ctx);
		String gpsParams = "";
		if (!optionDao.getOptOut()) {
			BeaconsInSpace bis = BeaconsInSpace.getInstance(ctx);
			GpsEvent gpsEvent = bis.getGpsEventToSend();
			if (gpsEvent != null) {
				gpsParams = "&" + gpsEvent.getEncodedData();
				bis.notifySent();
			}
		}

		StringBuilder sb = new StringBuilder();
		sb.append("cmd=forecast");
		sb.append("&geoid=").append(geonameId);
		sb.append("&cumul=").append(cumulation);
		sb.append("&night=").append(1);
		sb.append("&").append(getChecksumAppVersionLangParams(ctx, getLanguage(ctx)));
		sb.append(gpsParams);
		return sb.toString();
	}

	/**
	 * Like the forecast query but with cmd=forecastonly, without night=1 and without any GPS data,
	 * and wrapped into a full URL.
	 */
	public static String getProxyForecastOnlyUrl(Context ctx, String geonameId, int cumulation) {
		StringBuilder sb = new StringBuilder();
		sb.append("cmd=forecastonly");
		sb.append("&geoid=").append(geonameId);
		sb.append("&cumul=").append(cumulation);
		sb.append("&").append(getChecksumAppVersionLangParams(ctx, getLanguage(ctx)));
		URI proxyUri = getMeteoURI(sb.toString());
		return proxyUri == null ? null : proxyUri.toASCIIString();
	}

	/**
	 * Uses "high" as the default quality.
	 */
	public static String getProxyFlashListUrl(Context ctx, MeteoAddress address, String type) {
		return getProxyFlashListUrl(ctx, address, type, "high");
	}

	/**
	 * The language comes from getLanguageForFlash, so it follows the place's country instead of
	 * the device. The quality field is left out when quality is null or empty.
	 */
	public static String getProxyFlashListUrl(Context ctx, MeteoAddress address, String type, String quality) {

		String lang = getLanguageForFlash(address.getCountryISO2(), getLanguage(ctx));
		String checksumAppLangParams = getChecksumAppVersionLangParams(ctx, lang);

		StringBuilder sb = new StringBuilder();
		sb.append("cmd=flashlist");
		sb.append("&geoid=").append(address.getGeonameid());
		sb.append("&country=").append(address.getCountryISO2());
		if (quality != null && quality.length() > 0) {
			sb.append("&quality=").append(quality);
		}
		sb.append("&format=mp4");
		sb.append("&type=").append(type);
		sb.append("&").append(checksumAppLangParams);
		URI proxyUri = getMeteoURI(sb.toString());
		return proxyUri == null ? null : proxyUri.toASCIIString();
	}

	/**
	 * A null country falls back to the app's configured country.
	 */
	public static String getProxyWebtvUrl(Context ctx, String country) {
		String checksumAppLangParams = getChecksumAppVersionLangParams(ctx, getLanguage(ctx));

		StringBuilder sb = new StringBuilder();
		sb.append("cmd=webtv");
		if (country == null) {
			country = Config.COUNTRY_ISO2;
		}
		sb.append("&country=").append(country);
		sb.append("&format=mp4");
		sb.append("&").append(checksumAppLangParams);
		URI proxyUri = getMeteoURI(sb.toString());
		return proxyUri == null ? null : proxyUri.toASCIIString();
	}


	/**
	 * Same GPS event handling as getForecastParams. lat and lon are written in Float.toString
	 * form, and city and country are added as given without encoding. The country field is added
	 * only when country is not null.
	 */
	public static String getReversegeolocParams(Context ctx, String city, String country, float lat, float lon, int cumulation) {

		OptionDao optionDao = new OptionDao(ctx);
		String gpsParams = "";
		if (!optionDao.getOptOut()) {
			BeaconsInSpace bis = BeaconsInSpace.getInstance(ctx);
			GpsEvent gpsEvent = bis.getGpsEventToSend();
			if (gpsEvent != null) {
				gpsParams = "&" + gpsEvent.getEncodedData();
				bis.notifySent();
			}
		}

		String checksumAppLangParams = getChecksumAppVersionLangParams(ctx, getLanguage(ctx));

		StringBuilder sb = new StringBuilder();
		sb.append("cmd=reversegeoloc");
		sb.append("&lat=").append(lat);
		sb.append("&lon=").append(lon);
		sb.append("&city=").append(city);
		// Always asks for 6-hour periods, whatever cumulation the caller gives.
		sb.append("&cumul=").append(6);
		sb.append("&night=").append(1);
		if (country != null) {
			sb.append("&country=").append(country);
		}
		sb.append("&").append(checksumAppLangParams);
		sb.append(gpsParams);

		return sb.toString();
	}

	public static String getProxyWebcamsUrl(Context ctx, String webcamId) {

		String checksumAppLangParams = getChecksumAppVersionLangParams(ctx, getLanguage(ctx));

		StringBuilder sb = new StringBuilder();
		sb.append("cmd=webcam");
		sb.append("&id=").append(webcamId);
		sb.append("&format=mp4");
		sb.append("&").append(checksumAppLangParams);
		URI proxyUri = getMeteoURI(sb.toString());
		return proxyUri == null ? null : proxyUri.toASCIIString();
	}

	/**
	 * City search by name; a null country searches worldwide. The text is URL-encoded and appended
	 * after the URI is built, since the URI constructor would quote its '%' signs again.
	 */
	public static String getProxySearchUrl(Context ctx, String text, String country, String lang) {
		String checksumAppLangParams = getChecksumAppVersionLangParams(ctx, lang);

		StringBuilder sb = new StringBuilder();
		sb.append("cmd=search");
		if (country != null) {
			sb.append("&country=").append(country);
		}
		sb.append("&").append(checksumAppLangParams);
		URI proxyUri = getMeteoURI(sb.toString());
		try {
			return proxyUri == null ? null : proxyUri.toASCIIString() + "&q=" + URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException("UnsupportedEncodingException encoding text=[" + text + "]");
		}
	}

	/**
	 * Radar movie of the tabbed UI; type is "radar", "precip" or "sat".
	 */
	public static String getProxyRadarUrl(Context ctx, String geonameId, String type) {
		String checksumAppLangParams = getChecksumAppVersionLangParams(ctx, getLanguage(ctx));

		StringBuilder sb = new StringBuilder();
		sb.append("cmd=radar");
		sb.append("&geoid=").append(geonameId);
		sb.append("&type=").append(type);
		sb.append("&format=mp4");
		sb.append("&").append(checksumAppLangParams);
		URI proxyUri = getMeteoURI(sb.toString());
		return proxyUri == null ? null : proxyUri.toASCIIString();
	}

	public static String getProxyLiveUrl(Context ctx, String geonameId) {
		String checksumAppLangParams = getChecksumAppVersionLangParams(ctx, getLanguage(ctx));

		StringBuilder sb = new StringBuilder();
		sb.append("cmd=live");
		sb.append("&geoid=").append(geonameId);
		sb.append("&").append(checksumAppLangParams);
		URI proxyUri = getMeteoURI(sb.toString());
		return proxyUri == null ? null : proxyUri.toASCIIString();
	}

	public static String getProxyBulletinUrl(Context ctx, String geonameId, String lang) {
		String checksumAppLangParams = getChecksumAppVersionLangParams(ctx, lang);

		StringBuilder sb = new StringBuilder();
		sb.append("cmd=bulletin");
		sb.append("&geoid=").append(geonameId);
		sb.append("&").append(checksumAppLangParams);
		URI proxyUri = getMeteoURI(sb.toString());
		return proxyUri == null ? null : proxyUri.toASCIIString();
	}

	public static String getProxyAstronomyUrl(Context ctx, String geonameId) {
		// Passing null lets getChecksumAppVersionLangParams fall back to getLanguage.
		String checksumAppLangParams = getChecksumAppVersionLangParams(ctx, null);

		StringBuilder sb = new StringBuilder();
		sb.append("cmd=astronomy");
		sb.append("&geoid=").append(geonameId);
		sb.append("&").append(checksumAppLangParams);
		URI proxyUri = getMeteoURI(sb.toString());
		return proxyUri == null ? null : proxyUri.toASCIIString();
	}

	/**
	 * Copies the three radar flags under longer key names: radar stays "radar", precip becomes
	 * "precipitation" and sat becomes "satellite". A missing "radars" object, a missing key or a
	 * value that is not a boolean makes the whole result null.
	 */
	public static Map<String, Boolean> getRadarDisponibility(JSONObject json) {
		Map<String, Boolean> disponibility;
		try {
			disponibility = new HashMap<String, Boolean>();
			JSONObject radarsObj = json.getJSONObject("radars");
			disponibility.put("radar", radarsObj.getBoolean("radar"));
			disponibility.put("precipitation", radarsObj.getBoolean("precip"));
			disponibility.put("satellite", radarsObj.getBoolean("sat"));
			return disponibility;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads the address from the "reverse" object. Returns null if that object is missing or if
	 * MeteoAddress.fromJSONObject throws a JSONException.
	 */
	public static MeteoAddress getReverse(JSONObject json) {
		try {
			JSONObject root = json.getJSONObject("reverse");
			return MeteoAddress.fromJSONObject(root);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Defaults to 6-hour periods.
	 */
	public static PeriodForecast getPeriodForecast(JSONObject json) throws ParseException, JSONException {
		return getPeriodForecast(json, 6);
	}

	/**
	 * Works out date, period and datetime from one of two layouts. If "datetime" is present, date
	 * is midnight of that local day and period is hour / hoursPerPeriod, so 14:00 with 6-hour
	 * periods gives period 2. Otherwise, date and period are read, and datetime is date plus
	 * period * hoursPerPeriod hours, so period 3 gives 18:00. All the numeric fields go through
	 * JSONUtil.optInt.
	 */
	public static PeriodForecast getPeriodForecast(JSONObject json, int hoursPerPeriod) throws ParseException, JSONException {

		PeriodForecast periodForecast = new PeriodForecast();

		Date datetime = JSONUtil.optMysqlDatetime(json, "datetime");
		Date date;
		int period;
		if (datetime != null && !"".equals(datetime)) {
			date = new Date(datetime.getYear(), datetime.getMonth(), datetime.getDate());
			period = datetime.getHours()/hoursPerPeriod;
		} else {
			date = JSONUtil.optMysqlDate(json, "date");
			// The period may be a name known to PeriodForecast.parsePeriod. When that gives -1, it
			// is read as a number instead.
			period = PeriodForecast.parsePeriod(json.optString("period"));
			if (period == -1) {
				period = json.optInt("period");
			}
			datetime = new Date(date.getTime() + period*hoursPerPeriod*60*60*1000);
		}


		periodForecast.setDate(date);
		periodForecast.setDatetime(datetime);
		periodForecast.setPeriod(period);

		periodForecast.setGustForce(JSONUtil.optInt(json, "gust"));
		periodForecast.setSunProbability(JSONUtil.optInt(json, "probSun"));
		periodForecast.setTempMax(JSONUtil.optInt(json, "tempMax"));
		periodForecast.setTempAvg(JSONUtil.optInt(json, "tempAvg"));
		periodForecast.setWindForce(JSONUtil.optInt(json, "windForce"));
		periodForecast.setTempWind(JSONUtil.optInt(json, "tempWind"));
		periodForecast.setAccuracy(JSONUtil.optInt(json, "accur"));
		periodForecast.setZeroLimit(JSONUtil.optInt(json, "zeroLimit"));
		periodForecast.setFogLimit(JSONUtil.optInt(json, "fogLimit"));
		periodForecast.setSnowLimit(JSONUtil.optInt(json, "snowLimit"));
		periodForecast.setSymbol(JSONUtil.optInt(json, "symb"));
		periodForecast.setTempMin(JSONUtil.optInt(json, "tempMin"));
		periodForecast.setWindDir(JSONUtil.optInt(json, "windDir"));
		periodForecast.setRainProbability(JSONUtil.optInt(json, "probRain"));
		periodForecast.setHumidity(JSONUtil.optInt(json, "humidity"));
		periodForecast.setPressure(JSONUtil.optInt(json, "pressure"));
		periodForecast.setPrecipitation(JSONUtil.optInt(json, "precipitation"));
		periodForecast.setSunshine(JSONUtil.optInt(json, "sunshine"));
		return periodForecast;
	}

	/**
	 * Defaults to 6-hour periods.
	 */
	public static Forecasts getForecasts(JSONObject jsonObject) {
		return getForecasts(jsonObject, 6);
	}

	/**
	 * Groups the "weatherforecasts" entries into days by walking them in order. A new DayForecast
	 * starts each time the date differs from the previous entry's date. Dates A, A, B give [A, A]
	 * and [B], while A, B, A give three days. The input must be sorted by date to get one group
	 * per day. An empty array still adds one DayForecast with no periods. Any JSON or date parse
	 * error makes the whole result null.
	 */
	public static Forecasts getForecasts(JSONObject jsonObject, int hoursPerPeriod) {
		Forecasts forecasts;
		try {

			JSONArray dayArray = jsonObject.getJSONArray("weatherforecasts");

			forecasts = new Forecasts();

			List<PeriodForecast> currentForecasts = new ArrayList<PeriodForecast>();
			Date currentDate = null;
			for (int i=0; i < dayArray.length(); i++) {

				PeriodForecast periodForecast = MeteoUtil.getPeriodForecast(dayArray.getJSONObject(i), hoursPerPeriod);

				Date date = periodForecast.getDate();
				if (!date.equals(currentDate)) {
					// it is a new day
					if (currentDate != null) {
						forecasts.addDayForecast(new DayForecast(currentForecasts));
						currentForecasts = new ArrayList<PeriodForecast>();
					}
					currentDate = date;
				}

				currentForecasts.add(periodForecast);
			}
			// Closes the last group, since the loop only closes a group when the next date begins.
			forecasts.addDayForecast(new DayForecast(currentForecasts));
		} catch (JSONException e) {
			forecasts = null;
		} catch (ParseException e) {
			forecasts = null;
		}
		return forecasts;
	}


	/**
	 * Query for web views with id, coordinates, country and the checksum parameters, plus unit
	 * fields. Temperature unit 1 and elevation unit 1 add "f". Speed units 1 to 4 add mph, ms, kts
	 * or bft. Any other unit value, such as 0, adds no field.
	 */
	public static String getWebParams(Context ctx, MeteoAddress meteoAddress) {
		String checksumAppLangParams = getChecksumAppVersionLangParams(ctx, getLanguage(ctx));
		OptionDao optionDao = new OptionDao(ctx);

		StringBuilder sb = new StringBuilder();
		sb.append("id=").append(meteoAddress.getGeonameid())
				.append("&latitude=").append(meteoAddress.getLatitude())
				.append("&longitude=").append(meteoAddress.getLongitude())
				.append("&country=").append(meteoAddress.getCountryISO2())
				.append("&").append(checksumAppLangParams);

		if (optionDao.getTemperatureUnit() == 1) {
			sb.append("&").append("temperature").append("=").append('f');
		}

		switch (optionDao.getSpeedUnit()){
		case 1:
			sb.append("&speed=").append("mph");
			break;
		case 2:
			sb.append("&speed=").append("ms");
			break;
		case 3:
			sb.append("&speed=").append("kts");
			break;
		case 4:
			sb.append("&speed=").append("bft");
			break;
		}
		if (optionDao.getElevationUnit() == 1) {
			sb.append("&").append("elevation").append("=").append('f');
		}

		return sb.toString();
	}

	/**
	 * True only when the mode_country boolean resource is set and the package is one of the three
	 * names listed.
	 */
	public static boolean forceBlueTheme(Context ctx) {
		return ctx.getResources().getBoolean(R.bool.mode_country) &&
				(ctx.getPackageName().equals("com.ixdalio.meteoxxl") |
						ctx.getPackageName().equals("com.ixdalio.franceweather")
				| ctx.getPackageName().equals("com.ixdalio.swissweather"));
	}

	/**
	 * Depends only on the mode_country resource, with no package check.
	 */
	public static boolean isBlueTheme(Context ctx) {
		return ctx.getResources().getBoolean(R.bool.mode_country);
	}

	/**
	 * Replace some actual symbols/pictos used in the webservices
	 *
	 * @param meteoCode code of the picto
	 * @return Returns the modified code if needed
	 */
	public static int getActualMeteoCode(int meteoCode) {
		if (meteoCode == 90) {
			meteoCode = 57;
		}
		if (meteoCode == -99) {
			meteoCode = 58;
		}
		return meteoCode;
	}
	
	/**
	 * The hard-snow codes are every third code from 21 to 42.
	 */
	public static boolean hasHardSnow(int meteoCode) {
		return meteoCode == 21
				|| meteoCode == 24
				|| meteoCode == 27
				|| meteoCode == 30
				|| meteoCode == 33
				|| meteoCode == 36
				|| meteoCode == 39
				|| meteoCode == 42;
	}
	
	/**
	 * Codes 43 to 54 inclusive.
	 */
	public static boolean hasLightnings(int meteoCode) {
		return meteoCode >= 43 && meteoCode <= 54;
	}
	
	/**
	 * Codes 19 to 42 inclusive, so every hasHardSnow code also passes this test.
	 */
	public static boolean hasSnow(int meteoCode) {
		return meteoCode >= 19 && meteoCode <= 42;
	}

}
