/*
 * Hosts the app's screens. It shows or removes the ad banner from a stored flag, loads the start
 * fragment, and swaps fragments into nav_host_fragment from the bottom bar and from a "more
 * options" dialog. That dialog also starts the backup and privacy activities, can wipe the stored
 * diet with its images and tracking preferences, and asks for a star rating. Each launch is
 * counted in preferences, and from the third launch on, unless the user opted out, the in-app
 * review flow is offered. Back asks for confirmation before finishing.
 */
package net.quadero.dietadisociada;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.io.File;

public class MainActivity extends AppCompatActivity
{
        /**
         * Enabled from the start and registered in onCreate, so system back presses reach
         * onBackButton instead of the default handling.
         */
        private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true)
        {
            @Override
            public void handleOnBackPressed()
            {
                onBackButton();
            }
        };

    /**
     * Replacing with a fresh instance is how the progress screen refreshes: the new fragment's
     * onCreateView runs its queries again. The list adapter calls this after deleting a record.
     */
    public void updateProgreso()
    {
        FragmentProgreso fragmentProgreso = new FragmentProgreso();
        getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment,fragmentProgreso).commit();
    }

    /**
     * Same refresh pattern for the shopping list: a new instance is built and swapped into the
     * same container.
     */
    public void updateListas()
    {
        FragmentListaCompra fragmentListaCompra = new FragmentListaCompra();
        getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment,fragmentListaCompra).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Registered with the activity as lifecycle owner, so the callback is active only while
        // the activity is started and is dropped when it is destroyed.
        getOnBackPressedDispatcher().addCallback(this,onBackPressedCallback);

        setContentView(R.layout.activity_main);


        SharedPreferences preferences = getSharedPreferences("comprasApp", MODE_PRIVATE);
        // A missing key reads as false, so ads load on every launch until the flag has been stored
        // as true.
        boolean removeAds = preferences.getBoolean("removeAds",false);
        if(!removeAds)
        {
            /*Hemos de cargar los anuncios*/
            AdView adView = findViewById(R.id.adView);

            /*Solicitar publicidad*/
            AdRequest req = new AdRequest.Builder().build();
            adView.loadAd(req);

            // The flag is copied into VGlobal.removeAds in both branches, so it always matches
            // what this launch read.
            VGlobal.removeAds = false;
        }
        else
        {
            LinearLayout ln = findViewById(R.id.fragmentContainer_bannerAds);
            View adView = findViewById(R.id.adView);
            // The banner view is taken out of its container and the container is hidden, so no
            // empty space is left where the ad would be.
            ln.removeView(adView);
            ln.setVisibility(View.GONE);

            VGlobal.removeAds = true;
        }




        /*Cargar la vista inicial*/
        loadFragment(new FragmentInicio());

        /*Asignamos la barra de navegación a su variable*/
        BottomNavigationView navigationView = findViewById(R.id.nav_view);

        /*Asignación a dicha variable con su método*/
        navigationView.setOnItemSelectedListener(item->
        {
            // Each tab builds a new fragment instance, so its screen is rebuilt from scratch. The
            // "more" item opens a dialog instead of replacing the fragment.
            if(item.getItemId() == R.id.nav_inicio) loadFragment(new FragmentInicio());
            else if(item.getItemId() == R.id.nav_progreso) loadFragment(new FragmentProgreso());
            else if(item.getItemId() == R.id.nav_notificaciones) loadFragment(new FragmentNotificaciones());
            else if(item.getItemId() == R.id.nav_diario) loadFragment(new FragmentDiario());
            else if(item.getItemId() == R.id.nav_mas)
            {
                //Construir alert dialog con mas opciones
                final AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).create();
                // Inflated with no parent because the dialog supplies its own container through
                // setView below.
                View vistaView = (getLayoutInflater().inflate(R.layout.mas_opciones,null));
                LinearLayout deleteAds     = vistaView.findViewById(R.id.masOpciones_lnl_deleteAds);
                LinearLayout explicacion   = vistaView.findViewById(R.id.masOpciones_lnl_explicacionDieta);
                LinearLayout infoAlimentos = vistaView.findViewById(R.id.masOpciones_lnl_compatibilidadAlimentos);
                LinearLayout listaCompra   = vistaView.findViewById(R.id.masOpciones_lnl_listaCompras);
                LinearLayout copiaSeguridad= vistaView.findViewById(R.id.masOpciones_lnl_copiaSeguridad);
                LinearLayout otrasDietas   = vistaView.findViewById(R.id.masOpciones_lnl_otrasDietas);
                LinearLayout reloadDieta   = vistaView.findViewById(R.id.masOpciones_lnl_reloadDieta);
                LinearLayout evaluar       = vistaView.findViewById(R.id.masOpciones_lnl_evaluarApp);
                LinearLayout politicaPriv  = vistaView.findViewById(R.id.masOpciones_lnl_politicasPrivacidad);

                // Uses the value read at launch, captured by this lambda, so the purchase option
                // stays hidden once ads are off.
                if(removeAds) deleteAds.setVisibility(View.GONE);

                infoAlimentos.setOnClickListener(v ->
                {
                    // Each option closes the menu first so the dialog is not left over the new
                    // screen.
                    dialog.dismiss();
                    loadFragment(new FragmentCompatibilidad());
                });

                deleteAds.setOnClickListener(v ->
                {
                    dialog.dismiss();
                    loadFragment(new FragmentDeleteAds());
                });

                explicacion.setOnClickListener(v ->
                {
                    dialog.dismiss();
                    loadFragment(new FragmentExplicacion());
                });

                listaCompra.setOnClickListener(v ->
                {
                    dialog.dismiss();
                    loadFragment(new FragmentListaCompra());
                });

                copiaSeguridad.setOnClickListener(v ->
                {
                    /*Cerrar dialog manualmente*/
                    dialog.dismiss();

                    /*Empezamos el activity que crea la copia de seguridad*/
                    Intent intent = new Intent(MainActivity.this, CopiaSeguridad.class);
                    // The backup runs in its own activity rather than as a fragment in
                    // nav_host_fragment.
                    startActivity(intent);
                });

                otrasDietas.setOnClickListener(v ->
                {
                    dialog.dismiss();
                    loadFragment(new FragmentOtraDieta());
                });

                reloadDieta.setOnClickListener(v ->
                {
                    dialog.dismiss();

                    // Built on the clicked view's context after the menu is dismissed.
                    // Confirmation is asked because the reset deletes data.
                    AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                    builder.setTitle(getResources().getString(R.string.fragment_inicio_header_deleteDietaTitulo));
                    builder.setMessage(getResources().getString(R.string.fragment_inicio_header_deleteDietaMsg));
                    builder.setCancelable(false);
                    builder.setNegativeButton(R.string.fragment_inicio_header_deleteDietaNo, (dialog1, which) -> {});
                    builder.setPositiveButton(R.string.fragment_inicio_header_deleteDietaSi,  (dialog1, which) ->
                    {
                        // The helper is closed by try-with-resources once the reset and reload are
                        // done.
                        try (AdminSQL admin = new AdminSQL(MainActivity.this, "dias_menus_dietas", null, 1))
                        {
                            SQLiteDatabase db = admin.getWritableDatabase();

                            //Reiniciar las variables para el seguimiento en sp
                            SharedPreferences prefs = getSharedPreferences("seguimiento_dieta",MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            // Tracking restarts at day 0 with an empty creation date; apply writes
                            // in the background.
                            editor.putInt("dia_actual",0);
                            editor.putString("fecha_creacion","");
                            editor.apply();

                            /*Borramos todos los menús de la dieta y reiniciamos su índice autoincremental*/
                            db.execSQL("delete from dias_menus_dietas");
                            // With its sqlite_sequence row gone and the table empty, the
                            // AUTOINCREMENT id starts again from 1 for the next menu inserted.
                            db.execSQL("delete from sqlite_sequence where name='dias_menus_dietas'");

                            //Borrar todas las imágenes
                            File parentFile = getFilesDir().getParentFile();
                            // Images sit in dbimg/diet under the app's data directory, the parent
                            // of getFilesDir(). Each null or exists check skips the step when that
                            // part is missing, and only files directly inside the folder are
                            // deleted.
                            if (parentFile != null)
                            {
                                String path = parentFile.getAbsolutePath() + "/dbimg/diet";
                                File dir = new File(path);
                                if (dir.exists())
                                {
                                    File[] files = dir.listFiles();
                                    if (files != null)
                                    {
                                        for (File file : files)
                                        {
                                            // Only successful deletions are logged; a file that
                                            // fails to delete is left and the loop continues.
                                            if (file.delete())
                                            {
                                                Log.v("Log_App", "Imagen eliminada correctamente..");
                                            }
                                        }
                                    }
                                }
                            }

                            //Actualizar fragment_inicio
                            loadFragment(new FragmentInicio());
                        }
                    });
                    builder.show();

                });

                evaluar.setOnClickListener(v ->
                {
                    dialog.dismiss();

                    AlertDialog dialog2 = new AlertDialog.Builder(MainActivity.this).create();
                    View inflatedLayout= getLayoutInflater().inflate(R.layout.valoracion_app,null);

                    RatingBar valoraciones = inflatedLayout.findViewById(R.id.valoracionApp_estrellas);
                    Button btn = inflatedLayout.findViewById(R.id.valoracionApp_btnOk);

                    btn.setOnClickListener(v1 ->
                    {
                        // The cast truncates, so 3.5 stars counts as 3. Only 4 or more opens the
                        // app's store page.
                        int numIntEstrellas = (int)valoraciones.getRating();
                        // The dialog content switches to the thank-you layout for every rating,
                        // high or low.
                        dialog2.setContentView(R.layout.valoracion_app_ok);
                        if(numIntEstrellas >= 4)
                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=net.quadero.dietadisociada"));
                            startActivity(intent);
                        }
                        dialog.dismiss();
                    });

                    dialog2.setView(inflatedLayout);
                    dialog2.show();
                });

                politicaPriv.setOnClickListener(v ->
                {
                    dialog.dismiss();
                    Intent intent = new Intent(MainActivity.this, PoliticasPrivacidad.class);
                    startActivity(intent);
                });

                dialog.setView(vistaView);
                dialog.show();

            }

            // Returning true marks the tapped item as selected in the bar, including the "more"
            // item that only opens a dialog.
            return true;
        });

        /*Popup sistema de valoración de la app por el usuario*/
        SharedPreferences prefs = getSharedPreferences("valorar_app",MODE_PRIVATE);
        // Launch counter and opt-out flag share the "valorar_app" preferences file.
        int contador = prefs.getInt("contador",0);
        boolean noMolestarActivo = prefs.getBoolean("no_molestar",false);

        if(!noMolestarActivo)
        {
            // One editor is shared by this launch's counter update and the review listeners, which
            // run later; each of them calls apply again.
            SharedPreferences.Editor editor = prefs.edit();
            // The counter reads 0 on the first launch, so it reaches 2 on the third, and from then
            // on every launch asks for review info until no_molestar is stored.
            if (contador >= 2)
            {
                ReviewManager reviewManager = ReviewManagerFactory.create(this);
                Task<ReviewInfo> request = reviewManager.requestReviewFlow();
                // Runs when the request completes. The prompt dialog is only built if review info
                // was obtained.
                request.addOnCompleteListener(task ->
                {
                    if(task.isSuccessful())
                    {
                        ReviewInfo reviewInfo = task.getResult();
                        Log.d("Review:", "Se ha cargado la instancia para la review..");

                        AlertDialog dialog2 = new AlertDialog.Builder(MainActivity.this).create();
                        View inflatedLayout= getLayoutInflater().inflate(R.layout.valoracion_app_popup_nostar,null);
                        Button ok = inflatedLayout.findViewById(R.id.valoracionApp_btnOk);
                        TextView otroMomento = inflatedLayout.findViewById(R.id.valorarApp_otroMomento);
                        TextView noMolestar = inflatedLayout.findViewById(R.id.valorarApp_noMolestarMas);

                        ok.setOnClickListener(v ->
                        {
                            // The review flow starts only with review info; otherwise the OK
                            // button does nothing.
                            if(reviewInfo != null)
                            {
                                Log.d("Review:", "ReviewInfo: OK..");
                                Task<Void> flow = reviewManager.launchReviewFlow(this,reviewInfo);
                                flow.addOnCompleteListener(task1 -> {
                                   if(task1.isSuccessful())
                                   {
                                       Log.d("Review:", "La reseña ha sido publicada..");
                                       dialog2.setContentView(R.layout.valoracion_app_ok);
                                       // Storing no_molestar stops both the prompt and the launch
                                       // counting on later launches.
                                       editor.putBoolean("no_molestar",true);
                                       editor.apply();
                                   }
                                   else
                                   {
                                       //La reseña no se ha mostrado o ha fallado el mostrarla..
                                       Log.d("Review:", "No se ha publicado la reseña..");
                                   }
                                });
                            }
                        });

                        // Closing without opting out leaves the counter running, so the prompt
                        // comes back on the next launch.
                        otroMomento.setOnClickListener(v -> dialog2.dismiss());
                        noMolestar.setOnClickListener(v ->
                        {
                            editor.putBoolean("no_molestar",true);
                            editor.apply();
                            dialog2.dismiss();
                        });

                        dialog2.setView(inflatedLayout);
                        dialog2.show();
                    }
                    else
                    {
                        Log.d("Review:", "No se ha podido cargar la instancia de review..");
                    }
                });
            }
            // Counted on every launch while no opt-out is stored, whether or not a prompt was
            // shown.
            editor.putInt("contador",contador+1);
            editor.apply();
        }
    }
    private void onBackButton()
    {
        /*Construir el alert dialog*/
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.salir_de_app_titulo);
        builder.setMessage(R.string.salir_de_app_msg);
        // Not cancelable, so the user must choose: cancel keeps the app open, confirm finishes it.
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.salir_de_app_no,(dialog, id) -> {});
        builder.setPositiveButton(R.string.salir_de_app_si,(dialog, id) ->
        {
            // finish closes this activity only.
            finish();
        });
        builder.show();
    }
    /**
     * A null fragment is ignored. Transactions are not added to the back stack, so back goes to
     * the exit dialog rather than to the previous screen.
     */
    private void loadFragment(Fragment fragment)
    {
        //Carga de fragment
        if(fragment != null) getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment,fragment).commit();
    }
}
