/*
 * Plays a video from a path on a SurfaceView, with a MediaController overlaid along the surface's
 * bottom edge. The MediaPlayer is not held here: it is read and written through the MainActivity,
 * and init creates one only when the activity has none. playMovie resets or creates that player,
 * installs listeners and prepares it asynchronously; once prepared, the surface is resized to the
 * video's aspect ratio inside its parent and playback starts. The surface callbacks attach and
 * detach the player's display, and pause and resume do the same by hand.
 */
package com.ixdalio.meteocommon.views;

import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixdalio.android.MediaController;
import com.ixdalio.android.VideoPlayerControl;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.popup.OnActionListener;
import com.ixdalio.android.util.ViewUtil;
import com.ixdalio.meteocommon.MainActivity;
import com.ixdalio.meteocommon.R;

import java.io.IOException;

/**
 * <code>VideoView</code> is a custom video display integrated with an Android
 * SurfaceView, with a <code>MediaController</code> anchored to it.
 * 
 */
public class VideoView extends RelativeLayout {

	/**
	 * Holds the shared MediaPlayer and receives notifyAction on surface touches and controller
	 * actions.
	 */
	private MainActivity activity;
	private SurfaceView surfaceView;
	private MediaController mediaController;
	/**
	 * Wraps the player for the controller; init points it at whatever player the activity holds at
	 * that moment.
	 */
	private VideoPlayerControl mediaPlayerControl;
	/**
	 * Assigned at the start of playMovie, so getMovie returns it even when setting the data source
	 * then fails.
	 */
	private String path;

	public VideoView(MainActivity activity) {
		super(activity);
		this.activity = activity;
		init();
	}

	private void init() {

		setGravity(Gravity.CENTER);
		setBackgroundColor(getResources().getColor(R.color.videos_background));
		
		surfaceView = new SurfaceView(getContext());
		surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// The controller's RelativeLayout rules refer to the surface by id, so it needs a
		// generated one before those rules are built.
		int surfaceViewId = ViewUtil.generateViewId();
		surfaceView.setId(surfaceViewId);
		addView(surfaceView);
		
		mediaController = new MediaController(getContext());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The controller spans the surface's width and sits on its bottom edge, so it follows the
		// surface when setVideoDimensionsFromParent resizes it.
		layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, surfaceViewId);
		layoutParams.addRule(RelativeLayout.ALIGN_LEFT, surfaceViewId);
		layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, surfaceViewId);
		mediaController.setLayoutParams(layoutParams);
		mediaController.setOnActionListener(new OnActionListener() {
			
			@Override
			public void onAction() {
				activity.notifyAction();
			}
		});
		addView(mediaController);

		SurfaceHolder holder = surfaceView.getHolder();				
		holder.setFormat(PixelFormat.RGBX_8888);
		holder.addCallback(new SurfaceHolder.Callback() {
			
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// The surface can appear before a player exists; the display is attached only when
				// there is one, and the resize is skipped by setVideoDimensionsFromParent while
				// the parent or video size is still zero.
				if (getPlayer() != null) {
					getPlayer().setDisplay(holder);
					setVideoDimensionsFromParent(surfaceView);				
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				if (getPlayer() != null) {
					setVideoDimensionsFromParent(surfaceView);
				}
			}
			
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				
				// Hides the controller and drops its anchor so it is no longer tied to the surface
				// being destroyed.
				if (mediaController != null
						&& (mediaController.isShowing() || mediaController.isShown())) {
					mediaController.hide();
					mediaController.setAnchorView(null);
				}
								
				if (getPlayer() != null) {
					// setDisplay can throw IllegalStateException depending on the player's state;
					// it is reported to Analytics and swallowed so the callback completes.
					try {
						getPlayer().setDisplay(null);
					} catch (IllegalStateException e) {
						Analytics.getInstance(getContext()).onError("videoview-surfacedestroyed-player-setdisplay-illegalstateexception");
					}
				}
			}
		});

		// An existing player from the activity is reused rather than replaced.
		if (getPlayer() == null) {
			setPlayer(new MediaPlayer());
		}
		
		if (mediaPlayerControl == null) {
			mediaPlayerControl = new VideoPlayerControl();
		}
		mediaPlayerControl.setPlayer(getPlayer());
		mediaController.setMediaPlayer(mediaPlayerControl);

		surfaceView.setFocusable(true);
		surfaceView.setFocusableInTouchMode(true);
		
		surfaceView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Reacts only to ACTION_DOWN and returns false, so the touch is not consumed and
				// other handling of the event still runs.
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					activity.notifyAction();
					mediaController.show(5000);
				}
				return false;
			}
		});
	}

	private MediaPlayer getPlayer() {
		return activity.getPlayer();
	}
	
	private void setPlayer(MediaPlayer player) {
		activity.setPlayer(player);
	}

	/**
	 * Resize the SurfaceView to fit parent size.
	 * 
	 * @param surface
	 *            an SurfaceView
	 */
	private void setVideoDimensionsFromParent(SurfaceView surface) {
		// Fits the surface to the parent while keeping the video ratio. Parent 1000x500 (2.0),
		// video 640x480 (1.333): only the second branch runs, giving 666x500. Parent 1000x1000
		// (1.0), video 1280x720 (1.777): only the first runs, giving 1000x562. With equal ratios
		// both run and the size stays the parent's.
		View view = (View) surface.getParent();
		if (view != null) {
			int viewWidth = view.getWidth();
			int viewHeight = view.getHeight();
			// Before layout the parent reports zero size, and the player reports zero video size
			// until it knows it, so nothing is changed in either case.
			if (viewWidth > 0 && viewHeight > 0) {
				float viewAspectRatio = (float) viewWidth / viewHeight;

				int videoWidth = getPlayer().getVideoWidth();
				int videoHeight = getPlayer().getVideoHeight();
				if (videoWidth > 0 && videoHeight > 0) {
					float videoAspectRatio = (float) videoWidth
							/ (float) videoHeight;

					if (viewAspectRatio <= videoAspectRatio) {
						viewHeight = (int) (viewWidth / videoAspectRatio);
					}
					if (viewAspectRatio >= videoAspectRatio) {
						viewWidth = (int) (view.getHeight() * videoAspectRatio);
					}

					ViewGroup.LayoutParams lp = surface.getLayoutParams();
					// The layout, anchor and controller display are touched only when the size
					// actually changes, not on every surfaceChanged.
					if (lp.width != viewWidth || lp.height != viewHeight) {
						lp.width = viewWidth;
						lp.height = viewHeight;
						surface.setLayoutParams(lp);
						surface.setClickable(true);						
						mediaController.setAnchorView(surface);
						// The no-argument Handler posts to the calling thread's Looper; the
						// controller is shown for 2000 ms after a 50 ms delay.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								mediaController.show(2000);
							}
						}, 50);
					}
				}
			}
		}
	}

	/**
	 * @return isPlaying true if a video is playing
	 */
	public boolean isPlaying() {
		// Returns false once release has cleared the shared player.
		if (getPlayer() == null) {
			return false;
		}
		return getPlayer().isPlaying();
	}

	/**
	 * Stop a currently playing video.
	 */
	public void stop() {
		// Requires the activity to hold a player; there is no null check here.
		getPlayer().stop();
	}

	/**
	 * Release resources.
	 */
	public void release() {
		// Stops, resets and releases, then clears the shared reference so a later playMovie or
		// init creates a new player.
		getPlayer().stop();
		getPlayer().reset();		
		getPlayer().release();		
		setPlayer(null);
	}

	/**
	 * @return the path of the current video.
	 */
	public String getMovie() {
		return this.path;
	}
	
	/**
	 * Play the video at the given path. 
	 * 
	 * @param urlCurrent
	 *            the path of the video
	 */
	public void playMovie(String urlCurrent) {
		path = urlCurrent;
		MediaPlayer player = getPlayer();
		// reset returns a used player to its idle state, which MediaPlayer requires before
		// setDataSource.
		if (player == null) {
			setPlayer(new MediaPlayer());
		} else {
			player.reset();
		}
		getPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				// The video size is known only after preparation, so the surface is fitted here
				// before playback starts.
				setVideoDimensionsFromParent(surfaceView);				
				mediaController.setEnabled(true);
				mp.start();
				
			}
		});
		getPlayer().setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e("IDMOBILE","VideoView.onError: what="+what+" extra="+extra);
				
				// Builds "what,extra" labels, e.g. MEDIA_ERROR_UNKNOWN with MEDIA_ERROR_IO gives
				// "MEDIA_ERROR_UNKNOWN,MEDIA_ERROR_IO", and what=42 gives
				// "MEDIA_ERROR_NOT_DOCUMENTED(42),...".
				String errorLabel;
				switch(what) {
				case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
					errorLabel = "MEDIA_ERROR_SERVER_DIED";
					break;
				case MediaPlayer.MEDIA_ERROR_UNKNOWN:
					errorLabel = "MEDIA_ERROR_UNKNOWN";
					break;
				default:
					errorLabel = "MEDIA_ERROR_NOT_DOCUMENTED("+what+")";
					break;
				}
				errorLabel += ",";
				switch(extra) {
				case MediaPlayer.MEDIA_ERROR_IO:
					errorLabel += "MEDIA_ERROR_IO";
					break;
				case MediaPlayer.MEDIA_ERROR_MALFORMED:
					errorLabel += "MEDIA_ERROR_MALFORMED";
					break;
				case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
					errorLabel += "MEDIA_ERROR_TIMED_OUT";
					break;
				case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
					errorLabel += "MEDIA_ERROR_UNSUPPORTED";
					break;
				case MediaPlayer.MEDIA_ERROR_SYSTEM:
					errorLabel += "MEDIA_ERROR_SYSTEM";
					break;
				default:
					errorLabel += "MEDIA_ERROR_NOT_DOCUMENTED("+extra+")";
					break;
				}
				Log.e("IDMOBILE","VideoView.onError: error="+errorLabel);
				// Returning false tells MediaPlayer the error was not handled by this listener.
				return false;
			}
		});
		// A failure here is only logged, and the player without a source is not prepared.
		try {
			getPlayer().setDataSource(urlCurrent);
			// prepareAsync returns at once; playback begins in the OnPreparedListener above.
			getPlayer().prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Log.e("IDMOBILE","VideoView.IllegalArgumentException setting datasource",e);
			Analytics.getInstance(getContext()).onEvent("IllegalArgumentException setting datasource",urlCurrent);
		} catch (SecurityException e) {
			e.printStackTrace();
			Log.e("IDMOBILE","VideoView.SecurityException setting datasource",e);
			Analytics.getInstance(getContext()).onEvent("SecurityException setting datasource",urlCurrent);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			Log.e("IDMOBILE","VideoView.IllegalStateException setting datasource",e);
			Analytics.getInstance(getContext()).onEvent("IllegalStateException setting datasource",urlCurrent);
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("IDMOBILE","VideoView.IOException setting datasource",e);
			Analytics.getInstance(getContext()).onEvent("IOException setting datasource",urlCurrent);
		}
	}
	
	/**
	 * Only reattaches the display to the surface; it does not start playback.
	 */
	public void resume() {
		MediaPlayer player = getPlayer();
		if (player != null) {
			player.setDisplay(surfaceView.getHolder());
		}
	}
	
	/**
	 * Only detaches the display; it does not pause the player itself.
	 */
	public void pause() {
		MediaPlayer player = getPlayer();
		if (player != null) {
			player.setDisplay(null);
		}
	}
}
