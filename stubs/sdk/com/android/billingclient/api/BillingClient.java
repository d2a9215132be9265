// Stand-in for Google Play Billing Library 2.x: com.android.billingclient.api.BillingClient, talking to a stand-in store that owns nothing for
// the user: the connection succeeds, every asked-for product is on sale (see SkuDetails), no purchase is owned,
// and a purchase flow ends as cancelled by the user. So the app always finds the user unpaid. Answers come from
// the main looper, as the library calls back later.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * Does nothing here; in the library's 2.x versions build() throws when pending purchases
         * were not enabled, which this stub never checks.
         */
        public Builder enablePendingPurchases() { return this; }
        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(listener);
        }
    }

    /**
     * The context is dropped, whereas the library keeps it to bind to the Play Store service.
     */
    public static Builder newBuilder(Context context) { return new Builder(); }

    private final PurchasesUpdatedListener purchasesListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener purchasesListener) { this.purchasesListener = purchasesListener; }

    private BillingResult result(int code) {
        return new BillingResult(connected ? code : BillingResponseCode.SERVICE_DISCONNECTED, connected ? "" : "Service not connected");
    }

    public void startConnection(final BillingClientStateListener listener) {
        connected = true;
        handler.post(new Runnable() {
            @Override
            public void run() { listener.onBillingSetupFinished(result(BillingResponseCode.OK)); }
        });
    }

    public void endConnection() { connected = false; }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(connected ? new ArrayList<Purchase>() : null);
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) details.add(new SkuDetails(sku, params.type));
        handler.post(new Runnable() {
            @Override
            public void run() { listener.onSkuDetailsResponse(result(BillingResponseCode.OK), connected ? details : null); }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult launched = result(BillingResponseCode.OK);
        if (launched.getResponseCode() == BillingResponseCode.OK) {
            handler.post(new Runnable() {
                @Override
                public void run() { purchasesListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null); }
            });
        }
        return launched;
    }

    /**
     * The params are never read, unlike the library, which sends the token to the store; the
     * answer is ITEM_NOT_OWNED, or SERVICE_DISCONNECTED while not connected.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() { listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED)); }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() { listener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken); }
        });
    }
}
