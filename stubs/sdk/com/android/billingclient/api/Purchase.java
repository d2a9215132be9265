// Stand-in for Google Play Billing Library 2.x: com.android.billingclient.api.Purchase (an owned product). The stand-in store owns nothing, so it never makes one.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    public interface PurchaseState {
        int PURCHASED = 1;
    }

    private final String sku;
    private final String purchaseToken;
    private final String developerPayload;
    private final long purchaseTime;
    private final int purchaseState;
    private final boolean acknowledged;

    Purchase(String sku, String purchaseToken, String developerPayload, long purchaseTime, int purchaseState, boolean acknowledged) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.developerPayload = developerPayload;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
    }

    public String getSku() { return sku; }
    public String getPurchaseToken() { return purchaseToken; }
    public String getDeveloperPayload() { return developerPayload; }
    public long getPurchaseTime() { return purchaseTime; }
    public int getPurchaseState() { return purchaseState; }
    public boolean isAcknowledged() { return acknowledged; }

    /**
     * Holds only the list: the library's PurchasesResult also carries the response code, which
     * here shows only as a null list while disconnected.
     */
    public static class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) { this.purchases = purchases; }

        public List<Purchase> getPurchasesList() { return purchases; }
    }
}
