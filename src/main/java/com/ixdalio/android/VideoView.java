/*
 * Shows exactly one child at a time inside a frame: a bold centred text view, a preview image, or
 * a PreparedSurfaceVideoView that renders the MediaPlayer passed in at construction. setVideoPath
 * picks the child. For a new path while the player is idle, it shows a loading text or preview,
 * then resets and prepares the player asynchronously. The prepared callback swaps in the surface
 * view and marks the view ready. It also starts playback if start was called earlier, which the
 * doStart flag records. Until the view is ready, onMeasure gives the view a fixed 0.6
 * height-to-width ratio.
 */
package com.ixdalio.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.popup.OnActionListener;
import com.ixdalio.android.util.ExpandableImageView;
import com.ixdalio.meteo.R;
import com.ixdalio.meteo.WnpApplication;

import java.io.IOException;

/**
 * View that displays either a surface with a mediaplayer in it,
 * a preview image or a centered text view
 *
 */
public class VideoView extends FrameLayout implements Playable {

    private static final boolean LOG = false;

    public static final int DEFAULT_TEXT_SIZE_SP = 20;

    /**
     * The player given at construction. When it is null, preparePlayer does nothing and no surface
     * view is ever created through preparation.
     */
    private MediaPlayer player = null;
    /**
     * The last non-null path being shown. setVideoPath compares against it so that repeating the
     * same path does nothing.
     */
    private String videoPath = null;
    /**
     * Becomes true only when getNewSurfaceVideoView creates a surface view, and false whenever a
     * different path is set. It decides both how start behaves and how the view is measured.
     */
    private boolean ready = false;
    /**
     * Records a start request made before the view was ready. onPrepared consumes and clears it.
     */
    private boolean doStart = false;

    private PreparedSurfaceVideoView surfaceVideoView = null;
    private OnActionListener onActionListener = null;

    /**
     * Interpreted in the unit held by textSizeUnit. init fills it in, and setTextSize overwrites
     * it.
     */
    private float textSize;
    private int textSizeUnit = TypedValue.COMPLEX_UNIT_PX;

    private Integer textColor = null;

    public VideoView(Context context, MediaPlayer player) {
        super(context);

        this.player = player;

        init();
    }

    private void init() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        // The default size is stored in pixels, e.g. 20 sp at density 2.0 gives 40, used with the
        // default unit COMPLEX_UNIT_PX.
        textSize = DEFAULT_TEXT_SIZE_SP * dm.density;
    }

    /**
     * The listener is stored so that surface views created later also receive it. It is also
     * passed to the current surface view, if there is one.
     */
    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;

        if (surfaceVideoView != null) {
            surfaceVideoView.setOnActionListener(onActionListener);
        }
    }

    /**
     * Only affects text views built after this call, because getNoVideoView reads the colour when
     * it creates a view.
     */
    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextSize(int unit, float size) {
        textSizeUnit = unit;
        textSize = size;
    }

    private View getNoVideoView(String text) {
        TextView tv = new TextView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        tv.setLayoutParams(params);
        // Null or empty text falls back to the no_video string resource.
        if (text == null || "".equals(text)) {
            tv.setText(getResources().getString(R.string.no_video));
        } else {
            tv.setText(text);
        }
        if (textColor != null) {
            tv.setTextColor(textColor);
        }
        tv.setTypeface(null, Typeface.BOLD);
        tv.setGravity(Gravity.CENTER);

        tv.setTextSize(textSizeUnit, textSize);
        return tv;
    }

    /**
     * If the file cannot be decoded, BitmapFactory returns null and the image view is left empty.
     */
    private View getPreviewView(String previewPath) {
        ImageView previewImageView = new ExpandableImageView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        previewImageView.setLayoutParams(params);
        Bitmap bitmap = BitmapFactory.decodeFile(previewPath);
        previewImageView.setImageBitmap(bitmap);
        return previewImageView;
    }

    private boolean isMediaPlayerPlaying() {
        if (player == null) {
            return false;
        }

        try {
            return player.isPlaying();
        }catch (IllegalStateException e){
            return false;
        }
    }

    /**
     * There are four outcomes. A null video path clears the stored path and shows the preview, or
     * the no-video text when there is no preview. A path equal to the stored one leaves the view
     * unchanged. A new path while the player is playing attaches a surface view at once without
     * resetting the player. Any other new path shows a placeholder and starts preparing the
     * player.
     */
    public void setVideoPath(String videoPath, String previewPath) {

        View newChild = null;

        if (videoPath == null) {

            this.videoPath = null;
            if (previewPath == null) {
                newChild = getNoVideoView(null);
            }
            else {
                newChild = getPreviewView(previewPath);
            }

        } else {

            if (!videoPath.equals(this.videoPath)) {

                this.ready = false;
                this.videoPath = videoPath;

                if (isMediaPlayerPlaying()) {
                    newChild = getNewSurfaceVideoView();
                } else {
                    if (previewPath == null) {
                        newChild = getNoVideoView(getResources().getString(R.string.loading));
                    }
                    else {
                        // preview path != null => show a thumb waiting for play
                        newChild = getPreviewView(previewPath);
                    }

                    preparePlayer(videoPath);
                }

            }

        }

        // newChild stays null only for a repeated path, so the existing child is kept in that
        // case.
        if (newChild != null) {
            removeAllViews();
            addView(newChild);
        }

    }

    public void setVideoPath(String videoPath) {

        setVideoPath(videoPath, null);

    }

    /**
     * Replaces the surfaceVideoView field, so pause, resume, stop and start then target this new
     * view.
     */
    private View getNewSurfaceVideoView() {
        surfaceVideoView = new PreparedSurfaceVideoView(getContext(), player);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        surfaceVideoView.setLayoutParams(params);
        surfaceVideoView.setOnActionListener(onActionListener);

        ready = true;

        return surfaceVideoView;
    }

    /**
     * Runs from the player's prepared callback.
     */
    private void onPrepared() {

        removeAllViews();
        addView(getNewSurfaceVideoView());

        if (doStart) {
            doStart = false;
            // Posting with no delay to the current thread's queue runs start after this callback
            // returns and the new surface view has been added.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    surfaceVideoView.start();
                }
            }, 0);
        }
    }

    /**
     * Once the player is reset and given the new source, the prepared callback later replaces the
     * placeholder.
     */
    private void preparePlayer(String videoPath) {

        if (player == null) {
            return;
        }

        boolean isPlaying = false;
        try {
            isPlaying = player.isPlaying();
        }catch (IllegalStateException e){
            isPlaying = false;
        }

        if (player == null || isPlaying) {
            // Player already playing: show it in a new surface after a short delay
            postDelayed(new Runnable() {
                @Override
                public void run() {

                    removeAllViews();
                    addView(getNewSurfaceVideoView());

                }
            }, 100);
            return;
        }

        // Resetting returns the player to its idle state, which MediaPlayer requires before
        // setDataSource is allowed.
        player.reset();

        // The listener is registered before prepareAsync so that the prepared callback cannot be
        // missed.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                VideoView.this.onPrepared();
            }
        });

        // Failures are logged and reported with the path appended, and the player is left
        // unprepared, so the loading text or preview stays.
        try {
            player.setDataSource(videoPath);
            player.prepareAsync();
        } catch (IllegalArgumentException e) {
            Log.e("IDMOBILE", this + ".preparePlayer: IllegalArgumentException setting datasource", e);
            Analytics.getInstance(getContext()).onEvent("videoview-prepareplayer-setdatasource-illegalargument-"+videoPath);
        } catch (SecurityException e) {
            Log.e("IDMOBILE", this + ".preparePlayer: SecurityException setting datasource", e);
            Analytics.getInstance(getContext()).onEvent("videoview-prepareplayer-setdatasource-securityexception-"+videoPath);
        } catch (IllegalStateException e) {
            Log.e("IDMOBILE", this + ".preparePlayer: IllegalStateException setting datasource", e);
            Analytics.getInstance(getContext()).onEvent("videoview-prepareplayer-setdatasource-illegalstate-"+videoPath);
        } catch (IOException e) {
            Log.e("IDMOBILE", this + ".preparePlayer: IOException setting datasource", e);
            Analytics.getInstance(getContext()).onEvent("videoview-prepareplayer-setdatasource-ioexception-"+videoPath);
        }

    }

    /**
     * With no path, or before the surface view exists, the height spec is forced to 60% of the
     * width and keeps its mode. For example, a width of 1080 gives a height of 648. Once ready,
     * the parent's specs pass through unchanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (videoPath == null || !ready) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, widthMode), MeasureSpec.makeMeasureSpec(Math.round(width * 0.6f), heightMode));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * This call, resume and stopPlayback do nothing until a surface view exists.
     */
    @Override
    public void pause() {

        if (surfaceVideoView != null) {
            surfaceVideoView.pause();
        }

    }

    @Override
    public void resume() {

        if (surfaceVideoView != null) {
            surfaceVideoView.resume();
        }

    }

    public void stopPlayback() {

        if (surfaceVideoView != null) {
            surfaceVideoView.stopPlayback();
        }

    }

    /**
     * When not ready, the request is deferred: onPrepared starts playback once preparation
     * finishes.
     */
    public void start() {

        if (ready) {

            doStart = false;
            surfaceVideoView.start();

        } else {

            doStart = true;

        }

    }

    /**
     * Returns null until a surface view has been created.
     */
    @Override
    public SurfaceView getSurfaceView() {

        if (surfaceVideoView == null) return null;
        return surfaceVideoView.getSurfaceView();

    }

    @Override
    public String toString() {

        // Gives a short identity such as "VideoView@1a2b3c", which preparePlayer includes in its
        // log messages.
        return getClass().getSimpleName()+"@"+Integer.toHexString(hashCode());

    }

    /**
     * Queries the player held by the application instance rather than this view's field. It
     * returns false when that player is null.
     */
    public boolean isPlaying() {
        MediaPlayer mediaPlayer = WnpApplication.getInstance().getPlayer();
        if (mediaPlayer == null) {
            return false;
        }
        return mediaPlayer.isPlaying();

    }

}
