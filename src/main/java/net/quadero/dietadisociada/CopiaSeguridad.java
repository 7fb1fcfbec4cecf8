package net.quadero.dietadisociada;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Creates and restores a backup of the app data: one zip with the databases opened through
 * AdminSQL ("databases/name") and the photos under dbimg ("dbimg/diet/3.jpeg",
 * "dbimg/diary/1.jpeg"), plus a marker entry that tells a real backup from any other file.
 */
public class CopiaSeguridad extends AppCompatActivity
{
    /*Entrada que marca el zip como copia de seguridad de esta app*/
    private static final String MARCA = "copia_seguridad_dieta_disociada";

    /*Cada nombre con el que se abre AdminSQL en la app es un archivo de base de datos distinto*/
    private static final String[] BASES_DATOS = {"dias_menus_dietas", "peso_estadisticas", "mi_diario", "lista_principal", "lista_compra", "notificaciones"};

    /*Subcarpetas de dbimg con las fotos de la dieta y del diario*/
    private static final String[] CARPETAS_FOTOS = {"diet", "diary"};

    /**
     * Only these entry names are written or accepted. No name can hold "/" or start with a dot
     * after its folder, so nothing escapes the target folder ("..").
     */
    private static final String ENTRADAS_VALIDAS = "databases/(" + TextUtils.join("|", BASES_DATOS) + ")|dbimg/(diet|diary)/[\\w-][\\w.-]*";

    private ActivityResultLauncher<Intent> lanzadorCrear;
    private ActivityResultLauncher<Intent> lanzadorRestaurar;

    /**
     * Replaces the default back handling so it behaves the same as the back image.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true)
    {
        @Override
        public void handleOnBackPressed()
        {
            onBackButton();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getOnBackPressedDispatcher().addCallback(this,onBackPressedCallback);

        setContentView(R.layout.copia_seguridad_act);

        /*Conectar la imagen del back con su acción*/
        ImageView backImg = findViewById(R.id.copiaSeguridad_btnBack);
        backImg.setOnClickListener(v -> onBackButton());

        /*Selectores de documentos del sistema: deben registrarse antes de que empiece la activity*/
        lanzadorCrear = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), resultado ->
        {
            Uri uri = uriElegida(resultado);
            if(uri != null) crearCopia(uri);
        });
        lanzadorRestaurar = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), resultado ->
        {
            Uri uri = uriElegida(resultado);
            if(uri != null) restaurarCopia(uri);
        });

        findViewById(R.id.copiaSeguridad_btnCrear).setOnClickListener(v ->
        {
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/zip");
            intent.putExtra(Intent.EXTRA_TITLE, "dieta_disociada_copia.zip");
            lanzadorCrear.launch(intent);
        });

        findViewById(R.id.copiaSeguridad_btnRestaurar).setOnClickListener(v ->
        {
            // Any type can be picked: restaurarCopia checks the content, not the name or type.
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            lanzadorRestaurar.launch(intent);
        });
    }

    private void onBackButton()
    {
        finish();
    }

    /**
     * Writes the zip to the chosen Uri. Databases that do not exist yet are skipped.
     */
    private void crearCopia(Uri uri)
    {
        try(ZipOutputStream zip = new ZipOutputStream(getContentResolver().openOutputStream(uri)))
        {
            zip.putNextEntry(new ZipEntry(MARCA));
            zip.closeEntry();

            for(String nombre : BASES_DATOS)
            {
                File base = getDatabasePath(nombre);
                if(!base.exists()) continue;

                // With WAL the last changes may still be in the -wal file. The checkpoint moves
                // them into the main file, which is the only one copied.
                try(AdminSQL admin = new AdminSQL(this, nombre, null, 1))
                {
                    DatabaseUtils.longForQuery(admin.getWritableDatabase(), "PRAGMA wal_checkpoint(FULL)", null);
                }
                agregarArchivo(zip, "databases/" + nombre, base);
            }

            for(String carpeta : CARPETAS_FOTOS)
            {
                File[] fotos = new File(carpetaFotos(), carpeta).listFiles();
                if(fotos == null) continue;
                for(File foto : fotos)
                {
                    String nombre = "dbimg/" + carpeta + "/" + foto.getName();
                    if(foto.isFile() && nombre.matches(ENTRADAS_VALIDAS)) agregarArchivo(zip, nombre, foto);
                }
            }
        }
        catch(Exception e)
        {
            Toast.makeText(this, R.string.copia_seguridad_error_crear, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, R.string.copia_seguridad_creada, Toast.LENGTH_LONG).show();
    }

    /**
     * First unpacks the whole file into a cache folder and checks it. Only if it is a valid
     * backup are the current databases and photos deleted and replaced by the unpacked ones.
     */
    private void restaurarCopia(Uri uri)
    {
        File temporal = new File(getCacheDir(), "copia_restaurar");
        borrar(temporal);

        /*1. Descomprimir y validar sin tocar los datos actuales*/
        try(ZipInputStream zip = new ZipInputStream(getContentResolver().openInputStream(uri)))
        {
            boolean marca = false;
            ZipEntry entrada;
            while((entrada = zip.getNextEntry()) != null)
            {
                String nombre = entrada.getName();
                if(nombre.equals(MARCA)) marca = true;
                else if(!nombre.matches(ENTRADAS_VALIDAS)) throw new IOException("Entrada no válida: " + nombre);
                else
                {
                    File destino = new File(temporal, nombre);
                    crearCarpeta(destino.getParentFile());
                    try(OutputStream salida = new FileOutputStream(destino))
                    {
                        copiar(zip, salida);
                    }
                }
            }
            // A file that is not a zip gives no entries, so it fails here too.
            if(!marca) throw new IOException("Falta la marca de copia de seguridad");
        }
        catch(Exception e)
        {
            borrar(temporal);
            Toast.makeText(this, R.string.copia_seguridad_no_valida, Toast.LENGTH_LONG).show();
            return;
        }

        /*2. Borrar los datos actuales y poner los de la copia*/
        try
        {
            for(String carpeta : CARPETAS_FOTOS)
            {
                File destino = new File(carpetaFotos(), carpeta);
                borrar(destino);
                crearCarpeta(destino);
                File[] fotos = new File(temporal, "dbimg/" + carpeta).listFiles();
                if(fotos == null) continue;
                for(File foto : fotos) mover(foto, new File(destino, foto.getName()));
            }
            for(String nombre : BASES_DATOS)
            {
                // deleteDatabase also removes the -journal, -wal and -shm files.
                deleteDatabase(nombre);
                File base = new File(temporal, "databases/" + nombre);
                if(base.exists()) mover(base, getDatabasePath(nombre));
            }
            Toast.makeText(this, R.string.copia_seguridad_restaurada, Toast.LENGTH_LONG).show();
        }
        catch(IOException e)
        {
            Toast.makeText(this, R.string.copia_seguridad_error_restaurar, Toast.LENGTH_LONG).show();
        }
        finally
        {
            borrar(temporal);
        }
    }

    /*Uri elegida en el selector, o null si el usuario ha cancelado*/
    private static Uri uriElegida(ActivityResult resultado)
    {
        Intent datos = resultado.getData();
        return resultado.getResultCode() == RESULT_OK && datos != null ? datos.getData() : null;
    }

    /*Carpeta dbimg en los datos de la app, junto a files/ (como en DiarioPersonal y SeguimientoDieta)*/
    private File carpetaFotos()
    {
        return new File(getFilesDir().getParentFile(), "dbimg");
    }

    private static void agregarArchivo(ZipOutputStream zip, String nombre, File archivo) throws IOException
    {
        zip.putNextEntry(new ZipEntry(nombre));
        try(InputStream entrada = new FileInputStream(archivo))
        {
            copiar(entrada, zip);
        }
        zip.closeEntry();
    }

    private static void copiar(InputStream entrada, OutputStream salida) throws IOException
    {
        byte[] buffer = new byte[8192];
        int leidos;
        while((leidos = entrada.read(buffer)) != -1) salida.write(buffer, 0, leidos);
    }

    private static void crearCarpeta(File carpeta) throws IOException
    {
        if(!carpeta.isDirectory() && !carpeta.mkdirs()) throw new IOException("No se ha podido crear " + carpeta);
    }

    private static void mover(File origen, File destino) throws IOException
    {
        crearCarpeta(destino.getParentFile());
        if(!origen.renameTo(destino)) throw new IOException("No se ha podido mover " + origen);
    }

    /*Borra un archivo o una carpeta con todo su contenido*/
    private static void borrar(File archivo)
    {
        File[] hijos = archivo.listFiles();
        if(hijos != null) for(File hijo : hijos) borrar(hijo);
        //noinspection ResultOfMethodCallIgnored
        archivo.delete();
    }
}
