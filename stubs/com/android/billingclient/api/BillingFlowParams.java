// Stand-in for Play Billing (a store service that can't be had here): only the members the app calls.
package com.android.billingclient.api;

import java.util.List;

/** What a purchase flow buys: the details of the products, as queried from the store. */
public final class BillingFlowParams
{
    private BillingFlowParams() { }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static final class Builder
    {
        private Builder() { }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList)
        {
            return this;
        }

        public BillingFlowParams build()
        {
            return new BillingFlowParams();
        }
    }

    /** One product to buy. A one-time product needs no offer token. */
    public static final class ProductDetailsParams
    {
        private ProductDetailsParams() { }

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder
        {
            private Builder() { }

            public Builder setProductDetails(ProductDetails productDetails)
            {
                return this;
            }

            public ProductDetailsParams build()
            {
                return new ProductDetailsParams();
            }
        }
    }
}
