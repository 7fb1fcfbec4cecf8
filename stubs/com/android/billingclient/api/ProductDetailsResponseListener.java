// Stand-in for Play Billing (a store service that can't be had here): only the members the app calls.
package com.android.billingclient.api;

import java.util.List;

/** Told the result of a product details query. */
public interface ProductDetailsResponseListener
{
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
