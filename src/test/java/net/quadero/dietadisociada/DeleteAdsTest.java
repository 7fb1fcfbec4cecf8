/*
 * Drives the ad-removal purchase through the app's own screens on a Robolectric-built
 * MainActivity. It then checks both the result text shown at once and what a second launch shows.
 * Each test opens the "more" dialog from the bottom navigation, taps the remove-ads entry and then
 * the buy button. The main looper is drained after every step so that fragment changes and dialogs
 * settle. The outcome is read from the "removeAds" key in the "comprasApp" preferences and from
 * the static VGlobal.removeAds flag. BillingStandIn's paid state is static, so it carries over
 * between tests unless it is reset.
 */
package net.quadero.dietadisociada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingStandIn;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Buying the ad removal as a user does: "more" dialog, remove-ads entry, buy button. The Play
 * Billing stand-in answers unpaid unless a test sets it paid.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteAdsTest
{
    @After
    public void reiniciarTienda()
    {
        // Robolectric no reinicia los estáticos
        BillingStandIn.setPaidForTests(false);
    }

    @Test
    public void compraNoPagadaMantieneAnuncios()
    {
        MainActivity activity = iniciar();
        // The remove-ads row must be visible before any purchase; the paid test later expects it
        // to be GONE once a purchase is stored.
        View deleteAds = abrirMasOpciones(activity).findViewById(R.id.masOpciones_lnl_deleteAds);
        assertEquals(View.VISIBLE, deleteAds.getVisibility());

        comprar(activity, deleteAds);

        TextView resultado = activity.findViewById(R.id.fragment_deleteAds_tvResultado);
        assertEquals(View.VISIBLE, resultado.getVisibility());
        assertEquals(activity.getString(R.string.deleteAds_compraNoRealizada), resultado.getText().toString());
        // An unpaid answer stores nothing, so reading with the default false must give false.
        assertFalse(compras(activity).getBoolean("removeAds", false));

        // A new activity reads the stored state while it is created: with no purchase stored, the
        // banner container stays visible and the global flag stays false.
        MainActivity siguiente = iniciar();
        assertEquals(View.VISIBLE, siguiente.findViewById(R.id.fragmentContainer_bannerAds).getVisibility());
        assertFalse(VGlobal.removeAds);
    }

    @Test
    public void compraPagadaQuitaAnunciosEnElSiguienteInicio()
    {
        // This is set before the activity is built, so the buy flow in this test gets a paid
        // answer.
        BillingStandIn.setPaidForTests(true);

        MainActivity activity = iniciar();
        View deleteAds = abrirMasOpciones(activity).findViewById(R.id.masOpciones_lnl_deleteAds);
        comprar(activity, deleteAds);

        TextView resultado = activity.findViewById(R.id.fragment_deleteAds_tvResultado);
        assertEquals(activity.getString(R.string.deleteAds_compraRealizada), resultado.getText().toString());
        assertTrue(compras(activity).getBoolean("removeAds", false));

        // The second launch picks up the stored purchase: the banner container is GONE,
        // VGlobal.removeAds is true, and the "more" dialog hides the remove-ads entry.
        MainActivity siguiente = iniciar();
        assertEquals(View.GONE, siguiente.findViewById(R.id.fragmentContainer_bannerAds).getVisibility());
        assertTrue(VGlobal.removeAds);
        View deleteAdsSiguiente = abrirMasOpciones(siguiente).findViewById(R.id.masOpciones_lnl_deleteAds);
        assertEquals(View.GONE, deleteAdsSiguiente.getVisibility());
    }

    private static MainActivity iniciar()
    {
        // setup() takes the activity through create, start and resume. Idling the main looper then
        // runs posted work before any view is read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static AlertDialog abrirMasOpciones(MainActivity activity)
    {
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.nav_mas);
        // Selecting nav_mas shows a dialog rather than a screen. The cast assumes that the latest
        // dialog shown is that "more" dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Opens the remove-ads screen from its dialog entry and taps buy. */
    private static void comprar(MainActivity activity, View deleteAds)
    {
        // The first click swaps in the remove-ads screen. The looper must be idled before its buy
        // button can be found in the activity.
        deleteAds.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.fragment_deleteAds_btnComprar).performClick();
        // This idle lets the billing answer arrive and the result text be set before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SharedPreferences compras(MainActivity activity)
    {
        // These are the private preferences the tests read the "removeAds" purchase flag from.
        return activity.getSharedPreferences("comprasApp", Context.MODE_PRIVATE);
    }
}
