// Stand-in for Google Play Billing (billingclient): no Play Store here. A purchase exists only when a
// test's own call makes one (and hands it to BillingClient.addTestPurchase).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        private PurchaseState() {}
    }

    private final String orderId;
    private final List<String> products;
    private final long purchaseTime;
    private final String purchaseToken;
    private final int purchaseState;
    private volatile boolean acknowledged;
    private final String originalJson;
    private final String signature;

    public Purchase(String orderId, List<String> products, long purchaseTime, String purchaseToken, int purchaseState,
                    boolean acknowledged, String originalJson, String signature) {
        this.orderId = orderId;
        this.originalJson = originalJson;
        this.signature = signature;
        this.products = new ArrayList<>(products);
        this.purchaseTime = purchaseTime;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
    }

    public String getOrderId() { return orderId; }
    public List<String> getProducts() { return products; }
    public long getPurchaseTime() { return purchaseTime; }
    public String getPurchaseToken() { return purchaseToken; }
    public int getPurchaseState() { return purchaseState; }
    public boolean isAcknowledged() { return acknowledged; }
    public String getOriginalJson() { return originalJson; }
    public String getSignature() { return signature; }

    void acknowledge() { acknowledged = true; }
}
