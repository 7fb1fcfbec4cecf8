// Stand-in for Play Billing (a store service that can't be had here): only the members the app calls.
package com.android.billingclient.api;

import java.util.List;

/** Told how a launched purchase ended. purchases is null when nothing was bought. */
public interface PurchasesUpdatedListener
{
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
