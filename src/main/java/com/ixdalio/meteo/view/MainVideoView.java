/*
 * Shows one of four kinds of content in a frame: a centred text, a still image (optionally on a
 * white backing and under a loading label), a movie, or a radar loop. The matching view is kept as
 * the first child, and the matching field is set while the others are cleared. Most setters reuse
 * the first child when its class already matches; otherwise they empty the frame and build a new
 * one. start, pause, resume and isPlaying act on the exact class of that first child. A start()
 * that arrives before any child exists is remembered in doRun and carried out by the next setMovie
 * or setRadar.
 */
package com.ixdalio.meteo.view;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdalio.android.PreparedSurfaceVideoView;
import com.ixdalio.android.VideoView;
import com.ixdalio.android.popup.OnActionListener;
import com.ixdalio.android.util.ExpandableImageView;
import com.ixdalio.android.util.ViewUtil;
import com.ixdalio.meteo.R;
import com.ixdalio.meteo.WnpApplication;
import com.ixdalio.meteo.util.MeteoPlayable;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.model.Radar;
import com.ixdalio.meteocommon.views.RadarView;

public class MainVideoView extends FrameLayout implements MeteoPlayable {

	private static final boolean LOG = false;

	/**
	 * Set by setMovie to the movie child. setOnActionListener also forwards the listener to it.
	 */
	private VideoView videoView = null;
	/**
	 * Kept so that movie and radar views created later receive the same listener.
	 */
	private OnActionListener onActionListener = null;
	/**
	 * Set true whenever playback is started here. isPlaying falls back to it when the shared
	 * player throws IllegalStateException.
	 */
	private boolean isRunning = false;
	/**
	 * Pending start request, set by start() when there is no child yet and consumed once by
	 * setMovie or setRadar.
	 */
	private boolean doRun = false;
	private boolean hasCompleted = false;

	/**
	 * At most one of these four is non-null after each setter. start() and getObject() read them
	 * to know what is shown.
	 */
	private String text = null;
	private String image = null;
	private String movie = null;
	private Radar radar = null;

	/**
	 * Passed to the application to obtain the MediaPlayer for a new movie view.
	 */
	private BaseActivity activity;

	public MainVideoView(BaseActivity activity) {
		super(activity);
		this.activity = activity;
	}

	public void setOnActionListener(OnActionListener onActionListener) {
		this.onActionListener = onActionListener;
		// A movie view may already exist, so it gets the new listener at once. A radar view only
		// receives the listener when it is created.
		if (videoView != null) {
			videoView.setOnActionListener(onActionListener);
		}
	}

	@Override
	public void setNoVideoText() {
		setText(R.string.select_movie);
	}

	private void setText(int stringId) {
		setText(getContext().getString(stringId));
	}

	@Override
	public void setText(String text) {

		this.text = text;
		this.image = null;
		this.movie = null;
		this.radar = null;

		// The first child is kept only when it is exactly a TextView, so the label is restyled in
		// place rather than rebuilt.
		if (getChildCount() > 0) {
			if (getChildAt(0).getClass() != TextView.class) {
				removeAllViews();
			}
		}
		if (getChildCount() == 0) {
			addView(new TextView(getContext()));
		}

		TextView textView = (TextView) getChildAt(0);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		layoutParams.gravity = Gravity.CENTER;
		textView.setLayoutParams(layoutParams);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(Color.WHITE);
		textView.setTypeface(null, Typeface.BOLD);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.videoview_text));
		textView.setText(text);
		int padding = getContext().getResources().getDimensionPixelSize(R.dimen.mainvideoview_text_margin);
		textView.setPadding(padding, 0, padding, 0);

	}

	@Override
	public void setImage(String image, boolean whiteBackground, boolean isLoading) {
		this.text = null;
		this.image = image;
		this.movie = null;
		this.radar = null;
		if (whiteBackground) {
			setImageWhiteBackground(image);
		} else {
			setImageNoBackground(image);
		}
		// The overlay is added after the image, so as a later FrameLayout child it is drawn on
		// top. It is never child 0, so the getChildAt(0) checks elsewhere skip it.
		if (isLoading) {
			addLoadingLayer();
		}
	}

	private void addLoadingLayer() {
		TextView textView = new TextView(getContext());
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		textView.setLayoutParams(layoutParams);
		textView.setGravity(Gravity.CENTER);
		textView.setText(R.string.loading);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.videoview_text));
		textView.setTextColor(getResources().getColor(R.color.timebar_text));
		textView.setTypeface(null, Typeface.BOLD);
		textView.setShadowLayer(1.0f, 1.0f, 1.0f, Color.BLACK);
		addView(textView);
	}
	
	
	private void setImageNoBackground(String image) {
		this.text = null;
		this.image = image;
		this.movie = null;

		if (getChildCount() > 0) {
			if (getChildAt(0).getClass() != ImageView.class) {
				removeAllViews();
			}
		}
		if (getChildCount() == 0) {
			addView(new ExpandableImageView(getContext()));
		}

		ImageView imageView = (ImageView) getChildAt(0);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		layoutParams.gravity = Gravity.CENTER;
		imageView.setLayoutParams(layoutParams);
		// The bitmap is decoded from the file path on every call, even when the image view is
		// reused.
		imageView.setImageBitmap(BitmapFactory.decodeFile(image));

	}

	@SuppressWarnings("deprecation")
	private void setImageWhiteBackground(String image) {
		this.text = null;
		this.image = image;
		this.movie = null;

		// The frame is always rebuilt here, because the image sits inside a container rather than
		// being the first child.
		removeAllViews();

		// The generated id lets the cover's RelativeLayout alignment rules refer to the image
		// view.
		int imageId = ViewUtil.generateViewId();

		RelativeLayout container = new RelativeLayout(getContext());
		// The container wraps its content and is centred, so the white backing covers only the
		// image area and not the whole frame.
		FrameLayout.LayoutParams containerLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		containerLayoutParams.gravity = Gravity.CENTER;
		container.setLayoutParams(containerLayoutParams);

		// white cover sized to the image bounds
		RelativeLayout.LayoutParams coverLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		coverLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, imageId);
		coverLayoutParams.addRule(RelativeLayout.ALIGN_TOP, imageId);
		coverLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, imageId);
		coverLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, imageId);
		View cover = new View(getContext());
		cover.setBackgroundColor(Color.WHITE);
		cover.setLayoutParams(coverLayoutParams);

		ImageView imageView = new ExpandableImageView(getContext());
		imageView.setId(imageId);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		imageView.setImageBitmap(BitmapFactory.decodeFile(image));
		
		// The cover is added before the image so that the image draws over the white backing.
		container.addView(cover);
		container.addView(imageView);

		addView(container);

	}

	@Override
	public void setMovie(String movie, String previewPath) {

		this.text = null;
		this.image = null;
		this.movie = movie;
		this.radar = null;

		// An existing VideoView is reused, so no new view or player is requested from the
		// application.
		if (getChildCount() > 0) {
			if (getChildAt(0).getClass() != VideoView.class) {
				removeAllViews();
			}
		}
		if (getChildCount() == 0) {
			
			MediaPlayer player = WnpApplication.getInstance().getPlayer(activity);
			
			VideoView v = new VideoView(getContext(), player);
			v.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.videoview_text));
			v.setTextColor(Color.WHITE);
			
			v.setOnActionListener(onActionListener);
			addView(v);
		}
		
		// Points at the first child in both cases, whether it was reused or just created.
		videoView = (VideoView) getChildAt(0);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		videoView.setLayoutParams(layoutParams);
		
		
		// previewPath is the image shown until the movie is ready.
		if (previewPath == null) {
			videoView.setVideoPath(movie);
		} else {
			videoView.setVideoPath(movie, previewPath);
		}

		// Carries out a start() that was requested before any view existed. doRun is cleared first
		// so the request fires only once.
		if (doRun) {
			doRun = false;
			isRunning = true;
			hasCompleted = false;
			videoView.start();
		}
	}

	@Override
	public void setRadar(Radar radar, Float utcOffset) {
		this.text = null;
		this.image = null;
		this.movie = null;
		this.radar = radar;

		if (getChildCount() > 0) {
			if (getChildAt(0).getClass() != RadarView.class) {
				removeAllViews();
			}
		}
		if (getChildCount() == 0) {
			RadarView v = new RadarView(getContext(), onActionListener);
			addView(v);
		}
		RadarView v = (RadarView) getChildAt(0);
		// Any running loop is stopped before new radar data is applied to a reused view.
		v.stop();
		v.setImageShadow(true);
		v.setVisibility(View.VISIBLE);

		v.setRadar(radar, true, utcOffset);

		if (doRun) {
			doRun = false;
			isRunning = true;
			hasCompleted = false;
			// A pending start runs the radar through loop() rather than start().
			v.loop();
		}

	}

	@Override
	public void start() {
		// Clears any earlier pending request. It is set again below only if there is still no
		// child.
		doRun = false;
		// Only movie or radar content, or none yet, can start; with text or an image shown this is
		// a no-op and doRun stays false.
		if (text == null && image == null) {
			if (movie != null || radar != null || getChildCount() == 0) {
				// Content that already reports playing is left alone, so repeated start() calls do
				// not restart it. For example, on an empty frame isPlaying() asks the application
				// player; if that is not playing, doRun becomes true and a later setMovie starts
				// the new view.
				if (!isPlaying()) {
					if (getChildCount() > 0) {
						View child = getChildAt(0);
						if (child.getClass() == VideoView.class) {
							isRunning = true;
							VideoView v = (VideoView) child;
							v.start();
						} else if (child.getClass() == PreparedSurfaceVideoView.class) {
							isRunning = true;
							((PreparedSurfaceVideoView) child).start();
						} else if (child.getClass() == RadarView.class) {
							isRunning = true;
							((RadarView) child).start();
						} else if (child instanceof ImageView == true) {
							// a still image has nothing to start
						}
					} else {
						// no view yet: start once the content is set
						doRun = true;
					}
				}
			}
		}
	}

	@Override
	public void pause() {
		// Text and images have no playback, so only the three playable view classes are paused.
		if (getChildCount() > 0) {
			View child = getChildAt(0);
			if (child.getClass() == VideoView.class) {
				((VideoView) child).pause();
			} else if (child.getClass() == PreparedSurfaceVideoView.class) {
				((PreparedSurfaceVideoView) child).pause();
			} else if (child.getClass() == RadarView.class) {
				((RadarView) child).pause();
			}
		}
	}

	@Override
	public void resume() {
		if (getChildCount() > 0) {
			View child = getChildAt(0);
			if (child.getClass() == VideoView.class) {
				((VideoView) child).resume();
			} else if (child.getClass() == PreparedSurfaceVideoView.class) {
				((PreparedSurfaceVideoView) child).resume();
			} else if (child.getClass() == RadarView.class) {
				((RadarView) child).resume();
			} else if (child instanceof ImageView == true) {
				// a still image has nothing to resume
			}
		}
	}

	/**
	 * Only pauses the current child; no view is removed here.
	 */
	public void stop() {
		pause();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "@"
				+ Integer.toHexString(hashCode());
	}

	@Override
	public SurfaceView getSurfaceView() {

		if (getChildCount() > 0) {
			View child = getChildAt(0);
			if (child.getClass() == VideoView.class) {
				((VideoView) child).getSurfaceView();
			} else if (child.getClass() == PreparedSurfaceVideoView.class) {
				((PreparedSurfaceVideoView) child).getSurfaceView();
			}
		}

		return null;
	}

	@Override
	public boolean isPlaying() {
		// A playable first child answers for itself. With no child, or with text or an image
		// shown, the application's shared player is asked instead.
		if (getChildCount() > 0) {
			View child = getChildAt(0);
			if (child.getClass() == VideoView.class) {
				return ((VideoView) child).isPlaying();
			} else if (child.getClass() == PreparedSurfaceVideoView.class) {
				return ((PreparedSurfaceVideoView) child).isPlaying();
			} else if (child.getClass() == RadarView.class) {
				return ((RadarView) child).isPlaying();
			}
		}
		// If the application player throws IllegalStateException, the last value recorded here in
		// isRunning is returned.
		try { 
			return WnpApplication.getInstance().isMediaPlayerPlaying();
		}
		catch (IllegalStateException e){
			return isRunning;
		}
	}

	@Override
	public Object getObject() {
		// Checks the content in the order movie, radar, image, text. Since the setters leave at
		// most one set, this returns the last content set, or null when there is none.
		if (movie != null) {
			return movie;
		} else if (radar != null) {
			return radar;
		} else if (image != null) {
			return image;
		} else {
			return text;
		}
	}

	public void destroy() {
	}

}
