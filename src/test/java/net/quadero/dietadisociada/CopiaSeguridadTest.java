/*
 * Robolectric tests that drive CopiaSeguridad through its two buttons and answer each document
 * picker with a local file Uri. The first test backs up a weight row and a diary photo, changes
 * both, restores, and checks that the saved values come back. The second feeds three invalid files
 * and checks that each is refused and the data is left untouched. The helpers write and read
 * peso_estadisticas through AdminSQL on the app context, create files along with their folders,
 * and build zips with the given entry names.
 */
package net.quadero.dietadisociada;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CopiaSeguridadTest
{
    /**
     * Holds the backup zip and the invalid inputs, and is deleted after each test.
     */
    @Rule
    public TemporaryFolder temporal = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void creaYRestauraLaCopia() throws Exception
    {
        insertarPeso("70.5");
        File foto = new File(context.getFilesDir().getParentFile(), "dbimg/diary/1.jpeg");
        escribir(foto, "foto del diario");

        CopiaSeguridad activity = Robolectric.buildActivity(CopiaSeguridad.class).setup().get();
        File copia = new File(temporal.getRoot(), "copia.zip");
        // Robolectric (Java 17, sin --add-opens java.base/java.io) falla al cerrar el flujo que
        // abre para escribir un file://; se le da un FileOutputStream normal para esa Uri.
        shadowOf(context.getContentResolver()).registerOutputStreamSupplier(Uri.fromFile(copia), () ->
        {
            try
            {
                return new FileOutputStream(copia);
            }
            catch(FileNotFoundException e)
            {
                throw new UncheckedIOException(e);
            }
        });
        // The picker callback runs crearCopia, which writes the zip through the supplier
        // registered above and then shows the success toast.
        elegirArchivo(activity, R.id.copiaSeguridad_btnCrear, Intent.ACTION_CREATE_DOCUMENT, copia);
        assertEquals(activity.getString(R.string.copia_seguridad_creada), ShadowToast.getTextOfLatestToast());

        /*Cambiar los datos: otra base de datos y sin foto*/
        context.deleteDatabase("peso_estadisticas");
        // The database now holds only 99, and the check below expects only 70.5, so the restore
        // must replace the whole file instead of adding rows to it.
        insertarPeso("99");
        // The photo is removed so that only the restore can bring it back.
        Files.delete(foto.toPath());

        elegirArchivo(activity, R.id.copiaSeguridad_btnRestaurar, Intent.ACTION_OPEN_DOCUMENT, copia);
        assertEquals(activity.getString(R.string.copia_seguridad_restaurada), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("70.5"), pesos());
        assertEquals("foto del diario", Files.readString(foto.toPath()));
    }

    @Test
    public void unArchivoQueNoEsCopiaNoCambiaNada() throws Exception
    {
        insertarPeso("70.5");
        File foto = new File(context.getFilesDir().getParentFile(), "dbimg/diet/3.jpeg");
        escribir(foto, "foto de la dieta");

        /*Un texto, un zip sin marca y una copia con una entrada que sale de su carpeta*/
        File texto = temporal.newFile("notas.txt");
        escribir(texto, "no es un zip");
        File sinMarca = zip("sin_marca.zip", "databases/peso_estadisticas");
        // This zip has the marker and a valid database entry before the escaping one, so the test
        // passes only if nothing from the zip reaches the data before every entry has been
        // checked.
        File conRuta = zip("ruta.zip", "copia_seguridad_dieta_disociada", "databases/peso_estadisticas", "dbimg/diet/../../x");

        CopiaSeguridad activity = Robolectric.buildActivity(CopiaSeguridad.class).setup().get();
        for(File archivo : new File[]{texto, sinMarca, conRuta})
        {
            // Clearing the toasts makes the one checked come from this file and not from the
            // previous pass of the loop.
            ShadowToast.reset();
            elegirArchivo(activity, R.id.copiaSeguridad_btnRestaurar, Intent.ACTION_OPEN_DOCUMENT, archivo);
            assertEquals(activity.getString(R.string.copia_seguridad_no_valida), ShadowToast.getTextOfLatestToast());
            assertEquals(List.of("70.5"), pesos());
            assertEquals("foto de la dieta", Files.readString(foto.toPath()));
        }
    }

    /*Pulsa el botón y contesta al selector de documentos con el archivo*/
    private static void elegirArchivo(Activity activity, int boton, String accion, File archivo)
    {
        activity.findViewById(boton).performClick();
        // Takes the intent the button launched and checks that it asked for the expected picker
        // action.
        ShadowActivity.IntentForResult pedido = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(accion, pedido.intent.getAction());
        // RESULT_OK with the file Uri triggers the activity's registered callback, and idling the
        // main looper then lets any posted work run before the assertions.
        shadowOf(activity).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(archivo)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void insertarPeso(String peso)
    {
        // Closing the helper in the try means no connection from the test stays open while the
        // activity copies, deletes or replaces the database file.
        try(AdminSQL admin = new AdminSQL(context, "peso_estadisticas", null, 1))
        {
            ContentValues valores = new ContentValues();
            valores.put("fecha", "01/01/2024 - 10:00");
            valores.put("peso", peso);
            admin.getWritableDatabase().insert("peso_estadisticas", null, valores);
        }
    }

    private List<String> pesos()
    {
        List<String> pesos = new ArrayList<>();
        // Reads every row, and the restore test compares the whole list, so any extra row makes it
        // fail.
        try(AdminSQL admin = new AdminSQL(context, "peso_estadisticas", null, 1);
            Cursor cursor = admin.getReadableDatabase().rawQuery("select peso from peso_estadisticas", null))
        {
            while(cursor.moveToNext()) pesos.add(cursor.getString(0));
        }
        return pesos;
    }

    private static void escribir(File archivo, String texto) throws Exception
    {
        // Parent folders such as dbimg/diet are created first, because writeString does not create
        // them.
        Files.createDirectories(archivo.getParentFile().toPath());
        Files.writeString(archivo.toPath(), texto);
    }

    private File zip(String nombre, String... entradas) throws Exception
    {
        File archivo = temporal.newFile(nombre);
        try(ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archivo)))
        {
            for(String entrada : entradas)
            {
                zip.putNextEntry(new ZipEntry(entrada));
                // Each entry holds the single byte "x". For the database entry that is not a real
                // database, which does not matter because these zips are refused before anything
                // is applied.
                zip.write("x".getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return archivo;
    }
}
