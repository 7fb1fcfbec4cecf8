// Stand-in for Play Billing (a store service that can't be had here): only the members the app calls.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Client of the store, shaped as Play Billing Library 7. Setup always succeeds and every queried
 * product exists. A launched purchase ends as USER_CANCELED with no purchase, unless a test has
 * called {@link BillingStandIn#setPaidForTests}. Results are posted to the main thread.
 */
public class BillingClient
{
    /** Response codes of the store. */
    public @interface BillingResponseCode
    {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
    }

    /** Product types. */
    public @interface ProductType
    {
        String INAPP = "inapp";
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler hiloPrincipal = new Handler(Looper.getMainLooper());
    private boolean conectado;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener)
    {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context)
    {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener)
    {
        conectado = true;
        hiloPrincipal.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener)
    {
        List<ProductDetails> detalles = new ArrayList<>();
        int codigo = BillingResponseCode.SERVICE_DISCONNECTED;
        if (conectado)
        {
            for (int i = 0; i < params.numeroProductos(); i++) detalles.add(new ProductDetails());
            codigo = BillingResponseCode.OK;
        }
        int respuesta = codigo;
        hiloPrincipal.post(() -> listener.onProductDetailsResponse(new BillingResult(respuesta), detalles));
    }

    /** Returns OK when the purchase screen opens; how the purchase ends goes to the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
    {
        if (!conectado) return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);

        boolean pagada = BillingStandIn.pagada;
        hiloPrincipal.post(() ->
        {
            if (pagada)
            {
                purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
                        Collections.singletonList(new Purchase(Purchase.PurchaseState.PURCHASED)));
            }
            else
            {
                purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void endConnection()
    {
        conectado = false;
    }

    public static final class Builder
    {
        private PurchasesUpdatedListener listener;
        private boolean pendientesActivadas;

        private Builder() { }

        public Builder setListener(PurchasesUpdatedListener listener)
        {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases()
        {
            pendientesActivadas = true;
            return this;
        }

        /** Like the real builder, refuses a client with no purchases listener or without pending purchases. */
        public BillingClient build()
        {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            if (!pendientesActivadas) throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            return new BillingClient(listener);
        }
    }
}
