package com.ixdalio.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ixdalio.android.popup.OnActionListener;

/**
 * The platform controller, telling its OnActionListener each time the user plays, pauses or seeks
 * with it. The platform calls start, pause and seekTo of the player only on the user's
 * request, so the player given to setMediaPlayer is wrapped to spot them. A drag of the seek bar
 * seeks many times: seeks less than a second apart count as one action.
 */
public class MediaController extends android.widget.MediaController {

	private static final long SEEK_ACTION_DELAY = 1000;

	private OnActionListener onActionListener;
	private long lastSeekTime = 0;

	/**
	 * Built inline, as a child of the player's layout (the platform's own constructor puts the
	 * controller in a floating window, so it could not be added to a layout).
	 */
	public MediaController(Context context) {
		super(context, null);
	}

	/** The controls go inside this view, not in a floating window over the anchor. */
	@Override
	public void setAnchorView(View view) {
		removeAllViews();
		if (view != null) {
			addView(makeControllerView());
		}
	}

	private final Runnable hider = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	/** Shows the controls for timeout ms (0: until hidden). */
	@Override
	public void show(int timeout) {
		setVisibility(VISIBLE);
		removeCallbacks(hider);
		if (timeout != 0) {
			postDelayed(hider, timeout);
		}
	}

	@Override
	public void hide() {
		setVisibility(GONE);
	}

	@Override
	public boolean isShowing() {
		return getVisibility() == VISIBLE;
	}

	public MediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnActionListener(OnActionListener onActionListener) {
		this.onActionListener = onActionListener;
	}

	private void notifyAction() {
		if (onActionListener != null) {
			onActionListener.onAction();
		}
	}

	@Override
	public void setMediaPlayer(final MediaPlayerControl player) {
		super.setMediaPlayer(player == null ? null : new MediaPlayerControl() {
			@Override
			public void start() {
				player.start();
				notifyAction();
			}

			@Override
			public void pause() {
				player.pause();
				notifyAction();
			}

			@Override
			public void seekTo(int pos) {
				player.seekTo(pos);
				long now = System.currentTimeMillis();
				if (now - lastSeekTime > SEEK_ACTION_DELAY) {
					notifyAction();
				}
				lastSeekTime = now;
			}

			@Override
			public int getDuration() {
				return player.getDuration();
			}

			@Override
			public int getCurrentPosition() {
				return player.getCurrentPosition();
			}

			@Override
			public boolean isPlaying() {
				return player.isPlaying();
			}

			@Override
			public int getBufferPercentage() {
				return player.getBufferPercentage();
			}

			@Override
			public boolean canPause() {
				return player.canPause();
			}

			@Override
			public boolean canSeekBackward() {
				return player.canSeekBackward();
			}

			@Override
			public boolean canSeekForward() {
				return player.canSeekForward();
			}

			@Override
			public int getAudioSessionId() {
				return player.getAudioSessionId();
			}
		});
	}
}
