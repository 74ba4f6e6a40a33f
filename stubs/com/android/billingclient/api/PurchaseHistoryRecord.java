// Stand-in for Google Play Billing (billingclient): no Play Store here. A record exists only when a
// test's own call makes one.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class PurchaseHistoryRecord {
    private final List<String> products;
    private final long purchaseTime;

    public PurchaseHistoryRecord(List<String> products, long purchaseTime) {
        this.products = new ArrayList<>(products);
        this.purchaseTime = purchaseTime;
    }

    public List<String> getProducts() { return products; }
    public long getPurchaseTime() { return purchaseTime; }
}
