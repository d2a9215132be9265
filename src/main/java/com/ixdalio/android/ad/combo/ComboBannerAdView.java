/*
 * Shows a banner by trying ad networks in cascade order. load() picks the current network and asks
 * the AdFactory for an inner banner for it. That banner is added as this view's only child and
 * loaded. A shared fallback listener moves to the next network each time an inner banner fails,
 * and records an analytics event once the last network has failed. The factory must be set before
 * the cascade, and the activity, size, location and language are passed to every inner banner
 * created, so all of them must be set before load(). Pause, resume and destroy are forwarded to
 * the inner banner.
 */
package com.ixdalio.android.ad.combo;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.Ad;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.analytics.Analytics;

import java.util.List;

/**
 * Manages a BannerAdView composed of an inner BannerAdView and a cascade system.
 *
 */
public class ComboBannerAdView extends BannerAdView {

    private AdFactory factory = null;

    /**
     * Holds the list returned by factory.getImplementedCascade for AdType.BANNER, not the caller's
     * list.
     */
    private List<AdNetwork> cascade = null;

    private Activity activity = null;

    private BannerAdView innerBanner = null;

    private AdNetwork currentNetwork = null;

    /**
     * Position in cascade of the network in use; -1 means none has been chosen yet, so the first
     * getNextAdNetwork call moves it to 0.
     */
    private int currentCascadeIndex = -1;

    private Location location = null;

    private String language = null;

    private String adSize = null;

    /**
     * Rebuilt on every load() and handed to each inner banner the factory creates; its failure
     * callback is what advances the cascade.
     */
    private AdListener fallbackListener = null;

    /**
     * Sets everything at once through setup, so factory must be non-null here.
     */
    @Deprecated
    public ComboBannerAdView(Activity activity, AdFactory factory, List<AdNetwork> cascade,
                             String adSize, Location location, String language) {
        super(activity);
        setup(activity, factory, cascade, adSize, location, language);
    }

    /**
     * init centers children horizontally and takes the context as the activity when it is one;
     * otherwise setActivity must be called before load().
     */
    public ComboBannerAdView(Context context) {
        super(context);

        if (AdFactory.LOG) Log.i("IDMOBILE", "ComboBannerAdView.new: context=" + context);

        init(context);

    }

    public ComboBannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (AdFactory.LOG) Log.i("IDMOBILE", "ComboBannerAdView.new: context=" + context + " attrs=" + attrs);

        init(context);
    }

    public ComboBannerAdView(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is only logged; the superclass gets just context and attrs.
        super(context, attrs);

        if (AdFactory.LOG) Log.i("IDMOBILE", "ComboBannerAdView.new: context=" + context + " attrs="
                + attrs + " defStyleAttr=" + defStyle);

        init(context);
    }

    public ComboBannerAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs);

        if (AdFactory.LOG) Log.i("IDMOBILE", "ComboBannerAdView.new: context=" + context + " attrs="
                + attrs + " defStyleAttr=" + defStyleAttr + " defStyleRes=" + defStyleRes);

        init(context);
    }

    private void init(Context context) {
        setGravity(Gravity.CENTER_HORIZONTAL);

        if (context instanceof Activity) {
            setActivity((Activity) context);
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setAdFactory(AdFactory adFactory) {
        this.factory = adFactory;
    }

    /**
     * Throws IllegalStateException when no factory is set, because the factory filters the given
     * list down to its implemented networks.
     */
    public void setCascade(List<AdNetwork> cascade) {
        if (factory == null) {
            throw new IllegalStateException("Do set AdFactory before Cascade");
        }
        this.cascade = factory.getImplementedCascade(AdType.BANNER, cascade);
        if (AdFactory.LOG) {
            Log.d("IDMOBILE", "ComboBannerAdView.setCascade: implemented cascade=" + this.cascade);
        }
    }

    public void setAdSize(String adSize) {
        if (AdFactory.LOG) Log.d("IDMOBILE", "ComboBannerAdView.setAdSize: adSize=" + adSize);
        this.adSize = adSize;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Dereferences factory, so a null factory throws a NullPointerException.
     */
    public void setup(Activity activity, AdFactory factory, List<AdNetwork> cascade,
                      String adSize, Location location, String language) {
        this.activity = activity;
        this.factory = factory;
        this.cascade = factory.getImplementedCascade(AdType.BANNER, cascade);
        if (AdFactory.LOG) Log.d("IDMOBILE", "ComboBannerAdView.setup: implemented cascade=" + this.cascade);
        this.location = location;
        this.language = language;
        this.adSize = adSize;
    }

    /**
     * Returns null for a null or empty cascade. Otherwise it advances the index but never past the
     * last entry, so with three networks successive calls give indexes 0, 1, 2, 2.
     */
    private AdNetwork getNextAdNetwork() {
        if (cascade == null || cascade.size() == 0) {
            return null;
        }

        if (currentCascadeIndex < cascade.size() - 1) {
            currentCascadeIndex++;
        }

        if (AdFactory.LOG) Log.d("IDMOBILE", "ComboBannerAdView.getNextAdNetwork: currentNetwork="
                + currentNetwork + ", returns " + cascade.get(currentCascadeIndex));

        return cascade.get(currentCascadeIndex);
    }

    @Override
    public void load() {
        fallbackListener = new AdListener() {

            @Override
            public void onAdLoaded(Ad ad) {
                // Nothing to do !
            }

            @Override
            public void onAdEnded(Ad ad) {
                // Nothing to do !
            }

            @Override
            public void onAdSkipped(Ad ad) {
                // Nothing to do !
            }

            @Override
            public void onAdFailedToLoad(int error, String message) {
                if (AdFactory.LOG) Log.i("IDMOBILE", "ComboBannerAdView.onAdFailedToLoad: code=" + error
                        + " message=" + message);

                if (AdFactory.LOG) Log.d("IDMOBILE", "ComboBannerAdView.onAdFailedToLoad: cascade="
                        + cascade + " currentCascadeIndex=" + currentCascadeIndex);

                // cascade is null after destroy(), so a late failure callback then does nothing.
                if (cascade != null) {
                    // With three networks and index 2 there is nothing left to try, so only the
                    // analytics event is sent; the outer listener is not called on this path.
                    if (currentCascadeIndex < cascade.size() - 1) {
                        currentNetwork = getNextAdNetwork();
                        setNewInnerBanner();
                    } else {
                        Analytics.getInstance(getContext()).onEvent("combo-banner-failed");
                    }
                }
            }
        };

        // currentNetwork survives across load() calls, so a reload keeps the network reached so
        // far instead of restarting the cascade at index 0.
        if (currentNetwork == null) {
            currentNetwork = getNextAdNetwork();
        }
        setNewInnerBanner();
    }

    /**
     * Reuses the inner banner when it already belongs to currentNetwork. Otherwise it destroys and
     * removes the old one, then creates, adds and loads a new one with fallbackListener.
     */
    private void setNewInnerBanner() {
        if (AdFactory.LOG) Log.i("IDMOBILE", "ComboBannerAdView.setNewInnerBanner: innerBanner="
                + innerBanner + " factory=" + factory);

        if (innerBanner == null) {
            innerBanner = factory.getNewBannerAdView(activity, currentNetwork, true, adSize,
                    location, language, fallbackListener);
            // The factory had no banner for this network; the outer listener gets code 0 and no
            // child is added, so the cascade does not advance from here.
            if (innerBanner == null) {
                if (listener != null) {
                    listener.onAdFailedToLoad(0, "no native for network " + currentNetwork);
                }
            } else {
                addView(innerBanner);
                innerBanner.load();
            }
        } else {
            if (AdFactory.LOG) {
                Log.i("IDMOBILE", "ComboBannerAdView.setNewInnerBanner: currentNetwork="
                        + currentNetwork + " innerBanner.getAdNetwork=" + innerBanner.getAdNetwork());
            }
            // Same network as the existing inner banner: reload it rather than recreating the
            // view.
            if (innerBanner.getAdNetwork() == currentNetwork) {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", "ComboBannerAdView.setNewInnerBanner: just loading");
                }
                innerBanner.load();
            } else {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", "ComboBannerAdView.setNewInnerBanner: destroying");
                }
                // The old banner is destroyed and all children removed before the replacement is
                // added, so only one inner banner is a child at any time.
                innerBanner.destroy();
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", "ComboBannerAdView.setNewInnerBanner: removeAllViews");
                }
                removeAllViews();
                innerBanner = factory.getNewBannerAdView(activity, currentNetwork, true, adSize,
                        location, language, fallbackListener);
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", "ComboBannerAdView.setNewInnerBanner: innerBanner="
                            + innerBanner);
                }
                // Same handling as the first-creation branch: report code 0 if the factory
                // returned nothing, otherwise attach and load.
                if (innerBanner == null) {
                    if (listener != null) {
                        listener.onAdFailedToLoad(0, "no native for network " + currentNetwork);
                    }
                } else {
                    addView(innerBanner);
                    innerBanner.load();
                }
            }
        }
    }

    @Override
    public AdNetwork getAdNetwork() {
        // Reports COMBO until an inner banner exists, then the network of whichever inner banner
        // is currently shown.
        if (innerBanner == null) {
            return AdNetwork.COMBO;
        }
        return innerBanner.getAdNetwork();
    }

    /**
     * Returns the cascade position to -1 and drops the factory, cascade, activity and listener.
     * adSize and language keep their values.
     */
    @Override
    public void destroy() {
        if (innerBanner != null) {
            innerBanner.destroy();
            removeAllViews();
        }
        factory = null;
        cascade = null;
        activity = null;
        innerBanner = null;
        currentNetwork = null;
        currentCascadeIndex = -1;
        location = null;
        fallbackListener = null;
    }

    @Override
    public void resume() {
        // Forwarded only when an inner banner exists; before the first load() this does nothing.
        if (innerBanner != null) {
            innerBanner.resume();
        }
    }

    @Override
    public void pause() {
        if (innerBanner != null) {
            innerBanner.pause();
        }
    }

    @Override
    public String getAdId() {
        // Fixed id, whichever network the inner banner uses.
        return "combo";
    }
}
