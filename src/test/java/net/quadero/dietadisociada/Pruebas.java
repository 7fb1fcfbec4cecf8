package net.quadero.dietadisociada;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Pasos comunes de las pruebas: arrancar la app, cambiar de pestaña, contestar diálogos y leer la base de datos. */
final class Pruebas
{
    private Pruebas() { }

    static void esperar()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity iniciarApp()
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        esperar();
        return activity;
    }

    static void pestana(MainActivity activity, int idMenu)
    {
        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        nav.setSelectedItemId(idMenu);
        esperar();
    }

    static AlertDialog ultimoDialogo()
    {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void contestar(int boton)
    {
        ultimoDialogo().getButton(boton).performClick();
        esperar();
    }

    static void contestarSi()
    {
        contestar(DialogInterface.BUTTON_POSITIVE);
    }

    /** Primera columna de la primera fila de la consulta, o null si no hay filas. */
    static String leer(String tabla, String sql, String... args)
    {
        Context context = RuntimeEnvironment.getApplication();
        try (AdminSQL admin = new AdminSQL(context, tabla, null, 1);
             Cursor cursor = admin.getReadableDatabase().rawQuery(sql, args))
        {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** Contesta la petición de imagen (ACTION_PICK) que la actividad acaba de lanzar con una imagen PNG. */
    static void elegirImagen(Activity activity) throws IOException
    {
        Intent peticion = shadowOf(activity).getNextStartedActivityForResult().intent;
        if (!Intent.ACTION_PICK.equals(peticion.getAction())) throw new AssertionError(peticion.getAction());
        File png = File.createTempFile("foto", ".png");
        png.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(png))
        {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(peticion, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        esperar();
    }

    /** El guardado de la foto corre en otro hilo: espera a que el fichero aparezca. */
    static boolean esperarFichero(File fichero) throws InterruptedException
    {
        for (int i = 0; i < 100 && !(fichero.exists() && fichero.length() > 0); i++) Thread.sleep(50);
        return fichero.exists() && fichero.length() > 0;
    }

    static File carpetaImagenes(Context context, String subcarpeta)
    {
        return new File(context.getFilesDir().getParentFile(), "dbimg/" + subcarpeta);
    }
}
