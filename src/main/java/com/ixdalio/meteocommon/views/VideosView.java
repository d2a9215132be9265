/*
 * Shows a grid of video thumbnails below two tab buttons, flash at index 0 and webcam at index 1.
 * setFlashes and setWebcams drop null entries, swap in a new adapter and highlight the matching
 * tab. A tab click first asks OnTabButtonClickListener and highlights the tab only if it returns
 * true; the grid is not changed by the click itself. A grid click passes the Video at that
 * position to OnSelectVideoListener.
 */
package com.ixdalio.meteocommon.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.model.FlashVideo;
import com.ixdalio.meteocommon.model.Video;
import com.ixdalio.meteocommon.model.WebcamVideo;

import java.util.ArrayList;
import java.util.List;

public class VideosView extends RelativeLayout {

	private GridView gridView;
	/**
	 * The same list instance goes to the adapter, so a clicked position indexes the item shown
	 * there.
	 */
	private List<Video> videos;

	private OnSelectVideoListener listener;
	private OnTabButtonClickListener tabListener;

	public VideosView(Context context) {
		super(context);
		init();
	}

	public VideosView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VideosView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

		int videosMargin = getResources().getDimensionPixelOffset(R.dimen.videos_margin);
		setPadding(videosMargin, videosMargin, videosMargin, videosMargin);
		setBackgroundResource(R.color.videos_background);

		// inflate buttons layout
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, inflate returns this view, so the button lookups below search
		// the whole VideosView.
		View buttonsLayout = inflater.inflate(R.layout.videos_buttons, this, true);

		// set buttons listeners
		buttonsLayout.findViewById(R.id.flash_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tab is highlighted only when a listener exists and accepts index 0; without
				// a listener clicks do nothing.
				if (tabListener != null && tabListener.onTabButtonClick(0)) {
					setSelectedTab(0);
				}
			}
		});
		buttonsLayout.findViewById(R.id.webcam_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tabListener != null && tabListener.onTabButtonClick(1)) {
					setSelectedTab(1);
				}
			}
		});

		gridView = new GridView(getContext());
		LayoutParams gridParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); 
		// The grid sits below the inflated buttonlayout view and stretches to the bottom of this
		// view.
		gridParams.addRule(RelativeLayout.BELOW, R.id.buttonlayout);
		gridParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		gridView.setLayoutParams(gridParams);
		gridView.setGravity(Gravity.CENTER);	
		gridView.setColumnWidth(getResources().getDimensionPixelOffset(R.dimen.videos_column_width));
		gridView.setNumColumns(getResources().getInteger(R.integer.videos_column_count));
		gridView.setHorizontalSpacing(getResources().getDimensionPixelOffset(R.dimen.videos_horizontal_spacing));
		gridView.setVerticalSpacing(getResources().getDimensionPixelOffset(R.dimen.videos_vertical_spacing));
		// Column count comes from resources, and any extra width is spread over the columns.
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setScrollBarStyle(GridView.SCROLLBARS_OUTSIDE_OVERLAY);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					// Uses the list passed to the latest setVideos, so positions match the current
					// adapter.
					listener.onSelectVideo(videos.get(position));
				}
			}
		});

		addView(gridView);
	}

	/**
	 * Raw List assigned unchecked; its elements must be Video objects, or reading them in getView
	 * or on click fails with ClassCastException.
	 */
	public void setVideos(List videos) {
		this.videos = videos;
		gridView.setAdapter(new ThumbnailsAdapter(getContext(), videos));
	}

	/**
	 * Null entries are skipped, so [a, null, b] becomes [a, b] at positions 0 and 1.
	 */
	public void setFlashes(List<FlashVideo> flashes) {
		List<Video> videos = new ArrayList<>();
		for (int i = 0; i < flashes.size(); i++) {
			if (flashes.get(i) != null) {
				videos.add(flashes.get(i));
			}
		}
		setVideos(videos);
		setSelectedTab(0);
	}

	public void setWebcams(List<WebcamVideo> webcams) {
		List<Video> videos = new ArrayList<>();
		for (int i = 0; i < webcams.size(); i++) {
			if (webcams.get(i) != null) {
				videos.add(webcams.get(i));
			}
		}
		setVideos(videos);
		setSelectedTab(1);
	}

	/**
	 * Any position other than 0 or 1 leaves the tab visuals unchanged.
	 */
	public void setSelectedTab(int position) {
		switch (position) {

		case 0:
			((ImageView) findViewById(R.id.image_flashtv)).setBackgroundResource(R.drawable.ico_flashtv_on);
			((TextView) findViewById(R.id.title_flashtv)).setTextColor(getResources().getColor(R.color.videos_text_on));
			((ImageView) findViewById(R.id.image_webcams)).setBackgroundResource(R.drawable.ico_webcam_off);
			((TextView) findViewById(R.id.title_webcams)).setTextColor(getResources().getColor(R.color.videos_text_off));
			break;
		case 1:
			((ImageView) findViewById(R.id.image_flashtv)).setBackgroundResource(R.drawable.ico_flashtv_off);
			((TextView) findViewById(R.id.title_flashtv)).setTextColor(getResources().getColor(R.color.videos_text_off));		
			((ImageView) findViewById(R.id.image_webcams)).setBackgroundResource(R.drawable.ico_webcam_on);
			((TextView) findViewById(R.id.title_webcams)).setTextColor(getResources().getColor(R.color.videos_text_on));
			break;
		}
	}

	public void setOnSelectVideoListener(OnSelectVideoListener listener) {
		this.listener = listener;
	}

	public void setOnTabButtonClickListener(OnTabButtonClickListener listener) {
		this.tabListener = listener;
	}

	public interface OnSelectVideoListener {

		void onSelectVideo(Video video);
	}

	public interface OnTabButtonClickListener {

		/**
		 * @return true if tab selection is allowed otherwise false
		 */
		boolean onTabButtonClick(int position);
	}

	/**
	 * Keeps the caller's list as given; the context argument is not stored.
	 */
	private static class ThumbnailsAdapter extends BaseAdapter {

		private List<Video> videos;

		public ThumbnailsAdapter(Context context, List<Video> videos) {
			this.videos = videos;
		}

		@Override
		public int getCount() {
			return videos.size();
		}

		@Override
		public Object getItem(int position) {
			return videos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position is used as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a thumbnail cell only when the grid offers no recycled view.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item_thumbnail, parent, false);
			}

			Video video = videos.get(position);
			// TODO : thumbnail bitmap might be cached in memory and reused
			ImageView thumbnailView = (ImageView) convertView.findViewById(R.id.thumbnail);
			String thumbnailFile = video.getThumbnailFile();
			// A null or empty path skips decoding; otherwise the file is decoded on every getView
			// call.
			if (thumbnailFile!=null && !thumbnailFile.equals(""))
				thumbnailView.setImageBitmap(BitmapFactory.decodeFile(thumbnailFile));
			ImageView typeView = (ImageView) convertView.findViewById(R.id.type);
			// Picks the badge by type; any other type is logged and its background is cleared with
			// resource 0.
			if (video.getVideoType() == Video.TYPE_IMAGE) {
				typeView.setBackgroundResource(R.drawable.ico_webcam_photo);
			} else if(video.getVideoType() == Video.TYPE_MOVIE) {
				typeView.setBackgroundResource(R.drawable.ico_webcam_video);
			} else {
				Log.e("VideosView", "unsupported video type "+video.getVideoType());
				typeView.setBackgroundResource(0);
			}
			((TextView) convertView.findViewById(R.id.text)).setText(video.getTitle());
			return convertView;
		}
	}
}
