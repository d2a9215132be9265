/*
 * Checks that a thumbnail download ending after the strip was given a new list leaves the new
 * video's slot and its click target alone. Downloads are captured instead of run by overriding the
 * paused AsyncTask executor, so the test chooses when the old video's download ends. waitFor idles
 * the main looper between checks; slot and title walk the strip's view tree to read what a
 * position shows.
 */
package com.ixdalio.meteo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdalio.meteocommon.model.FlashVideo;
import com.ixdalio.meteocommon.model.Video;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** A strip of video thumbnails, loaded in the background and tapped by position. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DiapositiveViewTest {

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 500 rounds of 10 ms, about five seconds, idling the main looper each time so
		// posted work runs before the check.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out waiting");
	}

	private static Video video(String title, String thumbnailFile) throws Exception {
		return new FlashVideo(new JSONObject().put("title", title).put("thumbnail", "http://127.0.0.1:1/" + title + ".jpg")
				.put("movie", "http://127.0.0.1:1/" + title + ".mp4").put("date", "2024-05-01 12:00:00").put("thumbnail_file", thumbnailFile));
	}

	/** The thumbnail at a position, inside its frame. */
	private static View slot(DiapositiveView strip, int position) {
		// The strip's first child holds a group with one frame per position; each frame's first
		// child is the thumbnail.
		ViewGroup frames = (ViewGroup) ((ViewGroup) strip.getChildAt(0)).getChildAt(0);
		// null while that position has no frame yet.
		return frames.getChildCount() > position ? ((ViewGroup) frames.getChildAt(position)).getChildAt(0) : null;
	}

	private static String title(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		// Follows the last child down until a TextView and takes its text as the title; null if
		// the chain ends in a plain view.
		return view instanceof ViewGroup ? title(((ViewGroup) view).getChildAt(((ViewGroup) view).getChildCount() - 1)) : null;
	}

	@Test
	public void aThumbnailLoadedAfterTheStripChangedLeavesTheNewVideosSlot() throws Exception {
		final List<Runnable> downloads = new ArrayList<>();
		// Each download is stored rather than run, so its timing is decided here.
		ShadowPausedAsyncTask.overrideExecutor(downloads::add);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final DiapositiveView strip = new DiapositiveView(activity);
		activity.setContentView(strip);
		final List<Video> clicked = new ArrayList<>();
		strip.setOnItemClickListener((position, video) -> clicked.add(video));

		// The old video is given a cache path for its thumbnail; the new one below gets none.
		String missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "old.jpg").getAbsolutePath();
		strip.setVideos(Collections.singletonList(video("Old", missing)), false);
		// Waits until the old video has a slot and its thumbnail download is queued.
		waitFor(() -> slot(strip, 0) != null && !downloads.isEmpty());
		Video current = video("New", null);
		strip.setVideos(Collections.singletonList(current), false);
		waitFor(() -> slot(strip, 0) != null && "New".equals(title(slot(strip, 0))));
		assertEquals("New", title(slot(strip, 0)));

		// the old thumbnail's download ends (here it fails, which shows the thumbnail frame too)
		Thread download = new Thread(downloads.get(0));
		download.start();
		download.join();
		shadowOf(Looper.getMainLooper()).idle();
		// The slot must still show New, and a click must report the very video object set last.
		assertEquals("New", title(slot(strip, 0)));
		slot(strip, 0).performClick();
		assertSame(current, clicked.get(0));
	}
}
