/*
 * Covers the personal diary: creating an entry from the diary tab, editing its title and content
 * through a dialog, adding and removing its photo, and deleting it. The helpers press the same
 * views a user would. Robolectric only records the Intents that MainActivity starts, so
 * DiarioPersonal is built by hand from the recorded Intent. Stored state is checked by running SQL
 * on the "mi_diario" database through Pruebas.leer and comparing the result as a string. Photos
 * are checked as files in the "diary" image folder, and rows are checked in the diary list. In
 * that list, position 0 is not an entry.
 */
package net.quadero.dietadisociada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DiarioTest
{
    /**
     * The controller is kept so the diary screen can be paused and resumed, which makes it reload
     * its list after the entry activity changes the database.
     */
    private ActivityController<MainActivity> controlador;
    private MainActivity main;

    @Before
    public void preparar()
    {
        // VGlobal.removeAds is static and survives between tests. Clearing it makes every test
        // start with ads not removed.
        VGlobal.removeAds = false;
        controlador = Robolectric.buildActivity(MainActivity.class).setup();
        main = controlador.get();
        Pruebas.esperar();
        Pruebas.pestana(main, R.id.nav_diario);
    }

    private ListView lista()
    {
        return main.findViewById(R.id.fragment_diario_lv);
    }

    /** Pulsa el botón de añadir y abre la entrada que se crea, como lo hace la app. */
    private DiarioPersonal nuevaEntrada()
    {
        main.findViewById(R.id.fragment_diario_fab).performClick();
        // The recorded Intent is used to build the entry activity, because Robolectric does not
        // open it on its own.
        Intent intent = shadowOf(main).getNextStartedActivity();
        DiarioPersonal entrada = Robolectric.buildActivity(DiarioPersonal.class, intent).setup().get();
        Pruebas.esperar();
        return entrada;
    }

    private void editar(DiarioPersonal entrada, int idTexto, String nuevoTexto)
    {
        entrada.findViewById(idTexto).performClick();
        // Clicking the chosen text view opens a dialog with an edit box and an OK button. The id
        // that is passed decides which field gets the new text.
        AlertDialog dialogo = Pruebas.ultimoDialogo();
        ((EditText) dialogo.findViewById(R.id.diarioPersonal_editData_et)).setText(nuevoTexto);
        dialogo.findViewById(R.id.diarioPersonal_editData_btnOk).performClick();
    }

    /** Elige una foto para la entrada 1 y espera a que se guarde. */
    private File anadirFoto(DiarioPersonal entrada) throws Exception
    {
        entrada.findViewById(R.id.miDiarioPersonal_editImagen).performClick();
        Pruebas.elegirImagen(entrada);
        // The photo is saved as "<id>.jpeg", so "1.jpeg" belongs to the first entry, row id 1. The
        // assertion fails if the file never appears while waiting.
        File foto = new File(Pruebas.carpetaImagenes(entrada, "diary"), "1.jpeg");
        assertTrue(Pruebas.esperarFichero(foto));
        return foto;
    }

    /** Vuelta a la pantalla del diario desde la entrada. */
    private void volverAlDiario()
    {
        // Pausing and resuming the main activity is enough to make the diary fragment rebuild its
        // list; no back navigation happens.
        controlador.pause().resume();
        Pruebas.esperar();
    }

    @Test
    public void escribirYBorrarUnaEntrada() throws Exception
    {
        DiarioPersonal entrada = nuevaEntrada();
        String hoy = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
        String fecha = ((TextView) entrada.findViewById(R.id.diario_personal_tvTitulo)).getText().toString();
        // A new entry's title is today's date in dd/MM/yyyy followed by " - ", and this same text
        // is later passed as the entry's date extra.
        assertTrue(fecha.startsWith(hoy + " - "));
        // The content view shows the placeholder string resource while the stored content is still
        // empty.
        assertEquals(entrada.getString(R.string.miDiarioPersonal_registroContenido),
                ((TextView) entrada.findViewById(R.id.miDiarioPersonal_contenido)).getText().toString());

        editar(entrada, R.id.miDiarioPersonal_titulo, "Primer día");
        editar(entrada, R.id.miDiarioPersonal_contenido, "Todo ha ido bien");
        // Each edit is written to row 1 of mi_diario at once, before the entry is left.
        assertEquals("Primer día", Pruebas.leer("mi_diario", "select titulo from mi_diario where id=1"));
        assertEquals("Todo ha ido bien", Pruebas.leer("mi_diario", "select contenido from mi_diario where id=1"));

        volverAlDiario();
        // One entry gives a count of 2, because position 0 is not an entry row; the entry is at
        // position 1.
        assertEquals(2, lista().getCount());
        TextView titulo = lista().getAdapter().getView(1, null, lista()).findViewById(R.id.fragment_diario_objetos_titulo);
        assertEquals("Primer día", titulo.getText().toString());

        // Abrir la entrada desde la lista
        lista().performItemClick(null, 1, 0);
        // Opening from the list passes the row id as the string extra "idDbRegistro" and the date
        // title as "fechaRegistro".
        Intent abrir = shadowOf(main).getNextStartedActivity();
        assertEquals("1", abrir.getStringExtra("idDbRegistro"));
        assertEquals(fecha, abrir.getStringExtra("fechaRegistro"));
        entrada = Robolectric.buildActivity(DiarioPersonal.class, abrir).setup().get();

        File foto = anadirFoto(entrada);

        // Delete asks for confirmation. After yes, the activity finishes, the photo file is
        // removed and the table is left empty.
        entrada.findViewById(R.id.diarioPersonal_btnDelete).performClick();
        Pruebas.contestarSi();
        assertTrue(entrada.isFinishing());
        assertFalse(foto.exists());
        assertEquals("0", Pruebas.leer("mi_diario", "select count(*) from mi_diario"));

        volverAlDiario();
        // After the reload, only the non-entry row at position 0 remains.
        assertEquals(1, lista().getCount());
    }

    @Test
    public void textoVacioSeRechaza()
    {
        DiarioPersonal entrada = nuevaEntrada();
        editar(entrada, R.id.miDiarioPersonal_titulo, "");
        // An empty title is refused and the error toast is shown.
        assertEquals(entrada.getString(R.string.miDiarioPersonal_editData_error), ShadowToast.getTextOfLatestToast());
        editar(entrada, R.id.miDiarioPersonal_contenido, "");
        // An empty content is not stored either. The new row's title and content are both still
        // empty strings, so their concatenation is "". The edit dialog stays open instead of
        // closing.
        assertEquals("", Pruebas.leer("mi_diario", "select titulo || contenido from mi_diario where id=1"));
        assertTrue(Pruebas.ultimoDialogo().isShowing());
    }

    @Test
    public void borrarLaFotoVuelveALaImagenPorDefecto() throws Exception
    {
        DiarioPersonal entrada = nuevaEntrada();
        File foto = anadirFoto(entrada);

        // With a photo present, the same image button asks to delete it rather than pick a new
        // one. After yes, the file is removed and the view falls back to R.drawable.imgdiario.
        entrada.findViewById(R.id.miDiarioPersonal_editImagen).performClick();
        Pruebas.contestarSi();
        assertFalse(foto.exists());
        assertEquals(R.drawable.imgdiario, shadowOf(((android.widget.ImageView) entrada.findViewById(R.id.miDiarioPersonal_imagenPrincipal)).getDrawable()).getCreatedFromResId());
    }
}
