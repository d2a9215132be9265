package com.ixdalio.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * App-level helpers. Store codes: 0 Google Play, 1 Amazon, 2 Samsung, 4 Huawei; any other code
 * is treated as Google Play.
 */
public class AppUtil {

	/**
	 * Ad test ids of the developer's devices: the upper-case MD5 of the device's ANDROID_ID, the
	 * name the ad SDKs give a device.
	 */
	private static final String[] TEST_DEVICE_IDS = { "B3EEABB8EE11C2BE770B684D95219ECB" };

	private static Boolean idmobileDevice = null;

	public static String[] getTestDeviceIds() {
		return TEST_DEVICE_IDS.clone();
	}

	/**
	 * True on one of the developer's own devices, recognised by its ad test id. Computed once.
	 */
	public static boolean isIdmobileDevice(Context context) {
		if (idmobileDevice == null) {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			String deviceId = androidId == null ? "" : MdUtil.md5(androidId).toUpperCase(Locale.US);
			boolean found = false;
			for (String id : TEST_DEVICE_IDS) {
				found |= id.equals(deviceId);
			}
			idmobileDevice = found;
		}
		return idmobileDevice;
	}

	/**
	 * Prefix of the store page of an app: the package name is appended.
	 */
	public static String getRateUrl(int store) {
		switch (store) {
		case 1:
			return "https://www.amazon.com/gp/mas/dl/android?p=";
		case 2:
			return "samsungapps://ProductDetail/";
		case 4:
			return "appmarket://details?id=";
		default:
			return "https://play.google.com/store/apps/details?id=";
		}
	}

	/**
	 * The developer's page listing all its apps on the store.
	 */
	public static String getDeveloperPageUrl(int store) {
		switch (store) {
		case 1:
			return "http://www.amazon.com/s/ref=bl_sr_mobile-apps?_encoding=UTF8&field-brandtextbin=Example%20Developer&node=2350149011";
		case 2:
			return "samsungapps://SellerDetail/SELLER_ID";
		case 4:
			return "http://vendor.example";
		default:
			return "https://play.google.com/store/apps/developer?id=Example+Developer";
		}
	}

	/**
	 * Short store name sent to the servers, as in the build's store flavour.
	 */
	public static String getStoreName(int store) {
		switch (store) {
		case 1:
			return "amazon";
		case 2:
			return "samsung";
		case 4:
			return "huawei";
		default:
			return "google";
		}
	}

	/**
	 * Opens the URL in whatever app handles it; NEW_TASK lets a non-activity context start it.
	 */
	public static Intent getUrlIntent(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Activities handling the action for any of the MIME types, each listed once, in the order
	 * the types are given.
	 */
	public static List<ResolveInfo> queryIntentActivities(Context context, String action, String[] mimeTypes) {
		List<ResolveInfo> result = new ArrayList<ResolveInfo>();
		List<String> seen = new ArrayList<String>();
		for (String mimeType : mimeTypes) {
			Intent intent = new Intent(action);
			intent.setType(mimeType);
			for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
				String key = info.activityInfo.packageName + "/" + info.activityInfo.name;
				if (!seen.contains(key)) {
					seen.add(key);
					result.add(info);
				}
			}
		}
		return result;
	}

	public static void runOnUiThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/**
	 * Switches the resources of the context (and of its application) and the default locale to
	 * the language, given as "fr" or "fr_CH".
	 */
	public static void setLocale(Context context, String lang) {
		if (lang == null) {
			return;
		}
		String[] parts = lang.split("_");
		Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
		Locale.setDefault(locale);
		updateLocale(context.getResources(), locale);
		if (context.getApplicationContext() != null) {
			updateLocale(context.getApplicationContext().getResources(), locale);
		}
	}

	private static void updateLocale(Resources resources, Locale locale) {
		Configuration configuration = new Configuration(resources.getConfiguration());
		configuration.locale = locale;
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
	}
}
