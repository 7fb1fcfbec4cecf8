/*
 * Tests the home screen: creating the 30-day diet on first start, the day list and its
 * highlighting, the missing-weight reminder, the consecutive-days record with its notification,
 * and restarting the diet from the "more" dialog. Each test launches the app, changes state
 * directly with AdminSQL or SharedPreferences, and launches again to see how startup reads that
 * state. Day state lives in the "dias_menus_dietas" table and in the "seguimiento_dieta"
 * preferences. The record lives in the "dbNotificaciones" preferences. Dates are built with the
 * dd/MM/yyyy pattern in the default locale, counted back from now, and compared with the stored
 * strings.
 */
package net.quadero.dietadisociada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.switchmaterial.SwitchMaterial;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InicioTest
{
    /**
     * This is the application context, so the preferences and databases written here are the same
     * ones the launched activities read.
     */
    private Context context;

    @Before
    public void preparar()
    {
        VGlobal.removeAds = false;
        context = RuntimeEnvironment.getApplication();
    }

    private static String fecha(int diasAtras)
    {
        // Subtracts whole 24-hour days from the current instant before formatting, so fecha(0) is
        // today and fecha(1) is yesterday.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(diasAtras)));
    }

    private static ListView listaDias(MainActivity activity)
    {
        return activity.findViewById(R.id.fragment_inicio_principal_lista_dias);
    }

    private static View cabecera(MainActivity activity)
    {
        ListView lista = listaDias(activity);
        // The list has a header, so its adapter is a HeaderViewListAdapter and position 0 is the
        // header. Thirty days plus the header gives the count of 31 asserted below.
        return ((HeaderViewListAdapter) lista.getAdapter()).getView(0, null, lista);
    }

    /** Fila del día (1..30) tal como la pinta el adaptador. */
    private static View filaDia(MainActivity activity, int dia)
    {
        ListView lista = listaDias(activity);
        // Because the header takes position 0, day n is at adapter position n.
        return lista.getAdapter().getView(dia, null, lista);
    }

    private void ejecutarSql(String tabla, String sql, Object... args)
    {
        // try-with-resources closes the helper after the single statement, so nothing stays open
        // across the next launch.
        try (AdminSQL admin = new AdminSQL(context, tabla, null, 1))
        {
            admin.getWritableDatabase().execSQL(sql, args);
        }
    }

    @Test
    public void primerInicioCreaLaDietaDeTreintaDias()
    {
        MainActivity activity = Pruebas.iniciarApp();

        // The first start fills ids 1 to 30, all unfinished, and every breakfast and dinner refers
        // to a list id of at least 1.
        assertEquals("30", Pruebas.leer("dias_menus_dietas", "select count(*) from dias_menus_dietas where id between 1 and 30 and dia_finalizado=0"));
        assertEquals("0", Pruebas.leer("dias_menus_dietas", "select count(*) from dias_menus_dietas where desayuno_id_lista<1 or cena_id_lista<1"));
        SharedPreferences prefs = activity.getSharedPreferences("seguimiento_dieta", 0);
        assertEquals(1, prefs.getInt("dia_actual", 0));
        // Tracking starts at day 1, with today as the creation date; the header shows the same
        // date.
        assertEquals(fecha(0), prefs.getString("fecha_creacion", ""));

        assertEquals(31, listaDias(activity).getCount());
        assertEquals(fecha(0), ((TextView) cabecera(activity).findViewById(R.id.fragment_inicio_tvFechaInicio)).getText().toString());
        TextView dia1 = filaDia(activity, 1).findViewById(R.id.fragment_inicio_objetosLista_tvDia);
        TextView dia2 = filaDia(activity, 2).findViewById(R.id.fragment_inicio_objetosLista_tvDia);
        assertEquals(activity.getString(R.string.fragment_inicio_header_dia) + " 1", dia1.getText().toString());
        // The current day, day 1, is drawn in white; the other days use the primary colour.
        assertEquals(ContextCompat.getColor(activity, R.color.Blanco), dia1.getCurrentTextColor());
        assertEquals(ContextCompat.getColor(activity, R.color.ColorPrimario), dia2.getCurrentTextColor());
    }

    @Test
    public void diasTerminadosLlevanSuMarcaYElActualSeResalta()
    {
        Pruebas.iniciarApp();
        // Marks day 1 finished and moves the current day to 2. commit() writes synchronously, so
        // the next launch sees both changes.
        ejecutarSql("dias_menus_dietas", "update dias_menus_dietas set dia_finalizado=1 where id=1");
        context.getSharedPreferences("seguimiento_dieta", 0).edit().putInt("dia_actual", 2).commit();

        MainActivity activity = Pruebas.iniciarApp();
        // Finished days show the completion icon. Unfinished days keep it INVISIBLE, which holds
        // its space, rather than GONE.
        assertEquals(View.VISIBLE, filaDia(activity, 1).findViewById(R.id.fragment_inicio_objetosLista_iconComplete).getVisibility());
        assertEquals(View.INVISIBLE, filaDia(activity, 2).findViewById(R.id.fragment_inicio_objetosLista_iconComplete).getVisibility());
        TextView dia2 = filaDia(activity, 2).findViewById(R.id.fragment_inicio_objetosLista_tvDia);
        // The highlight follows dia_actual, so day 2 is now the white one.
        assertEquals(ContextCompat.getColor(activity, R.color.Blanco), dia2.getCurrentTextColor());
        assertEquals(View.GONE, cabecera(activity).findViewById(R.id.fragment_inicio_lnlDietaCompletada).getVisibility());

        // A current day of 31, past the thirty days, makes the header show the diet-completed
        // block.
        context.getSharedPreferences("seguimiento_dieta", 0).edit().putInt("dia_actual", 31).commit();
        assertEquals(View.VISIBLE, cabecera(Pruebas.iniciarApp()).findViewById(R.id.fragment_inicio_lnlDietaCompletada).getVisibility());
    }

    @Test
    public void avisoSinPesoAbreProgresoYSeCierraPorHoy()
    {
        MainActivity activity = Pruebas.iniciarApp();
        View aviso = cabecera(activity).findViewById(R.id.fragmento_inicio_ln_msg_aviso_progreso);
        // With no weight recorded for today, the progress reminder shows in the header.
        assertEquals(View.VISIBLE, aviso.getVisibility());

        aviso.performClick();
        Pruebas.esperar();
        // Tapping the reminder selects the progress tab and puts FragmentProgreso in the nav host.
        assertEquals(R.id.nav_progreso, ((BottomNavigationView) activity.findViewById(R.id.nav_view)).getSelectedItemId());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) instanceof FragmentProgreso);

        activity = Pruebas.iniciarApp();
        View cabecera = cabecera(activity);
        // Closing the reminder hides it at once, and a new launch on the same day keeps it hidden.
        cabecera.findViewById(R.id.fragmento_inicio_ln_msg_aviso_progreso_closeLnl).performClick();
        assertEquals(View.GONE, cabecera.findViewById(R.id.fragmento_inicio_ln_msg_aviso_progreso).getVisibility());
        assertEquals(View.GONE, cabecera(Pruebas.iniciarApp()).findViewById(R.id.fragmento_inicio_ln_msg_aviso_progreso).getVisibility());
    }

    @Test
    public void avisoSinPesoSeOcultaSoloConPesoDeHoy()
    {
        Pruebas.iniciarApp();
        // Weights are stored with a "dd/MM/yyyy - HH:mm" date. One dated yesterday does not hide
        // the reminder.
        ejecutarSql("peso_estadisticas", "insert into peso_estadisticas(fecha,peso) values(?,?)", fecha(1) + " - 09:00", "80");
        assertEquals(View.VISIBLE, cabecera(Pruebas.iniciarApp()).findViewById(R.id.fragmento_inicio_ln_msg_aviso_progreso).getVisibility());

        ejecutarSql("peso_estadisticas", "insert into peso_estadisticas(fecha,peso) values(?,?)", fecha(0) + " - 09:00", "79.5");
        // Only a weight whose date is today hides the reminder.
        assertEquals(View.GONE, cabecera(Pruebas.iniciarApp()).findViewById(R.id.fragmento_inicio_ln_msg_aviso_progreso).getVisibility());
    }

    @Test
    public void recordDiasSubeEnDiasSeguidosYAvisa()
    {
        // POST_NOTIFICATIONS is granted before launch so the record notification can be posted
        // later in the test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity activity = Pruebas.iniciarApp();
        Pruebas.pestana(activity, R.id.nav_notificaciones);
        SwitchMaterial interruptor = activity.findViewById(R.id.fragment_notificaciones_recordDias_statusNotificacion);
        interruptor.performClick();
        SharedPreferences prefs = context.getSharedPreferences("dbNotificaciones", 0);
        // Turning the switch on stores recordDiasStatus as true, which enables the record update
        // on later launches.
        assertTrue(prefs.getBoolean("recordDiasStatus", false));

        // Abierta ayer con un récord de 3 días: hoy son 4 y se avisa
        prefs.edit().putString("recordDiasUltimaFecha", fecha(1)).putInt("recordDiasContador", 3).commit();
        // Last opened yesterday with a count of 3: this launch raises the count to 4, moves the
        // last date to today, and posts one notification on the "record_dias" channel.
        Pruebas.iniciarApp();
        assertEquals(4, prefs.getInt("recordDiasContador", 0));
        assertEquals(fecha(0), prefs.getString("recordDiasUltimaFecha", ""));
        NotificationManager notificaciones = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notificaciones).getAllNotifications().size());
        assertEquals("record_dias", shadowOf(notificaciones).getAllNotifications().get(0).getChannelId());

        // Otra apertura el mismo día no cambia nada
        Pruebas.iniciarApp();
        // The last date is now today, so a second launch leaves the count at 4.
        assertEquals(4, prefs.getInt("recordDiasContador", 0));
    }

    @Test
    public void recordDiasVuelveAUnoTrasUnHueco()
    {
        SharedPreferences prefs = context.getSharedPreferences("dbNotificaciones", 0);
        // A last open 3 days ago breaks the run, so the count of 7 goes back to 1 and the last
        // date becomes today.
        prefs.edit().putBoolean("recordDiasStatus", true).putString("recordDiasUltimaFecha", fecha(3)).putInt("recordDiasContador", 7).commit();
        Pruebas.iniciarApp();
        assertEquals(1, prefs.getInt("recordDiasContador", 0));
        assertEquals(fecha(0), prefs.getString("recordDiasUltimaFecha", ""));

        prefs.edit().putBoolean("recordDiasStatus", false).putString("recordDiasUltimaFecha", fecha(1)).commit();
        Pruebas.iniciarApp();
        // With the switch off and the last date yesterday, the count stays at 1 instead of
        // becoming 2, so the update only runs while recordDiasStatus is true.
        assertEquals(1, prefs.getInt("recordDiasContador", 0));
    }

    @Test
    public void reiniciarLaDietaDesdeMasOpciones() throws Exception
    {
        MainActivity activity = Pruebas.iniciarApp();
        // Days 1 to 3 are marked finished with an edited lunch, and the current day is set to 4,
        // so the restart has all of this to undo.
        ejecutarSql("dias_menus_dietas", "update dias_menus_dietas set dia_finalizado=1, comida_editado='Paella' where id<=3");
        activity.getSharedPreferences("seguimiento_dieta", 0).edit().putInt("dia_actual", 4).commit();
        File foto = new File(Pruebas.carpetaImagenes(activity, "diet"), "2.jpeg");
        // The file for day 2 in the "diet" image folder is created empty. mkdirs() returns false
        // if the folder already exists, so this expects a new folder.
        assertTrue(foto.getParentFile().mkdirs() && foto.createNewFile());

        Pruebas.pestana(activity, R.id.nav_mas);
        // The restart entry asks for confirmation before acting.
        Pruebas.ultimoDialogo().findViewById(R.id.masOpciones_lnl_reloadDieta).performClick();
        Pruebas.contestarSi();

        // The restart deletes the diet photo and resets all 30 rows to unfinished with an empty
        // comida_editado. dia_actual goes back to 1, and the screen still lists 31 rows.
        assertFalse(foto.exists());
        assertEquals("30", Pruebas.leer("dias_menus_dietas", "select count(*) from dias_menus_dietas where id between 1 and 30 and dia_finalizado=0 and comida_editado=''"));
        assertEquals(1, activity.getSharedPreferences("seguimiento_dieta", 0).getInt("dia_actual", 0));
        assertEquals(31, listaDias(activity).getCount());
    }
}
