/*
 * Application-wide holder for objects that outlive a single activity: a Fetcher, a MediaPlayer, a
 * VideoManager and the stream's native ad view. The popup notify methods forward to the popup
 * manager only when one exists. The getters create their object on the first call, using the
 * activity passed, and return that same instance on later calls. cancelFetcher, releaseMediaPlayer
 * and destroyVideoManager clear their field, so the next getter call builds a new instance.
 */
package com.ixdalio.meteo;

import android.media.MediaPlayer;
import android.view.SurfaceView;

import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.meteo.util.Fetcher;
import com.ixdalio.meteo.util.VideoManager;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.CountryApplication;

public class WnpApplication extends CountryApplication {

    private final static boolean LOG = false;
    
    private Fetcher fetcher;
    private NativeAdView streamAdView;

    private VideoManager videoManager;

    /**
     * INSTANCE is declared in the parent class. The cast throws if the running application is not
     * a WnpApplication.
     */
    public static WnpApplication getInstance() {
        return (WnpApplication) INSTANCE;
    }

    public void notifyStart() {
        if (getPopupManager() != null) {
            getPopupManager().notifyStart();
        }
    }

    public void notifyLoad() {
        if (getPopupManager() != null) {
            getPopupManager().notifyLoad();
        }
    }
    
    public void notifyAction() {
        if (getPopupManager() != null) {
            getPopupManager().notifyAction();
        }
    }
    
    /**
     * Only the first caller's activity is used; later callers get the same Fetcher whatever
     * activity they pass.
     */
    public Fetcher getFetcher(BaseActivity activity) {
        if (fetcher == null ) {
            fetcher = new Fetcher(activity);
        }
        return fetcher;
    }

    /**
     * The field is cleared even when no Fetcher existed, so the next getFetcher always builds a
     * new one.
     */
    public void cancelFetcher() {
        if (fetcher != null) {
            fetcher.cancel();
        }
        fetcher = null;
    }
    
    /**
     * The player field is inherited. One shared VideoManager handles both completion and errors,
     * and it is created here with this activity if it does not exist yet.
     */
    public MediaPlayer getPlayer(BaseActivity activity) {
        if (player == null) {
            player = new MediaPlayer();
            player.setOnCompletionListener(getVideoManager(activity));
            player.setOnErrorListener(getVideoManager(activity));
        }
        return player;
    }
    
    public boolean isMediaPlayerPlaying() {
        if (player != null && player.isPlaying()) {
            return true;
        }
        return false;
    }
    
    /**
     * stop keeps the player allocated. reset returns it to idle for reuse. Release frees it and
     * clears the field, so getPlayer creates a new one.
     */
    public void stopMediaPlayer() {
        if (player != null) {
            player.stop();
        }
    }
    
    public void resetMediaPlayer() {
        if (player != null) {
            player.reset();
        }
    }
    
    public void releaseMediaPlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
    
    public void setMediaPlayerDisplay(SurfaceView surface) {
        if (player != null) {
            // A null surface detaches video output but keeps the player.
            if (surface == null) {
                player.setDisplay(null);
            } else {
                player.setDisplay(surface.getHolder());
            }
        }
    }
    
    public NativeAdView getStreamAdView() {
        return streamAdView;
    }

    public void setStreamAdView(NativeAdView adView) {
        this.streamAdView = adView;
    }

    /**
     * As with getFetcher, only the first caller's activity is used, until destroyVideoManager
     * clears the field.
     */
    public VideoManager getVideoManager(BaseActivity activity) {
        if (videoManager == null) { 
            videoManager = new VideoManager(activity);
        }
        return videoManager;
    }
    
    public void destroyVideoManager() {
        if (videoManager != null) {
            videoManager.destroy();
            videoManager = null;
        }
    }
}
