/*
 * Shows a MediaPlayer that the caller has already prepared on a SurfaceView, with a
 * MediaController bar aligned to the surface's bottom. Surface callbacks attach the player's
 * display when the surface appears, detach it when it goes, and show the controller briefly; a
 * touch shows it for five seconds. onMeasure sizes the view to the video's aspect ratio once the
 * player reports a size. Playback calls go straight to the player, and pause, resume and
 * stopPlayback ignore IllegalStateException from a player in the wrong state.
 */
package com.ixdalio.android;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixdalio.android.popup.OnActionListener;
import com.ixdalio.android.util.DebugUtil;
import com.ixdalio.android.util.ViewUtil;

/** Doesn't perform MediaPlayer initialization but relies on a ready MediaPlayer **/
public class PreparedSurfaceVideoView extends RelativeLayout implements Playable {

	private static final boolean LOG = false;

	private SurfaceView surfaceView;
	private OnActionListener onActionListener;
	/**
	 * Supplied by the caller and never prepared or released here; when null, the surface callbacks
	 * and start skip it.
	 */
	private MediaPlayer preparedMediaPlayer;
	private MediaController mediaController;
	private VideoPlayerControl videoPlayerControl;

	public PreparedSurfaceVideoView(Context context, MediaPlayer mediaPlayer) {
		super(context);
		preparedMediaPlayer = mediaPlayer;
		init();
	}

	private void init() {
		surfaceView = new SurfaceView(getContext());
		// The generated id lets the controller's ALIGN_BOTTOM rule refer to the surface.
		int surfaceViewId = ViewUtil.generateViewId();
		surfaceView.setId(surfaceViewId);
		LayoutParams layoutParams = new LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		surfaceView.setLayoutParams(layoutParams);

		mediaController = new MediaController(getContext());  
		LayoutParams controllerLayoutParams = new LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		controllerLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, surfaceViewId);
		mediaController.setLayoutParams(controllerLayoutParams);

		addView(surfaceView);
		addView(mediaController);

		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// Requests a 32-bit surface with no alpha channel.
		surfaceHolder.setFormat(PixelFormat.RGBX_8888);
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				if (preparedMediaPlayer != null) {
					// The player can draw only once the surface exists, so the display is attached
					// here rather than in init.
					preparedMediaPlayer.setDisplay(holder);
					showMediaController();
				}


			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				if (preparedMediaPlayer != null) {
					showMediaController();
				}
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Hides a visible controller and drops its anchor before the surface goes away.
				if (mediaController != null && (mediaController.isShowing() || mediaController.isShown())) {
					mediaController.hide();
					mediaController.setAnchorView(null);
				}
				if (preparedMediaPlayer != null) {
					try {
						// Detaching can throw in some player states; the exception is ignored.
						preparedMediaPlayer.setDisplay(null);
					} catch (IllegalStateException e) {
					}
				}
			}

		});

		if (onActionListener != null) {
			mediaController.setOnActionListener(onActionListener);
		}

		surfaceView.setFocusable(true);
		surfaceView.setFocusableInTouchMode(true);
		surfaceView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mediaController.show(5000);
					if (onActionListener != null) {
						onActionListener.onAction();
					}
				}
				// Returning false leaves the touch unconsumed, so the surface's own click handling
				// still runs.
				return false;
			}
		});

		// The controller drives the player through this wrapper.
		videoPlayerControl = new VideoPlayerControl(preparedMediaPlayer);
		mediaController.setMediaPlayer(videoPlayerControl);
	}

	/**
	 * Also forwards the listener to the controller, which exists from construction on.
	 */
	public void setOnActionListener(OnActionListener onActionListener) {
		this.onActionListener = onActionListener;
		if (mediaController != null) {
			mediaController.setOnActionListener(onActionListener);
		}
	}

	/**
	 * Enables the controller and starts the player only if it is not already playing; an
	 * unprepared player may throw IllegalStateException, which resume catches.
	 */
	public void start() {
		if (preparedMediaPlayer == null ) { 
			return; 
		}
		mediaController.setEnabled(true);
		if (preparedMediaPlayer != null) {
			if (!preparedMediaPlayer.isPlaying()) {
				preparedMediaPlayer.start();
			}
		}
	}

	/**
	 * Returns {width, height}; both stay 0 without a player or when the player's state rejects the
	 * query.
	 */
	private int[] getIntrinsicDimensions() {

		int intrinsicWidth = 0;
		int intrinsicHeight = 0;

		try {
			intrinsicWidth = (preparedMediaPlayer != null) ? preparedMediaPlayer.getVideoWidth() : 0;
			intrinsicHeight = (preparedMediaPlayer != null) ? preparedMediaPlayer.getVideoHeight() : 0;
		} catch(IllegalStateException ise) {
			//Not available
		}

		return new int[]{intrinsicWidth, intrinsicHeight};
	}

	/**
	 * Anchors the controller to the surface, then shows it for two seconds after a 50 ms delay on
	 * the calling thread's looper.
	 */
	private void showMediaController() {
		surfaceView.setClickable(true);
		mediaController.setAnchorView(surfaceView);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mediaController.show(2000);
			}
		}, 50);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		final int specifiedWidth = MeasureSpec.getSize(widthMeasureSpec);
		final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		final int specifiedHeight = MeasureSpec.getSize(heightMeasureSpec);

		final int[] intrinsicDims = getIntrinsicDimensions();
		// Until the video size is known, default RelativeLayout measuring is used.
		if (intrinsicDims[0] == 0 || intrinsicDims[1] == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		final int intrinsicWidth = intrinsicDims[0];
		final int intrinsicHeight = intrinsicDims[1];

		//Width matching the specified height and height matching the specified width, at the video ratio
		int fittedWidth = Math.round((float) specifiedHeight * intrinsicWidth / intrinsicHeight);
		int fittedHeight = Math.round((float) specifiedWidth * intrinsicHeight / intrinsicWidth);

		int finalWidth = specifiedWidth;
		int finalHeight = specifiedHeight;

		// Each branch keeps an exact or bounding side and derives the other from the ratio.
		// Example: 1920x1080 video with both sides EXACTLY 1000: fittedWidth 1778 exceeds 1000, so
		// height becomes 563 and width stays 1000.
		if (widthSpecMode == MeasureSpec.EXACTLY) {

			if (heightSpecMode == MeasureSpec.EXACTLY) {
				if (fittedWidth <= specifiedWidth) {
					finalWidth = fittedWidth;
				} else {
					finalHeight = fittedHeight;
				}

			} else if (heightSpecMode == MeasureSpec.AT_MOST) {
				// AT_MOST height takes the fitted height, capped by the bound.
				finalHeight = Math.min(fittedHeight, specifiedHeight);

			} else {
				DebugUtil.assertIfDebug(heightSpecMode == MeasureSpec.UNSPECIFIED);
				finalHeight = fittedHeight;
			}

		} else if (heightSpecMode == MeasureSpec.EXACTLY) {

			if (widthSpecMode == MeasureSpec.AT_MOST) {
				finalWidth = Math.min(fittedWidth, specifiedWidth);

			} else {
				DebugUtil.assertIfDebug(widthSpecMode == MeasureSpec.UNSPECIFIED);
				finalWidth = fittedWidth;
			}

		} else if (widthSpecMode == MeasureSpec.AT_MOST) {

			if (heightSpecMode == MeasureSpec.AT_MOST) {
				if (fittedWidth <= specifiedWidth) {
					finalWidth = fittedWidth;
				} else {
					finalHeight = fittedHeight;
				}

			} else {
				DebugUtil.assertIfDebug(heightSpecMode == MeasureSpec.UNSPECIFIED);
				finalHeight = fittedHeight;
			}

		} else if (heightSpecMode == MeasureSpec.AT_MOST) {
			DebugUtil.assertIfDebug(widthSpecMode == MeasureSpec.UNSPECIFIED);
			finalWidth = Math.min(fittedWidth, specifiedWidth);

		} else {
			DebugUtil.assertIfDebug(widthSpecMode == MeasureSpec.UNSPECIFIED && heightSpecMode == MeasureSpec.UNSPECIFIED);
			if (fittedWidth <= specifiedWidth) {
				finalWidth = fittedWidth;
			} else {
				finalHeight = fittedHeight;
			}
		}

		// The chosen size goes into new specs for measuring the children.
		int adjustedWidthMeasureSpec = MeasureSpec.makeMeasureSpec(finalWidth, widthSpecMode);
		int adjustedHeightMeasureSpec = MeasureSpec.makeMeasureSpec(finalHeight, widthSpecMode);

		super.onMeasure(adjustedWidthMeasureSpec, adjustedHeightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);		
	}

	@Override
	public void resume() {
		// Starts playback; IllegalStateException from an unready player is ignored.
		try {
			start();
		} catch(IllegalStateException ise) {
			
		}
	}

	/**
	 * Stops the player, ignoring IllegalStateException; the player is not released.
	 */
	public void stopPlayback() {
		try {
			preparedMediaPlayer.stop();
		} catch (IllegalStateException e) {
		}
	}

	@Override
	public void pause() {
		try {
			preparedMediaPlayer.pause();
		} catch(IllegalStateException ise) {
			
		}
	}

	@Override
	public SurfaceView getSurfaceView() {
		return surfaceView;
	}

	/**
	 * False when no player was given.
	 */
	public boolean isPlaying() {
		if (preparedMediaPlayer == null)
			return false;
		return preparedMediaPlayer.isPlaying();
	}
}
