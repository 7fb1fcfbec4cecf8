/*
 * Tests reminders end to end. The notifications tab's dialog writes a row to the notificaciones
 * table and schedules an AlarmManager alarm; the row's switch and delete button update both;
 * AlertReceiver posts the notification and schedules the next one. The tab is opened with
 * POST_NOTIFICATIONS granted or denied beforehand, because without it only a notice is shown.
 * Assertions read the table directly, find each alarm through the idNotificacion extra of its
 * PendingIntent, and compare trigger times with the clock.
 */
package net.quadero.dietadisociada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class RecordatoriosTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the shadowed system AlarmManager, whose scheduled alarms the tests inspect and which
     * the app schedules into.
     */
    private final AlarmManager alarmas = app.getSystemService(AlarmManager.class);

    @Before
    public void setUp()
    {
        // The static ad flag is reset before each test so a value left by another test cannot
        // change the screens.
        VGlobal.removeAds = false;
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity abrirRecordatorios(boolean permiso)
    {
        // Permissions are set before the activity is built, so the tab sees the intended state
        // when it is first shown.
        if (permiso) shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        else shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((BottomNavigationView) a.findViewById(R.id.nav_view)).setSelectedItemId(R.id.nav_notificaciones);
        idle();
        return a;
    }

    private static void nuevo(MainActivity a, int hora, int minutos, String titulo, String mensaje)
    {
        // Hour and minutes go straight into the pickers. Callers can therefore pass the current
        // time to get an alarm whose moment has just passed, or pass empty texts to test
        // validation.
        a.findViewById(R.id.fab).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((NumberPicker) d.findViewById(R.id.fragmento_notificaciones_picker_hora)).setValue(hora);
        ((NumberPicker) d.findViewById(R.id.fragmento_notificaciones_picker_minutos)).setValue(minutos);
        ((EditText) d.findViewById(R.id.fragment_notificaciones_nuevo_titulo)).setText(titulo);
        ((EditText) d.findViewById(R.id.fragment_notificaciones_nuevo_mensaje)).setText(mensaje);
        d.findViewById(R.id.notificaciones_nueva_btn_ok).performClick();
        idle();
    }

    private View fila(MainActivity a, int i)
    {
        ListView lv = a.findViewById(R.id.fragmento_notificaciones_ls);
        // Each call asks the adapter for a new row view, so it shows the data as it stands at that
        // moment.
        return lv.getAdapter().getView(i, null, lv);
    }

    /** The stored rows, by id, as "id:estado titulo/mensaje hora:minutos;". */
    private String guardados()
    {
        // For example, one active row with id 1 at 8:05 reads 1:1 Agua/Bebe un vaso 8:5; because
        // hour and minutes are stored unpadded. No rows give an empty string.
        StringBuilder sb = new StringBuilder();
        try (Cursor c = new AdminSQL(app, "notificaciones", null, 1).getReadableDatabase()
                .rawQuery("select id,estado,titulo,mensaje,hora,minutos from notificaciones order by id", null))
        {
            while (c.moveToNext())
                sb.append(c.getInt(0)).append(':').append(c.getInt(1)).append(' ').append(c.getString(2)).append('/')
                  .append(c.getString(3)).append(' ').append(c.getInt(4)).append(':').append(c.getInt(5)).append(';');
        }
        return sb.toString();
    }

    private ScheduledAlarm alarma(int id)
    {
        // Returns null when no scheduled alarm carries that id, as happens after a reminder is
        // disabled or deleted.
        for (ScheduledAlarm al : shadowOf(alarmas).getScheduledAlarms())
            if (shadowOf(al.operation).getSavedIntent().getIntExtra("idNotificacion", -1) == id) return al;
        return null;
    }

    /** The alarm is the next hora:minutos after now; tomorrow=true when that is more than 23 h away. */
    private static void assertProxima(ScheduledAlarm al, int hora, int minutos, boolean manana)
    {
        // The current time is taken before the checks, so the alarm must fall after this moment.
        long ahora = System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(al.triggerAtTime);
        assertEquals(hora, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(minutos, c.get(Calendar.MINUTE));
        // Seconds and milliseconds must both be zero, so the alarm fires at the start of its
        // minute.
        assertEquals(0, c.get(Calendar.SECOND) * 1000 + c.get(Calendar.MILLISECOND));
        assertTrue(al.triggerAtTime > ahora && al.triggerAtTime - ahora <= 24 * 3600_000L);
        // For example, at 10:30:15 an alarm for 10:30 has passed, so it is set for 10:30:00
        // tomorrow, 23 h 59 min 45 s away. That is above 23 h, so manana is true. One for 10:32 is
        // 1 min 45 s away, so manana is false.
        assertEquals(manana, al.triggerAtTime - ahora > 23 * 3600_000L);
        assertEquals(AlarmManager.RTC_WAKEUP, al.type);
    }

    @Test
    public void recordatorioSeAnadeApagaEnciendeYBorra()
    {
        MainActivity a = abrirRecordatorios(true);
        assertEquals(View.VISIBLE, a.findViewById(R.id.fab).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.fragmento_notificaciones_ls).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.fragmento_notificaciones_lnlAvisoPermisos).getVisibility());

        nuevo(a, 8, 5, "Agua", "Bebe un vaso");
        assertEquals("1:1 Agua/Bebe un vaso 8:5;", guardados());
        // Saving stores the row with estado 1 and schedules one alarm marked allowWhileIdle.
        assertEquals(1, shadowOf(alarmas).getScheduledAlarms().size());
        assertTrue(alarma(1).allowWhileIdle);
        View fila = fila(a, 0);
        assertEquals("Agua", ((TextView) fila.findViewById(R.id.fragmento_notificaciones_objetos_titulo)).getText().toString());
        // The row pads the time to two digits, 08:05, while the table keeps 8 and 5.
        assertEquals("08:05", ((TextView) fila.findViewById(R.id.fragmento_notificaciones_objetos_hora)).getText().toString());

        View sw = fila.findViewById(R.id.fragment_notificaciones_objetos_status);
        // Turning the switch off sets estado 0, cancels the alarm and shows a toast. A freshly
        // built row then shows the switch unchecked.
        sw.performClick();
        assertEquals("1:0 Agua/Bebe un vaso 8:5;", guardados());
        assertNull(alarma(1));
        assertEquals(app.getString(R.string.fragment_notificaciones_notificacion_desactivada), ShadowToast.getTextOfLatestToast());
        assertFalse(((Checkable) fila(a, 0).findViewById(R.id.fragment_notificaciones_objetos_status)).isChecked());
        // Clicking the same row view again turns the reminder back on: estado returns to 1 and a
        // new alarm is scheduled in the future.
        sw.performClick();
        assertEquals("1:1 Agua/Bebe un vaso 8:5;", guardados());
        assertTrue(alarma(1).triggerAtTime > System.currentTimeMillis());

        fila.findViewById(R.id.fragmento_notificaciones_objetos_del).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the delete removes the row, its alarm and the list entry.
        assertEquals("", guardados());
        assertTrue(shadowOf(alarmas).getScheduledAlarms().isEmpty());
        assertEquals(0, ((ListView) a.findViewById(R.id.fragmento_notificaciones_ls)).getCount());
    }

    @Test
    public void sinPermisoSoloSeVeElAviso()
    {
        MainActivity a = abrirRecordatorios(false);
        assertEquals(View.VISIBLE, a.findViewById(R.id.fragmento_notificaciones_lnlAvisoPermisos).getVisibility());
        // Without permission, the add button and the list are hidden, so no reminder can be
        // created.
        assertEquals(View.GONE, a.findViewById(R.id.fab).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.fragmento_notificaciones_ls).getVisibility());
    }

    @Test
    public void tituloOMensajeVacioNoGuardaNada()
    {
        MainActivity a = abrirRecordatorios(true);
        String error = app.getString(R.string.fragment_notificaciones_error_titulo_mensaje);
        nuevo(a, 9, 0, "", "Mensaje");
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        // Clears the recorded toasts so the next check sees the toast from the second save, not
        // the first.
        ShadowToast.reset();
        nuevo(a, 9, 0, "Titulo", "");
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        // Neither rejected attempt stored a row or scheduled an alarm.
        assertEquals("", guardados());
        assertTrue(shadowOf(alarmas).getScheduledAlarms().isEmpty());
    }

    @Test
    public void alarmaHoyOMananaSegunLaHora()
    {
        MainActivity a = abrirRecordatorios(true);
        Calendar ahora = Calendar.getInstance();
        int h = ahora.get(Calendar.HOUR_OF_DAY), m = ahora.get(Calendar.MINUTE);
        Calendar luego = (Calendar) ahora.clone();
        luego.add(Calendar.MINUTE, 2);
        // The current minute has already begun, so an alarm at h:m is in the past today and moves
        // to tomorrow. One two minutes ahead stays today.
        nuevo(a, h, m, "Ahora", "ya pasado");
        nuevo(a, luego.get(Calendar.HOUR_OF_DAY), luego.get(Calendar.MINUTE), "Luego", "por venir");
        assertProxima(alarma(1), h, m, true);
        assertProxima(alarma(2), luego.get(Calendar.HOUR_OF_DAY), luego.get(Calendar.MINUTE), false);

        // re-enabled from its row (list is newest first), the same rule holds
        View sw = fila(a, 1).findViewById(R.id.fragment_notificaciones_objetos_status);
        // Switching off and then on reschedules id 1, and the alarm again lands tomorrow because
        // h:m has already passed.
        sw.performClick();
        sw.performClick();
        assertProxima(alarma(1), h, m, true);
    }

    @Test
    public void receptorAvisaYReprogramaSalvoSiSeBorro()
    {
        MainActivity a = abrirRecordatorios(true);
        Calendar ahora = Calendar.getInstance();
        int h = ahora.get(Calendar.HOUR_OF_DAY), m = ahora.get(Calendar.MINUTE);
        nuevo(a, h, m, "Cena", "Solo verdura");
        // the alarm goes off: it leaves the queue and its intent reaches the receiver
        Intent alarmaIntent = shadowOf(shadowOf(alarmas).getNextScheduledAlarm().operation).getSavedIntent();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The receiver is called directly with the intent the alarm carried, as the system would
        // do when the alarm fires.
        new AlertReceiver().onReceive(app, alarmaIntent);
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("Cena", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Solo verdura", n.extras.getString(Notification.EXTRA_TEXT));
        // After firing, the receiver schedules the same time again, and since h:m has passed that
        // is tomorrow.
        assertProxima(alarma(1), h, m, true);

        fila(a, 0).findViewById(R.id.fragmento_notificaciones_objetos_del).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Clears the first notification so the check below only sees what the second call posts.
        nm.cancelAll();
        new AlertReceiver().onReceive(app, alarmaIntent);
        // With the row deleted, the old intent posts no notification and schedules no alarm.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertTrue(shadowOf(alarmas).getScheduledAlarms().isEmpty());
    }
}
