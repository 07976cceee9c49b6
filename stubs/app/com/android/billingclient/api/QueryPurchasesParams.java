/*
 * Stand-in for the billing library's QueryPurchasesParams (and its Builder), whose product type
 * the real class keeps only behind an obfuscated member; the stand-in BillingClient reads it here.
 */
package com.android.billingclient.api;

public final class QueryPurchasesParams {

    private final String productType;

    private QueryPurchasesParams(String productType) {
        this.productType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    String productType() {
        return productType;
    }

    public static final class Builder {
        private String productType;

        Builder() {
        }

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public QueryPurchasesParams build() {
            if (productType == null) {
                throw new IllegalArgumentException("The product type must be set.");
            }
            return new QueryPurchasesParams(productType);
        }
    }
}
