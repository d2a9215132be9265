/*
 * Checks MainVideoView against a one-frame radar built from a real PNG in the cache directory:
 * playback requested before the radar arrives, and what getObject reports after the view switches
 * from a radar to a text or an image. Each view sits in a StreamActivity that Robolectric builds
 * but takes through no lifecycle calls.
 */
package com.ixdalio.meteo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.ixdalio.meteo.StreamActivity;
import com.ixdalio.meteocommon.model.Radar;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The day page's main video area: what it shows and when it plays. */
@RunWith(RobolectricTestRunner.class)
public class MainVideoViewTest {

	private static File image() throws Exception {
		// Every call rewrites the same frame.png, so the radar frame and the image shown later
		// share one path.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "frame.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank 20 × 20 ARGB bitmap compressed to PNG at quality 100 gives the frame a real
			// image file.
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** A radar of one frame. */
	private static Radar radar() throws Exception {
		// Radar.fromJson is given a frames array holding one object with the file's path and a
		// date of 0.
		JSONObject frame = new JSONObject().put("file", image().getAbsolutePath()).put("date", 0L);
		return Radar.fromJson(new JSONObject().put("frames", new JSONArray().put(frame)));
	}

	private static MainVideoView view() {
		return new MainVideoView(Robolectric.buildActivity(StreamActivity.class).get());
	}

	@Test
	public void startedBeforeItsRadarIsSetItPlaysTheRadarOnceSet() throws Exception {
		MainVideoView video = view();
		// start() comes before setRadar, so the request has to be kept until the radar is set.
		video.start();
		video.setRadar(radar(), null);
		assertTrue(video.isPlaying());
		video.pause();
	}

	@Test
	public void aTextOrImageShownAfterARadarIsWhatItReportsShowing() throws Exception {
		MainVideoView video = view();
		video.setRadar(radar(), null);
		video.setText("Loading");
		assertEquals("Loading", video.getObject());
		// A second radar is set before the image so that this switch is also from a radar, not
		// from the text.
		video.setRadar(radar(), null);
		String image = image().getAbsolutePath();
		video.setImage(image, false, false);
		assertEquals(image, video.getObject());
	}
}
