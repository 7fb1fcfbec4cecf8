/*
 * Covers SeguimientoDieta, the screen for one diet day. It opens from a row of the start screen's
 * day list carrying that day's idDB. It shows meal texts taken from lista_comidas, or the user's
 * edits stored in dias_menus_dietas. It lets the current day be completed, meals be edited or
 * cycled, a warning be closed and a day photo be chosen or deleted. Each test starts from a
 * freshly launched MainActivity and checks both the views and the stored values.
 */
package net.quadero.dietadisociada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SeguimientoDietaTest
{
    private MainActivity main;

    @Before
    public void preparar()
    {
        VGlobal.removeAds = false;
        main = Pruebas.iniciarApp();
    }

    /** Abre un día pulsando su fila en la pantalla de inicio, como hace el usuario. */
    private SeguimientoDieta abrirDia(int dia)
    {
        ListView lista = main.findViewById(R.id.fragment_inicio_principal_lista_dias);
        // Clicking the row starts SeguimientoDieta with idDB equal to the row position. That is
        // asserted before the activity is built by hand from the recorded intent.
        lista.performItemClick(null, dia, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(dia, intent.getIntExtra("idDB", 0));
        SeguimientoDieta activity = Robolectric.buildActivity(SeguimientoDieta.class, intent).setup().get();
        Pruebas.esperar();
        return activity;
    }

    private String texto(SeguimientoDieta activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void editarMenu(SeguimientoDieta activity, int idEditar, String nuevoTexto)
    {
        // No looper wait follows, because the new text is shown and stored as soon as OK is
        // clicked.
        activity.findViewById(idEditar).performClick();
        AlertDialog dialogo = Pruebas.ultimoDialogo();
        ((EditText) dialogo.findViewById(R.id.seguimientoDieta_modMenu_etContenido)).setText(nuevoTexto);
        dialogo.findViewById(R.id.seguimientoDieta_modMenu_btnOk).performClick();
    }

    @Test
    public void seguirElDiaActual()
    {
        SeguimientoDieta activity = abrirDia(1);
        lista_comidas listas = new lista_comidas();
        // Reads which entry of each meal list day 1 uses, so the expected text comes from the same
        // lista_comidas arrays the screen reads.
        int desayuno = Integer.parseInt(Pruebas.leer("dias_menus_dietas", "select desayuno_id_lista from dias_menus_dietas where id=1"));
        int cena = Integer.parseInt(Pruebas.leer("dias_menus_dietas", "select cena_id_lista from dias_menus_dietas where id=1"));
        assertEquals(activity.getString(listas.dieta_disociada_desayuno[desayuno]), texto(activity, R.id.seguimientoDieta_desayuno_contenido));
        assertEquals(activity.getString(listas.dieta_disociada_cena[cena]), texto(activity, R.id.seguimientoDieta_cena_contenido));
        assertEquals(activity.getString(R.string.seguimiento_dieta_header_dia_1) + " 1", texto(activity, R.id.seguimientoDieta_diaActual));

        editarMenu(activity, R.id.seguimientoDieta_comida_editar, "Ensalada de la casa");
        assertEquals("Ensalada de la casa", texto(activity, R.id.seguimientoDieta_comida_contenido));
        // The edit is stored in comida_editado.
        assertEquals("Ensalada de la casa", Pruebas.leer("dias_menus_dietas", "select comida_editado from dias_menus_dietas where id=1"));

        activity.findViewById(R.id.seguimientoDieta_btnComplete).performClick();
        // Confirming marks day 1 finished, sets dia_actual in the seguimiento_dieta preferences to
        // 2 and closes the screen.
        Pruebas.contestarSi();
        assertEquals("1", Pruebas.leer("dias_menus_dietas", "select dia_finalizado from dias_menus_dietas where id=1"));
        assertEquals(2, activity.getSharedPreferences("seguimiento_dieta", 0).getInt("dia_actual", 0));
        assertTrue(activity.isFinishing());

        // Una segunda confirmación no vuelve a avanzar el día
        activity.findViewById(R.id.seguimientoDieta_btnComplete).performClick();
        Pruebas.contestarSi();
        // The finishing activity still handles the button. A second yes only shows the
        // already-completed toast, and dia_actual stays 2.
        assertEquals(activity.getString(R.string.seguimiento_dieta_dia_ya_completado), ShadowToast.getTextOfLatestToast());
        assertEquals(2, activity.getSharedPreferences("seguimiento_dieta", 0).getInt("dia_actual", 0));
    }

    @Test
    public void soloElDiaActualSePuedeCompletar()
    {
        SeguimientoDieta activity = abrirDia(2);
        // On a fresh start, day 2 is not the current day. Its complete button is INVISIBLE,
        // keeping its space, rather than GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.seguimientoDieta_btnComplete).getVisibility());
    }

    @Test
    public void textoVacioNoCambiaElMenu()
    {
        SeguimientoDieta activity = abrirDia(1);
        String antes = texto(activity, R.id.seguimientoDieta_merienda_contenido);
        // An empty edit is ignored: the shown text stays the same and merienda_editado remains
        // empty.
        editarMenu(activity, R.id.seguimientoDieta_merienda_editar, "");
        assertEquals(antes, texto(activity, R.id.seguimientoDieta_merienda_contenido));
        assertEquals("", Pruebas.leer("dias_menus_dietas", "select merienda_editado from dias_menus_dietas where id=1"));
    }

    @Test
    public void cambiarMenuPasaAlSiguienteYVuelveAlPrimero()
    {
        int ultimo = new lista_comidas().dieta_disociada_desayuno.length - 1;
        try (AdminSQL admin = new AdminSQL(main, "dias_menus_dietas", null, 1))
        {
            // Sets desayuno to one before the last list index and adds a custom text, which the
            // screen then shows for breakfast.
            admin.getWritableDatabase().execSQL("update dias_menus_dietas set desayuno_id_lista=?, desayuno_editado='Mi desayuno' where id=1", new Object[]{ultimo - 1});
        }
        SeguimientoDieta activity = abrirDia(1);
        assertEquals("Mi desayuno", texto(activity, R.id.seguimientoDieta_desayuno_contenido));

        // Reload moves to the next index and clears the custom text.
        activity.findViewById(R.id.seguimientoDieta_desayuno_reload).performClick();
        assertEquals(String.valueOf(ultimo), Pruebas.leer("dias_menus_dietas", "select desayuno_id_lista from dias_menus_dietas where id=1"));
        assertEquals("", Pruebas.leer("dias_menus_dietas", "select desayuno_editado from dias_menus_dietas where id=1"));

        activity.findViewById(R.id.seguimientoDieta_desayuno_reload).performClick();
        // From the last index, reload wraps to 1, not 0. For example, with 10 entries the last
        // index is 9, so the index goes 8, 9, then 1.
        assertEquals("1", Pruebas.leer("dias_menus_dietas", "select desayuno_id_lista from dias_menus_dietas where id=1"));
        assertEquals(activity.getString(new lista_comidas().dieta_disociada_desayuno[1]), texto(activity, R.id.seguimientoDieta_desayuno_contenido));
    }

    @Test
    public void avisoCerradoNoVuelveAMostrarse()
    {
        SeguimientoDieta activity = abrirDia(1);
        activity.findViewById(R.id.seguimientoDieta_avisoBtnClose).performClick();
        // Closing the warning is remembered, so a new screen for the same day also hides it.
        assertEquals(View.GONE, activity.findViewById(R.id.seguimientoDieta_lnlAviso).getVisibility());
        assertEquals(View.GONE, abrirDia(1).findViewById(R.id.seguimientoDieta_lnlAviso).getVisibility());
    }

    @Test
    public void fotoDelDiaSeGuardaYSeBorra() throws Exception
    {
        SeguimientoDieta activity = abrirDia(1);
        // The photo for day 1 is expected at dbimg/diet/1.jpeg in the app's data folder, beside
        // its files folder.
        File foto = new File(Pruebas.carpetaImagenes(activity, "diet"), "1.jpeg");

        activity.findViewById(R.id.seguimientoDieta_editImagenPrincipal).performClick();
        // Se elige entre las fotos del usuario, no entre las imágenes internas del sistema
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(activity).peekNextStartedActivityForResult().intent.getData());
        // elegirImagen answers the pick request with an 8x8 PNG. The save runs on another thread,
        // so esperarFichero polls up to 100 times every 50 ms, 5 s in total.
        Pruebas.elegirImagen(activity);
        assertTrue(Pruebas.esperarFichero(foto));

        // Con foto, el botón pregunta si se elimina o se cambia
        activity.findViewById(R.id.seguimientoDieta_editImagenPrincipal).performClick();
        // Answering yes deletes the saved photo file.
        Pruebas.contestarSi();
        assertFalse(foto.exists());
    }

    @Test
    public void sinDiaOConDiaInexistenteSeCierra()
    {
        SeguimientoDieta sinDia = Robolectric.buildActivity(SeguimientoDieta.class, new Intent(main, SeguimientoDieta.class)).setup().get();
        // Without an idDB extra, the screen shows error_1 and finishes during setup.
        assertTrue(sinDia.isFinishing());
        assertEquals(sinDia.getString(R.string.seguimiento_dieta_error_1), ShadowToast.getTextOfLatestToast());

        Intent inexistente = new Intent(main, SeguimientoDieta.class).putExtra("idDB", 99);
        SeguimientoDieta diaInexistente = Robolectric.buildActivity(SeguimientoDieta.class, inexistente).setup().get();
        // An idDB with no row, here 99, shows error_2 and also finishes.
        assertTrue(diaInexistente.isFinishing());
        assertEquals(diaInexistente.getString(R.string.seguimiento_dieta_error_2), ShadowToast.getTextOfLatestToast());
    }
}
