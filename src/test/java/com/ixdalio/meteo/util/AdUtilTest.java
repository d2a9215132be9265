package com.ixdalio.meteo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.LinearLayout;

import com.ixdalio.meteo.StreamActivity;
import com.ixdalio.meteocommon.dao.AdDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdUtilTest {

	@Test
	public void aUserWhoPaidGetsNoBanner() {
		StreamActivity activity = Robolectric.buildActivity(StreamActivity.class).get();
		LinearLayout adLayout = new LinearLayout(activity);
		assertNotNull(AdUtil.addBannerToAdLayout(activity, adLayout));

		new AdDao(activity).savePaid(true);

		assertNull(AdUtil.addBannerToAdLayout(activity, adLayout));
		assertEquals(0, adLayout.getChildCount());
		assertEquals(View.GONE, adLayout.getVisibility());
	}
}
