package com.ixdalio.meteo.util;

import android.media.MediaPlayer;

import com.ixdalio.android.TaskListener;
import com.ixdalio.android.Util;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.meteo.R;
import com.ixdalio.meteo.WnpApplication;
import com.ixdalio.meteo.dao.MapDao;
import com.ixdalio.meteo.model.VideoInfo;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.model.FlashVideo;
import com.ixdalio.meteocommon.model.Radar;
import com.ixdalio.meteocommon.model.RadarVideo;
import com.ixdalio.meteocommon.model.Video;
import com.ixdalio.meteocommon.model.WebcamVideo;
import com.ixdalio.meteocommon.tasks.GetFileTask;
import com.ixdalio.meteocommon.tasks.GetWebcamsTask;
import com.ixdalio.meteocommon.util.LogUtil;

import java.io.File;
import java.util.Calendar;

public class VideoManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final boolean LOG = false;

    // --- ATTRIBUTES ---
    private BaseActivity activity = null; // Activity linked to the video manager
    private GetFileTask getFileTask = null; // Task for loading a main preview image

    // Displayed UI
    private MeteoPlayable meteoPlayable = null;

    // Displayed content
    private Video video = null;
    private Radar radar = null;
    private String imageLocalPath = null;
    private boolean imageBackground = false;
    private String text = null;
    private String movie = null;
    private Float utcOffset = null;

    // Control variables
    private boolean isLoading = false;
    private boolean doRun = false;
    private boolean hasCompleted = false;
    private Rotatable rotatable;

    // --- CONSTRUCTORS ---
    public VideoManager(BaseActivity activity) {
        this.activity = activity;
    }

    // --- METHODS ---

    /**
     * Set screen to display video
     * 
     * @param meteoPlayable
     */
    public void setMeteoPlayable(MeteoPlayable meteoPlayable) {
        this.meteoPlayable = meteoPlayable;
        if (meteoPlayable != null) {
            if (video != null) {
                doSetVideo(video, utcOffset, false);
            }
        }
    }

    public void setVideo(Video video, Float utcOffset) {
        setVideo(video, utcOffset, false);
    }

    /**
     * Set a video to be displayed
     * 
     * @param video Video to be displayed
     * @param forceReload Set to true even if the video is already set
     * @param utcOffset
     */
    public void setVideo(final Video video, Float utcOffset, boolean forceReload) {
        // Compares references, not contents: the Float offset is boxed, so two equal offsets held
        // in different Float objects count as a change and trigger a reload. An equal but distinct
        // Video object also reloads.
        if ((this.video == video) && (this.utcOffset == utcOffset) && !forceReload) {
            // Do nothing, the wanted video is already displayed
            return;
        }
        doSetVideo(video, utcOffset, forceReload);
    }

    /**
     * Set the video to be displayed on the current playable
     * 
     * @param video Video to be displayed
     * @param utcOffset
     * @param forceReload Reload even if the video is already set
     */
    public void doSetVideo(final Video video, Float utcOffset, boolean forceReload) {
        if (this.meteoPlayable == null) {
            // Do nothing. No playable to set
            return;
        }
        // Retrieve current video to be displayed
        Object currentDisplayed = this.meteoPlayable.getObject();

        // Skips only when the same video is already on the playable and the playable reports
        // something displayed; a playable showing nothing always gets the video set again, even
        // without forceReload.
        if ((this.video == video) && (currentDisplayed != null) && !forceReload) {
            // Cannot have video already set and nothing to display (except if forceReload is true)
            // In this case, just change video property to be sure it is correct
            this.video = video;
            this.utcOffset = utcOffset;
            return;
        }

        // Video must be changed
        this.video = video;
        this.utcOffset = utcOffset;

        if (video == null) {
            setNoVideoText();

        } else {
            // Video to be displayed
            // Set video info depending on the type
            if (video.getClass() == FlashVideo.class) {
                setVideoInfo(getVideoInfoForFlash((FlashVideo) video));

            } else if (video.getClass() == WebcamVideo.class) {
                setVideoInfo(getVideoInfoForWebcam((WebcamVideo) video));

            } else if (video.getClass() == RadarVideo.class) {
                setVideoInfo(getVideoInfoForMap((RadarVideo) video, utcOffset));
            }
        }
    }

    /**
     * Set information about a video to be displayed. Can be map, image or movie.
     * 
     * @param videoInfo Video to be displayed
     */
    private void setVideoInfo(VideoInfo videoInfo) {

        // Content without a map id is an image or a movie; content with one is a radar map fetched
        // by id.
        if (videoInfo.mapid == null) {
            // Not a map, either image or movie displayed
            if (videoInfo.movie == null) {
                // Not a movie, so already has a still image. Check if the preview image is available.
                // If is not available, download it and display it when finished.
                setImage(videoInfo.thumbnail, false, true);

                if (videoInfo.image != null) {

                    // The webcam image is cached in a local file derived from its URL, and
                    // downloaded only if that file is missing.
                    final File imageFile = GetWebcamsTask.getWebcamImageFile(activity, videoInfo.image);
                    loadAndSetImage(videoInfo.image, imageFile.getAbsolutePath(), true);

                }
            } else {
                // A movie is displayed. Check if image is available and movie is anyway.
                loadAndSetImageThenMovie(videoInfo.image, videoInfo.thumbnail, false, videoInfo.movie);
            }

        } else {
            // A map is displayed. Check if image is available and get the map.
            setText(activity.getString(R.string.loading));
            // Unlike other content, the map thumbnail is shown as background.
            setImage(videoInfo.thumbnail, true, true);

            loadAndSetRadar(videoInfo.mapid, videoInfo.utcOffset);
        }
    }

    /**
     * Get VideoInfo object for a RadarVideo
     * 
     * @param map
     * @return
     */
    private VideoInfo getVideoInfoForMap(RadarVideo map, Float utcOffset) {
        final String thumbnailPath = map.getThumbnailFile();
        final Radar radar = map.getRadar();
        final String movie = map.getMovie();
        final VideoInfo newVideoInfo = new VideoInfo();

        newVideoInfo.thumbnail = thumbnailPath;
        
        // The map image is the thumbnail file again, and the radar and movie read above are not
        // used; only the map id drives what loadAndSetRadar shows.
        newVideoInfo.image = map.getThumbnailFile();
        newVideoInfo.mapid = map.getMapid();
        newVideoInfo.movie = map.getMovie();
        newVideoInfo.utcOffset = utcOffset;

        return newVideoInfo;
    }

    /**
     * Get VideoInfo object for a WebcamVideo
     * 
     * @param webcam
     * @return
     */
    private VideoInfo getVideoInfoForWebcam(WebcamVideo webcam) {
        final String thumbnailPath = webcam.getThumbnailFile();
        final String contentType = webcam.getContentType();
        final VideoInfo newVideoInfo = new VideoInfo();

        newVideoInfo.thumbnail = thumbnailPath;

        // Content types other than "Image" and "Animation" leave image and movie null, so only the
        // thumbnail is shown.
        if (contentType.equals("Image")) {
            newVideoInfo.image = webcam.getContentUrl();

        } else if (contentType.equals("Animation")) {
            newVideoInfo.image = webcam.getPreviewUrl();
            newVideoInfo.movie = webcam.getContentUrl();
        }

        return newVideoInfo;
    }

    /**
     * Get VideoInfo object for a FlashVideo
     * 
     * @param flash
     * @return
     */
    private VideoInfo getVideoInfoForFlash(FlashVideo flash) {
        final String thumbnailPath = flash.getThumbnailFile();
        final String image = flash.getThumbnail();
        final String movie = flash.getMovie();
        final VideoInfo newVideoInfo = new VideoInfo();

        newVideoInfo.thumbnail = thumbnailPath;
        newVideoInfo.image = image;
        newVideoInfo.movie = movie;

        return newVideoInfo;
    }

    /**
     * Set the movie to be displayed. First display the local preview image path if available, or download it if it
     * isn't available. Once the preview image is set, set the movie
     * 
     * @param movieImage
     * @param movieImageLocalPath
     * @param imageBackground
     * @param movie
     */
    private void loadAndSetImageThenMovie(final String movieImage, final String movieImageLocalPath,
            final boolean imageBackground, final String movie) {
        // Without a local preview path the movie is set directly, with no preview image.
        if ((movieImageLocalPath == null) || ("".equals(movieImageLocalPath))) {
            setMovie(movie);
            return;
        }

        // Check if image is already loaded
        File file = new File(movieImageLocalPath);
        if (file.exists()) {
            // File exists, display it now
            setImage(movieImageLocalPath, imageBackground, isLoading = Util.isMovie(movieImageLocalPath));
            setMovie(movie);

        } else {
            // File doesn't exist yet, need to download it

            // Mark as loading while downloading
            isLoading = true;
            // Download image

            // Cancel any previous download task
            if (getFileTask != null) {
                getFileTask.cancel(true);
            }

            file = new File(movieImageLocalPath);

            getFileTask = new GetFileTask(movieImage, file, 10000, new TaskListener() {
                @Override
                public void onSucceed(Object result) {
                    // Display the downloaded file
                    isLoading = Util.isMovie(result.toString());
                    // The result is read as a File here, while the line above uses its string
                    // form; the listener relies on the task handing back the downloaded File.
                    setImage(((File) result).getAbsolutePath(), imageBackground, isLoading);
                    setMovie(movie);
                }

                @Override
                public void onFailed(Object result) {
                    // Error loading image
                    // Cannot display image, but still display movie
                    isLoading = false;
                    setText(R.string.loading_failed);

                    setMovie(movie);
                }

                @Override
                public void onCancelled() {
                    // Download cancelled
                    isLoading = false;
                }
            });
            getFileTask.execute();
        }
    }

    /**
     * Set the image to be displayed. If the image is available in cache, display the file.
     * If image is not available, it must be downloaded.
     * 
     * @param imageUrl
     * @param imageLocalPath
     * @param imageBackground
     */
    private void loadAndSetImage(String imageUrl, String imageLocalPath, final boolean imageBackground) {
        if ((imageLocalPath == null) || (imageLocalPath.equals(""))) {
            // No image to display, do nothing
        } else {
            // Check if image is already loaded
            File file = new File(imageLocalPath);
            if (file.exists()) {
                // File exists, display it now
                setImage(imageLocalPath, imageBackground, isLoading = Util.isMovie(imageLocalPath));
            } else {
                // File doesn't exist yet, need to download it

                // Mark as loading while downloading
                isLoading = true;
                // Download image

                // Cancel any previous download task
                if (getFileTask != null) {
                    getFileTask.cancel(true);
                }

                file = new File(imageLocalPath);

                getFileTask = new GetFileTask(activity, imageUrl, file, 10000, new TaskListener() {
                    @Override
                    public void onSucceed(Object result) {
                        // Display the downloaded file
                        isLoading = Util.isMovie(result.toString());
                        setImage(((File) result).getAbsolutePath(), imageBackground, isLoading);
                    }

                    @Override
                    public void onFailed(Object result) {
                        // Error loading image
                        isLoading = false;
                        setText(R.string.loading_failed);
                    }

                    @Override
                    public void onCancelled() {
                        // Download cancelled
                        isLoading = false;
                    }
                });
                getFileTask.execute();
            }
        }
    }

    /**
     * Select the radar to be displayed. If available in cache, get it. If not, ask to Fetcher to get it
     * 
     * @param mapid
     * @param utcOffset
     */
    private void loadAndSetRadar(String mapid, final Float utcOffset) {
        // The cache is read through a new MapDao each call.
        RadarVideo localRadarVideo = new MapDao(activity).getMapByMapid(mapid);

        if (localRadarVideo != null) {
            Radar localRadar = localRadarVideo.getRadar();
            if (localRadar != null) {
                // A cached radar older than ten minutes (10 * 60 * 1000 = 600000 ms after its load
                // date) is dropped so the fetcher is asked again. A cached video whose radar is
                // null also goes to the fetcher, through the check below.
                if ((localRadar.getLoadDate().getTimeInMillis() + (10 * 60 * 1000)) < Calendar.getInstance()
                        .getTimeInMillis()) {
                    // Radar too old, need to refresh it
                    localRadarVideo = null;
                }
            }
        }

        // Check if the radar video is available and not too old
        if ((localRadarVideo == null) || (localRadarVideo.getRadar() == null)) {
            // If not, try update the video radar
            isLoading = true;

            WnpApplication.getInstance().getFetcher(activity).fetchMap(mapid, new TaskListener() {
                @Override
                public void onSucceed(Object result) {
                    isLoading = false;
                    RadarVideo mapVideo = (RadarVideo) result;
                    final Radar radar = mapVideo.getRadar();
                    final String movie = mapVideo.getMovie();
                    // A fetched map with a movie plays the movie; otherwise its radar is shown.
                    // The cached branch below uses the same rule.
                    if (movie == null) {
                        setRadar(radar, utcOffset);
                    } else {
                        setMovie(movie);
                    }
                }

                @Override
                public void onFailed(Object result) {
                    // Could not retrieve the map
                    isLoading = false;
                    setText(R.string.loading_failed);
                }

                @Override
                public void onCancelled() {
                    // Loading cancelled
                    isLoading = false;
                }
            });

        } else {
            // Get video own radar and display it
            isLoading = false;
            final Radar radar = localRadarVideo.getRadar();
            final String movie = localRadarVideo.getMovie();
            if (movie != null) {
                setMovie(movie);
            } else {
                setRadar(radar, utcOffset);
            }
        }
    }

    /**
     * Start a video. Will start only if already loaded, otherwise marks it to be run
     */
    public void start() {
        // A start requested while something is still loading, or before a playable is attached, is
        // only recorded in doRun and not played now.
        if (isLoading || (meteoPlayable == null)) {
            doRun = true;

        } else {
            // Start immediately if not already loading
            doStart();
        }
        
        // Rotation is still enabled when the start was only deferred; a missing rotatable is
        // reported to analytics instead of failing.
        if (rotatable == null) {
            Analytics.getInstance(activity).onEvent("error-videomanager-start-null-rotatable");
        } else {
            // Enable rotation
            rotatable.enableRotation(true);
        }
        
    }

    public void setRotatable(Rotatable rotatable) {
        this.rotatable = rotatable;
    }

    /**
     * Start the video
     */
    private void doStart() {
        // Clears both flags before starting so a later start or completion does not see a stale
        // pending run.
        isLoading = false;
        doRun = false;

        meteoPlayable.start();
    }

    /**
     * Set the radar to be displayed
     * 
     * @param radar Radar
     * @param utcOffset Radar offset
     */
    private void setRadar(Radar radar, Float utcOffset) {
        this.radar = radar;
        this.imageLocalPath = null;
        this.text = null;
        this.movie = null;
        isLoading = false;

        if (meteoPlayable != null) {
            meteoPlayable.setRadar(radar, utcOffset);
            meteoPlayable.start();
        }
    }

    /**
     * Set the already downloaded image to be displayed
     * 
     * @param imageLocalPath Local path of the image
     */
    private void setImage(String imageLocalPath, final boolean imageBackground, boolean isLoading) {
        // A null path leaves every field and the playable untouched, so whatever was shown before
        // stays.
        if (imageLocalPath == null) {
            // Do nothing
            return;
        }

        // The loading flag comes from the caller, but a path that is itself a movie forces it back
        // to false below. The playable still receives the caller's original value.
        this.isLoading = isLoading;
        this.radar = null;
        this.imageLocalPath = imageLocalPath;
        this.imageBackground = imageBackground;
        this.text = null;
        this.movie = null;

        if (Util.isMovie(imageLocalPath)) {
            this.isLoading = false;
        }

        if (meteoPlayable != null) {
            meteoPlayable.setImage(imageLocalPath, imageBackground, isLoading);
        }
    }

    /**
     * Set the text to be displayed
     * 
     * @param textId Id of the string to be displayed
     */
    protected void setText(int textId) {
        if (activity == null) {
            // Do nothing, activity is detached
            return;
        }

        setText(activity.getString(textId));
    }

    /**
     * Set the text to be displayed
     * 
     * @param text Text to be displayed
     */
    protected void setText(String text) {
        this.radar = null;
        this.imageLocalPath = null;
        this.text = text;
        this.movie = null;

        if (meteoPlayable != null) {
            meteoPlayable.setText(text);
        }
    }

    /**
     * Set the text for no video
     */
    private void setNoVideoText() {
        this.radar = null;
        this.imageLocalPath = null;
        this.text = null;
        this.movie = null;

        if (meteoPlayable != null) {
            meteoPlayable.setNoVideoText();
        }
    }

    /**
     * Set the movie to be displayed
     * 
     * @param movie Movie URL
     */
    private void setMovie(String movie) {
        // The image path is kept before it is cleared so the playable can show it while the movie
        // starts.
        String previousImage = imageLocalPath;
        this.radar = null;
        this.imageLocalPath = null;
        this.text = null;
        this.movie = movie;

        if (meteoPlayable != null) {
            meteoPlayable.setMovie(movie, previousImage);
        }
    }

    /**
     * Resume any paused video
     */
    public void resume() {
        doRun = true;
        if (meteoPlayable != null) {
            // If a webcam or a flash is displayed with an image, set its movie again
            if ((video != null) && (imageLocalPath != null)
                    && ((video.getClass() == FlashVideo.class) || (video.getClass() == WebcamVideo.class))) {
                setMovie(video.getMovie());
            }

            meteoPlayable.resume();
        }
    }

    /**
     * Pause video if in progress
     */
    public void pause() {
        doRun = false;
        if (meteoPlayable != null) {
            meteoPlayable.pause();
        }
    }

    /**
     * Check if the video frame should be set to visible or not
     * 
     * @return True if video frame should be visible
     */
    public boolean shouldDisplayVideo() {
        // The shared media player playing, or a load in progress, keeps the frame visible even
        // when no content field is set yet.
        if (WnpApplication.getInstance().isMediaPlayerPlaying()) {
            return true;
        }
        if (isLoading) {
            return true;
        }
        return ((video != null) || (imageLocalPath != null) || (radar != null) || (movie != null));
    }

    /**
     * Check if video is in the process of being loaded or not
     * 
     * @return True if loading
     */
    public boolean isLoading() {
        return isLoading;
    }
    
    public boolean isPlaying() {
        // Without a playable, the playing state is taken from the application-wide media player.
        if(meteoPlayable == null) {
            return WnpApplication.getInstance().isMediaPlayerPlaying();
        }
        return meteoPlayable.isPlaying();
    }

    /**
     * Stop the video
     */
    public void stop() {
        pause();
    }

    /**
     * Reset to default
     */
    public void reset() {
        stop();

        // Stop and reset are attempted separately so an IllegalStateException from one does not
        // skip the other.
        try {
            WnpApplication.getInstance().stopMediaPlayer();
        } catch (IllegalStateException e) {
            // Do nothing, media player is not playing
        }

        try {
            WnpApplication.getInstance().resetMediaPlayer();
        } catch (IllegalStateException e) {
            // Do nothing, media player is not playing
        }

        setNoVideoText();

        // The pending download is cancelled so its listener cannot set an image after the reset.
        if (getFileTask != null) {
            getFileTask.cancel(true);
            getFileTask = null;
        }

        video = null;
        radar = null;
        imageLocalPath = null;
        imageBackground = false;
        text = null;
        movie = null;
        isLoading = false;
        doRun = false;
        hasCompleted = false;
    }

    /**
     * Destroy any internal reference
     */
    public void destroy() {
        reset();

        // The playable is dropped before the shared media player is released, and the activity
        // last; later text updates by resource id do nothing once the activity is null.
        meteoPlayable = null;

        WnpApplication.getInstance().releaseMediaPlayer();

        activity = null;
    }

    /**
     * Get current displayed video. Can be null if an error occured, or if it cannot display anything
     * 
     * @return Current video, null if none available
     */
    public Video getVideo() {
        return video;
    }

    /**
     * Get current displayed movie. Can be null if the video is not a movie
     * 
     * @return Current movie, null if none available
     */
    public String getMovie() {
        return movie;
    }

    /**
     * Get current displayed image. Can be null if no image is set
     * 
     * @return Current image, null if none available
     */
    public String getImageLocalPath() {
        return imageLocalPath;
    }

    public boolean hasImageBackground() {
        return imageBackground;
    }

    /**
     * Get current displayed map. Can be null if no map is set
     * 
     * @return Current map, null if none available
     */
    public Radar getRadar() {
        return radar;
    }

    /**
     * Get current text set. Can be null if no text is set
     * 
     * @return Current text, null if none available
     */
    public String getText() {
        return text;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        isLoading = false;
        doRun = false;

        // The completed flag is cleared only by reset, so it stays true across later pause, resume
        // and start calls.
        hasCompleted = true;
    }

    /**
     * Check if the screen should enable the rotation depending on the video manager info
     * 
     * @return True if rotate can be enabled
     */
    public boolean isRotationEnabled() {
        return (video != null);
    }

    /**
     * Check if the video has finished playing
     * 
     * @return True if video has finished playing, false otherwise
     */
    public boolean hasCompleted() {
        return hasCompleted;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        isLoading = false;

        // Only the loading flag is cleared here; whether the error counts as handled is left to
        // the logging listener.
        return LogUtil.getLoggingOnErrorListener().onError(mp, what, extra);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    }
}
