package com.ixdalio.meteo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start as a user would run it here (`mvn -B test -Dtest=StartApp`, and
 * `-Dstart.large=true` for a large screen): the stand-in server, MeteoActivity, the privacy screen
 * accepted, the forecast loaded; each screen reached is saved as target/start-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Rule
	public AppRule app = new AppRule();

	@Test
	public void start() throws Exception {
		if (Boolean.getBoolean("start.large")) {
			RuntimeEnvironment.setQualifiers("+sw600dp-w600dp-h960dp");
		}
		Activity meteo = Robolectric.buildActivity(MeteoActivity.class).setup().get();
		screenshot(meteo, "privacy");
		meteo.findViewById(R.id.privacy_button_ok).performClick();
		for (int i = 0; i < 2; i++) {
			app.idle();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		app.idle();
		Intent intent = shadowOf(meteo).getNextStartedActivity();
		Activity next = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		app.waitFor(() -> !AppRule.findAll(next.getWindow().getDecorView(), ViewPager.class).isEmpty());
		// lets the posted and delayed work run (the scene's animations start 100 ms after a page shows)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		screenshot(next, "forecast");
	}

	private static void screenshot(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start-" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/start-" + name + ".png");
	}
}
