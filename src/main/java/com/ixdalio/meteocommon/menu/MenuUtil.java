package com.ixdalio.meteocommon.menu;

import android.content.Intent;
import android.net.Uri;

import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.MeteoUtil;

/**
 * Menu actions shared by the side menus.
 */
public class MenuUtil {

	/**
	 * Opens an e-mail to the support address with the app, device, current city and last search
	 * in the body, then closes the menu.
	 */
	public static void bugReport(BaseActivity activity) {
		MeteoAddress city = activity.getCurrentCity();
		String text = MeteoUtil.getBugReportText(activity, city == null ? null : city.getGeonameid(),
				new AddressDao(activity).getLastSearch(), activity.getAppNameComplete());
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.bug_report_email)));
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getAppNameComplete() + " - " + activity.getString(R.string.option_send_bug));
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.option_send_bug)));
		activity.close();
	}
}
