package com.ixdalio.meteocommon.pages;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdalio.android.TaskListener;
import com.ixdalio.android.VideoView;
import com.ixdalio.meteocommon.MainActivity;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.ForecastDao;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.tasks.GetRadarTask;

/**
 * Radar view of the tabbed UI: buttons for the radar, precipitation and satellite radars (those
 * the forecast has), above the chosen radar's movie played on the activity's shared player.
 */
public class RadarPage extends LinearLayout {

	public interface OnRadarLoadedListener {
		/** moviePath is the movie of the radar loaded, which plays on the shared player. */
		public void onRadarLoaded(int radarType, String moviePath);
	}

	private static final int[] TYPE_NAMES = { R.string.radar_radar, R.string.radar_precipitation, R.string.radar_satellite };

	private MainActivity activity;
	private MeteoAddress address;
	private OnRadarLoadedListener onRadarLoadedListener;
	private LinearLayout buttons;
	private FrameLayout content;
	private VideoView videoView = null;

	public RadarPage(MainActivity activity, MeteoAddress address, OnRadarLoadedListener onRadarLoadedListener) {
		super(activity);
		this.activity = activity;
		this.address = address;
		this.onRadarLoadedListener = onRadarLoadedListener;
		setOrientation(VERTICAL);
		setBackgroundColor(Color.BLACK);
		buttons = new LinearLayout(activity);
		for (int i = 0; i < TYPE_NAMES.length; i++) {
			final int radarType = i;
			Button button = new Button(activity);
			button.setText(TYPE_NAMES[i]);
			button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getRadarAndSetContent(radarType);
				}
			});
			buttons.addView(button);
		}
		addView(buttons);
		content = new FrameLayout(activity);
		addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
	}

	/**
	 * Loads the movie of radarType (0 radar, 1 precipitation, 2 satellite; -1 when the forecast
	 * has none) through the activity's cancellable task slot, then plays it.
	 */
	public void getRadarAndSetContent(final int radarType) {
		Forecasts forecasts = new ForecastDao(activity).getForecasts();
		for (int i = 0; i < buttons.getChildCount(); i++) {
			// the radar shown cannot be picked again
			buttons.getChildAt(i).setEnabled(i != radarType && forecasts != null && forecasts.isRadarDisponible(i));
		}
		if (radarType < 0) {
			setText(R.string.radar_unavailable);
			return;
		}
		activity.executeTask(new GetRadarTask(activity, address, radarType, new TaskListener() {
			@Override
			public void onSucceed(Object result) {
				activity.setCurrentTask(null);
				activity.setShowProgressDialog(false);
				String moviePath = (String) result;
				MediaPlayer player = activity.getPlayer();
				if (player == null) {
					player = new MediaPlayer();
					activity.setPlayer(player);
				} else {
					// a playing player would keep showing the previous movie
					player.reset();
				}
				videoView = new VideoView(activity, player);
				videoView.setTextColor(Color.WHITE);
				content.removeAllViews();
				content.addView(videoView);
				videoView.setVideoPath(moviePath);
				videoView.start();
				onRadarLoadedListener.onRadarLoaded(radarType, moviePath);
			}

			@Override
			public void onFailed(Object error) {
				activity.setCurrentTask(null);
				activity.setShowProgressDialog(false);
				setText(R.string.loading_failed);
			}

			@Override
			public void onCancelled() {
				activity.setCurrentTask(null);
				activity.setShowProgressDialog(false);
			}
		}));
	}

	private void setText(int text) {
		videoView = null;
		TextView textView = new TextView(getContext());
		textView.setTextColor(Color.WHITE);
		textView.setGravity(Gravity.CENTER);
		textView.setText(text);
		content.removeAllViews();
		content.addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void start() {
		if (videoView != null) {
			videoView.start();
		}
	}

	/** A rotation keeps the movie playing on the shared player, as videos do. */
	public void pause() {
		if (videoView != null && !activity.isChangingConfigurations()) {
			videoView.pause();
		}
	}

	public void resume() {
		if (videoView != null) {
			videoView.resume();
		}
	}
}
