/*
 * Creates and tracks the native ads shown between pages of a swipe pager. A page position and
 * scroll offset map to one of two slots, 0 or 1. Each slot has its own ad placement number,
 * optional per-network ids and one stored ad view. getNewNativeAdView builds a view for a slot
 * from a factory filled with network ids, a cascade chosen for that placement, the last stored
 * address and a saved location. The caller registers the view with setSwipeAdView so that pause,
 * resume and destroy can reach it, and setNativeIds and setAddress must be called before a view is
 * built to affect it.
 */
package com.ixdalio.meteocommon;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.combo.ComboNativeAdView;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.meteocommon.dao.AdDao;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.AdUtil;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteocommon.views.Pager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdViewManager {
	
    @SuppressWarnings("unused")
    private static final boolean LOG = Config.LOG;
    
    /**
     * Supplies resources and extra ad configurations, and serves as the context for the data
     * access objects.
     */
    private BaseActivity activity;
    
    /**
     * Placement numbers for slot 0 and slot 1; getNewNativeAdView passes the matching one to the
     * cascade lookup.
     */
    private int adPlace1;
    private int adPlace2;
    
    private MeteoAddress address;
    
    /**
     * Pair of ids per network: index 0 for slot 0 and index 1 for slot 1. The map stays null until
     * setNativeIds first runs.
     */
    private Map<AdNetwork, String[]> ids; 
    
    private NativeAdView swipeAdView1;
    private NativeAdView swipeAdView2;
    
    public AdViewManager(BaseActivity activity, int adPlace1, int adPlace2) {
		this.activity = activity;
		this.adPlace1 = adPlace1;
		this.adPlace2 = adPlace2;
	}
	
	/**
	 * Stores the view in the slot that getAdIndex picks, replacing any view already there without
	 * destroying it.
	 */
	public void setSwipeAdView(NativeAdView swipeAdView, int currentPosition, int positionOffset) {
		int adIndex = getAdIndex(currentPosition, positionOffset);
		if (adIndex == 0) {
			this.swipeAdView1 = swipeAdView;
		} else {
			this.swipeAdView2 = swipeAdView;
		}
	}
	
	public NativeAdView getSwipeAdView(int currentPosition, int positionOffset) {
		int adIndex = getAdIndex(currentPosition, positionOffset);
		if (adIndex == 0) {
			return swipeAdView1;
		} else {
			return swipeAdView2;
		}
	}
	
	public void setAddress(MeteoAddress address) {
		this.address = address;
	}
	
	/**
	 * Acts only on the ad in the slot for this position, unlike the overload without arguments
	 * below, which reaches both slots.
	 */
	public void pause(int currentPosition, int positionOffset) {
		if (getSwipeAdView(currentPosition, positionOffset) != null) {
			getSwipeAdView(currentPosition, positionOffset).pause();
		}
	}
	
	public void resume(int currentPosition, int positionOffset) {
		if (getSwipeAdView(currentPosition, positionOffset) != null) {
			getSwipeAdView(currentPosition, positionOffset).resume();
		}
	}
	
	public void pause() {
		if (swipeAdView1 != null) {
			swipeAdView1.pause();
		}
		if (swipeAdView2 != null) {
			swipeAdView2.pause();
		}
	}
	
	public void resume() {
		if (swipeAdView1 != null) {
			swipeAdView1.resume();
		}
		if (swipeAdView2 != null) {
			swipeAdView2.resume();
		}
	}
	
	/**
	 * Clearing the fields after destroy makes later pause, resume or destroy calls skip these
	 * views instead of reaching destroyed ones.
	 */
	public void destroy() {
		if (swipeAdView1 != null) {
			swipeAdView1.destroy();
			swipeAdView1 = null;
		}
		if (swipeAdView2 != null) {
			swipeAdView2.destroy();
			swipeAdView2 = null;
		}
	}
	
	public NativeAdView getNewNativeAdView(int currentPosition, int positionOffset) {
		
		int adIndex = getAdIndex(currentPosition, positionOffset);
		// Slot 1 uses the second placement, and every other index uses the first.
		int adPlace = adPlace1;
		if (adIndex == 1) {
			adPlace = adPlace2;
		}
		
		AdDao adDao = new AdDao(activity);
		
		AddressDao addressDao = new AddressDao(activity);
		
		// The ad location is looked up from stored ad data for the current city that the address
		// store returns.
		Location location = adDao.getLocationForAd(addressDao.getCurrentCity());
		
		Resources resources = activity.getResources();
		int backgroundColor = resources.getColor(R.color.native_ad_background);
		
		// The factory must be complete before the cascade is chosen, because AdUtil.getAdCascade
		// receives it.
		AdFactory factory = getNewNativeFactoryForSwipe(activity, activity.getAdmobExtraConfigurations(), activity.getLeadboltExtraConfigurations(), adIndex);
		
        List<AdNetwork> cascade = AdUtil.getAdCascade(activity, adPlace, AdType.NATIVE, factory);

        String lang = MeteoUtil.getLanguage(activity);

        String countryISO2 = null;
        String cityName = null;
        // Without a stored address, both the country and the city are passed as null.
        if (address != null) {
            countryISO2 = address.getCountryISO2();
            cityName = address.getAdministrativeAddress();
        }

        // The layout is set on the factory before the combined view is built from it.
        factory.setFacebookNativeLayoutResourceId(R.layout.layout_facebook_native_ad_centered);
        ComboNativeAdView nativeAdView = new ComboNativeAdView(activity, factory, cascade, location, lang, countryISO2, cityName);
        nativeAdView.setBackgroundColor(backgroundColor);
        
        return nativeAdView;
	}
	
    // Only a negative offset can select the second ad slot
    private int getAdIndex(int currentPosition, int positionOffset) {
    	
    	if (positionOffset < 0) {
	    	if (currentPosition == Pager.NATIVE_AD_POSITION) {
	    		return 0;
	    	} else if (currentPosition == Pager.NATIVE_AD2_POSITION) {
	    		return 1;
	    	}
    	}
    	
    	return 0;
    }
    
	/**
	 * Calling again for the same network replaces its pair. For example, setNativeIds(n, "a", "b")
	 * makes slot 1 views use "b" for network n, and slot 0 views use "a".
	 */
	public void setNativeIds(AdNetwork network, String id1, String id2) {
		if (ids == null) {
			ids = new HashMap<AdNetwork, String[]>();
		}
		ids.put(network, new String[]{id1, id2});
	}
		
    private AdFactory getNewNativeFactoryForSwipe(
    		Context c,
    		List<AdViewConfiguration> admobAdViewConfigs, 
    		List<AdViewConfiguration> leadboltAdViewConfigs,
    		int adIndex) {
    	AdFactory factory = getNewBaseNativeFactory(c, admobAdViewConfigs, leadboltAdViewConfigs);
    	
    	// A pair configured through setNativeIds takes precedence over the string resource, and
    	// adIndex 0 or 1 picks its element.
    	if (ids != null && ids.containsKey(AdNetwork.FACEBOOK)) {
    		factory.addId(AdType.NATIVE, AdNetwork.FACEBOOK, ids.get(AdNetwork.FACEBOOK)[adIndex]);
    	} else {
    		factory.addId(AdType.NATIVE, AdNetwork.FACEBOOK, c.getString(R.string.facebook_native_swipe_placement_id));
    	}
    	
    	if (ids != null && ids.containsKey(AdNetwork.ADMOB_ADVANCED)) {
    		factory.addId(AdType.NATIVE, AdNetwork.ADMOB_ADVANCED, ids.get(AdNetwork.ADMOB_ADVANCED)[adIndex]);
    	} else {
    		factory.addId(AdType.NATIVE, AdNetwork.ADMOB_ADVANCED, c.getString(R.string.admob_native_advanced_id));
    	}
    	
    	factory.setAdmobAdvancedLayoutResourceIds(R.layout.view_admob_app_install_tall, R.layout.view_admob_content);
    	
    	factory.addId(AdType.NATIVE, AdNetwork.DFP, c.getString(R.string.dfp_swipe_ad_unit_id));
    	
    	return factory;
    }
    
    /**
     * Base factory for native ads. It fills ids from string resources and adds the extra
     * configurations for one network under the native placement. getNewNativeFactoryForSwipe adds
     * the slot-specific ids on top of it.
     */
    public static AdFactory getNewBaseNativeFactory(Context c, List<AdViewConfiguration> admobAdViewConfigs, List<AdViewConfiguration> leadboltAdViewConfigs) {
    	
    	AdFactory factory = new AdFactory();
    	
    	factory.addId(AdType.NATIVE, AdNetwork.AMAZON, c.getString(R.string.amazon_app_key));
    	factory.addId(AdType.NATIVE, AdNetwork.MOBFOX, c.getString(R.string.mobfox_publisher_id));
    	factory.addId(AdType.NATIVE, AdNetwork.INMOBI, c.getString(R.string.inmobi_native_property_id));
    	
    	factory.addId(AdType.NATIVE, AdNetwork.LEADBOLT, c.getString(R.string.leadbolt_api_key));
    	factory.addConfigurations(Config.ADPLACE_NATIVE, AdNetwork.LEADBOLT, leadboltAdViewConfigs);
    	
    	factory.addGlobalId(c, AdNetwork.SMAATO, c.getString(R.string.smaato_publisher_id));
    	factory.addId(AdType.NATIVE, AdNetwork.SMAATO, c.getString(R.string.smaato_native_adspace_id));
    	
    	factory.addId(AdType.NATIVE, AdNetwork.ADINCUBE, c.getString(R.string.adincube_app_key));
    	
    	factory.addGlobalId(c, AdNetwork.ADMOB_ADVANCED, c.getString(R.string.admob_app_id));
    	factory.addId(AdType.NATIVE, AdNetwork.ADMOB, c.getString(R.string.admob_banner_id));

    	factory.addId(AdType.NATIVE, AdNetwork.TEADS, c.getString(R.string.teads_placement_id));

    	return factory;
    }
}
