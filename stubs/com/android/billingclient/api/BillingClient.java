// Stand-in for Google Play Billing (billingclient): no Play Store here. The connection comes up, the
// store knows no products (empty product details), and nothing is bought: purchase queries answer an
// empty list unless a test's own call (addTestPurchase) put a purchase there; a purchase flow cannot be
// launched (BILLING_UNAVAILABLE). Listeners are called on the main looper, as the library does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_ALREADY_OWNED = 7;
        private BillingResponseCode() {}
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
        private ProductType() {}
    }

    private static final Map<String, List<Purchase>> testPurchases = new HashMap<>();

    /** Test hook: the purchases the "store" reports for a product type from now on. */
    public static void addTestPurchase(String productType, Purchase purchase) {
        synchronized (testPurchases) {
            testPurchases.computeIfAbsent(productType, k -> new ArrayList<>()).add(purchase);
        }
    }

    /** Test hook: forget every purchase added by addTestPurchase. */
    public static void clearTestPurchases() {
        synchronized (testPurchases) { testPurchases.clear(); }
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) { return new Builder(); }

    public void startConnection(BillingClientStateListener listener) {
        main.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void endConnection() {}

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        main.post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<>()));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> found;
        synchronized (testPurchases) {
            List<Purchase> l = testPurchases.get(params.getProductType());
            found = l == null ? new ArrayList<>() : new ArrayList<>(l);
        }
        main.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        synchronized (testPurchases) {
            for (List<Purchase> l : testPurchases.values())
                for (Purchase p : l)
                    if (p.getPurchaseToken().equals(params.getPurchaseToken())) p.acknowledge();
        }
        main.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {}

        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }
        public Builder enablePendingPurchases() { return this; }
        public BillingClient build() { return new BillingClient(listener); }
    }
}
