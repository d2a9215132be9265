package com.ixdalio.meteocommon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;

import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.PrivacyDao;
import com.ixdalio.meteocommon.util.MeteoUtil;

/**
 * Privacy policy with the user's choices (use of location, use of device identifiers). OK
 * accepts the policy and saves the choices. Started for a result by an activity that waits for
 * the acceptance (nothing handles that result), the caller is started again on OK so it goes on
 * past its splash.
 */
public class PrivacyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtil.setLocale(getApplicationContext(), MeteoUtil.getLanguage(getApplicationContext()));
		setContentView(R.layout.privacy_activity);

		final PrivacyDao privacyDao = new PrivacyDao(this);
		final boolean wasAccepted = privacyDao.getAcceptPrivacy();
		String appName = getString(R.string.app_name);

		final CheckBox location = (CheckBox) findViewById(R.id.privacy_location);
		location.setText(getString(R.string.privacy_location_title, appName));
		location.setChecked(Boolean.TRUE.equals(privacyDao.getUseLocation()));
		final CheckBox identifiers = (CheckBox) findViewById(R.id.privacy_identifiers);
		identifiers.setText(getString(R.string.privacy_device_title, appName));
		identifiers.setChecked(Boolean.TRUE.equals(privacyDao.getUseIdentifiers()));

		findViewById(R.id.privacy_button_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				privacyDao.saveAcceptPrivacy(true);
				privacyDao.setUseLocation(location.isChecked());
				privacyDao.setUseIdentifiers(identifiers.isChecked());
				setResult(RESULT_OK);
				if (!wasAccepted && getCallingActivity() != null) {
					startActivity(new Intent().setComponent(getCallingActivity()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
				finish();
			}
		});

		WebView text = (WebView) findViewById(R.id.privacy_text);
		text.setBackgroundColor(0);
		text.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// "app:privacy" is this screen; "app:legal" is the legal page
				if (url.equals("app:legal")) {
					startActivity(AppUtil.getUrlIntent(getString(R.string.privacy_url)));
				} else if (!url.equals("app:privacy")) {
					startActivity(AppUtil.getUrlIntent(url));
				}
				return true;
			}
		});
		text.getSettings().setDefaultFontSize(Math.round(getResources().getDimensionPixelSize(R.dimen.privacy_text)
				/ getResources().getDisplayMetrics().density));
		text.loadData(getString(R.string.privacy_html, appName), "text/html; charset=UTF-8", null);
	}
}
