/*
 * Tracks which Google Play product ids the user has paid for, keeping a purchase time per product
 * in the default SharedPreferences and treating each purchase as valid until that time plus the
 * product's subscription period, or one year when there is none. setup builds the BillingClient
 * and connects. On success, queryInventory loads in-app and then subscription SkuDetails into
 * skuDetailsMap, and migrateAndTriggerListener merges the locally stored purchases with those Play
 * reports and passes the list to BillingListener.onBillingSetup. purchase starts the billing flow,
 * and results come back through onPurchasesUpdated to handlePurchase. hasPaid, getPaidSkus,
 * getPrice and areSubscriptionsSupported read skuDetailsMap, so until that chain finishes they
 * fall back to defaults, return nothing or report an analytics error.
 */
package com.ixdalio.android.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ixdalio.android.analytics.Analytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Billing {

    /**
     * Gates every Log.d and Log.i call in the class. It is static, so turning it on affects all
     * instances.
     */
    public static boolean LOG = false;

    public static final String TAG = "IDMOBILE";

    /**
     * Keys under this prefix hold a long purchase timestamp in milliseconds, which is read by
     * hasPaid and getPaidSkus and written by savePaidSku and migrate.
     */
    private static final String BILLING_PREFIX = "billing-v3_";
    /**
     * Keys under this prefix may hold either a long or a boolean. migrate handles both types and
     * moves the value under BILLING_PREFIX.
     */
    private static final String BILLING_OLD_PREFIX = "billing_";

    /**
     * Fallback period used when a product has no subscription period, such as an in-app item or a
     * product whose details are not loaded. getExpiration reads it as one year.
     */
    private static final String DEFAULT_PERIOD_ISO8601 = "P1Y";

    private List<String> inappSkus;
    private List<String> subsSkus;

    private SharedPreferences preferences;
    private BillingClient billingClient;
    /**
     * Product id to details, rebuilt from scratch by each queryInventory call and filled by the
     * asynchronous detail queries. It stays null until the first successful connection.
     */
    private Map<String, SkuDetails> skuDetailsMap;

    private BillingListener billingListener;
    private Context context;

    /**
     * The context is not used. The result is true only for the OK response code.
     */
    public static boolean hasInappBilling(Context context, int billingSupport) {
        return (billingSupport == BillingClient.BillingResponseCode.OK);
    }

    public Billing(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    // migration of data to new IAP v3 keys
    public void migrate() {
        // Each old-prefixed key is moved only when its suffix is a product in skuDetailsMap, so
        // this expects queryInventory to have created the map. Keys for unknown products are left
        // in place.
        Set<String> keys = preferences.getAll().keySet();
        for (String key : keys) {
            if (key.startsWith(BILLING_OLD_PREFIX)) {
                String sku = key.substring(BILLING_OLD_PREFIX.length());
                SkuDetails details = skuDetailsMap.get(sku);
                if (details == null) {
                    if (LOG) Log.d(Billing.TAG, "Billing.migrate: not a sku, sku=" + sku);
                    continue;
                } else {
                    if (LOG) Log.d(Billing.TAG, "Billing.migrate: valid, sku=" + sku);
                }
                long expiration = 0;
                // getLong throws ClassCastException when the stored value is a boolean, which is
                // the case the catch below handles.
                try {
                    // try first to get it as a long
                    expiration = preferences.getLong(key, 0);
                    if (LOG) Log.d(Billing.TAG, "Billing.migrate: time=" + expiration);
                } catch (ClassCastException e) {
                    // then get the paid value if it was a boolean
                    boolean paid = preferences.getBoolean(key, false);
                    // A stored true becomes the current time, so the default one-year period
                    // starts at migration. A stored false leaves 0, which hasPaid treats as
                    // unpaid.
                    if (paid) {
                        // this is the migration if the sku was saved
                        expiration = System.currentTimeMillis();
                    }
                    if (LOG) Log.d(Billing.TAG, "Billing.migrate: paid=" + paid + " time=" + expiration);
                }
                String newKey = BILLING_PREFIX + sku;
                // When a new key already exists, the old key is neither overwritten nor removed,
                // so the existing v3 record takes precedence.
                if (!preferences.contains(newKey)) {
                    if (LOG) {
                        Log.d(TAG, "Billing.migrate: removing " + (BILLING_OLD_PREFIX + sku) + " putting " + (BILLING_PREFIX + sku));
                    }
                    preferences.edit()
                            .remove(BILLING_OLD_PREFIX + sku)
                            .putLong(BILLING_PREFIX + sku, expiration)
                            .commit();
                }
            }
        }
    }

    /**
     * Returns true when at least one loaded product has a non-empty subscription period, which
     * only subscription products returned by querySubsInventory have.
     */
    public boolean areSubscriptionsSupported() {
        boolean supported = false;
        if (skuDetailsMap == null) {
            Analytics.getInstance(context).onError("billing-skudetailsmap-null");
        } else {
            for (SkuDetails details : skuDetailsMap.values()) {
                if (details.getSubscriptionPeriod() != null && details.getSubscriptionPeriod().length() > 0) {
                    supported = true;
                    break;
                }
            }
        }
        return supported;
    }

    /**
     * Reads an ISO-8601 period only by position. The single character after "P" is the count and
     * the rest is the unit. Example: "P3M" gives number 3 and unit "M", so three calendar months
     * are added to purchaseTime. Any unit other than "W" or "M" adds exactly one year whatever the
     * number, so "P1Y" adds one year.
     */
    private long getExpiration(long purchaseTime, String period) {
        int number = Integer.parseInt(period.substring(1, 2));
        String typeStr = period.substring(2);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(purchaseTime);
        if (typeStr.equals("W")) {
            calendar.add(Calendar.WEEK_OF_YEAR, number);
        } else if (typeStr.equals("M")) {
            calendar.add(Calendar.MONTH, number);
        } else {
            calendar.add(Calendar.YEAR, 1);
        }
        return calendar.getTimeInMillis();
    }

    /**
     * The product counts as paid when its stored time plus its period is later than now. Example:
     * stored time t with period "P1M" stays paid until t plus one calendar month. Unlike
     * getPaidSkus, a missing map or missing details falls back to the one-year default here
     * instead of failing.
     */
    public boolean hasPaid(String sku) {
        // must be consistent with getPaidSkus
        boolean paid = false;
        String key = BILLING_PREFIX + sku;
        long expiration = preferences.getLong(key, 0);
        // Zero means no record, including false values carried over by migrate.
        if (expiration > 0) {
            String period = null;
            if (skuDetailsMap != null && skuDetailsMap.get(sku) != null) {
                period = skuDetailsMap.get(sku).getSubscriptionPeriod();
            }
            if (period == null || period.length() == 0) {
                period = DEFAULT_PERIOD_ISO8601;
            }
            expiration = getExpiration(expiration, period);
            if (expiration > System.currentTimeMillis()) {
                paid = true;
            }
            if (LOG) Log.d(Billing.TAG, "Billing.hasPaid: sku=" + sku + " paid=" + (expiration > System.currentTimeMillis()));
        } else {
            if (LOG) Log.d(Billing.TAG, "Billing.hasPaid: sku=" + sku + " paid=false");
        }
        return paid;
    }

    /**
     * Scans every v3 key rather than a fixed product list. Products without loaded details are
     * skipped and reported to analytics, so nothing is returned before queryInventory has filled
     * the map.
     */
    public List<String> getPaidSkus() {
        List<String> paidSkus = new ArrayList();
        Set<String> keys = preferences.getAll().keySet();
        for (String key : keys) {
            if (key.startsWith(BILLING_PREFIX)) {
                if (LOG) Log.d(Billing.TAG, "Billing.getPaidSkus: key=" + key + " preferences=" + preferences);
                String sku = key.substring(BILLING_PREFIX.length());
                if (LOG) Log.d(Billing.TAG, "Billing.getPaidSkus: sku=" + sku);
                long purchasedTime = preferences.getLong(key, 0);
                if (LOG) Log.d(Billing.TAG, "Billing.getPaidSkus: time=" + purchasedTime);
                if (skuDetailsMap == null) {
                    if (LOG) Log.i(Billing.TAG, "Billing.getPaidSkus: skuDetailsMap is null (queryInventory not called)");
                    Analytics.getInstance(context).onError("billing-getpaidskus-skudetailsmap-null");

                } else {
                    SkuDetails details = skuDetailsMap.get(sku);
                    if (details == null) {
                        if (LOG) Log.i(Billing.TAG, "Billing.getPaidSkus: no skuDetails for sku=" + sku);
                        Analytics.getInstance(context).onError("billing-getpaidskus-sku-notfound-" + sku);
                    } else {
                        String period = skuDetailsMap.get(sku).getSubscriptionPeriod();
                        if (LOG) Log.d(Billing.TAG, "Billing.getPaidSkus: period=" + period);
                        if (period == null || period.length() == 0) {
                            period = DEFAULT_PERIOD_ISO8601;
                        }
                        // Example: purchasedTime t with no period uses "P1Y", so the product is
                        // listed until one year after t.
                        long expiration = getExpiration(purchasedTime, period);
                        if (LOG) Log.d(Billing.TAG, "Billing.getPaidSkus: sku=" + sku + " period=" + period + " expiration=" + expiration);
                        if (expiration > System.currentTimeMillis()) {
                            paidSkus.add(sku);
                        }
                    }
                }
            }
        }
        if (LOG) Log.d(Billing.TAG, "Billing.getPaidSkus: skus=" + paidSkus);
        return paidSkus;
    }

    /**
     * Stores the current device time, not Play's purchase time, so local validity runs from when
     * the purchase was recorded here.
     */
    private void savePaidSku(String sku) {
        if (LOG) Log.i(Billing.TAG, "Billing.savePaidSku: sku=" + sku);
        // commit writes synchronously, so the record is in place before the listener callbacks
        // that follow in purchase and handlePurchase.
        preferences.edit().putLong(BILLING_PREFIX + sku, System.currentTimeMillis()).commit();
    }

    /**
     * Asks the billing client for purchases of one product type and keeps only those in PURCHASED
     * state whose purchase time plus period has not passed. Unlike getPaidSkus, it uses Play's own
     * purchase time and falls back to the one-year default when details are missing.
     */
    private List<String> getPurchasedSkus(String type) {
        List<String> purchasedSkus = new ArrayList();
        // Dereferences billingClient directly, so callers check it for null first, as
        // migrateAndTriggerListener does.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(type);
        List<Purchase> purchases = purchasesResult.getPurchasesList();
        if (purchases == null) {
            if (LOG) Log.i(Billing.TAG, "Billing.getPurchasedSkus: purchase list is null");
        } else {
            for (int i = 0; i < purchases.size(); ++i) {
                Purchase purchase = purchases.get(i);
                // check if it was paid:
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (LOG) Log.d(Billing.TAG, "Billing.getPurchasedSkus: paid, purchase=" + purchase);
                    long purchaseTime = purchase.getPurchaseTime();
                    if (LOG) Log.d(Billing.TAG, "Billing.getPurchasedSkus: paid, purchaseTime=" + purchaseTime);
                    String sku = purchase.getSku();
                    if (LOG) Log.d(Billing.TAG, "Billing.getPurchasedSkus: sku=" + sku);
                    String period = null;
                    if (skuDetailsMap != null && skuDetailsMap.get(sku) != null) {
                        period = skuDetailsMap.get(sku).getSubscriptionPeriod();
                    } else {
                        Log.e(Billing.TAG, "Billing.getPurchasedSkus: sku not found in map, sku=" + sku + " skuDetailsMap=" + skuDetailsMap);
                        Analytics.getInstance(context).onError("billing-skudetailsmap-notfound-or-null");
                    }
                    if (period == null || period.length() == 0) {
                        period = DEFAULT_PERIOD_ISO8601;
                    }
                    // check if it is still valid:
                    long expiration = getExpiration(purchaseTime, period);
                    if (LOG) Log.d(Billing.TAG, "Billing.getPurchasedSkus: expiration=" + expiration + " now=" + System.currentTimeMillis());
                    if (System.currentTimeMillis() < expiration) {
                        if (LOG) Log.d(Billing.TAG, "Billing.getPurchasedSkus: order valid");
                        purchasedSkus.add(purchase.getSku());
                    } else {
                        if (LOG) Log.d(Billing.TAG, "Billing.getPurchasedSkus: order expired");
                    }
                } else {
                    if (LOG) Log.d(Billing.TAG, "Billing.getPurchasedSkus: not paid, purchase=" + purchase);
                }
            }
        }
        return purchasedSkus;
    }

    /**
     * Order-preserving union: everything from skus1, including any duplicates, followed by the
     * items of skus2 not already present.
     */
    private List merge(List skus1, List skus2) {
        List merged = new ArrayList();
        merged.addAll(skus1);
        for (int i = 0; i < skus2.size(); ++i) {
            if (!merged.contains(skus2.get(i))) {
                merged.add(skus2.get(i));
            }
        }
        return merged;
    }

    /**
     * The skus, listener and context are replaced on every call, but a client is built and
     * connected only when none exists. After a disconnect, the next setup call reconnects.
     */
    public void setup(Activity activity, List<String> inappSkus, List<String> subsSkus, BillingListener billingListener) {
        if (LOG) Log.i(Billing.TAG, "Billing.setup: inapp=" + inappSkus + " subs=" + subsSkus);
        this.inappSkus = inappSkus;
        this.subsSkus = subsSkus;
        this.billingListener = billingListener;
        this.context = activity;
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(activity)
                    .enablePendingPurchases()
                    .setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                            Billing.this.onPurchasesUpdated(billingResult, purchases);
                        }
                    }).build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (LOG) Log.i(Billing.TAG, "Billing.onBillingSetupFinished: responseCode=" + billingResult.getResponseCode() + " debugMessage=" + billingResult.getDebugMessage());
                    // On any other response nothing further happens, so onBillingSetup is never
                    // called for this connection.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && billingClient != null) {
                        queryInventory();
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                    if (LOG) Log.i(Billing.TAG, "Billing.onBillingServiceDisconnected");
                    // Clearing the client lets a later setup reconnect, and the null checks below
                    // stop any inventory steps still in progress.
                    billingClient = null;
                }
            });
        }
    }

    /**
     * Ends the connection and clears the client, so a later setup starts a fresh one.
     */
    public void destroy() {
        if (billingClient != null) {
            if (LOG) Log.i(Billing.TAG, "BaseActivity.onDestroy: ending connection");
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * Returns the store-formatted price, or null when details are not loaded or the product is
     * unknown.
     */
    public String getPrice(String sku) {
        String price = null;
        if (skuDetailsMap != null) {
            SkuDetails details = skuDetailsMap.get(sku);
            if (details != null) {
                price = details.getPrice();
            }
        }
        return price;
    }

    /**
     * Starts the asynchronous chain: in-app details, then subscription details, then
     * migrateAndTriggerListener. A missing list skips its stage.
     */
    private void queryInventory() {
        if (LOG) Log.i(Billing.TAG, "Billing.queryInventory");
        if (billingClient != null) {
            // A new map discards details from any previous query before the new responses arrive.
            skuDetailsMap = new HashMap<>();
            if (inappSkus == null) {
                querySubsInventory();
            } else {
                queryInappThenSubsInventory();
            }
        }
    }

    private void queryInappThenSubsInventory() {
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(inappSkus).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (LOG) Log.i(Billing.TAG, "Billing.onSkuDetailsResponse: in-app items response");
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        if (LOG) Log.d(Billing.TAG, "Billing.onSkuDetailsResponse: skuDetails=" + skuDetails);
                        skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                    }
                }
                // Called whatever the response, so a failed in-app query still continues to
                // subscriptions and the listener.
                querySubsInventory();
            }
        });
    }

    private void querySubsInventory() {
        if (billingClient != null) {
            // Without subscription products, the listener step runs immediately. If the client was
            // cleared, the chain stops here and the listener is not called.
            if (subsSkus == null) {
                migrateAndTriggerListener();
            } else {
                SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                builder.setSkusList(subsSkus).setType(BillingClient.SkuType.SUBS);
                billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (LOG) Log.i(Billing.TAG, "Billing.onSkuDetailsResponse: subscription items response");
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                if (LOG) Log.d(Billing.TAG, "Billing.onSkuDetailsResponse: skuDetails=" + skuDetails);
                                skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                            }
                        }
                        migrateAndTriggerListener();
                    }
                });
            }
        }
    }

    /**
     * Runs after all detail queries so that migrate and the expiry checks see the periods. Result
     * order is local records first, then Play in-app purchases, then Play subscriptions, without
     * duplicates.
     */
    private void migrateAndTriggerListener() {
        migrate();
        List<String> purchasedSkus = getPaidSkus();
        // Each Play query runs only while the client is still set. Otherwise the result holds only
        // the locally stored purchases.
        if (billingClient != null) {
            List<String> inappPaidSkus = getPurchasedSkus(BillingClient.SkuType.INAPP);
            purchasedSkus = merge(purchasedSkus, inappPaidSkus);
        }
        if (billingClient != null) {
            List<String> subsPaidSkus = getPurchasedSkus(BillingClient.SkuType.SUBS);
            purchasedSkus = merge(purchasedSkus, subsPaidSkus);
        }
        if (billingListener != null) {
            if (LOG) Log.i(Billing.TAG, "Billing.onSkuDetailsResponse: calling listener, paidSkus=" + purchasedSkus);
            billingListener.onBillingSetup(purchasedSkus);
        }
    }

    /**
     * Returns true only when the billing flow launched. The outcome of the purchase arrives later
     * through onPurchasesUpdated.
     */
    public boolean purchase(Activity activity, String sku) {
        if (LOG) Log.i(Billing.TAG, "Billing.purchase: sku=" + sku);
        this.context = activity;
        boolean success = false;
        if (skuDetailsMap == null) {
            Analytics.getInstance(activity).onError("billing-purchase-skudetailsmap-null");
        } if (skuDetailsMap != null) {
            SkuDetails skuDetails = skuDetailsMap.get(sku);
            if (skuDetails == null || billingClient == null) {
                Analytics.getInstance(context).onError("billing-purchase-billingclient-null-or-notfound-" + sku);
            } else {
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
                if (LOG) Log.d(Billing.TAG, "Billing.purchase: responseCode=" + billingResult.getResponseCode() + " debugMessage=" + billingResult.getDebugMessage());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    success = true;
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    savePaidSku(sku);
                    if (billingListener != null) {
                        billingListener.onPurchase(sku);
                    }
                }
            }
        }
        return success;
    }

    /**
     * Only an OK result carrying purchases is acted on. Cancellation and errors are logged and
     * nothing else happens.
     */
    private void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (LOG) Log.i(Billing.TAG,"Billing.onPurchasesUpdated: billingResult=" + billingResult);
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (LOG) Log.d(Billing.TAG, "Billing.onPurchasesUpdated: purchase=" + purchase);
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            if (LOG) Log.i(Billing.TAG,"Billing.onPurchasesUpdated: USER_CANCELED");
        } else {
            if (LOG) Log.e(Billing.TAG, "Billing.onPurchasesUpdated: " + billingResult.getDebugMessage());
        }
    }

    /**
     * Only PURCHASED purchases are recorded, reported, acknowledged and consumed. Pending ones are
     * ignored until an update arrives in the purchased state.
     */
    private void handlePurchase(Purchase purchase) {
        if (LOG) Log.i(Billing.TAG,"Billing.handlePurchase: purchase=" + purchase);
        // must be consistent with hasPaid
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            String sku = purchase.getSku();
            if (LOG) Log.i(Billing.TAG,"Billing.handlePurchase: sku=" + sku);

            // Recording before notifying lets the listener see hasPaid return true straight away.
            savePaidSku(sku);

            if (billingListener != null) {
                billingListener.onPurchase(sku);
            }

            // Acknowledgement is requested at most once per purchase, and the asynchronous result
            // is only logged.
            if (!purchase.isAcknowledged()) {
                if (LOG) Log.i(Billing.TAG,"Billing.handlePurchase: acknowledging purchase");
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .setDeveloperPayload(purchase.getDeveloperPayload())
                        .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        if (LOG) Log.i(Billing.TAG, "Billing.onAcknowledgePurchaseResponse: billingResult=" + billingResult);
                    }
                });
            }

            // Consume the purchase so it can be bought again
            if (inappSkus != null && inappSkus.contains(sku)) {
                if (LOG) Log.i(Billing.TAG,"Billing.handlePurchase: consuming purchase");
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .setDeveloperPayload(purchase.getDeveloperPayload())
                        .build();
                billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String outToken) {
                        if (LOG) Log.i(Billing.TAG, "Billing.onConsumeResponse: billingResult=" + billingResult + " token=" + outToken);
                    }
                });
            }
        }
    }

}
