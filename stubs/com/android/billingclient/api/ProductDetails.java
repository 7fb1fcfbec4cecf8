// Stand-in for Play Billing (a store service that can't be had here): only the members the app calls.
package com.android.billingclient.api;

/** Details of one store product, handed out by queryProductDetailsAsync. The app only passes it on. */
public final class ProductDetails
{
    ProductDetails() { }
}
