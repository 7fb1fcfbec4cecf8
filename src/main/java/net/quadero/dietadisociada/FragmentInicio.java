/*
 * Builds the home screen for a 30-day diet. If the day table in the SQLite database is empty, it
 * generates 30 random menus, stores day 1 and today's date in preferences, and reloads itself.
 * Otherwise it shows a list of days under a header that holds the diet dates, a progress reminder
 * banner and a completion banner, and tapping a day opens SeguimientoDieta with that row's id.
 * Each time the view is built, it also updates a consecutive-days streak counter in preferences
 * and may post a notification. Leaving and returning to the screen swaps in a new instance, so all
 * of this is read again.
 */
package net.quadero.dietadisociada;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class FragmentInicio extends Fragment {

    /**
     * Set by onPause and cleared by onResume, so the first resume after creation does not reload;
     * only a resume that follows a pause does.
     */
    private boolean allowRefresh = false;

    @Override
    public void onResume() {
        super.onResume();

        //Solo refresca el fragmento si antes ha pasado por onPause.
        if (allowRefresh) {
            // A fresh instance replaces this one in the host container, so onCreateView runs again
            // and rereads the database and preferences changed while the screen was paused.
            FragmentInicio fragment = new FragmentInicio();
            getParentFragmentManager()
                    .beginTransaction()
                    .replace(R.id.nav_host_fragment, fragment).commit();
            allowRefresh = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!allowRefresh) {
            allowRefresh = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated before any data access, so this view is still returned when the
        // fragment has no activity or a database step fails.
        View view_fragment_inicio = inflater.inflate(R.layout.fragment_inicio, container, false);

        //En el caso de que por alguna razón el fragment quede en estado Detached, se interrumpe el flujo de datos para evitar que la app se cierre inesperadamente.
        if (getActivity() != null) {

            // Obtiene datos del SharedPreferences
            SharedPreferences dbDietas = getActivity().getSharedPreferences("seguimiento_dieta", Context.MODE_PRIVATE);
            // Day 1 is the default before any diet exists; a value above 30 means every day has
            // passed and shows the completed banner below.
            int diaActual = dbDietas.getInt("dia_actual", 1);
            String fechaCreacionDieta = dbDietas.getString("fecha_creacion", "");

            // Obtiene los datos del contador 'Record días'
            SharedPreferences dbNotificaciones = getActivity().getSharedPreferences("dbNotificaciones", Context.MODE_PRIVATE);
            // The streak update at the end of this method runs only when this flag is true; the
            // counter and the dd/MM/yyyy date are the last stored streak value and the day it was
            // last counted.
            boolean status_record_dias = dbNotificaciones.getBoolean("recordDiasStatus", false);
            int contador_record_dias = dbNotificaciones.getInt("recordDiasContador", 0);
            String fecha_record_dias = dbNotificaciones.getString("recordDiasUltimaFecha", "");


            // Contenedor diario de DB dietas
            try (AdminSQL admin = new AdminSQL(getActivity(), "dias_menus_dietas", null, 1)) {

                //Se recoge 'id' y 'dia_finalizado'.
                SQLiteDatabase db = admin.getWritableDatabase();
                // The row count picks the branch: any rows mean a diet exists and the list is
                // shown, while zero rows mean a new diet is generated.
                Cursor cursorDias = db.rawQuery("select id,dia_finalizado from dias_menus_dietas", null);
                ArrayList<FragmentInicioEntidadLista> listArray = new ArrayList<>();
                int cursorCount = cursorDias.getCount();

                /*
                 * Cursor != 0(Existe la dieta)
                 * Cursor == 0(No existe la dieta)
                 * */

                if (cursorCount != 0) {

                    ListView view_list_dias = view_fragment_inicio.findViewById(R.id.fragment_inicio_principal_lista_dias);
                    View header = getLayoutInflater().inflate(R.layout.fragment_inicio_objetos_lista_header, view_list_dias, false);
                    LinearLayout lnl_msg_aviso_progreso = header.findViewById(R.id.fragmento_inicio_ln_msg_aviso_progreso);
                    ImageView tv_lnl_msg_aviso_progreso_btn_close = header.findViewById(R.id.fragmento_inicio_ln_msg_aviso_progreso_closeLnl);
                    LinearLayout lnl_dietaCompletada = header.findViewById(R.id.fragment_inicio_lnlDietaCompletada);
                    TextView tv_duracion_dieta = header.findViewById(R.id.fragment_inicio_tvDuracionDieta);
                    TextView tv_fecha_inicio_dieta = header.findViewById(R.id.fragment_inicio_tvFechaInicio);
                    // The duration is fixed at 30 days, matching the 30 rows inserted when a diet
                    // is generated.
                    String str_duracion_dias_dieta = "30 " + getResources().getString(R.string.fragment_inicio_header_duracionDiasDieta);
                    tv_duracion_dieta.setText(str_duracion_dias_dieta);
                    tv_fecha_inicio_dieta.setText(fechaCreacionDieta);

                    // Obtiene última fecha en la que se recibió aviso al fragment_progreso
                    SharedPreferences dbAjustes = getActivity().getSharedPreferences("dbAjustes", Context.MODE_PRIVATE);
                    // Holds the day the user last dismissed the progress banner, in the same
                    // dd/MM/yyyy format, or an empty string if it was never dismissed.
                    String fecha_aviso_progreso = dbAjustes.getString("fechaAvisoNoProgreso", "");

                    Locale locale = Locale.getDefault();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", locale);
                    // Dates are compared as formatted strings, so stored dates only match today
                    // when they use this exact pattern.
                    String fechaActualString = dateFormat.format(new Date());

                    // Tapping the banner switches the hosting activity's bottom navigation to the
                    // progress tab.
                    lnl_msg_aviso_progreso.setOnClickListener(v -> {
                        BottomNavigationView bottomNavigationView = getActivity().findViewById(R.id.nav_view);
                        bottomNavigationView.setSelectedItemId(R.id.nav_progreso);
                    });

                    // Closing the banner stores today's date, so it stays hidden for the rest of
                    // the day and returns once the formatted date changes.
                    tv_lnl_msg_aviso_progreso_btn_close.setOnClickListener(v -> {
                        SharedPreferences.Editor editor_dbAjustes = dbAjustes.edit();
                        editor_dbAjustes.putString("fechaAvisoNoProgreso", fechaActualString);
                        editor_dbAjustes.apply();
                        lnl_msg_aviso_progreso.setVisibility(View.GONE);
                    });

                    // Conexión con la db 'peso_estadisticas' para comprobar la última fecha de registro, para instanciar los popUp correspondientes en caso contrario.
                    try (AdminSQL adminPeso = new AdminSQL(getActivity(), "peso_estadisticas", null, 1)) {
                        SQLiteDatabase dbPeso = adminPeso.getReadableDatabase();
                        // Only the newest weight record is needed, taken as the row with the
                        // highest id.
                        Cursor cursorFechaPeso = dbPeso.rawQuery("select fecha, peso from peso_estadisticas order by id desc limit 1", null);
                        if (cursorFechaPeso.getCount() != 0) {
                            cursorFechaPeso.moveToFirst();
                            String str_date_db_peso = cursorFechaPeso.getString(0);
                            // The part before the ' - ' separator is taken as the record's date
                            // and compared with today.
                            String fecha_db_peso = str_date_db_peso.split(" - ")[0];

                            // The banner is shown only when no weight was recorded today and it
                            // was not dismissed today.
                            if (fecha_db_peso.equals(fechaActualString)) {
                                lnl_msg_aviso_progreso.setVisibility(View.GONE);
                            } else if (fecha_aviso_progreso.equals(fechaActualString)) {
                                lnl_msg_aviso_progreso.setVisibility(View.GONE);
                            } else {
                                lnl_msg_aviso_progreso.setVisibility(View.VISIBLE);
                            }

                        } else {
                            // With no weight records at all, only a dismissal made today can hide
                            // the banner.
                            if (fecha_aviso_progreso.equals(fechaActualString)) {
                                lnl_msg_aviso_progreso.setVisibility(View.GONE);
                            } else {
                                lnl_msg_aviso_progreso.setVisibility(View.VISIBLE);
                            }
                        }

                        cursorFechaPeso.close();

                        // A day counter above 30 means the whole plan has passed; then no row id
                        // equals diaActual, so no day is highlighted as active.
                        if (diaActual > 30) {
                            lnl_dietaCompletada.setVisibility(View.VISIBLE);
                        }

                        //Recorre el contenedor iterando el cursor.
                        if (cursorDias.moveToFirst()) {
                            cursorDias.moveToFirst();
                            do {
                                int dbPosID = cursorDias.getInt(0);
                                int diaFinalizado = cursorDias.getInt(1);

                                // La variable finalizado recoge si ha sido o no completado el día.
                                if (dbPosID == diaActual) {
                                    // The current day is shown as active and not completed even
                                    // when its dia_finalizado is 1, so active takes precedence
                                    // over finished.
                                    listArray.add(new FragmentInicioEntidadLista(dbPosID, false, true)); // Día activo en la pagina de seguimiento de dieta.
                                } else if (diaFinalizado == 0) {
                                    listArray.add(new FragmentInicioEntidadLista(dbPosID, false, false)); // Día no completado.
                                } else if (diaFinalizado == 1) {
                                    listArray.add(new FragmentInicioEntidadLista(dbPosID, true, false)); // Día completado.
                                }

                            } while (cursorDias.moveToNext());
                        }

                        //Instancia y hace funcional el adaptador ListView.
                        FragmentInicioAdaptadorLista adapter = new FragmentInicioAdaptadorLista(getActivity(), listArray);

                        // The header occupies list position 0, so the day entries start at
                        // position 1.
                        view_list_dias.addHeaderView(header);
                        view_list_dias.setAdapter(adapter);

                        view_list_dias.setOnItemClickListener((parent, 
                                                               view, 
                                                               position, 
                                                               id) -> {

                            // La posición 0 es la cabecera, no abre ningún día.
                            if (position != 0){
                                Intent lista_intent = new Intent(getActivity(), SeguimientoDieta.class);
                                // Subtracting one maps a list position past the header back to
                                // listArray; for example, position 3 is index 2, the third row
                                // read from the cursor. The database id, not the position, is
                                // passed on.
                                lista_intent.putExtra("idDB", listArray.get(position - 1).getDbDiaID());
                                startActivity(lista_intent);
                            }
                        });
                    } catch (Exception e) {
                        // Si falla la consulta de peso no se muestra la lista de días.
                    }

                } else {

                    //Se borran todas las posibles filas con datos.
                    db.execSQL("delete from dias_menus_dietas");
                    //Se resetea la tabla dejando 'id' en posición 1.
                    db.execSQL("delete from sqlite_sequence where name='dias_menus_dietas'");

                    //Instancia matris de idLista segúna la CLASE comidas.
                    lista_comidas matrises_dieta = new lista_comidas();
                    // The five meal arrays from lista_comidas set the range of menu ids drawn for
                    // each meal.
                    int[] dieta_disociada_desayuno = matrises_dieta.dieta_disociada_desayuno;
                    int[] dieta_disociada_media_manana = matrises_dieta.dieta_disociada_media_manana;
                    int[] dieta_disociada_comida = matrises_dieta.dieta_disociada_comida;
                    int[] dieta_disociada_merienda = matrises_dieta.dieta_disociada_merienda;
                    int[] dieta_disociada_cena = matrises_dieta.dieta_disociada_cena;

                    // Obtiene el tamaño de cada matris para evitar errores.
                    int len_dieta_disociada_desayuno = dieta_disociada_desayuno.length - 1;
                    int len_dieta_disociada_media_manana = dieta_disociada_media_manana.length - 1;
                    int len_dieta_disociada_merienda = dieta_disociada_merienda.length - 1;
                    int len_dieta_disociada_comida = dieta_disociada_comida.length - 1;
                    int len_dieta_disociada_cena = dieta_disociada_cena.length - 1;

                    Locale locale = Locale.getDefault();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", locale);
                    String actualDate = dateFormat.format(new Date());

                    // Se edita el 'SharedPreferences' insertando el primer dia de la dieta y la fecha de creación de la dieta.
                    SharedPreferences.Editor editor_shared = dbDietas.edit();
                    // Restarting at day 1 with today's creation date pairs with the reset
                    // sequence, so day n is the row with id n.
                    editor_shared.putInt("dia_actual", 1);
                    editor_shared.putString("fecha_creacion", actualDate);
                    editor_shared.apply();

                    // Random de menus dietas.
                    for (int i = 1; i <= 30; i++) {

                        //Genera un id aleatorio para cada menú.
                        Random random = new Random();
                        // nextInt(len) returns 0 to len-1, and adding 1 gives ids from 1 to
                        // length-1; for an array of 10 entries, ids 1 to 9 are drawn and index 0
                        // is never picked.
                        int idLista_desayunoRandom = (random.nextInt(len_dieta_disociada_desayuno) + 1);
                        int idLista_media_mananaRandom = (random.nextInt(len_dieta_disociada_media_manana) + 1);
                        int idLista_comidaRandom = (random.nextInt(len_dieta_disociada_comida) + 1);
                        int idLista_meriendaRandom = (random.nextInt(len_dieta_disociada_merienda) + 1);
                        int idLista_cenaRandom = (random.nextInt(len_dieta_disociada_cena) + 1);

                        //Insertar la fase de la dieta y el 'randomID' de cada menu.
                        ContentValues registro = new ContentValues();
                        // Each new day starts unedited, with empty edit texts, phase 0 and
                        // dia_finalizado 0.
                        registro.put("id_fase_dieta", 0);
                        registro.put("desayuno_editado", "");
                        registro.put("desayuno_id_lista", idLista_desayunoRandom);
                        registro.put("media_manana_editado", "");
                        registro.put("media_manana_id_lista", idLista_media_mananaRandom);
                        registro.put("comida_editado", "");
                        registro.put("comida_id_lista", idLista_comidaRandom);
                        registro.put("merienda_editado", "");
                        registro.put("merienda_id_lista", idLista_meriendaRandom);
                        registro.put("cena_editado", "");
                        registro.put("cena_id_lista", idLista_cenaRandom);
                        registro.put("dia_finalizado", 0);
                        db.insert("dias_menus_dietas", null, registro);
                    }
                    db.close();

                    // Refresca el fragment Inicio.
                    FragmentInicio fragment = new FragmentInicio();
                    // The new instance runs onCreateView again; the table now has 30 rows, so the
                    // list branch builds the screen.
                    getParentFragmentManager()
                            .beginTransaction()
                            .replace(R.id.nav_host_fragment, fragment).commit();
                }

                cursorDias.close();
            } catch (Exception e) {
                // Los errores de la base de datos se ignoran.
            }
            // The streak is updated on every build of the view while it is enabled, whether or not
            // a diet exists.
            if (status_record_dias) {
                /* -------------- Recogida de datos. -------------- */

                int int_contador_record_dias_dieta_nueva = contador_record_dias;


                /* ----------------- Establece las fechas. ----------------- */
                Locale locale = Locale.getDefault();
                long one_day_ms = TimeUnit.DAYS.toMillis(1);
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", locale);
                Date date_actual = new Date();
                // Yesterday is found by subtracting 24 hours from now and formatting the result,
                // so it is compared as a dd/MM/yyyy string.
                long data_last_day = date_actual.getTime() - one_day_ms;
                String str_last_day = dateFormat.format(new Date(data_last_day));
                String str_actual_day = dateFormat.format(date_actual);

                SharedPreferences.Editor editor = dbNotificaciones.edit();

                /* ----------------- Comprueba y sube contador 'Record días'. ----------------- */
                if (!fecha_record_dias.equals(str_last_day) && !fecha_record_dias.equals(str_actual_day)) {

                    //Reinicia el contador 'Record días' a 1 y guarda el día actual como última fecha.
                    editor.putString("recordDiasUltimaFecha", str_actual_day);
                    // This branch runs when the stored date is neither yesterday nor today,
                    // including the empty default when nothing has been stored; for example, a
                    // last date three days ago restarts the counter at 1.
                    editor.putInt("recordDiasContador", 1);
                    editor.apply();

                } else if (fecha_record_dias.equals(str_last_day)) {

                    // A streak last counted yesterday grows by one, while one already counted
                    // today matches neither branch and stays unchanged. Example: a counter of 4
                    // from yesterday becomes 5, today is stored, and the notification reports 5.
                    int_contador_record_dias_dieta_nueva++;

                    // A stored counter of 0 dated yesterday becomes 1 and is saved without a
                    // notification in the else branch below.
                    if (int_contador_record_dias_dieta_nueva > 1) {
                        editor.putString("recordDiasUltimaFecha", str_actual_day);
                        editor.putInt("recordDiasContador", int_contador_record_dias_dieta_nueva);
                        editor.apply();

                        CharSequence name = "record_dias";
                        int importance = NotificationManager.IMPORTANCE_DEFAULT;
                        NotificationChannel channel = null;
                        // Notification channels exist only from Android 8.0, so the channel is
                        // created only on those versions.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            channel = new NotificationChannel("record_dias", name, importance);
                            NotificationManager notificationManager = getActivity().getSystemService(NotificationManager.class);
                            notificationManager.createNotificationChannel(channel);
                        }
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(getActivity(), getResources().getString(R.string.fragment_inicio_notificacion_channel));
                        builder.setContentTitle(getResources().getString(R.string.fragment_inicio_notificacion_dias_titulo));
                        // The text puts the new streak count between two string resources.
                        builder.setContentText(getResources().getString(R.string.fragment_inicio_notificacion_dias_contenido_1) + " " + int_contador_record_dias_dieta_nueva + " " + getResources().getString(R.string.fragment_inicio_notificacion_dias_contenido_2));
                        builder.setSmallIcon(R.drawable.ic_baseline_edit_note_24);

                        // From Android 13, posting needs the POST_NOTIFICATIONS runtime
                        // permission; without it, nothing is shown, but the counter has already
                        // been saved.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            // Comprobar permisos -> Notificaciones ...
                            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                                // Sacar notificación
                                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getActivity());
                                // With the fixed notification id 1, each streak notification
                                // replaces the previous one.
                                notificationManagerCompat.notify(1, builder.build());
                            }
                        } else {
                            // Comprobar permisos -> Notificaciones ...
                            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_NOTIFICATION_POLICY) == PackageManager.PERMISSION_GRANTED) {
                                // Sacar notificación
                                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getActivity());
                                // Below Android 13, the check uses ACCESS_NOTIFICATION_POLICY
                                // instead.
                                notificationManagerCompat.notify(1, builder.build());
                            }
                        }


                    } else {
                        editor.putString("recordDiasUltimaFecha", str_actual_day);
                        editor.putInt("recordDiasContador", int_contador_record_dias_dieta_nueva);
                        editor.apply();
                    }
                }
            }
        }

        return view_fragment_inicio;
    }
}
