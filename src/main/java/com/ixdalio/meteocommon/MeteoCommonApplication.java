/*
 * Holds objects that outlive a single activity: the current background task, a media player, a web
 * view, the popup and ad view managers, and an interstitial. Each is set and read through plain
 * accessors, with no lifecycle handling here. INSTANCE points at the application from construction
 * on. At start-up, multidex is installed before onCreate, and onCreate then calls Mobizco.init
 * with a sender id string resource.
 */
package com.ixdalio.meteocommon;

import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;

import androidx.multidex.MultiDex;

import com.ixdalio.android.Mobizco;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.popup.PopupManager;
import com.ixdalio.android.widget.SimpleWebView;

public abstract class MeteoCommonApplication extends Application {
	
	@SuppressWarnings("unused")
	private static final boolean LOG = Config.LOG;
	
	public static final int REQUEST_CODE_PRIVACY = 17563;
	
	protected static MeteoCommonApplication INSTANCE;

	private AsyncTask currentTask;
	protected MediaPlayer player;
    private SimpleWebView simpleWebView;
	private PopupManager popupManager;
	private AdViewManager adViewManager;
	private InterstitialAd interstitialAd;

	public MeteoCommonApplication() {
		// Assigned in the constructor, so the static reference exists before attachBaseContext and
		// onCreate run.
		INSTANCE = this;
	}

	public AsyncTask getCurrentTask() {
		return currentTask;
	}

	public void setCurrentTask(AsyncTask currentTask) {
		this.currentTask = currentTask;
	}
	
	public MediaPlayer getPlayer() {
		return player;
	}

	public void setPlayer(MediaPlayer player) {
		this.player = player;
	}

    public SimpleWebView getSimpleWebView() {
        return simpleWebView;
    }

    public void setSimpleWebView(SimpleWebView simpleWebView) {
        this.simpleWebView = simpleWebView;
    }
    
	public PopupManager getPopupManager() {
		return popupManager;
	}

	public void setPopupManager(PopupManager popupManager) {
		this.popupManager = popupManager;
	}

	public AdViewManager getAdViewManager() {
		return adViewManager;
	}

	public void setAdViewManager(AdViewManager adViewManager) {
		this.adViewManager = adViewManager;
	}

	public void setInterstitialAd(InterstitialAd interstitialAd) {
		this.interstitialAd = interstitialAd;
	}
	
	public InterstitialAd getInterstitialAd() {
		return interstitialAd;
	}
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installed in attachBaseContext, the earliest hook, so classes in secondary dex files can
		// load before onCreate.
		MultiDex.install(this);
	}
		
	@Override
	public void onCreate() {
        // On API levels below 11, the AsyncTask class is loaded here, on the thread running
        // onCreate, so its static setup happens on that thread. Any failure is swallowed.
        if (Build.VERSION.SDK_INT < 11) {
        	try {
        		Class.forName("android.os.AsyncTask");
        	} catch (Throwable t) {
        	}
        }
        
		super.onCreate();
		
    	Mobizco.init(this, getString(R.string.firebase_sender_id));
	}
}
