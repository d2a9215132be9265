// Stand-in for Google Play Billing Library 2.x: com.android.billingclient.api.SkuDetails (a product on sale). The stand-in store knows a product's id
// and type only: it has no price (null) and no subscription period ("").
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() { return sku; }
    public String getPrice() { return null; }
    public String getSubscriptionPeriod() { return ""; }

    @Override
    public String toString() { return "SkuDetails: " + type + " " + sku; }
}
