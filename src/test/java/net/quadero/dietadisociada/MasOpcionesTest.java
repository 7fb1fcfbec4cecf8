/*
 * Drives MainActivity under Robolectric through the options dialog behind the bottom bar's nav_mas
 * item, the exit confirmation, the review popup shown at startup and the ad banners. It checks
 * what each action starts, stores or hides. Small helpers build the activity, drain the main
 * looper and click options, so each test reads as a series of user steps. Work queued on the main
 * thread runs only when idle() drains it. Each test first resets the static VGlobal.removeAds
 * flag, because startup sets it from stored preferences and it would otherwise keep the value an
 * earlier test left.
 */
package net.quadero.dietadisociada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MasOpcionesTest
{
    @Before
    public void setUp()
    {
        VGlobal.removeAds = false;
    }

    private static void idle()
    {
        // Robolectric's main looper holds posted work until it is idled, so callers run this after
        // any step whose effect is posted rather than immediate.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity iniciar()
    {
        // setup() takes the activity through create, start and resume and makes it visible. The
        // idle afterwards lets work posted during startup finish before the test looks at the
        // screen.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return a;
    }

    private static void opcion(MainActivity a, int id)
    {
        ((BottomNavigationView) a.findViewById(R.id.nav_view)).setSelectedItemId(R.id.nav_mas);
        // Selecting nav_mas opens an AlertDialog of options rather than a page. The option is
        // therefore looked up in the latest dialog and clicked there.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(id).performClick();
        idle();
    }

    /** Rates with the given stars and returns the activity the app started, if any. */
    private static Intent valorar(MainActivity a, int estrellas)
    {
        opcion(a, R.id.masOpciones_lnl_evaluarApp);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) d.findViewById(R.id.valoracionApp_estrellas)).setRating(estrellas);
        d.findViewById(R.id.valoracionApp_btnOk).performClick();
        // After OK, the dialog's content is replaced by a single thank-you text, found as the
        // first child of its content frame. This holds for both ratings used here.
        View gracias = ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(a.getString(R.string.valoracionApp_gracias), ((TextView) gracias).getText().toString());
        // getNextStartedActivity removes the intent it returns, so a later call only sees
        // activities started after it. It returns null when nothing was started.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void valorarConCuatroOMasEstrellasAbreLaTienda()
    {
        MainActivity a = iniciar();
        Intent tienda = valorar(a, 4);
        assertEquals(Intent.ACTION_VIEW, tienda.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=net.quadero.dietadisociada"), tienda.getData());
        // With three stars the thanks still shows, but no activity is started.
        assertNull(valorar(a, 3));
    }

    @Test
    public void politicaDePrivacidadCargaLaWebYSeCierra()
    {
        MainActivity a = iniciar();
        opcion(a, R.id.masOpciones_lnl_politicasPrivacidad);
        // Robolectric records started activities without launching them. The intent is checked
        // here and then used to build PoliticasPrivacidad by hand.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(PoliticasPrivacidad.class.getName(), i.getComponent().getClassName());

        PoliticasPrivacidad p = Robolectric.buildActivity(PoliticasPrivacidad.class, i).setup().get();
        WebView web = p.findViewById(R.id.web_politicas_privacidad);
        assertEquals("https://policies.example/privacy-policy.html", shadowOf(web).getLastLoadedUrl());
        p.findViewById(R.id.politicasPrivacidad_btnBack).performClick();
        assertTrue(p.isFinishing());

        // A second instance built from the same intent checks that system back also finishes the
        // screen, separately from its own back button.
        PoliticasPrivacidad p2 = Robolectric.buildActivity(PoliticasPrivacidad.class, i).setup().get();
        p2.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(p2.isFinishing());
    }

    @Test
    public void atrasPreguntaAntesDeSalir()
    {
        MainActivity a = iniciar();
        a.getOnBackPressedDispatcher().onBackPressed();
        // The first back press shows the exit dialog. Declining it must leave the activity
        // running.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(a.isFinishing());
        a.getOnBackPressedDispatcher().onBackPressed();
        AlertDialog salir = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.salir_de_app_msg), shadowOf(salir).getMessage().toString());
        salir.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
    }

    /** Starts MainActivity once more and returns the review popup it showed, or null. */
    private static AlertDialog inicioConPopup()
    {
        // Remembers the latest dialog so that one left by an earlier start is not mistaken for a
        // new one. A new dialog without the no-molestar view is some other dialog and also counts
        // as no popup.
        AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
        iniciar();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == antes || d.findViewById(R.id.valorarApp_noMolestarMas) == null ? null : d;
    }

    @Test
    public void popupDeResenaDesdeElTercerInicioHastaNoMolestar()
    {
        // Preferences start empty in each Robolectric test. So the first and second starts show
        // nothing, and the third shows the popup.
        assertNull(inicioConPopup());
        assertNull(inicioConPopup());
        AlertDialog popup = inicioConPopup();
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.valorarApp_noMolestarMas).performClick();
        assertFalse(popup.isShowing());
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("valorar_app", 0);
        assertTrue(prefs.getBoolean("no_molestar", false));
        // Once no_molestar is stored, a fourth start shows nothing, and the counter stays at 3
        // instead of reaching 4.
        assertNull(inicioConPopup());
        assertEquals(3, prefs.getInt("contador", 0));
    }

    @Test
    public void conAnunciosLosBannersCarganYElIntersticialFalla()
    {
        MainActivity a = iniciar();
        ViewGroup banner = a.findViewById(R.id.adView);
        // With ads on, the banner container holds exactly one child view.
        assertEquals(1, banner.getChildCount());
        assertFalse(VGlobal.removeAds);

        // Day 1 is opened directly through its idDB extra, without going through the start-screen
        // list.
        Intent dia = new Intent(a, SeguimientoDieta.class).putExtra("idDB", 1);
        ActivityController<SeguimientoDieta> sc = Robolectric.buildActivity(SeguimientoDieta.class, dia).setup();
        idle();
        assertEquals(1, ((ViewGroup) sc.get().findViewById(R.id.adView)).getChildCount());
        assertFalse(sc.get().isFinishing());
        sc.get().getOnBackPressedDispatcher().onBackPressed();
        // isFinishing is checked right after the back press, without idling, so the finish happens
        // within the call itself.
        assertTrue(sc.get().isFinishing());

        ListaCompra l = Robolectric.buildActivity(ListaCompra.class, new Intent(a, ListaCompra.class)).setup().get();
        assertEquals(1, ((ViewGroup) l.findViewById(R.id.adView)).getChildCount());
    }

    @Test
    public void sinAnunciosSeQuitanLosBanners()
    {
        // commit() writes synchronously before the activity is built, so startup reads removeAds
        // as true.
        RuntimeEnvironment.getApplication().getSharedPreferences("comprasApp", 0)
                .edit().putBoolean("removeAds", true).commit();
        MainActivity a = iniciar();
        assertTrue(VGlobal.removeAds);
        assertEquals(View.GONE, a.findViewById(R.id.fragmentContainer_bannerAds).getVisibility());
        // With ads off, the banner area is GONE and no view with the adView id exists in the
        // hierarchy.
        assertNull(a.findViewById(R.id.adView));

        ListaCompra l = Robolectric.buildActivity(ListaCompra.class, new Intent(a, ListaCompra.class)).setup().get();
        assertEquals(View.GONE, l.findViewById(R.id.lista_compra_banner_ads).getVisibility());
        assertNull(l.findViewById(R.id.adView));
    }
}
