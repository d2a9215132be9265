/*
 * Checks that a scene built by setData and then animated by startAnimations stays animated, with
 * child views, when setData is called again with other weather.
 */
package com.ixdalio.meteo.view;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The animated weather scene behind the day's main information. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DrawingsViewTest {

	@Test
	public void anAnimatedSceneGivenNewWeatherDrawsAndAnimatesTheNewScene() {
		DrawingsView drawings = new DrawingsView(RuntimeEnvironment.getApplication());
		drawings.setData(1, 2, 6, null);
		drawings.startAnimations();
		assertTrue(drawings.isAnimated() && drawings.getChildCount() > 0);

		// Only the first argument changes, and startAnimations is not called again, so isAnimated
		// must carry over to the new scene.
		drawings.setData(3, 2, 6, null);
		assertTrue(drawings.isAnimated());
		assertTrue(drawings.getChildCount() > 0);
		drawings.stopAnimations();
	}
}
