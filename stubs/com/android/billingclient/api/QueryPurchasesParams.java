// Stand-in for Google Play Billing (billingclient): no Play Store here.
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    private final String productType;

    private QueryPurchasesParams(String productType) { this.productType = productType; }

    String getProductType() { return productType; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private String productType;
        private Builder() {}
        public Builder setProductType(String productType) { this.productType = productType; return this; }
        public QueryPurchasesParams build() { return new QueryPurchasesParams(productType); }
    }
}
