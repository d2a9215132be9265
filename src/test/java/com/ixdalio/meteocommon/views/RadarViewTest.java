package com.ixdalio.meteocommon.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import com.ixdalio.meteocommon.model.Radar;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RadarViewTest {

	private static File png(Context context, String name) throws Exception {
		File file = new File(context.getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	private static String time(RadarView view) {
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
		radar.getFrames().add(new Radar.Frame(png(context, "f0.png"), utc.parse("2024-03-05 23:40:00")));
		radar.getFrames().add(new Radar.Frame(png(context, "f2.png"), utc.parse("2024-03-06 00:00:00")));

		RadarView view = new RadarView(context, null);
		view.setImageShadow(true);
		view.setRadar(radar, true, 5.5f);
		assertEquals(2, view.getFrameCount());
		assertEquals("05:10", time(view));

		// playing steps through the frames and loops back to the first
		view.loop();
		String[] expected = { "05:30", "05:10" };
		for (String label : expected) {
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
		assertEquals("21:00", time(view));
	}
}
