/*
 * Exercises the weight-progress tab of MainActivity: adding weights through the floating button's
 * dialog, how the list and its chart header show them, deleting entries and rejecting bad input.
 * preparar resets the static ad flag, starts the app and opens the tab. The helpers then read
 * views built by the list's adapter. Position 0 of the list is a header holding the chart and the
 * no-entry-today notice, so weight rows start at position 1 and the list count is one more than
 * the number of stored rows.
 */
package net.quadero.dietadisociada;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import lecho.lib.hellocharts.view.LineChartView;

@RunWith(RobolectricTestRunner.class)
public class ProgresoTest
{
    private MainActivity activity;

    @Before
    public void preparar()
    {
        VGlobal.removeAds = false;
        activity = Pruebas.iniciarApp();
        Pruebas.pestana(activity, R.id.nav_progreso);
    }

    private ListView lista()
    {
        return activity.findViewById(R.id.fragmento_progreso_lista);
    }

    private View cabecera()
    {
        // The list wraps its adapter in a HeaderViewListAdapter, and position 0 of that adapter
        // yields the header view.
        return ((HeaderViewListAdapter) lista().getAdapter()).getView(0, null, lista());
    }

    private View fila(int posicion)
    {
        // Positions count the header, so fila(1) is the newest weight.
        return lista().getAdapter().getView(posicion, null, lista());
    }

    /** Pulsa el botón flotante, escribe el peso y acepta, como el usuario. */
    private void anadirPeso(String peso)
    {
        activity.findViewById(R.id.fab).performClick();
        androidx.appcompat.app.AlertDialog dialogo = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialogo.findViewById(R.id.fragmento_progreso_addRegistroEt)).setText(peso);
        dialogo.findViewById(R.id.fragmento_progreso_addRegistroBtnOk).performClick();
        // Drains the main looper so the list, the toast and the table reflect the save before the
        // caller reads them.
        Pruebas.esperar();
    }

    private String texto(View vista, int id)
    {
        return ((TextView) vista.findViewById(id)).getText().toString();
    }

    @Test
    public void anadirVerYBorrarPesos()
    {
        assertEquals(View.VISIBLE, cabecera().findViewById(R.id.fragment_progreso_ln_noRegistroHoy).getVisibility());

        anadirPeso("82.5");
        anadirPeso("81.25");
        // The count is two rows plus the header. The list runs newest first, so 81.25 sits above
        // 82.50, and both are shown with two decimals and a Kg suffix.
        assertEquals(3, lista().getCount());
        assertEquals("81.25 Kg", texto(fila(1), R.id.fragment_progreso_peso));
        assertEquals("82.50 Kg", texto(fila(2), R.id.fragment_progreso_peso));
        assertEquals(View.GONE, cabecera().findViewById(R.id.fragment_progreso_ln_noRegistroHoy).getVisibility());

        Date hoy = new Date();
        String[] mes = {"enero", "febrero", "marzo", "abril", "mayo", "junio", "julio", "agosto", "septiembre", "octubre", "noviembre", "diciembre"};
        // Builds today's date as day, Spanish month name and year. For example, day 5 of month 3
        // gives 05 marzo followed by the year, matching the row's date text.
        String esperado = new SimpleDateFormat("dd", Locale.getDefault()).format(hoy) + " "
                + mes[Integer.parseInt(new SimpleDateFormat("MM", Locale.getDefault()).format(hoy)) - 1] + " "
                + new SimpleDateFormat("yyyy", Locale.getDefault()).format(hoy);
        assertEquals(esperado, texto(fila(1), R.id.fragment_progreso_fecha1));

        LineChartView grafica = cabecera().findViewById(R.id.fragment_progreso_chart);
        assertEquals(2, grafica.getLineChartData().getLines().get(0).getValues().size());
        // The chart runs oldest first, the opposite of the list, so its first point is 82.5.
        assertEquals(82.5f, grafica.getLineChartData().getLines().get(0).getValues().get(0).getY(), 0.001f);

        fila(1).findViewById(R.id.fragment_progreso_deleteIcon).performClick();
        Pruebas.contestarSi();
        assertEquals(2, lista().getCount());
        assertEquals("82.50 Kg", texto(fila(1), R.id.fragment_progreso_peso));
        // The confirmed delete leaves exactly one stored entry.
        assertEquals("1", Pruebas.leer("peso_estadisticas", "select count(*) from peso_estadisticas"));
    }

    @Test
    public void pesoQueNoEsNumeroNoSeGuardaYLaComaEsDecimal()
    {
        for (String peso : new String[]{"", "."})
        {
            anadirPeso(peso);
            assertEquals(activity.getString(R.string.fragment_progreso_noValidos), ShadowToast.getTextOfLatestToast());
        }
        assertEquals("0", Pruebas.leer("peso_estadisticas", "select count(*) from peso_estadisticas"));

        // A comma is read as the decimal separator, so 72,5 is stored and shown as 72.50 Kg.
        anadirPeso("72,5");
        assertEquals("72.50 Kg", texto(fila(1), R.id.fragment_progreso_peso));
    }

    @Test
    public void laGraficaMuestraLosTreintaMasRecientes()
    {
        Context context = RuntimeEnvironment.getApplication();
        try (AdminSQL admin = new AdminSQL(context, "peso_estadisticas", null, 1))
        {
            for (int i = 1; i <= 35; i++)
                admin.getWritableDatabase().execSQL("insert into peso_estadisticas(fecha,peso) values('01/03/2025 - 08:00',?)", new Object[]{String.valueOf(100 - i)});
        }
        // Leaving the tab and coming back rebuilds it, so the rows inserted directly into the
        // table are loaded.
        Pruebas.pestana(activity, R.id.nav_inicio);
        Pruebas.pestana(activity, R.id.nav_progreso);

        assertEquals(36, lista().getCount());
        assertEquals("01 marzo 2025", texto(fila(1), R.id.fragment_progreso_fecha1));
        LineChartView grafica = cabecera().findViewById(R.id.fragment_progreso_chart);
        // The list shows all 35 rows, but the chart keeps 30. The last 30 inserts are i = 6 to 35,
        // weights 94 down to 65, plotted oldest first, so the first point is 94.
        assertEquals(30, grafica.getLineChartData().getLines().get(0).getValues().size());
        assertEquals(94f, grafica.getLineChartData().getLines().get(0).getValues().get(0).getY(), 0.001f);
        // The notice stays visible because none of the inserted rows carries today's date.
        assertEquals(View.VISIBLE, cabecera().findViewById(R.id.fragment_progreso_ln_noRegistroHoy).getVisibility());
    }
}
