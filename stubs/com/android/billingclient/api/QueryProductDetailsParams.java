// Stand-in for Play Billing (a store service that can't be had here): only the members the app calls.
package com.android.billingclient.api;

import java.util.List;

/** The products asked for in a product details query. */
public final class QueryProductDetailsParams
{
    private final List<Product> productList;

    private QueryProductDetailsParams(List<Product> productList)
    {
        this.productList = productList;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    /** Stand-in internal: how many products were asked for. */
    int numeroProductos()
    {
        return productList == null ? 0 : productList.size();
    }

    public static final class Builder
    {
        private List<Product> productList;

        private Builder() { }

        public Builder setProductList(List<Product> productList)
        {
            this.productList = productList;
            return this;
        }

        public QueryProductDetailsParams build()
        {
            return new QueryProductDetailsParams(productList);
        }
    }

    /** One product: its id and its BillingClient.ProductType. */
    public static final class Product
    {
        private Product() { }

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder
        {
            private Builder() { }

            public Builder setProductId(String productId)
            {
                return this;
            }

            public Builder setProductType(String productType)
            {
                return this;
            }

            public Product build()
            {
                return new Product();
            }
        }
    }
}
