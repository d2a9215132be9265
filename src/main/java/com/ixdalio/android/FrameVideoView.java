/*
 * Plays a list of still images as a flip-book inside three stacked image layers: an optional
 * background, the frame layer, and an optional foreground drawn on top. Frames are kept as
 * resource ids or file paths, with raw bytes and bitmaps first written to PNG files in the cache,
 * and each frame is decoded only when shown. resume starts a timer whose ticks are posted to a
 * handler, which shows the current frame, updates the progress bar and listener, and advances the
 * index; pause and destroy cancel that timer. The largest width and height seen across frames and
 * layers drive measurement, so the view keeps that aspect ratio.
 */
package com.ixdalio.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ixdalio.android.popup.OnActionListener;
import com.ixdalio.android.util.ExpandableImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FrameVideoView extends FrameLayout {

	private static final boolean LOG = false;

	public interface OnPlayPauseListener {
		public void onPlay();
		public void onPause();
	}

	public interface OnFrameChangedListener {
		public void onFrameChanged(int index);
	}
	
	private ExpandableImageView backgroundView;
	private ExpandableImageView foregroundView;
	private ExpandableImageView framesView;
	private OnPlayPauseListener onPlayPauseListener;
	private OnFrameChangedListener onFrameChangedListener;
	private OnActionListener onActionListener;

	/**
	 * Holds Integer resource ids and String file paths in play order; only destroy sets it to
	 * null.
	 */
	private List<Object> frames = new ArrayList<Object>();
	/**
	 * Non-null exactly while playing, since isPlaying tests this field; resume with one frame
	 * creates it without scheduling anything.
	 */
	private Timer timer;
	/**
	 * Index of the next frame a tick will show; during a tick it is the frame just shown until it
	 * is advanced.
	 */
	private int frameIndex = 0;

	private Bitmap displayedBitmap;
	/**
	 * Milliseconds between ticks and before the first one; nothing here changes it.
	 */
	private int interval = 500;
	/**
	 * Progress bar range; setProgressBar applies it as the bar's maximum.
	 */
	private int maxProgress = 10000;
	/**
	 * Progress per frame, maxProgress/(frames-1) with integer division: 3 frames give 5000, so
	 * frame 2 reads 10000; 4 frames give 3333, so the last frame reads 9999.
	 */
	private float step = maxProgress;
	private ProgressBar progressBar;

	/**
	 * Created in init on the constructing thread's looper; timer threads post through it, so frame
	 * changes and listener calls run on that thread.
	 */
	private Handler handler;

	/**
	 * Per-dimension maxima, unset until the first image or layer is added; while unset onMeasure
	 * defers to FrameLayout.
	 */
	private Integer biggestImageWidth;
	private Integer biggestImageHeight;
	private boolean isLooping = false;
	private Integer layoutWidth;
	private Integer layoutHeight;
	private static int viewCount = 0;
	/** numbers this view's cached frame files */
	private final int viewNumber = viewCount++;

	public FrameVideoView(Context ctx) {
		super(ctx);
		init(ctx);
	}

	public FrameVideoView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		init(ctx);
	}

	public FrameVideoView(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
		init(ctx);
	}

	/**
	 * Sets the bar's range to maxProgress and its position to the current frame's progress; later
	 * ticks keep it updated.
	 */
	public void setProgressBar(ProgressBar bar) {
		progressBar = bar;
		progressBar.setMax(maxProgress);
		progressBar.setProgress(getProgress());
	}

	private void init(Context context) {
		handler = new Handler();

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		backgroundView = new ExpandableImageView(context);
		backgroundView.setLayoutParams(layoutParams);

		framesView = new ExpandableImageView(context);
		framesView.setLayoutParams(layoutParams);
		// A tap notifies the action listener first, then starts or pauses playback.
		framesView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onActionListener != null) {
					onActionListener.onAction();
				}
				toggle();
			}
		});


		foregroundView = new ExpandableImageView(context);
		foregroundView.setLayoutParams(layoutParams);

		// Added back to front, so the foreground draws over the frames, which draw over the
		// background.
		addView(backgroundView);
		addView(framesView);
		addView(foregroundView);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		if (biggestImageWidth == null || biggestImageHeight == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}

		// Example: 400x200 images (ratio 2) in a 300x300 space give 300x150; 200x400 images (ratio
		// 0.5) give 150x300.
		final float imageRatio = (float) biggestImageWidth / biggestImageHeight;

		int myMeasuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int myMeasuredHeight = MeasureSpec.getSize(heightMeasureSpec);
		final float measuredRatio = (float) myMeasuredWidth / (float) myMeasuredHeight;
		if (imageRatio == measuredRatio) {
			layoutWidth = myMeasuredWidth;
			layoutHeight = myMeasuredHeight;
		} else {
			//we adjust the width and height to fit the image ratio
			if (imageRatio > measuredRatio) {
				layoutWidth = Math.round(myMeasuredWidth);
				layoutHeight = Math.round(myMeasuredWidth / imageRatio);
			} else {
				layoutHeight = Math.round(myMeasuredHeight);
				layoutWidth = Math.round(myMeasuredHeight * imageRatio);
			}
		}

		// A zero result, as from a zero-sized spec, falls back to the incoming specs instead of
		// forcing an empty size.
		if (layoutWidth > 0 && layoutHeight > 0) {
			int wMs = MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.EXACTLY);
			int hMs = MeasureSpec.makeMeasureSpec(layoutHeight, MeasureSpec.EXACTLY);
			super.onMeasure(wMs, hMs);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancels the timer so no frame posts reach a detached view; a destroyed view has none.
		if (frames != null) {
			stop();
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Widths and heights are maximized separately, so 400x100 and 100x400 images yield 400x400, a
	 * ratio neither image has.
	 */
	private void computeBiggestImageSize(int imageWidth, int imageHeight) {
		if (biggestImageWidth == null) {
			biggestImageWidth = imageWidth;
		} else {
			biggestImageWidth = Math.max(imageWidth, biggestImageWidth);
		}

		if (biggestImageHeight == null) {
			biggestImageHeight = imageHeight;
		} else {
			biggestImageHeight = Math.max(imageHeight, biggestImageHeight);
		}
	}

	private File saveBitmap(Bitmap bitmap) {
		// The name uses the current frame count, so the file is written before the path is added.
		// Reusing a count after removeAllFrames overwrites the earlier file.
		// The view's number keeps the files of two views apart.
		File tempFile = new File(getContext().getCacheDir(), "frame_"+viewNumber+"_"+frames.size());
		// On IOException the trace is printed and the path is still returned, so the frame is
		// recorded even if the file was not fully written.
		try {
			FileOutputStream fos = new FileOutputStream(tempFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return tempFile;
	}

	/**
	 * The first frame is shown at once; from the second frame on only the progress step changes.
	 */
	private void addResource(int resId) {
		frames.add(resId);
		if (frames.size() > 1)
			step = maxProgress / (frames.size()-1);
		else
			setFrame(0);
	}

	private void addPath(String path) {
		frames.add(path);
		if (frames.size() > 1)
			step = maxProgress / (frames.size()-1);
		else
			setFrame(0);
	}	

	/**
	 * Decodes the resource only to learn its size, then frees it; it is decoded again whenever
	 * shown. An undecodable resource is skipped without error.
	 */
	public void addFrame(int resId) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
		if (bitmap != null) {
			computeBiggestImageSize(bitmap.getWidth(), bitmap.getHeight());
			bitmap.recycle();
			addResource(resId);
		}
	}

	public void addFrame(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(new File(path).getAbsolutePath());
		if (bitmap != null) {
			computeBiggestImageSize(bitmap.getWidth(), bitmap.getHeight());
			bitmap.recycle();
			addPath(path);
		}
	}	

	public void addFrame(File image) {
		Bitmap bitmap = BitmapFactory.decodeFile(image.getAbsolutePath());
		if (bitmap != null) {
			computeBiggestImageSize(bitmap.getWidth(), bitmap.getHeight());
			bitmap.recycle();
			addPath(image.getAbsolutePath());
		}
	}

	/**
	 * Bytes are decoded, stored as a PNG in the cache dir and played from that file; bytes that do
	 * not decode add nothing.
	 */
	public void addFrame(byte[] data) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap != null) {
			computeBiggestImageSize(bitmap.getWidth(), bitmap.getHeight());
			File cachedFile = saveBitmap(bitmap);
			bitmap.recycle();
			addPath(cachedFile.getAbsolutePath());
		}
	}	

	/**
	 * The caller's bitmap is written to a cache file and not recycled here, so the caller still
	 * owns it.
	 */
	public void addFrame(Bitmap bitmap) {
		computeBiggestImageSize(bitmap.getWidth(), bitmap.getHeight());
		File cachedFile = saveBitmap(bitmap);
		addPath(cachedFile.getAbsolutePath());
	}

	/**
	 * Indexes past the end are ignored. Path frames are decoded anew, recycling the previously
	 * decoded one first so at most one such bitmap is held; resource frames are set as the layer's
	 * background instead of its image.
	 */
	public void setFrame(int n) {
		
		if (frames.size() > n) {
			frameIndex = n;

			Object frame = frames.get(n);
			if (frame.getClass() == Bitmap.class) {
				framesView.setImageBitmap((Bitmap) frame);
			} else if (frame.getClass() == String.class) {
				File tempFile = new File((String) frame);
				if (displayedBitmap != null) 
					displayedBitmap.recycle();
				Bitmap bitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
				framesView.setImageBitmap(bitmap);
				displayedBitmap = bitmap;
			} else if (frame.getClass() == int.class) {
				framesView.setBackgroundResource((Integer) frame);
			} else if (frame.getClass() == Integer.class) {
				framesView.setBackgroundResource((Integer) frame);
			}
			framesView.setVisibility(VISIBLE);
		}

	}

	/**
	 * Swaps in an empty list without stopping the timer; a running tick then sees the empty list
	 * and pauses. Sizes from earlier images and the image on screen are kept.
	 */
	public void removeAllFrames() {
		frames = new ArrayList<Object>();
		frameIndex = 0;
		step = maxProgress;		
	}

	public int getFrameCount() {
		return frames.size();
	}

	public int getFrameIndex() {
		return frameIndex;
	}

	/**
	 * Example: with 3 frames (step 5000) at index 1 this returns 5000.
	 */
	public int getProgress() {
		return Math.round(step * frameIndex);
	}

	/** Looping is false by default **/
	public void setIsLooping(boolean isLooping) {
		this.isLooping = isLooping;
	}

	/** Added behind the frames images **/
	public void setBackgroundLayer(File image) {
		setBackgroundLayer(new BitmapDrawable(image.getAbsolutePath()));
	}

	/** Added in front of the frames images. Transparent png overlay ideal **/
	public void setForegroundLayer(File image) {
		setForegroundLayer(new BitmapDrawable(image.getAbsolutePath()));
	}

	/** Added behind the frames images **/
	public void setBackgroundLayer(Drawable drawable) {
		if (drawable != null) {
			computeBiggestImageSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		}
		backgroundView.setImageDrawable(drawable);
	}

	/** Added in front of the frames images. Transparent png overlay ideal **/
	public void setForegroundLayer(Drawable drawable) {
		if (drawable != null) {
			computeBiggestImageSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		}
		foregroundView.setImageDrawable(drawable);
	}

	public void setOnFrameChangedListener(OnFrameChangedListener listener) {
		onFrameChangedListener = listener;
	}	

	public void setOnPlayPauseListener(OnPlayPauseListener listener) {
		onPlayPauseListener = listener;
	}

	public void setOnActionListener(OnActionListener listener) {
		onActionListener = listener;
	}
	
	public void toggle() {
		if (isPlaying()) pause(); else resume();
	}

	/**
	 * Shows frame 0 at once; with no frames only the index is reset.
	 */
	public void reset() {
		frameIndex = 0;
		setFrame(0);
	}

	/**
	 * Always restarts from frame 0; if already playing, resume does nothing and the running timer
	 * continues.
	 */
	public void start() {
		reset();
		resume();
	}

	/**
	 * Turns looping on until setIsLooping(false) turns it off.
	 */
	public void loop() {
		isLooping = true;
		start();
	}

	public void stop() {
		pause();
		reset();
	}

	/**
	 * The pause callback fires only when a timer existed, so repeated calls notify once.
	 */
	public void pause() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
			if (onPlayPauseListener != null) {
				onPlayPauseListener.onPause();
			}								
		}
	}

	public boolean isPlaying() {
		return (timer != null);
	}

	public void resume() {
		
		// No effect while playing or with no frames, and no onPlay call in either case.
		if (timer != null || frames.size() <= 0)
			return;
		
		timer = new Timer();
		// One frame: shown and reported once; the timer object is created but never scheduled, so
		// the view counts as playing until pause.
		if (frames.size() == 1) {

			setFrame(frameIndex);
			if (progressBar != null) {
				progressBar.setProgress(getProgress());
			}
			if (onFrameChangedListener != null) {
				onFrameChangedListener.onFrameChanged(frameIndex);
			}

		} else {

			// Each tick runs on the timer thread and hands its work to the handler, posted ahead
			// of messages already queued.
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					handler.postAtFrontOfQueue(new Runnable() {
						@Override
						public void run() {
							// All frames removed while playing: nothing is left to play.
							if (frames.isEmpty()) {
								pause();
								return;
							}
							setFrame(frameIndex);
							if (progressBar != null) {
								progressBar.setProgress(getProgress());
							}
							if (onFrameChangedListener != null) {
								onFrameChangedListener.onFrameChanged(frameIndex);
							}
							// Example with 3 frames, not looping: ticks show 0, 1, 2; after 2 the
							// index wraps to 0 and playback pauses, so the next resume starts
							// over.
							frameIndex = (frameIndex + 1) % frames.size();
							if (!isLooping && frameIndex == 0) {
								pause();
							}  
						}
					});					
				}
			}, interval, interval);
		}

		if (onPlayPauseListener != null) {
			onPlayPauseListener.onPlay();
		}

	}

	/**
	 * Unlike pause, cancels the timer without the onPause callback. Frames and layers become null,
	 * so later calls that use them throw NullPointerException; this is the last call on the view.
	 */
	public void destroy() {

		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}

		onPlayPauseListener = null;
		onFrameChangedListener = null;
		onActionListener = null;
		backgroundView = null;
		foregroundView = null;
		framesView = null;
		frames = null;
		displayedBitmap = null;
		progressBar = null;
		handler = null;

		biggestImageWidth = null;
		biggestImageHeight = null;
		layoutWidth = null;
		layoutHeight = null;

	}

	@Override
	public String toString() {
		return getClass().getSimpleName()+"@"+Integer.toHexString(hashCode());
	} 
}
