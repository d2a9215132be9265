/*
 * Checks that OptionDao reads the privacy answers written through PrivacyDao on the same context.
 * An accepted policy is seen at once, and opt-out is reported whenever location use or identifier
 * use is turned off in the cases below.
 */
package com.ixdalio.meteocommon.dao;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixdalio.android.util.PrivacyDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OptionDaoTest {

	@Test
	public void readsThePrivacyChoicesSavedByPrivacyDao() {
		Context context = RuntimeEnvironment.getApplication();
		OptionDao options = new OptionDao(context);
		assertFalse(options.getAcceptPrivacy());
		assertFalse(options.getOptOut());

		PrivacyDao privacy = new PrivacyDao(context);
		privacy.saveAcceptPrivacy(true);
		privacy.setUseLocation(false);
		privacy.setUseIdentifiers(true);
		assertTrue(options.getAcceptPrivacy());
		assertTrue(options.getOptOut());

		privacy.setUseLocation(true);
		// Both uses on is the only case here that clears the opt-out.
		assertFalse(options.getOptOut());
		privacy.setUseIdentifiers(false);
		assertTrue(options.getOptOut());
	}
}
