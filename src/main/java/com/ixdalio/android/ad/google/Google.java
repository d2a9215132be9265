/*
 * Shared helpers for the Google ad classes: choosing ad sizes, building ad requests, turning error
 * codes into text, initializing the SDK and checking Play Services. getBiggestSize filters a fixed
 * table of standard sizes through getAllSizes and keeps the one with the largest area, while parse
 * maps a size name to a constant. The two request builders share one layout: they mark a request
 * non-personalized through an AdMob extras bundle, or otherwise attach the location. All members
 * are static and hold no state beyond one constant.
 */
package com.ixdalio.android.ad.google;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class Google {

    /**
     * Request code handed to the Play Services error dialog, so a result can be matched to it.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Converts the screen width from pixels to dp, truncating, and asks the library for an
     * anchored adaptive banner of that width in the current orientation; 1080 px at density 2.75
     * gives 392 dp.
     */
    private static AdSize getFullWidthAdaptiveSize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Returns, in table order, every fixed size whose width and height both fit inside the given
     * dp box; the array is empty, never null, when nothing fits, as happens for any width under
     * 250.
     */
    private static AdSize[] getAllSizes(int width, int height) {
        List<AdSize> validItems = new ArrayList<>();
        if ((width >= 768) && (height >= 1024)) {
            validItems.add(new AdSize(768, 1024));
        }
        if ((width >= 1024) && (height >= 768)) {
            validItems.add(new AdSize(1024, 768));
        }
        if ((width >= 1024) && (height >= 90)) {
            validItems.add(new AdSize(1024, 90));
        }
        if ((width >= 250) && (height >= 250)) {
            validItems.add(new AdSize(250, 250));
        }
        if ((width >= 300) && (height >= 50)) {
            validItems.add(new AdSize(300, 50));
        }
        if ((width >= 300) && (height >= 250)) {
            validItems.add(new AdSize(300, 250));
        }
        if ((width >= 300) && (height >= 600)) {
            validItems.add(new AdSize(300, 600));
        }
        if ((width >= 480) && (height >= 320)) {
            validItems.add(new AdSize(480, 320));
        }

        if ((width >= 320) && (height >= 480)) {
            validItems.add(new AdSize(320, 480));
        }
        if ((width >= 320) && (height >= 50)) {
            validItems.add(new AdSize(320, 50));
        }
        if ((width >= 336) && (height >= 280)) {
            validItems.add(new AdSize(336, 280));
        }
        if ((width >= 480) && (height >= 60)) {
            validItems.add(new AdSize(480, 60));
        }
        if ((width >= 728) && (height >= 90)) {
            validItems.add(new AdSize(728, 90));
        }
        if ((width >= 768) && (height >= 90)) {
            validItems.add(new AdSize(768, 90));
        }
        if ((width >= 970) && (height >= 90)) {
            validItems.add(new AdSize(970, 90));
        }
        return validItems.toArray(new AdSize[validItems.size()]);
    }

    /**
     * The scan keeps only a strictly larger area, so on a tie the earlier table entry wins: a 1024
     * by 1024 box fits both 768x1024 and 1024x768, each 786432, and 768x1024 is returned.
     */
    public static AdSize getBiggestSize(int width, int height) {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "Google.getBiggestSize: width=" + width + " height=" + height);
        }
        AdSize[] items = getAllSizes(width, height);
        // indexMax stays -1 when the list is empty, which leads to the null return that callers
        // must handle.
        int indexMax = -1, maxArea = 0, minWidth, minHeight, area;
        for (int index = 0; index < items.length; index++) {
            minWidth = items[index].getWidth();
            minHeight = items[index].getHeight();
            if (AdFactory.LOG) {
                Log.d("IDMOBILE", "Google.getBiggestSize: minWidth=" + minWidth + " minHeight=" + minHeight);
            }
            if ((width >= minWidth) && (height >= minHeight)) {
                area = minWidth * minHeight;
                if (area > maxArea) {
                    maxArea = area;
                    indexMax = index;
                }
            }
        }
        if (indexMax >= 0) {
            if (AdFactory.LOG) {
                Log.d("IDMOBILE", "Google.getBiggestSize: returns #" + indexMax + " " + items[indexMax]);
            }
            return items[indexMax];
        } else {
            if (AdFactory.LOG) {
                Log.e("IDMOBILE", "Google.getBiggestSize: no size resolved for width=" + width + " height=" + height + ", returns null");
            }
            return null;
        }
    }

    public static void setAdMobAppId(Context context, String id) {
        if (AdFactory.LOG) {
            Log.w("IDMOBILE", "Google.setAdMobAppId: initializing MobileAds, id=" + id);
        }
        MobileAds.initialize(context, id);
    }

    /**
     * Only three names are recognized; any other value, including null, is logged and falls back
     * to BANNER, and calling equals on the literal keeps null from throwing.
     */
    public static AdSize parse(String sizeStr) {
        if ("BANNER".equals(sizeStr)) {
            return AdSize.BANNER;
        } else if ("FULL_BANNER".equals(sizeStr)) {
            return AdSize.FULL_BANNER;
        } else if ("LEADERBOARD".equals(sizeStr)) {
            return AdSize.LEADERBOARD;
        } else {
            if (AdFactory.LOG) {
                Log.e("IDMOBILE", "Google.parse: unsupported AdSize " + sizeStr + " ");
            }
        }
        return AdSize.BANNER;
    }

    /**
     * Defaults to non-personalized ads, so this overload never attaches the location.
     */
    @Deprecated
    public static AdRequest getAdRequest(Location location) {
        return getAdRequest(location, true);
    }

    public static AdRequest getAdRequest(Location location, boolean nonPersonalizedAds) {
        // The fixed test device is always registered; further test devices from AppUtil are added
        // only when TEST_ADS is set.
        AdRequest.Builder builder = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

        if (AdFactory.TEST_ADS) {
            String[] ids = AppUtil.getTestDeviceIds();
            for (int i = 0; i < ids.length; i++) {
                builder.addTestDevice(ids[i]);
            }
        }
        // Setting "npa" to "1" makes the request non-personalized and drops any given location;
        // otherwise a non-null location is attached.
        if (nonPersonalizedAds) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        } else {
            if (location != null) {
                builder.setLocation(location);
            }
        }

        return builder.build();
    }

    /**
     * Follows the same rules as getAdRequest, but builds the publisher request type the DFP views
     * use.
     */
    public static PublisherAdRequest getPublisherAdRequest(Location location, boolean nonPersonalizedAds) {
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

        if (AdFactory.TEST_ADS) {
            String[] ids = AppUtil.getTestDeviceIds();
            for (int i = 0; i < ids.length; i++) {
                builder.addTestDevice(ids[i]);
            }
        }
        if (nonPersonalizedAds) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        } else {
            if (location != null) {
                builder.setLocation(location);
            }
        }

        return builder.build();
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If it
     * does not, display a dialog that allows users to download the APK from the
     * Google Play Store or enable it in the device's system settings.
     */
    public static boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
        // Any result other than SUCCESS returns false; the dialog appears only for errors the user
        // can fix, while the unavailable event is logged in both cases.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(activity, resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            Analytics.getInstance(activity).onEvent("play-services-unavailable");
            return false;
        }
        Analytics.getInstance(activity).onEvent("play-services-available");
        return true;
    }


    /**
     * Codes outside the four known constants map to "unknown error"; callers hyphenate the text
     * into analytics event names.
     */
    public static String getAdmobErrorMessage(int errorCode) {
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                return "internal error";
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                return "invalid request";
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                return "network error";
            case AdRequest.ERROR_CODE_NO_FILL:
                return "no fill";
            default:
                return "unknown error";
        }
    }

}
