/*
 * Drives the privacy screen as if StreamActivity had started it for a result: the location box is
 * checked, OK is clicked, and the test reads back what was stored. It expects privacy accepted in
 * OptionDao, location use on and identifier use off in PrivacyDao, RESULT_OK, a new start of the
 * calling component, and the screen finishing.
 */
package com.ixdalio.meteocommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.CheckBox;

import com.ixdalio.android.util.PrivacyDao;
import com.ixdalio.meteocommon.dao.OptionDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class PrivacyActivityTest {

	@Test
	public void acceptingSavesTheChoicesAndRestartsTheWaitingCaller() {
		ComponentName caller = new ComponentName("com.ixdalio.meteo", "com.ixdalio.meteo.StreamActivity");
		ActivityController<PrivacyActivity> controller = Robolectric.buildActivity(PrivacyActivity.class);
		// The caller is set on the shadow before setup() runs the lifecycle, so it is already in
		// place when the activity is created.
		shadowOf(controller.get()).setCallingActivity(caller);
		PrivacyActivity activity = controller.setup().get();

		((CheckBox) activity.findViewById(R.id.privacy_location)).setChecked(true);
		activity.findViewById(R.id.privacy_button_ok).performClick();

		PrivacyDao privacyDao = new PrivacyDao(activity);
		assertTrue(new OptionDao(activity).getAcceptPrivacy());
		assertEquals(true, privacyDao.getUseLocation());
		// Only the location box was checked, so identifier use is expected to stay off.
		assertEquals(false, privacyDao.getUseIdentifiers());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(caller, restart.getComponent());
		assertTrue(activity.isFinishing());
	}
}
