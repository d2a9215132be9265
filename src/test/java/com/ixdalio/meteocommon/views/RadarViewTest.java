/*
 * Checks how RadarView shows its frames. The time label shows each frame's time shifted by a UTC
 * offset in hours, and playing steps through the frames and wraps. Two views keep separate frame
 * images, and a view emptied while playing or destroyed stops without errors.
 */
package com.ixdalio.meteocommon.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdalio.meteocommon.model.Radar;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RadarViewTest {

	private static File png(Context context, String name) throws Exception {
		return png(context, name, 8);
	}

	/**
	 * Writes a blank size-by-size PNG into the cache directory and returns its file.
	 */
	private static File png(Context context, String name, int size) throws Exception {
		File file = new File(context.getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	private static String time(RadarView view) {
		// Returns the text of the first TextView child, which is the frame time label, or null
		// when the view has none.
		for (int i = 0; i < view.getChildCount(); i++) {
			if (view.getChildAt(i) instanceof TextView) {
				return ((TextView) view.getChildAt(i)).getText().toString();
			}
		}
		return null;
	}

	@Test
	public void labelsTheFrameShownWithItsLocalTime() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		Radar radar = new Radar();
		// Frames are at 23:40 and 00:00 UTC; with an offset of 5.5 hours they read 05:10 and 05:30
		// local time.
		radar.getFrames().add(new Radar.Frame(png(context, "f0.png"), utc.parse("2024-03-05 23:40:00")));
		radar.getFrames().add(new Radar.Frame(png(context, "f2.png"), utc.parse("2024-03-06 00:00:00")));

		RadarView view = new RadarView(context, null);
		view.setImageShadow(true);
		view.setRadar(radar, true, 5.5f);
		assertEquals(2, view.getFrameCount());
		// The first frame is shown right after setRadar.
		assertEquals("05:10", time(view));

		// playing steps through the frames and loops back to the first
		view.loop();
		// After 05:30 the label must come back to 05:10, which shows that the loop wraps to the
		// first frame.
		String[] expected = { "05:30", "05:10" };
		for (String label : expected) {
			// Each label gets up to 3 s, polled every 20 ms while idling the main looper so the
			// posted frame steps run.
			long end = System.currentTimeMillis() + 3000;
			while (!label.equals(time(view)) && System.currentTimeMillis() < end) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(label, time(view));
		}
		view.stop();

		view.setRadar(radar, true, -3f);
		view.setFrame(1);
		// With -3 hours the second frame, 00:00 UTC, reads 21:00 on the previous day.
		assertEquals("21:00", time(view));
	}

	/** A radar view with its frames shadowed (so cached as files), showing the first. */
	private static RadarView shadowed(Context context, File... frames) {
		Radar radar = new Radar();
		for (File frame : frames) {
			// These frames carry no date; only their images matter here.
			radar.getFrames().add(new Radar.Frame(frame, null));
		}
		RadarView view = new RadarView(context, null);
		view.setImageShadow(true);
		view.setRadar(radar, false, null);
		return view;
	}

	@Test
	public void twoViewsKeepTheirOwnFrames() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		RadarView small = shadowed(context, png(context, "small.png", 8));
		// The second view, built from a 16 px frame, is discarded and must not replace the image
		// the first view shows.
		shadowed(context, png(context, "big.png", 16));
		small.setFrame(0);
		// Child 1 is the image view holding the current frame; a width of 8 proves it is still the
		// small view's own frame.
		assertEquals(8, ((BitmapDrawable) ((ImageView) small.getChildAt(1)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void aViewLeftWithoutFramesOrDestroyedStopsQuietly() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		RadarView view = shadowed(context, png(context, "f0.png"), png(context, "f1.png"));
		view.loop();
		// Swapping in an empty radar while playing must end playback on its own within the 3 s
		// wait.
		view.setRadar(new Radar(), false, null);
		long end = System.currentTimeMillis() + 3000;
		while (view.isPlaying() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(view.isPlaying());

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// destroy is called while the view is still attached to a set-up activity, and only then
		// is the view detached.
		activity.setContentView(view);
		view.destroy();
		((ViewGroup) view.getParent()).removeView(view);
	}
}
