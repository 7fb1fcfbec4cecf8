// Stand-in for Play Billing (a store service that can't be had here): the stand-in's test-only switch, not a Play Billing class.
package com.android.billingclient.api;

/**
 * STAND-IN ONLY, for tests: not part of Play Billing, and no app code may call it. Holds the one
 * switch that decides how a purchase launched through the stand-in BillingClient ends.
 */
public final class BillingStandIn
{
    static volatile boolean pagada = false;

    private BillingStandIn() { }

    /**
     * Tests only. With true, the next launched purchase ends as OK with a PURCHASED purchase; with
     * false (the default) it ends as USER_CANCELED with no purchase. Tests set it back to false
     * afterwards, since Robolectric does not reset statics.
     */
    public static void setPaidForTests(boolean paid)
    {
        pagada = paid;
    }
}
