package com.ixdalio.meteo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ixdalio.android.util.PrivacyDao;
import com.ixdalio.meteocommon.Config;

import forecastserver.ForecastServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app as a user would here: the forecast server's stand-in on 127.0.0.1, the app's
 * settings pointed at it, and the launcher activity started; helpers wait for what the app loads.
 */
public class AppRule extends ExternalResource {

	public ForecastServer server;

	/** Activities the test created. */
	private final List<Activity> created = new ArrayList<>();

	@Override
	protected void before() {
		server = ForecastServer.start(0);
		Config.METEO_HOSTNAME = "127.0.0.1";
		Config.PROXY_PORT = server.getPort();
		Config.SECURE_REQUESTS = false;
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle state) { created.add(activity); }
			public void onActivityResumed(Activity activity) {}
			public void onActivityPaused(Activity activity) {}
			public void onActivityStarted(Activity activity) {}
			public void onActivityStopped(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
			public void onActivityDestroyed(Activity activity) {}
		});
	}

	/**
	 * Takes down the windows the test left on screen, so that no animation thread of their views
	 * posts frames into the next test's start, where they fail with no application.
	 */
	@Override
	protected void after() {
		for (Activity activity : created) {
			if (activity.getWindow().getDecorView().isAttachedToWindow()) {
				activity.getWindowManager().removeViewImmediate(activity.getWindow().getDecorView());
			}
		}
		server.stop();
	}

	/** Runs the main looper (and so the AsyncTasks' results) until the condition holds. */
	public void waitFor(Callable<Boolean> condition) {
		try {
			for (int i = 0; i < 3000; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("timed out waiting");
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The views of a type under root, in drawing order. */
	public static <T extends View> List<T> findAll(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
		}
		return found;
	}

	/** The choices of the privacy screen, as if the user had accepted everything. */
	public void acceptPrivacy() {
		PrivacyDao privacyDao = new PrivacyDao(RuntimeEnvironment.getApplication());
		privacyDao.saveAcceptPrivacy(true);
		privacyDao.setUseLocation(true);
		privacyDao.setUseIdentifiers(true);
	}

	/**
	 * Starts the launcher activity with the given intent data (null for a plain launch) and
	 * returns the controller of the activity it hands over to.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Activity> ActivityController<T> launch(android.net.Uri data) {
		Intent launch = new Intent(RuntimeEnvironment.getApplication(), MeteoActivity.class).setData(data);
		MeteoActivity meteoActivity = Robolectric.buildActivity(MeteoActivity.class, launch).setup().get();
		idle();
		assertTrue(meteoActivity.isFinishing());
		Intent next = shadowOf(meteoActivity).getNextStartedActivity();
		assertNotNull(next);
		try {
			Class<T> activityClass = (Class<T>) Class.forName(next.getComponent().getClassName());
			return Robolectric.buildActivity(activityClass, next).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
