/*
 * Base for the app's activities. It owns the in-app billing client and records the paid state. It
 * runs the coarse-location permission request and reports the outcome to a single pending
 * requester, and it offers menu actions for dialing, sharing and opening the privacy screen.
 * Billing starts only when setupBilling is called; after that, onBillingSetup and onPurchase
 * arrive from the billing client, because this activity is passed as its listener. Subclasses
 * supply ad configurations, banner control, search, forecasts and settings callbacks through the
 * abstract methods.
 */
package com.ixdalio.meteocommon;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixdalio.android.DoubleSideMenuActivity;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.billing.Billing;
import com.ixdalio.android.billing.BillingListener;
import com.ixdalio.android.popup.PopupManager;
import com.ixdalio.meteocommon.dao.AdDao;
import com.ixdalio.meteocommon.menu.SearchInterface;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.util.List;

public abstract class BaseActivity extends DoubleSideMenuActivity implements BillingListener {
	
	private static final boolean LOG = Config.LOG;
	
	/**
	 * Request code matched in onRequestPermissionsResult; results for any other code are ignored
	 * there.
	 */
	public static final int PERMISSIONS_REQUEST_LOCATION = 0x7353;
	
	protected Billing billing;
	/**
	 * Becomes true once onBillingSetup has run, whatever the paid state turns out to be.
	 */
	protected boolean readyForPurchase = false;
	
	private LocationPermissionRequester requester;
	
	/**
	 * Creates the client at most once per activity, and only when the build's store supports
	 * in-app billing; otherwise billing stays null and getPrice returns null.
	 */
	public void setupBilling() {
		if (billing == null && Billing.hasInappBilling(getApplicationContext(), BuildConfig.STORE)) {
			billing = new Billing(getApplicationContext());
			billing.setup(this, Config.BILLING_INAPP, Config.BILLING_SUBS, this);
		}
	}
	
	public String getPrice(String sku) {
		if (billing != null) {
			return billing.getPrice(sku);
		}
		return null;
	}

	@Override
	public void onBillingSetup(List<String> ownedSKUs) {
		// Any owned product counts as paid: an empty list saves false and keeps ads, while one or
		// more owned products save true and remove ads.
		if (ownedSKUs.size() > 0) {
			removeADS();
		}
		AdDao adDao = new AdDao(getApplicationContext());
		boolean paid = ownedSKUs.size() > 0;
		adDao.savePaid(paid);
		readyForPurchase = true;
	}
	
	@Override
	public void onPurchase(String sku) {
		AdDao adDao = new AdDao(getApplicationContext());
		adDao.savePaid(true);
		removeADS();
	}
	
	@Override
	protected void onDestroy() {
		// Billing is released only when the activity is really finishing, not when it is destroyed
		// for recreation after a configuration change.
		if (isFinishing()) {
			if (billing != null) {
				billing.destroy();
				billing = null;
			}
		}
		
		super.onDestroy();
	}
	
	public void requestLocationPermission(LocationPermissionRequester requester) {
		
		// Stored before the check because the request path answers later through
		// onRequestPermissionsResult, which reads this field; a newer call replaces the earlier
		// requester.
		this.requester = requester;
		boolean granted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		if (granted) {
			requester.onPermissionGranted();
		} else {

			ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSIONS_REQUEST_LOCATION);
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
        case PERMISSIONS_REQUEST_LOCATION: {
            boolean granted = false;
            // The permission counts as granted if any entry is granted. An empty result array, as
            // when the request is interrupted, leaves it false and reports not granted.
            for (int i = 0; i < grantResults.length; i++) {
                granted |= grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
            if (requester != null) {
                if (granted) {
                    requester.onPermissionGranted();
                } else {
                    requester.onPermissionNotGranted();
                }
            }
        }
    }
	}
	
    public void callMeteonews(String countryISO2) {
    	String phone = null;
	        
        // Only two country codes, compared case-insensitively, map to a number. Any other code, or
        // null, does nothing and leaves the menu open.
        if (countryISO2 != null) {
        	if (countryISO2.equalsIgnoreCase("FR")) {
        		phone = "+33199000000";
        	} else if (countryISO2.equalsIgnoreCase("CH")) {
        		phone = "+41990000000";
        	}
        }
        
        if (phone != null) {
        	String uri = "tel:" + phone;
			// ACTION_DIAL opens the dialer with the number filled in, without placing the call.
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse(uri));
			startActivity(intent);
        	close();
        }
    }	
	
	public void share() {
	    MeteoUtil.share(this, getAppNameComplete());
	    getSlideHolder().close();
	}

	public void showPrivacyPolicy() {
		Intent intent = new Intent(this, PrivacyActivity.class);
		startActivityForResult(intent, MeteoCommonApplication.REQUEST_CODE_PRIVACY);
		close();
	}
	
    /**
     * Turns on remote debugging for every WebView in the process, not just one instance.
     */
    protected void setWebContentsDebuggingEnabled() {

		Log.d(Config.TAG, "BaseActivity.setWebContentsDebuggingEnabled");
		WebView.setWebContentsDebuggingEnabled(true);
	}
	
	public abstract List<AdViewConfiguration> getAdmobExtraConfigurations();
	public abstract List<AdViewConfiguration> getLeadboltExtraConfigurations();
	public abstract void showBanner();
	public abstract void hideBanner();
	public abstract boolean userPaid();
	public abstract void launchPurchaseFlow(String sku);
	public abstract String getAppNameComplete();
    public abstract void onElevationChanged(int elevation);
    public abstract void onTemperatureChanged();
    public abstract void onSpeedChanged();
	public abstract void onLocaleChanged(String locale);
	public abstract void onClickOnSearchButton(View view);
	public abstract SearchInterface.Search getSearch();
	public abstract void onAddressChanged(MeteoAddress meteoAddress);
	public abstract void resetSearch();
	public abstract void displayForecasts(Forecasts forecasts);
	public abstract MeteoAddress getCurrentCity();
	public abstract PopupManager getPopupManager();
	public abstract void notifyLoad();
	
	public interface LocationPermissionRequester {
		public void onPermissionGranted();
		public void onPermissionNotGranted();
	}
}
