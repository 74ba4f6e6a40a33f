package com.zentenix.notchscreenview.iapmodels;

/** A product as the store offers it: id, displayed price and whether it is a subscription. */
public class ProductInfo {
    private final String productId;
    private final String price;
    private final boolean subscription;

    public ProductInfo(String productId, String price, boolean subscription) {
        this.productId = productId;
        this.price = price;
        this.subscription = subscription;
    }

    public String getProductId() { return productId; }

    public String getPrice() { return price; }

    public boolean isSubscription() { return subscription; }
}
