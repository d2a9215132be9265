/*
 * Checks at most once a day whether a newer release exists and, if so, offers to send the user to
 * the store page. checkForUpdate gates on a timestamp kept in the default shared preferences. It
 * then runs fetchApkUrl on a new thread, which reads a JSON reply for this package and store and
 * compares its dotted version with the installed version name. The returned URL is stored in the
 * url field and passed to the callback on the caller's thread through a Handler. install shows a
 * dialog that opens the store page, and destroy dismisses that dialog.
 */
package com.ixdalio.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixdalio.android.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks a version service for a newer release of the app and sends the user to the store to install it.
 */
public class UpdateManager {
	private static final boolean LOG = true;
	
	public static final String PREFERENCE_VERSION_CHECK_DATE = "version_check_date";
	public static final String VERSION_BASE_URL = "https://moreapps.appvendor.example/appversion.php?id=";
	/**
	 * 86,400,000 ms, which fits in an int; a check runs only once more than this has passed since
	 * the stored timestamp.
	 */
	public static final int VERSION_CHECK_MIN_DELAY = 1000*60*60*24; // at least one day between version checks
	/**
	 * Request code that handleOnActivityResult claims as its own.
	 */
	public static final int INSTALL_PERMISSION_REQUEST_ID=10586;

	/**
	 * Written by the background thread in checkForUpdate and read by the runnable posted back to
	 * the caller's thread.
	 */
	private String url;
	/**
	 * Kept so destroy can dismiss the dialog shown by install.
	 */
	private AlertDialog dialog;
	
	public interface OnUpdateAvailableCallback {
		/**
		 * checkForUpdate always passes null as target.
		 */
		public void onUpdateAvailable(String url, File target);
	}
	
	public void checkForUpdate(final Activity activity, final OnUpdateAvailableCallback onUpdateAvailableCallback) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// Defaults to 0 when no check has been stored, so the first call always passes the delay
		// test.
		long lastCheck = sharedPrefs.getLong(PREFERENCE_VERSION_CHECK_DATE, 0);
		if (LOG) Log.d("IDMOBILE", "UpdateManager.checkForUpdate: lastCheck="+lastCheck+" elapsed="+(System.currentTimeMillis()-lastCheck));
		if (System.currentTimeMillis() > lastCheck+VERSION_CHECK_MIN_DELAY) {
			// The timestamp is saved before the request, so a failed fetch or an up-to-date result
			// still postpones the next check by a day; commit writes it synchronously.
			sharedPrefs.edit().putLong(PREFERENCE_VERSION_CHECK_DATE, System.currentTimeMillis()).commit();
			
			// The no-argument Handler binds to the calling thread's Looper, so checkForUpdate must
			// run on a thread that has one, and the callback runs on that thread.
			final Handler handler = new Handler();
			new Thread(new Runnable() {
				@Override
				public void run() {
					url = fetchApkUrl(activity);
					if (LOG) Log.d("IDMOBILE", "UpdateManager.checkForUpdate: url="+url);
					// A null url means a failed request, a bad reply or no newer version; in each
					// of these cases the callback is skipped.
					if (url != null && onUpdateAvailableCallback != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								onUpdateAvailableCallback.onUpdateAvailable(url, null);	
							}
						});
					}
				}
			}).start();
		}
	}
	/**Sends the user to the store page of the app.*/
	public void install(final Activity activity, final boolean cancelable) {
		if (LOG) Log.d("IDMOBILE", "UpdateManager.install");
		dialog = new AlertDialog.Builder(activity).setTitle(R.string.update_title).setMessage(R.string.update_gplay)
				.setPositiveButton(R.string.update_action, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(AppUtil.getUrlIntent(AppUtil.getRateUrl(0)+activity.getPackageName()));
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Runs on back press or an outside touch; when not cancelable, cancelling
						// opens the store anyway.
						if(cancelable)
							dialog.dismiss();
						else
							activity.startActivity(AppUtil.getUrlIntent(AppUtil.getRateUrl(0)+activity.getPackageName()));
					}
				}).create();
		dialog.show();
	}

	/**
	 * Returns true only for INSTALL_PERMISSION_REQUEST_ID and does nothing else with the result.
	 */
	public boolean handleOnActivityResult(int requestCode, int resultCode, Intent data){
		Log.d("IDMOBILE", "UpdateManager.handleOnActivityResult: requestCode="+requestCode+" resultCode="+resultCode+" data="+data);
		if(requestCode==INSTALL_PERMISSION_REQUEST_ID){
			return true;
		} else{
			return false;
		}
	}
	
	public void destroy() {
		if (dialog!=null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Runs off the main thread and returns the reply's url only when its version is strictly
	 * higher than the installed one; otherwise it returns null.
	 */
	private String fetchApkUrl(Activity activity) {
		String packageName = activity.getPackageName();
		String versionUrl = VERSION_BASE_URL+packageName+"&store="+AppUtil.getStoreName(0);
		if (LOG) Log.e("IDMOBILE", "UpdateManager.fetchApkUrl: versionUrl="+versionUrl);
		
		InputStream inputStream = null;
		try {
			// On IOException the stream stays null and the method falls through to return null.
			inputStream = NetworkUtil.getInputStreamForUrl(versionUrl);
		} catch (IOException e) {
			if (LOG) Log.e("IDMOBILE", "UpdateManager.fetchApkUrl: IOException, "+e, e);
		}
		if (inputStream != null) {
			try {
				JSONObject json = new JSONObject(StringUtil.getString(inputStream));
				// org.json's getString throws JSONException when the key is absent, which is
				// caught below and yields null.
				String update = json.getString("version");
				String url = null;
				boolean versionIsHigher = false;
				if (update == null || "".equals(update)) {
					if (LOG) Log.i("IDMOBILE", "UpdateManager.fetchApkUrl: no version");
				} else {
					url = json.getString("url");
					if (LOG) Log.e("IDMOBILE", "UpdateManager.fetchApkUrl: update="+update+" current="+AppUtil.getVersionName(activity));
					try {
						// For example, "2.1.0" against an installed "2.0.9" gives major 2=2 and
						// minor 1>0, so the reply counts as higher; any parts after the third are
						// ignored.
						String[] split = update.split("\\.");
						int newMajor = Integer.parseInt(split[0]);
						int newMinor = Integer.parseInt(split[1]);
						int newBuild = Integer.parseInt(split[2]);
						if (LOG) Log.d("IDMOBILE", "UpdateManager.fetchApkUrl: newMajor="+newMajor+" newMinor="+newMinor+" newBuild="+newBuild);

						split = AppUtil.getVersionName(activity).split("\\.");
						int currentMajor = Integer.parseInt(split[0]);
						int currentMinor = Integer.parseInt(split[1]);
						int currentBuild = Integer.parseInt(split[2]);
						if (LOG) Log.d("IDMOBILE", "UpdateManager.fetchApkUrl: currentMajor="+currentMajor+" currentMinor="+currentMinor+" currentBuild="+currentBuild);

						if (newMajor>currentMajor || (newMajor==currentMajor && newMinor>currentMinor) || (newMajor==currentMajor && newMinor==currentMinor && newBuild>currentBuild)) {
							versionIsHigher = true;
						}
					} catch (NumberFormatException e) {
						if (LOG) Log.e("IDMOBILE", "UpdateManager.fetchApkUrl: NumberFormatException parsing version "+e, e);
					} catch (IndexOutOfBoundsException e) {
						if (LOG) Log.e("IDMOBILE", "UpdateManager.fetchApkUrl: IndexOutOfBoundsException parsing version "+e, e);
					} 
				}
				if (versionIsHigher) {
					return url;
				}
			} catch (JSONException e) {
				if (LOG) Log.e("IDMOBILE", "UpdateManager.fetchApkUrl: JSONException parsing json, "+e,e);
			}
		}
		return null;
	}
}
