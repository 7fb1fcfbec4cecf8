/*
 * Robolectric test that opens the food compatibility screen from MainActivity's "more" dialog and
 * checks which groups each pair of spinner choices lists. setUp reaches the screen and takes both
 * spinners from the list header. elegir changes the spinners and lets the main looper run their
 * listeners, and filas and esperado turn the shown rows and the string arrays into comparable
 * "title|description" strings.
 */
package net.quadero.dietadisociada;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CompatibilidadTest
{
    private MainActivity a;
    private ListView lv;
    private Spinner grupos, objetivo;

    @Before
    public void setUp()
    {
        // This static flag is read by the screens, and resetting it makes every test build the
        // activity in the same state.
        VGlobal.removeAds = false;
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((BottomNavigationView) a.findViewById(R.id.nav_view)).setSelectedItemId(R.id.nav_mas);
        // Selecting that tab opens a dialog, and the compatibility option is clicked inside the
        // latest one.
        AlertDialog mas = ShadowAlertDialog.getLatestAlertDialog();
        mas.findViewById(R.id.masOpciones_lnl_compatibilidadAlimentos).performClick();
        idle();
        lv = a.findViewById(R.id.fragmento_checkCompatibilidad_lv);
        // Because a header is added, adapter position 0 is the header view, and it holds both
        // spinners.
        View header = lv.getAdapter().getView(0, null, lv);
        grupos = header.findViewById(R.id.fragment_checkCompatibilidad_spGrupos);
        objetivo = header.findViewById(R.id.fragment_checkCompatibilidad_spObjetivo);
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void elegir(int grupo, int obj)
    {
        // Passing false skips the animation, and idling after each change lets the posted
        // onItemSelected run before the next one.
        grupos.setSelection(grupo, false);
        idle();
        objetivo.setSelection(obj, false);
        idle();
    }

    /** The rows below the header, as "title|description". */
    private List<String> filas()
    {
        List<String> r = new ArrayList<>();
        ListAdapter ad = lv.getAdapter();
        // The loop starts at 1 to skip the header row.
        for (int i = 1; i < ad.getCount(); i++)
        {
            View v = ad.getView(i, null, lv);
            r.add(((TextView) v.findViewById(R.id.fragment_compatibilidad_objetos_titulo)).getText() + "|"
                    + ((TextView) v.findViewById(R.id.fragment_compatibilidad_objetos_descripcion)).getText());
        }
        return r;
    }

    private List<String> esperado(int... indices)
    {
        String[] t = a.getResources().getStringArray(R.array.fragment_check_compatibilidad_gruposComidas);
        String[] d = a.getResources().getStringArray(R.array.fragment_check_compatibilidad_gruposComidas_desc);
        List<String> r = new ArrayList<>();
        for (int i : indices) r.add(t[i] + "|" + d[i]);
        return r;
    }

    @Test
    public void losSelectoresCambianLosGruposMostrados()
    {
        assertEquals(15, grupos.getCount());
        assertEquals(2, objetivo.getCount());
        // Before any change the list shows entries 1, 9 and 10 of the arrays. With group choice
        // 13, changing only the objective from 0 to 1 swaps rows 1 and 7 for six other rows.
        assertEquals(esperado(1, 9, 10), filas());

        elegir(13, 0);
        assertEquals(esperado(1, 7), filas());
        elegir(13, 1);
        assertEquals(esperado(4, 5, 6, 8, 11, 12), filas());
        elegir(7, 1);
        assertEquals(esperado(1), filas());
    }
}
