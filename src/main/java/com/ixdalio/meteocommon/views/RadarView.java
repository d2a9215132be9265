package com.ixdalio.meteocommon.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdalio.android.FrameVideoView;
import com.ixdalio.android.ImageUtil;
import com.ixdalio.android.popup.OnActionListener;
import com.ixdalio.meteocommon.model.Radar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A radar animation: the radar's frames played between its background and foreground, a progress
 * bar and the time of the frame shown, in the place's local time. A tap tells the
 * OnActionListener and pauses or resumes.
 */
public class RadarView extends FrameVideoView {

	private TextView timeView;
	/** the time label of each frame actually added */
	private List<String> times = new ArrayList<String>();
	private boolean imageShadow = false;

	public RadarView(Context context, OnActionListener onActionListener) {
		super(context);
		setOnActionListener(onActionListener);

		ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		setProgressBar(progressBar);

		timeView = new TextView(context);
		timeView.setTextColor(Color.WHITE);
		timeView.setShadowLayer(1.0f, 1.0f, 1.0f, Color.BLACK);
		addView(timeView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	/** With a shadow, each frame's shapes get a dark outline; applies to the next setRadar. */
	public void setImageShadow(boolean imageShadow) {
		this.imageShadow = imageShadow;
	}

	/**
	 * Replaces the frames with the radar's and shows the first. With showTimes each frame is
	 * labelled HH:mm at utcOffset hours from UTC (the device's time zone when null).
	 */
	public void setRadar(Radar radar, boolean showTimes, Float utcOffset) {
		removeAllFrames();
		times.clear();
		timeView.setVisibility(showTimes ? VISIBLE : GONE);
		if (radar.getBackground() != null) {
			setBackgroundLayer(radar.getBackground().getFile());
		}
		if (radar.getForeground() != null) {
			setForegroundLayer(radar.getForeground().getFile());
		}
		SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
		long offsetMillis = 0;
		if (utcOffset != null) {
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			offsetMillis = Math.round(utcOffset * 3600000.0);
		}
		for (Radar.Frame frame : radar.getFrames()) {
			int frameCount = getFrameCount();
			if (imageShadow) {
				addShadowedFrame(frame.getFile().getAbsolutePath());
			} else {
				addFrame(frame.getFile());
			}
			// a frame that cannot be decoded is not added, so it gets no label either
			if (getFrameCount() > frameCount) {
				times.add(frame.getDate() == null ? "" : format.format(new Date(frame.getDate().getTime() + offsetMillis)));
			}
		}
		setFrame(0);
	}

	/** The shadow grows the image, so it is cut back to the frame's size to stay on the map. */
	private void addShadowedFrame(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap != null) {
			Bitmap shadow = ImageUtil.createShadowBitmap(getContext(), bitmap);
			Bitmap frame = Bitmap.createBitmap(shadow, (shadow.getWidth() - bitmap.getWidth()) / 2,
					(shadow.getHeight() - bitmap.getHeight()) / 2, bitmap.getWidth(), bitmap.getHeight());
			addFrame(frame);
			frame.recycle();
			shadow.recycle();
			bitmap.recycle();
		}
	}

	@Override
	public void setFrame(int n) {
		super.setFrame(n);
		if (n < times.size()) {
			timeView.setText(times.get(n));
		}
	}
}
