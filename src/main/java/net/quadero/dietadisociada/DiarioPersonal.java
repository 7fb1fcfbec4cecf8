package net.quadero.dietadisociada;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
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
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.imageview.ShapeableImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Screen for a single diary entry (table mi_diario): it shows the title, content, formatted date
 * and an optional picture, and edits or deletes that row.
 */
public class DiarioPersonal extends AppCompatActivity {

    /**
     * The system back action goes through the same onBackButton as the back arrow and the delete
     * confirmation, so every way out ends the same way.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            onBackButton();
        }
    };

    private ActivityResultLauncher<Intent> resultLauncherImgDiary;

    private AdminSQL admindb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered with this activity as lifecycle owner, so the callback is only active while
        // the activity is.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        setContentView(R.layout.diario_personal_act);


        //Inicializamos AdMob
        if (!VGlobal.removeAds){
            AdView adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }else{
            LinearLayout linearBannerAds = findViewById(R.id.diario_personal_banner_ads);
            linearBannerAds.removeView(findViewById(R.id.adView));
            linearBannerAds.setVisibility(View.GONE);
        }

        //Recogemos extra
        Bundle infoRegistro = getIntent().getExtras();
        // The caller must pass extras with "idDbRegistro", the row id used for the query, delete
        // and image name, and "fechaRegistro", shown as the bar title.
        String idDbRegistro = infoRegistro.getString("idDbRegistro");
        String fechaRegistro = infoRegistro.getString("fechaRegistro");


        //Creamos la db y el cursor
        admindb = new AdminSQL(this,"mi_diario",null,1);
        // The database stays open after onCreate because the delete and edit listeners below write
        // through this same object. Only the cursor is closed here; onDestroy closes the database.
        final SQLiteDatabase db = admindb.getWritableDatabase();
        //Hacemos la consulta
        Cursor fila = db.rawQuery("select id,titulo,fecha,contenido from mi_diario where id=? limit 1",new String[]{String.valueOf(idDbRegistro)});
        // With no matching row the activity finishes. None of the listeners below are set.
        if(fila.getCount() != 0) {
            //Nos posicionamos en el unico resultado
            fila.moveToFirst();
            //Definimos los datos que se guardaran
            final int registroId = fila.getInt(0);
            String tituloRegistro = fila.getString(1);
            String fechaRegistroDB = fila.getString(2);
            String contenidoRegistro = fila.getString(3);

            // Null columns become "" so that the equals checks and split further down do not fail
            // on null.
            if (tituloRegistro == null){tituloRegistro = "";}
            if (fechaRegistroDB == null){fechaRegistroDB = "";}
            if (contenidoRegistro == null){contenidoRegistro = "";}
            // The full title, date and content of the entry are written to the verbose log.
            Log.v("Log_App", "tituloRegistro: " + tituloRegistro);
            Log.v("Log_App", "fechaRegistroDB: " + fechaRegistroDB);
            Log.v("Log_App", "contenidoRegistro: " + contenidoRegistro);

            //Definimos los views
            ShapeableImageView imagenPrincipal = findViewById(R.id.miDiarioPersonal_imagenPrincipal);
            ImageView btnEditarImagen = findViewById(R.id.miDiarioPersonal_editImagen);
            TextView tv_fecha1 = findViewById(R.id.miDiarioPersonal_fecha1);
            TextView tv_fecha2 = findViewById(R.id.miDiarioPersonal_fecha2);
            TextView tv_titulo = findViewById(R.id.miDiarioPersonal_titulo);
            TextView tv_contenido = findViewById(R.id.miDiarioPersonal_contenido);


            //Definimos boton titulo de la barra, boton delete y back
            TextView tv = findViewById(R.id.diario_personal_tvTitulo);
            ImageView btnBack = findViewById(R.id.diarioPersonal_btnBack);
            ImageView btnDelete = findViewById(R.id.diarioPersonal_btnDelete);

            //Establecemos el titulo
            tv.setText(fechaRegistro);

            //Boton para volver
            btnBack.setOnClickListener(view -> onBackButton());


            //Boton para eliminar el registro activo
            btnDelete.setOnClickListener(view -> {

                //Creamos el dialogo
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(DiarioPersonal.this);

                //Definimos todo lo necesario del dialogo
                alertDialog.setTitle(R.string.miDiarioPersonal_delete_titulo);
                alertDialog.setMessage(R.string.miDiarioPersonal_delete_msg);
                alertDialog.setCancelable(false);

                //Definimos el boton de cancelar
                alertDialog.setNegativeButton(R.string.miDiarioPersonal_delete_no, (dialog, which) -> {

                });

                //Definimos el boton de confirmar
                alertDialog.setPositiveButton(R.string.miDiarioPersonal_delete_si, (dialog, which) -> {

                    //Eliminamos el registro de la base de datos
                    db.delete("mi_diario", "id=?", new String[]{String.valueOf(idDbRegistro)});

                    //Eliminamos la imagen del registro de los datos de la app
                    File carpetaApp = getFilesDir().getParentFile();
                    // This is the same data-directory path as the one built further down,
                    // recomputed here because the listener runs later.
                    String rutaCarpApp = carpetaApp != null ? carpetaApp.getAbsolutePath() : null;
                    String rutaCarpDbImgDiary = null;
                    if (rutaCarpApp != null) {
                        rutaCarpDbImgDiary = rutaCarpApp + "/dbimg/diary";
                    }

                    // The file name is the row id, so this removes only this entry's picture. When
                    // there is no picture, delete returns false and the result is only logged. The
                    // row is already deleted at this point.
                    if (new File(rutaCarpDbImgDiary, registroId + ".jpeg").delete()){
                        Log.v("Log_App","Se ha eliminado la imagen de los datos de la app");
                    }else{
                        Log.v("Log_App","No se ha podido eliminar la imagen de los datos de la app");
                    }

                    //Salimos de esta activity y volvemos a la del diario
                    onBackButton();
                });

                //Mostramos el dialogo
                alertDialog.show();

            });


            //Definimos rutas
            File carpetaApp = getFilesDir().getParentFile();
            // The images live in the parent of getFilesDir(), the app's data directory, under
            // dbimg/diary. Each picture is named after the row id, e.g. id 12 gives
            // dbimg/diary/12.jpeg.
            String rutaCarpApp = carpetaApp != null ? carpetaApp.getAbsolutePath() : null;
            String rutaCarpDbImg = null;
            String rutaCarpDbImgDiary = null;

            if (rutaCarpApp != null) {
                rutaCarpDbImg = rutaCarpApp + "/dbimg";
            }
            if (rutaCarpApp != null) {
                rutaCarpDbImgDiary = rutaCarpApp + "/dbimg/diary";
            }

            //Definimos las carpetas a buscar
            File carpetaDbImg = null;
            File carpetaDbImgDiary = null;

            if (rutaCarpDbImg != null) {
                carpetaDbImg = new File(rutaCarpDbImg);
            }
            if (rutaCarpDbImgDiary != null) {
                carpetaDbImgDiary = new File(rutaCarpDbImgDiary);
            }

            //Comprobación de la carpeta db para las imagenes en la app
            if (carpetaDbImg != null && !carpetaDbImg.exists()) {
                // mkdir creates a single level, so dbimg has to exist before dbimg/diary below can
                // be made. Keep this check first.
                if (carpetaDbImg.mkdir()) {
                    Log.v("Log_App", "Se ha creado la carpeta dbimg en los datos de la app");
                } else {
                    Log.v("Log_App", "No se ha creado la carpeta dbimg en los datos de la app");
                }
            }
            //Comprobación de la carpeta db/diary para las imagenes de "mi diario" en la app
            if (carpetaDbImgDiary != null && !carpetaDbImgDiary.exists()) {
                // This is the second level, which needs dbimg from the step above.
                if (carpetaDbImgDiary.mkdir()) {
                    Log.v("Log_App", "Se ha creado la carpeta dbimg/diary en los datos de la app");
                } else {
                    Log.v("Log_App", "No se ha creado la carpeta dbimg/diary en los datos de la app");
                }
            }

            //Recogemos la imagen y la definimos si existe
            File imagen = new File(rutaCarpDbImgDiary, registroId + ".jpeg");
            // The image is decoded only when a stored picture exists. Otherwise the layout's
            // default image stays.
            if (imagen.exists()) {
                imagenPrincipal.setImageBitmap(BitmapFactory.decodeFile(imagen.getAbsolutePath()));
            }

            //Copia final de la ruta para usarla dentro del listener
            final String rutaImgDiary = rutaCarpDbImgDiary;

            //Recogemos la imagen y definimos su activacion on click
            btnEditarImagen.setOnClickListener(v -> {

                //Recogemos la imagen
                File imagenRegistro = new File(rutaImgDiary, registroId + ".jpeg");

                //Si esta existe
                if (imagenRegistro.exists()){

                    //Creamos el dialog
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(DiarioPersonal.this);

                    //Definimos todo lo necesario del dialog
                    alertDialog.setTitle(getResources().getString(R.string.msgGenerales_iconEditImagen_titulo));
                    alertDialog.setMessage(getResources().getString(R.string.msgGenerales_iconEditImagen_msg));
                    alertDialog.setCancelable(false);

                    //Definimos el boton de borrar imagen
                    alertDialog.setPositiveButton(getResources().getString(R.string.msgGenerales_iconEditImagen_eliminar), (dialog, which) -> {

                        //Establecemos la imagen por defecto en la imagen a editar
                        imagenPrincipal.setImageResource(R.drawable.imgdiario);

                        //Borramos la imagen
                        if (imagenRegistro.delete()){
                            Log.v("Log_App","Se ha eliminado la imagen de los datos de la app");
                        }else{
                            Log.v("Log_App","No se ha podido eliminar la imagen de los datos de la app");
                        }
                    });

                    //Definimos el boton de editar
                    alertDialog.setNegativeButton(getResources().getString(R.string.msgGenerales_iconEditImagen_editar),(dialog, which) -> {

                        //Activamos el intent para seleccionar la imagen
                        Intent intentModImg = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // resultLauncherImgDiary is assigned further down in onCreate. That
                        // happens before any click can reach this listener, and
                        // registerForActivityResult has to be called before the activity is
                        // started.
                        resultLauncherImgDiary.launch(intentModImg);
                    });

                    //Mostramos el dialog
                    alertDialog.show();

                //Si la imagen no existe se activa el intent para seleccionar la imagen
                }else {
                    //Activamos el intent para seleccionar la imagen
                    Intent intentModImg = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    resultLauncherImgDiary.launch(intentModImg);
                }
            });


            //Recogemos el resultado de ActivityResultLauncher que se manda arriba para recoger imagen
            resultLauncherImgDiary = registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(), result -> {

                        //Si el resultado es OK
                        if (result.getResultCode() == RESULT_OK) {
                            // A picker can return RESULT_OK without an Intent, so the data is
                            // checked before its Uri is read.
                            if (result.getData() != null) {

                                //Recogemos la uri de la imagen seleccionada
                                Uri uriImgSel = result.getData().getData();

                                // The picked image is decoded on the UI thread. Only the JPEG
                                // write at quality 95 is moved to the background thread.
                                try (InputStream imageStream = getContentResolver().openInputStream(uriImgSel)) {
                                    //Definimos un bitmap con el stream traido de la uri de la imagen seleccionada
                                    Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                                    //Incertamos la imagen
                                    imagenPrincipal.setImageBitmap(bitmap);
                                    //Creamos un hilo para guardar la imagen en la carpeta correspondiente
                                    new Thread(() -> {
                                        // createNewFile returns false when the file already
                                        // exists. FileOutputStream then truncates it, so a new
                                        // pick replaces the old picture of this entry. This runs
                                        // off the UI thread while the decoded bitmap is already
                                        // shown.
                                        try {
                                            //Definimos la ruta donde se guardara la imagen del diario
                                            //seleccionada e la carpeta local de la app
                                            String rutaCarp = getFilesDir().getParentFile().getAbsolutePath()+"/dbimg/diary";

                                            //Definimos la imagen con esa ruta
                                            File imgARecibir = new File(rutaCarp, registroId + ".jpeg");

                                            //Creamos la imagen si no existe
                                            if(imgARecibir.createNewFile()){
                                                Log.v("Log_App", "Se ha creado la img en los datos de la app");
                                            }

                                            //Creamos el OutputStream con la imagen a guardar definida arriba
                                            FileOutputStream fileOutputStream = new  FileOutputStream(imgARecibir);

                                            //Con el bitmap que tenemos definido arriba lo escribimos en la imagen
                                            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fileOutputStream);

                                            //Limpiamos y cerramos el OutputStream
                                            fileOutputStream.flush();
                                            fileOutputStream.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }).start();

                                    //Excepcion por si la imagen no existe
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
            );



            //Insertamos el texto que se recoge de la DB si no esta vacio
            if (!tituloRegistro.equals("")){
                // Only non-empty values replace the layout text. An empty column leaves the
                // layout's default title or content visible.
                tv_titulo.setText(tituloRegistro);
            }
            if (!contenidoRegistro.equals("")){
                tv_contenido.setText(contenidoRegistro);
            }

            //Separamos la parte de la fecha (dia/mes/año) del resto, separado por " - "
            String [] m = fechaRegistroDB.split(" - ");
            // The stored date must look like "dd/mm/yyyy - rest", with at least two '/' before " -
            // ". For "07/03/yyyy - rest", m[0] is "07/03/yyyy" and n is {"07","03","yyyy"}. A
            // value without them, such as the "" set for null, leaves n with one element, so n[1]
            // throws.
            String [] n = m[0].split("/");

            //Definimos el mes escrito
            String mesEscrito = "";

            // parseInt accepts the leading zero, so "03" gives 3. A month outside 1..12 matches no
            // case and leaves mesEscrito as "".
            switch(Integer.parseInt(n[1])){
                case 1:
                    mesEscrito = getResources().getString(R.string.enero);
                    break;
                case 2:
                    mesEscrito = getResources().getString(R.string.febrero);
                    break;
                case 3:
                    mesEscrito = getResources().getString(R.string.marzo);
                    break;
                case 4:
                    mesEscrito = getResources().getString(R.string.abril);
                    break;
                case 5:
                    mesEscrito = getResources().getString(R.string.mayo);
                    break;
                case 6:
                    mesEscrito = getResources().getString(R.string.junio);
                    break;
                case 7:
                    mesEscrito = getResources().getString(R.string.julio);
                    break;
                case 8:
                    mesEscrito = getResources().getString(R.string.agosto);
                    break;
                case 9:
                    mesEscrito = getResources().getString(R.string.septiembre);
                    break;
                case 10:
                    mesEscrito = getResources().getString(R.string.octubre);
                    break;
                case 11:
                    mesEscrito = getResources().getString(R.string.noviembre);
                    break;
                case 12:
                    mesEscrito = getResources().getString(R.string.diciembre);
                    break;
            }

            //Ponemos el formato que queramos a la fecha 1
            String fecha1 = n[0] + " " + mesEscrito + " " + n[2];

            //Definimos la fecha completa sin separar en una nueva fecha 2
            String fecha2 = fechaRegistroDB;

            //Ponemos las fechas en su View correspondiente
            tv_fecha1.setText(fecha1);
            tv_fecha2.setText(fecha2);


            //Definimos el cuadro de dialogo del dialog y ponemos la escucha onClick en los views tv_titulo y tv_contenido
            //Se hace con el mismo layout porque sirve para modificar todo tipo de dato en esta activity
            tv_titulo.setOnClickListener(v -> {

                //Definimos del dialog
                AlertDialog dialog_editData = new AlertDialog.Builder(DiarioPersonal.this).create();
                // The layout is inflated without a parent and attached to the dialog through
                // setView before show.
                final View dialog = getLayoutInflater().inflate(R.layout.diario_personal_edit_data, null);

                //Definimos los views del dialog
                TextView dialog_editData_titulo = dialog.findViewById(R.id.diarioPersonal_editData_titulo);
                ImageView dialog_editData_btnOk = dialog.findViewById(R.id.diarioPersonal_editData_btnOk);
                EditText dialog_editData_et = dialog.findViewById(R.id.diarioPersonal_editData_et);

                //Definimos el texto en el titulo del dialog
                dialog_editData_titulo.setText(getResources().getString(R.string.miDiarioPersonal_editData_titulo));

                //Definimos el texto con datos ya editados si los hay o no en el editText del dialog
                String tituloViejo = tv_titulo.getText().toString();

                //Si el titulo del registro no esta vacio se añade al editText
                if (!tituloViejo.equals("")){
                    // The edit box starts with the current title shown in the view, not with the
                    // value read from the database.
                    dialog_editData_et.setText(tituloViejo);

                //Si el titulo esta vacio(si no ha sido definido antes) se define el editText como vacio
                }else{
                    dialog_editData_et.setText("");
                }


                //Definimos el boton ok del dialog
                dialog_editData_btnOk.setOnClickListener(v1 -> {

                    //Definimos el nuevo text
                    final String nuevoTitulo = dialog_editData_et.getText().toString();

                    //Si este no es "" se procede insertando el titulo editado en la base de datos(titulo)
                    if (!nuevoTitulo.equals("")){
                        //Definimos el valor a actualizar
                        ContentValues datoEditado = new ContentValues();
                        // An empty title is refused with a toast and the dialog stays open, so a
                        // title can be replaced but never cleared. The row is matched by
                        // registroId, the id read from the database.
                        datoEditado.put("titulo",nuevoTitulo);

                        //Actualizamos el valor correspondiente en la db
                        db.update("mi_diario",datoEditado,"id="+registroId,null);

                        //Definimos el texto editado en el tv correspondiente
                        tv_titulo.setText(nuevoTitulo);

                        //Se cierra el dialog
                        dialog_editData.dismiss();

                    //En caso de que este sea "" se manda un toast al usuario con el error
                    }else{
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.miDiarioPersonal_editData_error),Toast.LENGTH_SHORT).show();
                    }

                });

                //Mostramos el Dialog
                dialog_editData.setView(dialog);
                dialog_editData.show();

            });


            // Same dialog layout as for the title, with only the heading text and the column
            // written changed.
            tv_contenido.setOnClickListener(v -> {

                //Definimos del dialog
                AlertDialog dialog_editData = new AlertDialog.Builder(DiarioPersonal.this).create();
                final View dialog = getLayoutInflater().inflate(R.layout.diario_personal_edit_data, null);

                //Definimos los views del dialog
                TextView dialog_editData_titulo = dialog.findViewById(R.id.diarioPersonal_editData_titulo);
                ImageView dialog_editData_btnOk = dialog.findViewById(R.id.diarioPersonal_editData_btnOk);
                EditText dialog_editData_et = dialog.findViewById(R.id.diarioPersonal_editData_et);

                //Definimos el texto en el titulo del dialog
                dialog_editData_titulo.setText(getResources().getString(R.string.miDiarioPersonal_editData_contenido));

                //Definimos el texto con datos ya editados si los hay o no en el editText del dialog
                String contenidoViejo = tv_contenido.getText().toString();

                //Si el contenido del registro no esta vacio o no tiene el texto de definirlo(parte R.string)
                // se añade el contenido dentro del editText, si es "" se hace ""
                if (!contenidoViejo.equals("") && !contenidoViejo.equals(getResources().getString(R.string.miDiarioPersonal_registroContenido))){
                    // The layout placeholder text (R.string.miDiarioPersonal_registroContenido)
                    // counts as empty, so the user never edits the placeholder as if it were real
                    // content.
                    dialog_editData_et.setText(contenidoViejo);
                }else{
                    dialog_editData_et.setText("");
                }


                //Definimos el boton ok del dialog
                dialog_editData_btnOk.setOnClickListener(v12 -> {

                    //Definimos el nuevo text
                    final String nuevoContenido = dialog_editData_et.getText().toString();

                    //Si este no es "" se procede insertando el contenido editado en la base de datos(contenido)
                    if (!nuevoContenido.equals("")){
                        //Definimos el valor a actualizar
                        ContentValues contenidoEditado = new ContentValues();
                        // The same rule applies as for the title: empty content is refused, and
                        // only a non-empty value is written and shown.
                        contenidoEditado.put("contenido",nuevoContenido);

                        //Actualizamos el valor correspondiente en la db
                        db.update("mi_diario",contenidoEditado,"id="+registroId,null);

                        //Definimos el texto editado en el tv correspondiente
                        tv_contenido.setText(nuevoContenido);

                        //Se cierra el dialog
                        dialog_editData.dismiss();

                        //En caso de que este sea "" se manda un toast al usuario con el error
                    }else{
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.miDiarioPersonal_editData_error),Toast.LENGTH_SHORT).show();
                    }

                });

                //Mostramos el Dialog
                dialog_editData.setView(dialog);
                dialog_editData.show();

            });


            //Si no se encuentra el registro se cierra la activity
        }else{ finish();}

        // The cursor is no longer needed once the row has been read into local variables.
        fila.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        admindb.close();
    }

    //Metodo para el onBackPressed
    private void onBackButton(){
        // Closes this screen and returns to the one that opened it.
        finish();
    }


}
