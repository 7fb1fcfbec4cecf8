/*
 * Shows one day of the diet plan, chosen by the "idDB" extra, and lets the user change it.
 * onCreate first checks the day against the "seguimiento_dieta" preferences and the
 * dias_menus_dietas table, then wires every view. The writable database handle opened there is
 * shared by all click handlers and closed in onDestroy. Each of the five meals shows either
 * user-edited text or a suggestion from a lista_comidas array; edit buttons store custom text, and
 * reload buttons step to the next suggestion. A photo for the day can be picked, shown and saved
 * as <idDB>.jpeg under dbimg/diet, and completing the current day advances "dia_actual"; leaving
 * always goes through onBackButton, which may show an interstitial ad first.
 */
package net.quadero.dietadisociada;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * All screen setup happens inside onCreate. The only state kept across methods is the interstitial
 * ad, its ready flag, the image picker launcher and the database helper.
 */
public class SeguimientoDieta extends AppCompatActivity {
//AdMob
    private InterstitialAd mInterstitialAd;
    /**
     * Becomes true only when the interstitial has finished loading. onBackButton reads it to
     * choose between showing the ad and finishing at once; it stays false when ads are removed or
     * loading fails.
     */
    private Boolean checkAds=false;
//boton atras
    private final OnBackPressedCallback onBackPressedCallback=new OnBackPressedCallback(true) {
        // The callback is enabled from creation, so every system back press goes to onBackButton
        // instead of the default finish.
        @Override
        public void handleOnBackPressed() {onBackButton();}};
    /**
     * Assigned near the end of onCreate. The image click handlers read it only when clicked, and
     * by then it is already set.
     */
    private ActivityResultLauncher<Intent> resultLauncher;
    /**
     * Created only when the day passes both checks in onCreate, so it can remain null; onDestroy
     * checks for that before closing it.
     */
    private AdminSQL admin;
//recrear la actividad al volver a ella
    @Override
    protected void onRestart() {
        super.onRestart();
        // Rebuilds the whole screen on return, so the day's texts, photo and preferences are read
        // again from storage rather than kept from the earlier creation.
        recreate();}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with this activity as lifecycle owner, so the callback is removed with the
        // activity and needs no manual removal.
        this.getOnBackPressedDispatcher().addCallback(this,onBackPressedCallback);
        setContentView(R.layout.seguimiento_dieta_act);
//AdMob
        if(!VGlobal.removeAds) {
            // One request object serves both the banner load and the interstitial load below.
            AdView mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            // The interstitial unit id comes from a string resource, so it can change without
            // touching this code.
            String interID=getResources().getString(R.string.admob_inter_app);
            // The load is asynchronous. Until onAdLoaded runs, checkAds stays false and a back
            // press simply finishes the activity.
            InterstitialAd.load(this, interID, adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    super.onAdLoaded(interstitialAd);
                    mInterstitialAd = interstitialAd;
                    checkAds=true;
                    // Both the dismissed path and the failed-to-show path call finish, so showing
                    // the ad from onBackButton always ends by leaving this screen.
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            finish();}
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            finish();}
                    });}
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    // A failed load keeps back navigation on the direct finish path.
                    checkAds=false;}});
        }else{
            // With ads removed, the banner view is taken out of its container and the container is
            // collapsed, so it takes no space in the layout.
            LinearLayout adView_layout = findViewById(R.id.seguimientoDieta_banner_ads);
            adView_layout.removeView(findViewById(R.id.adView));
            adView_layout.setVisibility(View.GONE);}
//recibir datos del otro activity
        Intent intent=getIntent();
        // 0 is the default when the extra is absent, and the check below treats it as invalid.
        int idDB=intent.getIntExtra("idDB",0);
//SharedPreferences
        SharedPreferences sharedPreferences=getSharedPreferences("seguimiento_dieta", Context.MODE_PRIVATE);
        // dia_actual defaults to 1 when it was never stored, so on a first run day 1 is the
        // current day. aviso_dieta defaults to 0, which keeps the notice visible.
        int dia_actual=sharedPreferences.getInt("dia_actual",1);
        int aviso_dieta=sharedPreferences.getInt("aviso_dieta",0);
        // Either an invalid stored day or a missing extra ends the screen before any database
        // access. finish() does not return from onCreate, so the else branch is what stops the
        // rest of the setup from running.
        if(dia_actual==0 || idDB==0){
            Toast.makeText(this,getResources().getString(R.string.seguimiento_dieta_error_1),Toast.LENGTH_SHORT).show();
            finish();
        }else {
//controlo que exista un registro con idDB, si no cierro
            admin = new AdminSQL(this, "dias_menus_dietas", null, 1);
            // This handle is captured by every listener below and stays open until onDestroy
            // closes the helper.
            SQLiteDatabase bd = admin.getWritableDatabase();
            // The row count only tells whether the day exists. On the success path the same cursor
            // is read again later for the meal texts, so it is closed only after that read.
            Cursor cursor = bd.rawQuery("select * from dias_menus_dietas where id='" + idDB + "' limit 1", null);
            int i = cursor.getCount();
            if (i == 0) {
                cursor.close();
                // An unknown day id closes the cursor, shows an error and ends the screen without
                // wiring any views.
                Toast.makeText(this, getResources().getString(R.string.seguimiento_dieta_error_2), Toast.LENGTH_SHORT).show();
                finish();
            } else {
//cargar las vistas
                ImageView btnBack=findViewById(R.id.seguimientoDieta_btnBack);
                ImageView btnComplete=findViewById(R.id.seguimientoDieta_btnComplete);
                btnBack.setOnClickListener(v -> onBackButton());
//el boton para marcar el dia como completado solo esta en el dia actual
                if(idDB==dia_actual){
                    // Only the day equal to dia_actual gets a working complete button; every other
                    // day hides it, which keeps completion in order. Example: with dia_actual 3,
                    // opening day 3 shows the button, while opening day 2 or day 4 hides it.
                    btnComplete.setOnClickListener(view -> {
                        AlertDialog.Builder miDialogo = new AlertDialog.Builder(this);
                        miDialogo.setTitle(getResources().getString(R.string.seguimiento_dieta_completar_dia_titulo));
                        miDialogo.setMessage(getResources().getString(R.string.seguimiento_dieta_completar_dia_contenido));
                        miDialogo.setCancelable(false);
                        // The negative choice only closes the dialog.
                        miDialogo.setNegativeButton(R.string.salir_de_app_no, (dialogInterface, i1) -> {});
                        miDialogo.setPositiveButton(R.string.salir_de_app_si, (dialogInterface, i1) -> {
                            // The stored flag is checked again when the user confirms. Confirming
                            // an already finished day then shows a message instead of advancing
                            // the counter a second time.
                            Cursor cursor2 = bd.rawQuery("select id,dia_finalizado from dias_menus_dietas where id='"+idDB+"' and dia_finalizado='1'", null);
                            if(cursor2.getCount()==1){
                                Toast.makeText(getApplicationContext(),getResources().getString(R.string.seguimiento_dieta_dia_ya_completado),Toast.LENGTH_SHORT).show();
                            }else {
                                ContentValues actualizarDiaFinalizado=new ContentValues();
                                actualizarDiaFinalizado.put("dia_finalizado",1);
                                // Marks the row finished, then stores dia_actual one past the
                                // value read at creation. Example: completing day 3 stores 4, so
                                // day 4 becomes the next day with the button.
                                bd.update("dias_menus_dietas",actualizarDiaFinalizado,"id="+idDB,null);
                                SharedPreferences.Editor editor=sharedPreferences.edit();
                                editor.putInt("dia_actual",dia_actual+1);
                                editor.apply();
                                // Leaving right after advancing means this screen never goes on
                                // showing the old dia_actual; onBackButton may show the
                                // interstitial before finishing.
                                onBackButton();}
                            // The cursor is closed on both branches.
                            cursor2.close();
                        });
                        miDialogo.show();
                    });
                }else{
                    // INVISIBLE rather than GONE keeps the space the button takes, so the header
                    // layout does not shift.
                    btnComplete.setVisibility(View.INVISIBLE);}
                TextView seguimientoDieta_diaActual=findViewById(R.id.seguimientoDieta_diaActual);
            //mostrar/editar/guardar en nueva variable img principal
                ImageView seguimientoDieta_imagenPrincipal=findViewById(R.id.seguimientoDieta_imagenPrincipal);
                ImageView seguimientoDieta_editImagenPrincipal=findViewById(R.id.seguimientoDieta_editImagenPrincipal);
                ImageView seguimientoDieta_desayuno_editar=findViewById(R.id.seguimientoDieta_desayuno_editar);
                ImageView seguimientoDieta_desayuno_reload=findViewById(R.id.seguimientoDieta_desayuno_reload);
                final TextView seguimientoDieta_desayuno_contenido=findViewById(R.id.seguimientoDieta_desayuno_contenido);
                ImageView seguimientoDieta_mediaManana_editar=findViewById(R.id.seguimientoDieta_mediaManana_editar);
                ImageView seguimientoDieta_mediaManana_reload=findViewById(R.id.seguimientoDieta_mediaManana_reload);
                final TextView seguimientoDieta_mediaManana_contenido=findViewById(R.id.seguimientoDieta_mediaManana_contenido);
                ImageView seguimientoDieta_comida_editar=findViewById(R.id.seguimientoDieta_comida_editar);
                ImageView seguimientoDieta_comida_reload=findViewById(R.id.seguimientoDieta_comida_reload);
                final TextView seguimientoDieta_comida_contenido=findViewById(R.id.seguimientoDieta_comida_contenido);
                ImageView seguimientoDieta_merienda_editar=findViewById(R.id.seguimientoDieta_merienda_editar);
                ImageView seguimientoDieta_merienda_reload=findViewById(R.id.seguimientoDieta_merienda_reload);
                final TextView seguimientoDieta_merienda_contenido=findViewById(R.id.seguimientoDieta_merienda_contenido);
                ImageView seguimientoDieta_cena_editar=findViewById(R.id.seguimientoDieta_cena_editar);
                ImageView seguimientoDieta_cena_reload=findViewById(R.id.seguimientoDieta_cena_reload);
                final TextView seguimientoDieta_cena_contenido=findViewById(R.id.seguimientoDieta_cena_contenido);
                // The notice panel and its close button are driven by the aviso_dieta preference
                // further down.
                LinearLayout seguimientoDieta_aviso=findViewById(R.id.seguimientoDieta_lnlAviso);
                ImageView seguimientoDieta_avisoBtnClose=findViewById(R.id.seguimientoDieta_avisoBtnClose);
//carpetas para guardar imagenes de los platos del dia
                String pathImage=null;
                // Images are stored beside the app's files directory, in its parent folder, not
                // inside it. If that parent is null, both paths stay null and pathImage_final is
                // null too.
                File path2=getFilesDir().getParentFile();
                String pathImage2=null,pathImage_final=null;
                if(path2 != null){
                    pathImage=path2.getAbsolutePath()+"/dbimg";
                    pathImage2=path2.getAbsolutePath()+"/dbimg/diet";
                }
                File carpetaDBIMG=null;
                if(pathImage!= null){
                    carpetaDBIMG=new File(pathImage);}
                File carpetaDBIMG2=null;
                if(pathImage2!=null){
                    carpetaDBIMG2=new File(pathImage2);
                    pathImage_final=pathImage2;
                }
                // mkdir creates one level only, so dbimg must exist before dbimg/diet can be
                // created, and these two lines must keep this order. A failure is only logged;
                // nothing else reacts to it.
                if((carpetaDBIMG!=null) && (!carpetaDBIMG.exists())){if(carpetaDBIMG.mkdir()){Log.v("Log_App","Se ha creado la carpeta dbimg en los datos de la app");}else{Log.v("Log_App","No se ha creado la carpeta dbimg en los datos de la app");}}
                if((carpetaDBIMG2!=null) && (!carpetaDBIMG2.exists())){if(carpetaDBIMG2.mkdir()){Log.v("Log_App","Se ha creado la carpeta dbimg/diet en los datos de la app");}else{Log.v("Log_App","No se ha creado la carpeta dbimg/diet en los datos de la app");}}
//cargar la img guardada del dia (si hay)
                File miArchivo=new File(pathImage_final,idDB+".jpeg");
                // Loads the saved photo for this day if the file exists; otherwise the layout's
                // default image stays in place.
                if(miArchivo.exists()){
                    Bitmap miBitmap= BitmapFactory.decodeFile(miArchivo.getAbsolutePath());
                    seguimientoDieta_imagenPrincipal.setImageBitmap(miBitmap);
                }
                // Final copy of the folder path so the click lambda below can capture it.
                final String IMAGE_PATH=pathImage_final;
                seguimientoDieta_editImagenPrincipal.setOnClickListener(view -> {
                    File miArchivo1=new File(IMAGE_PATH,idDB+".jpeg");
                    // With a saved photo, the user chooses between deleting it and replacing it.
                    // Without one, the gallery picker opens directly.
                    if(miArchivo1.exists()){
                        AlertDialog.Builder miDialogo = new AlertDialog.Builder(this);
                        miDialogo.setTitle(getResources().getString(R.string.msgGenerales_iconEditImagen_titulo));
                        miDialogo.setMessage(getResources().getString(R.string.msgGenerales_iconEditImagen_msg));
                        miDialogo.setCancelable(false);
                        miDialogo.setPositiveButton(getResources().getString(R.string.msgGenerales_iconEditImagen_eliminar),(dialogInterface, i1) -> {
                            // The view is reset to the placeholder before the delete, so the
                            // placeholder shows even if the delete fails; a failed delete is only
                            // logged.
                            seguimientoDieta_imagenPrincipal.setImageResource(R.drawable.img_principal);
                            if(miArchivo1.delete()){Log.v("Log_App","Se ha eliminado la imagen de los datos de la app");}else{Log.v("Log_App","No se ha podido eliminar la imagen de los datos de la app");}});
                        miDialogo.setNegativeButton(getResources().getString(R.string.msgGenerales_iconEditImagen_editar),(dialogInterface, i12) -> {
                            // Both paths open the system gallery picker through resultLauncher,
                            // whose callback shows the chosen image and stores it.
                            Intent intentModImg=new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            resultLauncher.launch(intentModImg);});
                        miDialogo.show();
                    }else{
                        Intent intent1=new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        resultLauncher.launch(intent1);
                    }
                });
//mensaje informativo
                if(aviso_dieta==1){seguimientoDieta_aviso.setVisibility(View.GONE);}
                // Closing the notice stores aviso_dieta=1 in the shared preferences, so the notice
                // stays hidden on every day opened afterwards.
                seguimientoDieta_avisoBtnClose.setOnClickListener(view -> {
                    SharedPreferences.Editor editor=sharedPreferences.edit();
                    editor.putInt("aviso_dieta",1);
                    editor.apply();
                    seguimientoDieta_aviso.setVisibility(View.GONE);
                });
//mostrar dia lista y texto editado (si hay)
                seguimientoDieta_diaActual.setText(getResources().getString(R.string.seguimiento_dieta_header_dia_1) + " " + idDB);
                // Reads the row found at the start, using positions rather than names. This
                // assumes the table's column order: custom text at 2, 4, 6, 8 and 10, and each
                // meal's suggestion index right after it at 3, 5, 7, 9 and 11.
                cursor.moveToFirst();
                String desayuno=cursor.getString(2);
                String media_manana=cursor.getString(4);
                String comida=cursor.getString(6);
                String merienda=cursor.getString(8);
                String cena=cursor.getString(10);
                //ids de texto lista en DB
                int desayuno_id_lista=cursor.getInt(3);
                int media_manana_id_lista=cursor.getInt(5);
                int comida_id_lista=cursor.getInt(7);
                int merienda_id_lista=cursor.getInt(9);
                int cena_id_lista=cursor.getInt(11);
                cursor.close();
                // The lista_comidas arrays hold string resource ids, indexed by the stored
                // *_id_lista values.
                lista_comidas dieta=new lista_comidas();
                final int[]listaDesayuno=dieta.dieta_disociada_desayuno;
                final int[]listaMediaManana=dieta.dieta_disociada_media_manana;
                final int[]listaComida=dieta.dieta_disociada_comida;
                final int[]listaMerienda=dieta.dieta_disociada_merienda;
                final int[]listaCena=dieta.dieta_disociada_cena;
                //contenidos de desayuno (comprobar si ya hay texto en la base de datos)
                if(!desayuno.equals("")) {
                    // Non-empty custom text wins. Empty text means the meal shows the suggestion
                    // at the stored index; for example, empty desayuno with desayuno_id_lista 2
                    // shows the string of listaDesayuno[2]. The same rule applies to the four
                    // meals below.
                    seguimientoDieta_desayuno_contenido.setText(desayuno);
                }else{
                    seguimientoDieta_desayuno_contenido.setText(getResources().getString(listaDesayuno[desayuno_id_lista]));
                }
                //contenidos de media_manana
                if(!media_manana.equals("")) {
                    seguimientoDieta_mediaManana_contenido.setText(media_manana);
                }else{
                    seguimientoDieta_mediaManana_contenido.setText(getResources().getString(listaMediaManana[media_manana_id_lista]));
                }
                //contenidos de comida
                if(!comida.equals("")) {
                    seguimientoDieta_comida_contenido.setText(comida);
                }else{
                    seguimientoDieta_comida_contenido.setText(getResources().getString(listaComida[comida_id_lista]));
                }
                //contenidos de merienda
                if(!merienda.equals("")) {
                    seguimientoDieta_merienda_contenido.setText(merienda);
                }else{
                    seguimientoDieta_merienda_contenido.setText(getResources().getString(listaMerienda[merienda_id_lista]));
                }
                //contenidos de cena
                if(!cena.equals("")) {
                    seguimientoDieta_cena_contenido.setText(cena);
                }else{
                    // setText with an int treats it as a string resource id, which gives the same
                    // text as the getString calls used for the other meals.
                    seguimientoDieta_cena_contenido.setText(listaCena[cena_id_lista]);
                }
//modificar/editar los menus
                seguimientoDieta_desayuno_editar.setOnClickListener(view -> {
                    // The dialog is created first and given its custom view before show, so the OK
                    // button can dismiss this exact instance.
                    final AlertDialog.Builder miDialogo = new AlertDialog.Builder(this);
                    AlertDialog dialog = miDialogo.create();
                    View alertLayout = dialog.getLayoutInflater().inflate(R.layout.seguimiento_dieta_mod_menu, null);
                        TextView titulo = alertLayout.findViewById(R.id.seguimientoDieta_modMenu_tvTitulo);
                        final EditText contenido = alertLayout.findViewById(R.id.seguimientoDieta_modMenu_etContenido);
                        ImageView btnOk = alertLayout.findViewById(R.id.seguimientoDieta_modMenu_btnOk);
                        titulo.setText(getResources().getString(R.string.desayuno));
                        // The field starts from whatever the screen shows, which may be the custom
                        // text or the list suggestion.
                        contenido.setText(seguimientoDieta_desayuno_contenido.getText().toString());
                        btnOk.setOnClickListener(view1 -> {
                            String texto = contenido.getText().toString();
                            // Empty input is not saved and leaves the displayed text unchanged,
                            // but the dialog closes either way. Saving writes only the edited-text
                            // column, so the suggestion index stays as it was.
                            if(!texto.equals("")){
                                ContentValues registro1 = new ContentValues();
                                registro1.put("desayuno_editado", texto);
                                bd.update("dias_menus_dietas", registro1, "id=" + idDB, null);
                                seguimientoDieta_desayuno_contenido.setText(texto);
                            }
                            dialog.dismiss();
                        });
                    dialog.setView(alertLayout);
                    dialog.show();
                });
                seguimientoDieta_desayuno_reload.setOnClickListener(view -> {
                    // The index is read from the database on every click, not taken from the value
                    // loaded in onCreate, so repeated clicks keep stepping forward.
                    int []lista=new lista_comidas().dieta_disociada_desayuno;int idLista;int i1;
                    Cursor cursor1=bd.rawQuery("select desayuno_id_lista from dias_menus_dietas where id='"+idDB+"'",null);
                    cursor1.moveToFirst();
                    idLista=cursor1.getInt(0);
                    cursor1.close();
                    // Steps to the next suggestion and wraps to 1, not 0, after the last one.
                    // Example: with a list of length 5, index 3 becomes 4 and index 4 becomes 1,
                    // so index 0 is never reached by cycling.
                    if((idLista+1)<=(lista.length-1)){i1=idLista+1;}else{i1=1;}
                    ContentValues registro2=new ContentValues();
                    // Clearing the custom text means the suggestion, not old edited text, is shown
                    // the next time this day is loaded.
                    registro2.put("desayuno_editado","");
                    registro2.put("desayuno_id_lista",i1);
                    bd.update("dias_menus_dietas",registro2,"id="+idDB,null);
                    // The screen is updated from the same index that was just written, so display
                    // and database agree.
                    seguimientoDieta_desayuno_contenido.setText(getResources().getString(lista[i1]));
                });
                // Same edit flow as breakfast, but it writes media_manana_editado and updates the
                // mid-morning text.
                seguimientoDieta_mediaManana_editar.setOnClickListener(view -> {
                    AlertDialog.Builder miDialogo = new AlertDialog.Builder(this);
                    AlertDialog dialog = miDialogo.create();
                    View alertLayout = dialog.getLayoutInflater().inflate(R.layout.seguimiento_dieta_mod_menu, null);
                        TextView titulo = alertLayout.findViewById(R.id.seguimientoDieta_modMenu_tvTitulo);
                        final EditText contenido = alertLayout.findViewById(R.id.seguimientoDieta_modMenu_etContenido);
                        ImageView btnOk=alertLayout.findViewById(R.id.seguimientoDieta_modMenu_btnOk);
                        titulo.setText(getResources().getString(R.string.media_manana));
                        contenido.setText(seguimientoDieta_mediaManana_contenido.getText().toString());
                        btnOk.setOnClickListener(view12 -> {
                            String texto=contenido.getText().toString();
                            if(!texto.equals("")){
                                ContentValues registro1=new ContentValues();
                                registro1.put("media_manana_editado",texto);
                                bd.update("dias_menus_dietas",registro1,"id="+idDB,null);
                                seguimientoDieta_mediaManana_contenido.setText(texto);
                            }
                            dialog.dismiss();
                        });
                    dialog.setView(alertLayout);
                    dialog.show();
                });
                // Same cycling rule as breakfast (next index, wrapping to 1), applied to the
                // mid-morning list and its two columns.
                seguimientoDieta_mediaManana_reload.setOnClickListener(view -> {
                    int lista[]=new lista_comidas().dieta_disociada_media_manana;int idLista;int i1;
                    Cursor cursor1=bd.rawQuery("select media_manana_id_lista from dias_menus_dietas where id='"+idDB+"'",null);
                    cursor1.moveToFirst();
                    idLista=cursor1.getInt(0);
                    cursor1.close();
                    if((idLista+1)<=(lista.length-1)){i1=idLista+1;}else{i1=1;}
                    ContentValues registro2=new ContentValues();
                    registro2.put("media_manana_editado","");
                    registro2.put("media_manana_id_lista",i1);
                    bd.update("dias_menus_dietas",registro2,"id="+idDB,null);
                    seguimientoDieta_mediaManana_contenido.setText(getResources().getString(lista[i1]));
                });
                // Same edit flow as breakfast, writing comida_editado for the midday meal.
                seguimientoDieta_comida_editar.setOnClickListener(view -> {
                    AlertDialog.Builder miDialogo = new AlertDialog.Builder(this);
                    AlertDialog dialog = miDialogo.create();
                    View alertLayout = dialog.getLayoutInflater().inflate(R.layout.seguimiento_dieta_mod_menu, null);
                        TextView titulo = alertLayout.findViewById(R.id.seguimientoDieta_modMenu_tvTitulo);
                        final EditText contenido = alertLayout.findViewById(R.id.seguimientoDieta_modMenu_etContenido);
                        ImageView btnOk=alertLayout.findViewById(R.id.seguimientoDieta_modMenu_btnOk);
                        titulo.setText(getResources().getString(R.string.comida));
                        contenido.setText(seguimientoDieta_comida_contenido.getText().toString());
                        btnOk.setOnClickListener(view13 -> {
                            String texto = contenido.getText().toString();
                            if(!texto.equals("")){
                                ContentValues registro1 = new ContentValues();
                                registro1.put("comida_editado", texto);
                                bd.update("dias_menus_dietas", registro1, "id=" + idDB, null);
                                seguimientoDieta_comida_contenido.setText(texto);
                            }
                            dialog.dismiss();
                        });
                    dialog.setView(alertLayout);
                    dialog.show();
                });
                // Same cycling rule as breakfast, applied to the midday list and the comida
                // columns.
                seguimientoDieta_comida_reload.setOnClickListener(view -> {
                    int lista[]=new lista_comidas().dieta_disociada_comida;int idLista;int i1;
                    Cursor cursor1=bd.rawQuery("select comida_id_lista from dias_menus_dietas where id='"+idDB+"'",null);
                    cursor1.moveToFirst();
                    idLista=cursor1.getInt(0);
                    cursor1.close();
                    if((idLista+1)<=(lista.length-1)){i1=idLista+1;}else{i1=1;}
                    ContentValues registro2=new ContentValues();
                    registro2.put("comida_editado","");
                    registro2.put("comida_id_lista",i1);
                    bd.update("dias_menus_dietas",registro2,"id="+idDB,null);
                    seguimientoDieta_comida_contenido.setText(getResources().getString(lista[i1]));
                });
                // Same edit flow as breakfast, writing merienda_editado for the afternoon snack.
                seguimientoDieta_merienda_editar.setOnClickListener(view -> {
                    AlertDialog.Builder miDialogo = new AlertDialog.Builder(this);
                    AlertDialog dialog = miDialogo.create();
                    View alertLayout = dialog.getLayoutInflater().inflate(R.layout.seguimiento_dieta_mod_menu, null);
                        TextView titulo = alertLayout.findViewById(R.id.seguimientoDieta_modMenu_tvTitulo);
                        final EditText contenido = alertLayout.findViewById(R.id.seguimientoDieta_modMenu_etContenido);
                        ImageView btnOk = alertLayout.findViewById(R.id.seguimientoDieta_modMenu_btnOk);
                        titulo.setText(getResources().getString(R.string.merienda));
                        contenido.setText(seguimientoDieta_merienda_contenido.getText().toString());
                        btnOk.setOnClickListener(view14 -> {
                            String texto = contenido.getText().toString();
                            if(!texto.equals("")){
                                ContentValues registro1 = new ContentValues();
                                registro1.put("merienda_editado", texto);
                                bd.update("dias_menus_dietas", registro1, "id=" + idDB, null);
                                seguimientoDieta_merienda_contenido.setText(texto);
                            }
                            dialog.dismiss();
                        });
                    dialog.setView(alertLayout);
                    dialog.show();
                });
                // Same cycling rule as breakfast, applied to the merienda list and columns.
                seguimientoDieta_merienda_reload.setOnClickListener(view -> {
                    int lista[]=new lista_comidas().dieta_disociada_merienda;int idLista;int i1;
                    Cursor cursor1=bd.rawQuery("select merienda_id_lista from dias_menus_dietas where id='"+idDB+"'",null);
                    cursor1.moveToFirst();
                    idLista=cursor1.getInt(0);
                    cursor1.close();
                    if((idLista+1)<=(lista.length-1)){i1=idLista+1;}else{i1=1;}
                    ContentValues registro2=new ContentValues();
                    registro2.put("merienda_editado","");
                    registro2.put("merienda_id_lista",i1);
                    bd.update("dias_menus_dietas",registro2,"id="+idDB,null);
                    seguimientoDieta_merienda_contenido.setText(getResources().getString(lista[i1]));
                });
                // Same edit flow as breakfast, writing cena_editado for dinner.
                seguimientoDieta_cena_editar.setOnClickListener(view -> {
                    AlertDialog.Builder miDialogo = new AlertDialog.Builder(this);
                    AlertDialog dialog = miDialogo.create();
                    View alertLayout = dialog.getLayoutInflater().inflate(R.layout.seguimiento_dieta_mod_menu, null);
                        TextView titulo = alertLayout.findViewById(R.id.seguimientoDieta_modMenu_tvTitulo);
                        final EditText contenido = alertLayout.findViewById(R.id.seguimientoDieta_modMenu_etContenido);
                        ImageView btnOk = alertLayout.findViewById(R.id.seguimientoDieta_modMenu_btnOk);
                        titulo.setText(getResources().getString(R.string.cena));
                        contenido.setText(seguimientoDieta_cena_contenido.getText().toString());
                        btnOk.setOnClickListener(view15 -> {
                            String texto=contenido.getText().toString();
                            if(!texto.equals("")){
                                ContentValues registro1 = new ContentValues();
                                registro1.put("cena_editado", texto);
                                bd.update("dias_menus_dietas", registro1, "id=" + idDB, null);
                                seguimientoDieta_cena_contenido.setText(texto);
                            }
                            dialog.dismiss();
                        });
                    dialog.setView(alertLayout);
                    dialog.show();
                });
                // Same cycling rule as breakfast, applied to the dinner list and the cena columns.
                seguimientoDieta_cena_reload.setOnClickListener(view -> {
                    int lista[]=new lista_comidas().dieta_disociada_cena;int idLista;int i1;
                    Cursor cursor1=bd.rawQuery("select cena_id_lista from dias_menus_dietas where id='"+idDB+"'",null);
                    cursor1.moveToFirst();
                    idLista=cursor1.getInt(0);
                    cursor1.close();
                    if((idLista+1)<=(lista.length-1)){i1=idLista+1;}
                    else{i1=1;}
                    ContentValues registro2=new ContentValues();
                    registro2.put("cena_editado","");
                    registro2.put("cena_id_lista",i1);
                    bd.update("dias_menus_dietas",registro2,"id="+idDB,null);
                    seguimientoDieta_cena_contenido.setText(getResources().getString(lista[i1]));
                });
//crear img en la carpeta dbimg/diet
                resultLauncher=registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),result->{
                    // Only a successful pick that returns data is handled; cancelling the picker
                    // changes nothing.
                    if(result.getResultCode()==Activity.RESULT_OK){
                        if (result.getData()!=null){
                            Uri selectedImage1=result.getData().getData();
                            // Try-with-resources closes the stream once the image is decoded, and
                            // the bitmap is shown straight away on the main thread.
                            try (InputStream imageStream=getContentResolver().openInputStream(selectedImage1)) {
                                Bitmap bitmap= BitmapFactory.decodeStream(imageStream);
                                seguimientoDieta_imagenPrincipal.setImageBitmap(bitmap);
                                // The JPEG is written on a separate thread so compression does not
                                // block the UI. It overwrites <idDB>.jpeg, the same file that is
                                // loaded at start and deleted from the edit dialog.
                                new Thread(()->{
                                    try{
                                        File path1=getFilesDir();
                                        // The dbimg/diet path is rebuilt here instead of reusing
                                        // the one computed in onCreate.
                                        String pathImage1=path1.getParentFile().getAbsolutePath()+"/dbimg/diet";
                                        File miArchivo2=new File(pathImage1,idDB+".jpeg");
                                        // createNewFile returns false when the file already
                                        // exists; either way, the stream below truncates the file
                                        // and rewrites it.
                                        if(miArchivo2.createNewFile()){
                                            Log.v("Log_App","Se ha creado la img en los datos de la app");}
                                        FileOutputStream fOut=new FileOutputStream(miArchivo2);
                                        // 95 sits on the 0 to 100 JPEG quality scale, so the image
                                        // is saved at near-full quality.
                                        bitmap.compress(Bitmap.CompressFormat.JPEG,95,fOut);
                                        fOut.flush();
                                        fOut.close();
                                    }catch (IOException e){e.printStackTrace();}
                                }).start();
                            }catch (IOException e){e.printStackTrace();}
                    }}});
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // admin is null when onCreate ended early, hence the check.
        if(admin!=null){admin.close();}}
//accion del boton atras
    private void onBackButton(){
        // With ads on and an interstitial loaded, showing the ad hands finish over to its
        // full-screen callback. In every other case the activity finishes immediately.
        if(!VGlobal.removeAds){if(checkAds){mInterstitialAd.show(this);}else{finish();}}else{finish();}
    }
}
