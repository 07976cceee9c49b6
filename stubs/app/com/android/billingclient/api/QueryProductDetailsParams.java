/*
 * Stand-in for the billing library's QueryProductDetailsParams (with Product and their Builders),
 * whose products the real class keeps only behind obfuscated members; the stand-in BillingClient
 * reads them here.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class QueryProductDetailsParams {

    private final List<Product> products;

    private QueryProductDetailsParams(List<Product> products) {
        this.products = products;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    List<Product> products() {
        return products;
    }

    public static final class Builder {
        private List<Product> products;

        Builder() {
        }

        public Builder setProductList(List<Product> products) {
            this.products = new ArrayList<>(products);
            return this;
        }

        /**
         * Unlike the library, whose build also rejects a list mixing product types, this one
         * accepts subs and inapp products in one query.
         */
        public QueryProductDetailsParams build() {
            if (products == null || products.isEmpty()) {
                throw new IllegalArgumentException("At least one product must be queried.");
            }
            return new QueryProductDetailsParams(products);
        }
    }

    public static class Product {
        private final String productId;
        private final String productType;

        Product(String productId, String productType) {
            this.productId = productId;
            this.productType = productType;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        String productId() {
            return productId;
        }

        String productType() {
            return productType;
        }

        public static final class Builder {
            private String productId;
            private String productType;

            Builder() {
            }

            public Builder setProductId(String productId) {
                this.productId = productId;
                return this;
            }

            public Builder setProductType(String productType) {
                this.productType = productType;
                return this;
            }

            public Product build() {
                if (productId == null || productType == null) {
                    throw new IllegalArgumentException("A product needs its id and type.");
                }
                return new Product(productId, productType);
            }
        }
    }
}
