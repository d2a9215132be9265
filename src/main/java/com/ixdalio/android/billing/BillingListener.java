package com.ixdalio.android.billing;

import java.util.List;

public interface BillingListener {

    /**
     * Billing is set up: ownedSKUs lists the products the user owns now (empty when none).
     */
    void onBillingSetup(List<String> ownedSKUs);

    /**
     * The user bought sku (or already owned it).
     */
    void onPurchase(String sku);
}
