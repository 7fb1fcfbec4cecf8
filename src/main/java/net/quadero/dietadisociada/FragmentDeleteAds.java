package net.quadero.dietadisociada;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.Collections;
import java.util.List;

/**
 * Screen that sells the removal of ads through Play Billing. Only a completed purchase stores
 * "removeAds" in the "comprasApp" preferences. MainActivity reads it at the next start, so the
 * banners go then.
 */
public class FragmentDeleteAds extends Fragment
{
    /** Id of the one-time product in the Play Console. */
    static final String ID_PRODUCTO = "remove_ads";

    private BillingClient billingClient;
    private SharedPreferences compras;
    private Button btnComprar;
    private TextView tvResultado;
    /** True from the tap on "buy" until the store gives an answer. */
    private boolean enCurso;

    public FragmentDeleteAds()
    {
        super(R.layout.fragment_delete_ads);
    }

    @Override
    public void onViewCreated(@NonNull View vista, @Nullable Bundle bundle)
    {
        super.onViewCreated(vista, bundle);

        btnComprar = vista.findViewById(R.id.fragment_deleteAds_btnComprar);
        tvResultado = vista.findViewById(R.id.fragment_deleteAds_tvResultado);
        compras = requireContext().getSharedPreferences("comprasApp", Context.MODE_PRIVATE);

        /*Cliente de la tienda: el final de cada compra llega a onCompraTerminada*/
        billingClient = BillingClient.newBuilder(requireContext())
                .setListener(this::onCompraTerminada)
                .enablePendingPurchases()
                .build();

        btnComprar.setOnClickListener(v -> conectar());
    }

    /**
     * Connects to the store. On a successful setup the product is looked up and its purchase
     * launched.
     */
    private void conectar()
    {
        enCurso = true;
        btnComprar.setEnabled(false);
        tvResultado.setVisibility(View.GONE);

        billingClient.startConnection(new BillingClientStateListener()
        {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult resultado)
            {
                if (resultado.getResponseCode() == BillingClient.BillingResponseCode.OK) lanzarCompra();
                else mostrarResultado(false);
            }

            @Override
            public void onBillingServiceDisconnected()
            {
                // Conexión perdida a mitad de compra: el usuario puede volver a intentarlo
                if (enCurso) mostrarResultado(false);
            }
        });
    }

    /**
     * The real API launches a purchase only with the ProductDetails the store hands out, so the one
     * product is queried first.
     */
    private void lanzarCompra()
    {
        QueryProductDetailsParams consulta = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(ID_PRODUCTO)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()))
                .build();

        billingClient.queryProductDetailsAsync(consulta, (resultado, productos) ->
        {
            /*La vista ya no existe: no se lanza nada*/
            if (tvResultado == null) return;

            if (resultado.getResponseCode() != BillingClient.BillingResponseCode.OK || productos.isEmpty())
            {
                mostrarResultado(false);
                return;
            }

            BillingFlowParams flujo = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productos.get(0))
                            .build()))
                    .build();

            // OK only means the store's purchase screen opened. The purchase ends in onCompraTerminada.
            BillingResult lanzada = billingClient.launchBillingFlow(requireActivity(), flujo);
            if (lanzada.getResponseCode() != BillingClient.BillingResponseCode.OK) mostrarResultado(false);
        });
    }

    /**
     * PurchasesUpdatedListener. Only OK with a PURCHASED purchase stores removeAds. Cancelled,
     * pending or failed purchases leave it as it was.
     */
    private void onCompraTerminada(@NonNull BillingResult resultado, @Nullable List<Purchase> purchases)
    {
        boolean pagada = false;
        if (resultado.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null)
        {
            for (Purchase purchase : purchases)
            {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) pagada = true;
            }
        }

        /*Guardar la compra: MainActivity quitará los anuncios en el próximo inicio*/
        if (pagada) compras.edit().putBoolean("removeAds", true).apply();

        mostrarResultado(pagada);
    }

    private void mostrarResultado(boolean pagada)
    {
        enCurso = false;
        if (tvResultado == null) return;

        tvResultado.setText(pagada ? R.string.deleteAds_compraRealizada : R.string.deleteAds_compraNoRealizada);
        tvResultado.setVisibility(View.VISIBLE);

        // Ya comprado no se puede volver a comprar; si no, se puede reintentar
        if (pagada) btnComprar.setVisibility(View.GONE);
        else btnComprar.setEnabled(true);
    }

    @Override
    public void onDestroyView()
    {
        billingClient.endConnection();
        btnComprar = null;
        tvResultado = null;
        super.onDestroyView();
    }
}
