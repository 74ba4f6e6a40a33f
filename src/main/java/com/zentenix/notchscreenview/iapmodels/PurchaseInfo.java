package com.zentenix.notchscreenview.iapmodels;

/** A completed purchase of one product. */
public class PurchaseInfo {
    private final String productId;
    private final String purchaseToken;
    private final String orderId;
    private final long purchaseTime;

    public PurchaseInfo(String productId, String purchaseToken, String orderId, long purchaseTime) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
    }

    public String getProductId() { return productId; }

    public String getPurchaseToken() { return purchaseToken; }

    public String getOrderId() { return orderId; }

    public long getPurchaseTime() { return purchaseTime; }
}
