// Stand-in for Play Billing (a store service that can't be had here): only the members the app calls.
package com.android.billingclient.api;

/** One purchase made in the store. */
public class Purchase
{
    /** Purchase states. */
    public @interface PurchaseState
    {
        int PURCHASED = 1;
    }

    private final int purchaseState;

    Purchase(int purchaseState)
    {
        this.purchaseState = purchaseState;
    }

    public int getPurchaseState()
    {
        return purchaseState;
    }
}
