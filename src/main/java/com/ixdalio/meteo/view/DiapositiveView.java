/*
 * Shows a horizontally scrolling strip of video thumbnails, one padded frame per video, with a
 * click callback that passes the position and the video. setVideos clears the strip on the UI
 * thread. A background thread then posts one task per index to the handler, and each task appends
 * its video only if that index is the next free slot. A thumbnail comes from its local file when
 * present; otherwise a text placeholder is shown while GetFileTask downloads it, and
 * replaceThumbnailView swaps the result into the same slot. destroy nulls the shared fields that
 * these tasks check.
 */
package com.ixdalio.meteo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdalio.android.TaskListener;
import com.ixdalio.android.util.ExpandableImageView;
import com.ixdalio.meteo.R;
import com.ixdalio.meteocommon.model.FlashVideo;
import com.ixdalio.meteocommon.model.RadarVideo;
import com.ixdalio.meteocommon.model.Video;
import com.ixdalio.meteocommon.model.WebcamVideo;
import com.ixdalio.meteocommon.tasks.GetFileTask;

import java.io.File;
import java.util.List;

public class DiapositiveView extends RelativeLayout {
	
	/**
	 * This caps how many videos get posted; at Integer.MAX_VALUE the list size is the only real
	 * bound.
	 */
	private static final int DEBUG_MAX_COUNT = Integer.MAX_VALUE;
	
	private static final boolean LOG = false;
	
	/**
	 * The value is in dp. init converts it to pixels for the left and right paddings, and uses
	 * half of that for the top, bottom and inter-item space.
	 */
	private static final int DEFAULT_SPACING_DP = 8;
	private static final float TEXT_PADDING_DP = 10;	
	private static final int MIN_HEIGHT_DP = 40;
	
	private int leftPadding = 0;
	private int topPadding = 0;
	private int rightPadding = 0;
	private int bottomPadding = 0;
	private int space = 0;
	
	private Handler handler = null;
	
	private List<Video> videos;
	
	private LinearLayout layout;
	
	private OnItemClickListener listener;
	private String name;
	
	public DiapositiveView(Context context) {
		// The application context is used, so this view and the children it creates hold that
		// context rather than the caller's.
		super(context.getApplicationContext());
		init();
	}
	
	public DiapositiveView(Context context, String name) {
		super(context.getApplicationContext());
		this.name = name;
		init();
	}
	
	private void init() {
		// The handler is created on the constructing thread, so the tasks posted through it run
		// there; the loader thread only posts.
		this.handler = new Handler();
		
		DisplayMetrics metrics = new DisplayMetrics();
	    ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
	    
	    // Example: at density 2.0, 8 dp gives 16 px on the left and right, and Math.round(16 / 2f)
	    // gives 8 px for the top, the bottom and the space between items.
	    leftPadding = rightPadding = Math.round(DEFAULT_SPACING_DP * metrics.density);
	    space = topPadding = bottomPadding = Math.round(leftPadding / 2f);
	    
		setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		HorizontalScrollView horizontalScrollView = new HorizontalScrollView(getContext());
		horizontalScrollView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		addView(horizontalScrollView);
		
	    layout = new LinearLayout(getContext());
	    layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	    layout.setOrientation(LinearLayout.HORIZONTAL);
	    // The inner LinearLayout holds one FrameLayout per thumbnail, and each thumbnail's
	    // position equals its child index.
	    horizontalScrollView.addView(layout);
	    
	    // min height
	    int minHeight = Math.round(MIN_HEIGHT_DP * metrics.density);
	    layout.setMinimumHeight(minHeight);
	    
	    setBackgroundColor(getResources().getColor(R.color.forecastview_item_background));
	}
	
	// Only stores the paddings applied around each thumbnail; the view's own padding is left unchanged
	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		leftPadding = left;
		topPadding = top;
		rightPadding = right;
		bottomPadding = bottom;
	}
	
	/**
	 * The new value affects only thumbnails added afterwards; half of it goes on each side of a
	 * gap between neighbours.
	 */
	public void setSpace(int space) {
	    this.space = space;
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}
	
	public void setVideos(List<Video> videos, boolean force) {
		// A rebuild happens for a different list instance or when force is set; the same instance
		// without force is ignored.
		if (this.videos != videos || force) {
			this.videos = videos;
			
			// Posted to the layout so that clearing the children runs on the UI thread.
			layout.post(new Runnable() {
				
				@Override
				public void run() {
					
					if (layout != null) {
						layout.removeAllViews();
						
						if (DiapositiveView.this.videos != null && DiapositiveView.this.videos.size() > 0) {
							// This thread does no view work itself; it only schedules one handler
							// task per index.
							new Thread(new Runnable() {
								public void run() {
									// Read once, as destroy may clear the fields while this loops.
									List<Video> videos = DiapositiveView.this.videos;
									Handler handler = DiapositiveView.this.handler;
									if (videos != null && handler != null) {
										for (int i=0 ; i<videos.size() && i<DEBUG_MAX_COUNT ; i++) {
											final int finalI = i;
											handler.post(new Runnable() {
												
												@Override
												public void run() {
													// Rechecked at run time because destroy or a new
													// list may have changed videos since posting; only the
													// next free slot is filled, so two quick refreshes
													// never add an item twice.
													if (DiapositiveView.this.videos != null && DiapositiveView.this.videos.size() > finalI && layout.getChildCount() == finalI) {
														addVideo(DiapositiveView.this.videos.get(finalI));
														postInvalidate();
													}
												}
											});				
										}
									}
								}
							}).start();
						} else {
							// With no videos there is nothing to post, so the strip is redrawn
							// empty right away.
							postInvalidate();
						}
					}
				}
			});
		}
	}

	/**
	 * The checks match the exact class, so a subclass of these three types is logged and yields
	 * null.
	 */
	private String getThumbnailUrl(Video video) {
		String url = null;
		if (video.getClass() == FlashVideo.class) {
			url = ((FlashVideo) video).getThumbnail();
		} else if (video.getClass() == WebcamVideo.class) {
			url = ((WebcamVideo) video).getPreviewUrl();
		} else if (video.getClass() == RadarVideo.class) {
			url = ((RadarVideo) video).getThumbnail();
		} else {
			Log.e("METEO", this + ".getThumbnailUrl: unsupported video class, video="+video);
		}
		
		return url;
	}
	
	private View getNoThumbnailView(String title) {		
		// The placeholder's width comes from the diapositiveview_height dimension, and its height
		// fills the frame.
		int width = Math.round(getResources().getDimension(R.dimen.diapositiveview_height));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
		TextView view = new TextView(getContext());
		
		view.setLayoutParams(layoutParams);
	    DisplayMetrics metrics = new DisplayMetrics();
	    ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
	    int padding = Math.round(metrics.density * TEXT_PADDING_DP);
	    view.setPadding(padding, padding, padding, padding);
	    view.setText(title);
	    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.diapositiveview_nothumbnail));
		view.setBackgroundColor(Color.GRAY);
		view.setGravity(Gravity.CENTER);		
		
		return view;
	}
	
	private View getThumbnailView(String thumbnail, String title) {
		
		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setBackgroundColor(Color.WHITE);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		ImageView imageView = new ExpandableImageView(getContext());
		imageView.setLayoutParams(layoutParams);
		// If decodeFile cannot read the path it returns null, and the image then shows a red
		// background instead of a bitmap.
		Bitmap imageBitmap = BitmapFactory.decodeFile(thumbnail);
		if (imageBitmap == null) {
			imageView.setBackgroundColor(Color.RED);
		} else {
			imageView.setImageBitmap(imageBitmap);
		}		
		linearLayout.addView(imageView);
		
		TextView textView = new TextView(getContext());
		textView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		textView.setText(title);
	    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.diapositiveview_label));
		textView.setTextColor(Color.BLACK);
		// Every label has a fixed three lines, so all labels take the same height whatever their
		// title length.
		textView.setLines(3);
		textView.setGravity(Gravity.CENTER);
		textView.setBackgroundColor(Color.WHITE);
		linearLayout.addView(textView);
		
		linearLayout.requestLayout();		
		return linearLayout;
	}
	
	private void replaceThumbnailView(final View view, final int position, final Video video) {
		// A strip rebuilt since the download started may hold another video at that position.
		if (videos == null || position >= videos.size() || videos.get(position) != video) return;
		// If no frame exists yet at that position, the view is appended through addThumbnailView
		// instead of replacing one.
		FrameLayout frameLayout = layout != null ? (FrameLayout)layout.getChildAt(position) : null;
		if (frameLayout == null) addThumbnailView(view, video, position);
		else {
			// The listener is read at click time, so a listener set or cleared later still
			// applies.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (listener != null) listener.onItemClick(position, video);
				}
			});
			frameLayout.removeAllViews();
			frameLayout.addView(view);
			frameLayout.invalidate();
		}
	}
	
	private void addThumbnailView(final View view, final Video video, final int position) {
		if (layout == null) return;
		
		// The first item gets leftPadding on its left side. Each later item gets half the space on
		// its left, and its predecessor's right padding is cut to half the space. Example with
		// leftPadding 16 and space 8: item 0 starts at 16 left and 16 right. When item 1 arrives,
		// item 0 becomes 16 left and 4 right, and item 1 is 4 left and 16 right.
		int paddingLeft = leftPadding;
		int paddingRight = Math.round(space / 2f);
		
		if (position > 0) {
			View item = layout.getChildAt(position-1);
			if (item != null) {
				// Index 0 keeps the outer left padding; later predecessors get half the space on
				// the left.
				item.setPadding(position - 1 == 0 ? leftPadding : paddingRight, topPadding, paddingRight, bottomPadding);
				paddingLeft = Math.round(space / 2f);
			}
		}
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) listener.onItemClick(position, video);
			}
		});
		
		FrameLayout frameLayout = new FrameLayout(getContext());
		frameLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		frameLayout.setPadding(paddingLeft, topPadding, rightPadding, bottomPadding);
		frameLayout.addView(view);
		layout.addView(frameLayout);		
		postInvalidate();
	}
	
	private void addCommonVideo(final Video video) {
		String thumbnailUrl = getThumbnailUrl(video);
		final String thumbnailFile = video.getThumbnailFile();
		// The slot index is fixed now, before any download starts, so a later result goes back to
		// this same slot.
		final int position = layout.getChildCount();
		
		// Without a file path there is nothing to download, so only the placeholder is shown.
		if (thumbnailFile != null && !thumbnailFile.equals("")) {
			if (new File(thumbnailFile).exists()) {
				addThumbnailView(getThumbnailView(thumbnailFile, video.getTitle()), video, position);
			} else {
				addThumbnailView(getNoThumbnailView(video.getTitle()), video, position);
				// This downloads the thumbnail URL into thumbnailFile. Both callbacks go through
				// replaceThumbnailView, which drops the result if the list has changed meanwhile.
				new GetFileTask(thumbnailUrl, new File(thumbnailFile), 10000, new TaskListener() {
					
					@Override
					public void onSucceed(Object result) {
						replaceThumbnailView(getThumbnailView(((File)result).getAbsolutePath(), video.getTitle()), position, video);
					}
					
					@Override
					public void onFailed(Object error) {
						replaceThumbnailView(getThumbnailView(video.getTitle(), video.getTitle()), position, video);
					}
				}).execute();
			}
		} else {
			addThumbnailView(getNoThumbnailView(video.getTitle()), video, position);
		}
	}
	
	private void addRadarVideo(RadarVideo video) {
		addCommonVideo(video);
	}
	
	private void addWebcamVideo(WebcamVideo video) {
		addCommonVideo(video);
	}
	
	private void addFlashVideo(FlashVideo video) {
		addCommonVideo(video);
	}
	
	/**
	 * Dispatch uses the exact class; a null video is skipped.
	 */
	private void addVideo(Video video) {
		if (video != null) {
			if (video.getClass() == RadarVideo.class) {
				addRadarVideo((RadarVideo) video);
			} else if (video.getClass() == FlashVideo.class) {
				addFlashVideo((FlashVideo) video);
			} else if (video.getClass() == WebcamVideo.class) {
				addWebcamVideo((WebcamVideo) video);
			} else {
				Log.e("METEO", this + ".addVideo: unsupported video class " + video.getClass());
			}
		}
	}
	
	/**
	 * Pending work stops after this: the posted tasks find videos null, the clearing runnable
	 * finds layout null, and download callbacks return early in replaceThumbnailView.
	 */
	public void destroy() {
		videos = null;
		layout = null;
		listener = null;
		handler = null;
		removeAllViews();
	}
	
	@Override
	public String toString() {
		return this.getClass().getSimpleName()+"@"+Integer.toHexString(hashCode())+"["+name+"]"; 
	}
		
	/**
	 * Called from a thumbnail's click listener with the slot index and the video shown in that
	 * slot.
	 */
	public interface OnItemClickListener {
		public void onItemClick(int position, Video video);
	}
	
}
