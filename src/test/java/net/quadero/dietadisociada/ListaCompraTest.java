/*
 * Tests shopping lists: the screen of lists reached from the "more" dialog, a single list opened
 * as ListaCompra, and the item counts shown on each row. Helpers click the same views a user
 * would, read rows by calling the adapters' getView, and count rows in the "lista_principal" and
 * "lista_compra" databases through AdminSQL. Both list views hold a non-item row at position 0, so
 * the newest list appears at position 1. Opening a list stops MainActivity by hand and builds
 * ListaCompra from the recorded Intent. Coming back restarts MainActivity so its screen reloads
 * the counts.
 */
package net.quadero.dietadisociada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityClient;
import android.app.Dialog;
import android.app.IActivityClientController;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListaCompraTest
{
    /**
     * The controller is kept so MainActivity can be paused and stopped while a list is open, then
     * restarted afterwards.
     */
    private ActivityController<MainActivity> mc;
    private MainActivity a;

    @Before
    public void setUp()
    {
        // VGlobal.removeAds is static and survives between tests, so it is cleared before the
        // activity is built.
        VGlobal.removeAds = false;
        mc = Robolectric.buildActivity(MainActivity.class).setup();
        a = mc.get();
        idle();
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void abrirListas()
    {
        ((BottomNavigationView) a.findViewById(R.id.nav_view)).setSelectedItemId(R.id.nav_mas);
        // Selecting nav_mas shows the "more" dialog, the latest alert dialog; its shopping-list
        // entry opens the screen of lists.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.masOpciones_lnl_listaCompras).performClick();
        idle();
    }

    private ListView listas()
    {
        return a.findViewById(R.id.fragment_listaCompra_lv);
    }

    private static View fila(ListView lv, int pos)
    {
        // Builds a new row view from the adapter, so the row reflects the data as it is at call
        // time.
        return lv.getAdapter().getView(pos, null, lv);
    }

    private static String texto(View v, int id)
    {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int icono(View fila)
    {
        // Gives the resource id the check icon's drawable was built from, which tells the checked
        // box from the empty one.
        return shadowOf(((ImageView) fila.findViewById(R.id.lista_compra_iconCheck)).getDrawable()).getCreatedFromResId();
    }

    /** Row pos of the lists screen as "title elements progress". */
    private String resumen(int pos)
    {
        View f = fila(listas(), pos);
        // For example, a list "Súper" with two items, one of them ticked, reads "Súper 2 elementos
        // 1/2".
        return texto(f, R.id.fragment_listacompra_objetos_titulo) + " " + texto(f, R.id.fragment_listacompra_objetos_elementos)
                + " " + texto(f, R.id.fragment_listacompra_objetos_tvProgressBarElementos);
    }

    /** Types text in the latest dialog's edit box and taps its OK image. */
    private static void escribirYAceptar(String texto)
    {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.fragmento_listaCompra_addRegistroEt)).setText(texto);
        // The OK control is an image view. Idling afterwards lets the screen refresh before the
        // next assertion.
        d.findViewById(R.id.fragmento_listaCompra_addRegistroBtnOk).performClick();
        idle();
    }

    private void nuevaLista(String titulo)
    {
        a.findViewById(R.id.fragment_listaCompra_fab).performClick();
        escribirYAceptar(titulo);
    }

    private static void anadir(ListaCompra l, String nombre)
    {
        ListView lv = l.findViewById(R.id.lista_compra_lv);
        // The header at position 0 holds the new-item field. Items go below it in the order they
        // are added, so Pan, Leche and Huevos take positions 1, 2 and 3.
        View header = fila(lv, 0);
        ((EditText) header.findViewById(R.id.lista_compra_header_nuevoElementoEt)).setText(nombre);
        header.findViewById(R.id.lista_compra_header_nuevoElementoBtnOk).performClick();
    }

    private int cuenta(String db, String sql)
    {
        try (Cursor c = new AdminSQL(a, db, null, 1).getReadableDatabase().rawQuery(sql, null))
        {
            c.moveToFirst();
            // Reads the first column of the first row, so the SQL must return at least one row, as
            // count(*) does.
            return c.getInt(0);
        }
    }

    private ActivityController<ListaCompra> abrirLista(int pos)
    {
        listas().performItemClick(fila(listas(), pos), pos, 0);
        // Clicking row pos starts ListaCompra. Robolectric only records the Intent, which is
        // checked here and then used to build the activity.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ListaCompra.class.getName(), i.getComponent().getClassName());
        // MainActivity is paused and stopped as if it had gone to the background, so the later
        // restart and resume take its refresh path.
        mc.pause().stop();
        return Robolectric.buildActivity(ListaCompra.class, i).setup();
    }

    @Test
    public void listaSeCreaSeRellenaYSuRecuentoSigue()
    {
        abrirListas();
        nuevaLista("Súper");
        // A new list has no items and shows "0 elementos 0/0" at position 1.
        assertEquals("Súper 0 elementos 0/0", resumen(1));

        ActivityController<ListaCompra> lc = abrirLista(1);
        ListaCompra l = lc.get();
        assertEquals("Súper", ((TextView) l.findViewById(R.id.listaCompra_tvTitulo)).getText().toString());
        // The first list gets database id 1, which is passed as the int extra "idDb".
        assertEquals(1, l.getIntent().getIntExtra("idDb", 0));
        anadir(l, "Pan");
        anadir(l, "Leche");
        anadir(l, "Huevos");
        ListView lv = l.findViewById(R.id.lista_compra_lv);
        // The count is three items plus the header row.
        assertEquals(4, lv.getCount());
        assertEquals("Leche", texto(fila(lv, 2), R.id.lista_compra_tvElemento));

        // Pan is ticked once and shows a checked box. Leche is clicked twice, which toggles it
        // back to an empty box.
        fila(lv, 1).findViewById(R.id.lista_compra_iconCheck).performClick();
        View leche = fila(lv, 2).findViewById(R.id.lista_compra_iconCheck);
        leche.performClick();
        leche.performClick();
        assertEquals(R.drawable.ic_baseline_check_box_24, icono(fila(lv, 1)));
        assertEquals(R.drawable.ic_baseline_check_box_outline_blank_24, icono(fila(lv, 2)));
        // Deleting Huevos asks for confirmation in a framework AlertDialog, hence the android.app
        // cast. After yes, the count drops to 3 and Leche stays at position 2.
        fila(lv, 3).findViewById(R.id.lista_compra_iconDel).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(3, lv.getCount());
        assertEquals("Leche", texto(fila(lv, 2), R.id.lista_compra_tvElemento));

        // Back finishes the list. After MainActivity restarts, its row shows two items with one
        // ticked.
        l.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(l.isFinishing());
        lc.pause().stop().destroy();
        mc.restart().resume();
        idle();
        assertEquals("Súper 2 elementos 1/2", resumen(1));
    }

    @Test
    public void ajustesRenombranYBorranYTituloVacioAvisa()
    {
        abrirListas();
        nuevaLista("");
        // An empty title shows the error toast and adds no list, so only the position-0 row
        // remains.
        assertEquals("Error: Datos no correctos", ShadowToast.getTextOfLatestToast());
        assertEquals(1, listas().getCount());

        nuevaLista("Uno");
        nuevaLista("Dos");
        // The newest list comes first: "Dos" is at position 1 and "Uno" at position 2.
        assertEquals("Dos", texto(fila(listas(), 1), R.id.fragment_listacompra_objetos_titulo));

        // The settings icon opens a dialog. Its negative button leads to a second dialog with the
        // edit box, used here to rename "Uno".
        fila(listas(), 2).findViewById(R.id.fragment_listacompra_objetos_iconSettings).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        escribirYAceptar("Frutería");
        assertEquals("Frutería", texto(fila(listas(), 2), R.id.fragment_listacompra_objetos_titulo));

        fila(listas(), 1).findViewById(R.id.fragment_listacompra_objetos_iconSettings).performClick();
        // The positive button deletes the list. Deleting "Dos" leaves "Frutería" at position 1 and
        // one row in lista_principal.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, listas().getCount());
        assertEquals("Frutería", texto(fila(listas(), 1), R.id.fragment_listacompra_objetos_titulo));
        assertEquals(1, cuenta("lista_principal", "select count(*) from lista_principal"));
    }

    @Test
    public void borrarLaListaEnteraVuelveALasListas()
    {
        abrirListas();
        nuevaLista("Mercado");
        ActivityController<ListaCompra> lc = abrirLista(1);
        anadir(lc.get(), "Tomates");
        // Deleting the whole list asks for confirmation; confirming navigates up to MainActivity.
        lc.get().findViewById(R.id.listaCompra_btnDeleteLista).performClick();
        // Robolectric's system side ignores "up" (navigateUpTo answers false): this one records it
        Intent[] arriba = new Intent[1];
        // The proxy handles every call on IActivityClientController. It keeps the Intent passed as
        // the second argument of navigateUpTo and answers true to boolean methods once an Intent
        // is kept. It gives 0 for int methods and null for all others. The setter returns the
        // controller that was in place, which the finally block puts back.
        IActivityClientController sistema = ActivityClient.setActivityClientController((IActivityClientController)
                Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IActivityClientController.class}, (p, m, args) ->
                {
                    if (m.getName().equals("navigateUpTo")) arriba[0] = (Intent) args[1];
                    return m.getReturnType() == boolean.class ? arriba[0] != null : m.getReturnType() == int.class ? 0 : null;
                }));
        try
        {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        finally
        {
            ActivityClient.setActivityClientController(sistema);
        }
        // The up target is MainActivity, and both the list and its items are gone from their
        // databases.
        assertEquals(MainActivity.class.getName(), arriba[0].getComponent().getClassName());
        assertEquals(0, cuenta("lista_principal", "select count(*) from lista_principal"));
        assertEquals(0, cuenta("lista_compra", "select count(*) from lista_compra"));
        // Android finishes ListaCompra and brings the lists screen back
        lc.pause().stop().destroy();
        mc.restart().resume();
        idle();
        // After the restart, only the position-0 row is left on the screen of lists.
        assertEquals(1, listas().getCount());
    }

    @Test
    public void cadaListaCuentaSoloSusElementos()
    {
        // Rows are written straight to the databases without the UI. The asserted counts show that
        // A, B and C get ids 1, 2 and 3 in insertion order.
        SQLiteDatabase listasDb = new AdminSQL(a, "lista_principal", null, 1).getWritableDatabase();
        SQLiteDatabase elementosDb = new AdminSQL(a, "lista_compra", null, 1).getWritableDatabase();
        for (String t : new String[] {"A", "B", "C"})
        {
            ContentValues cv = new ContentValues();
            cv.put("titulo", t);
            cv.put("fecha", "01/01/2024 - 10:00");
            listasDb.insert("lista_principal", null, cv);
        }
        for (int i = 0; i < 152; i++)   // A: 150 items, 120 ticked; B: 2, none ticked; C: empty
        {
            ContentValues cv = new ContentValues();
            cv.put("id_principal", i < 150 ? 1 : 2);
            cv.put("nombre_check", "x" + i);
            cv.put("comp_check", i < 120 ? 1 : 0);
            elementosDb.insert("lista_compra", null, cv);
        }
        abrirListas();
        // Newest first puts C at position 1, B at 2 and A at 3. C has no items and shows 0/0.
        assertEquals("C 0 elementos 0/0", resumen(1));
        assertEquals("B 2 elementos 0/2", resumen(2));
        assertEquals("A 150 elementos 120/150", resumen(3));
        ProgressBar barra = fila(listas(), 3).findViewById(R.id.fragment_listacompra_objetos_progressBar);
        // The progress bar's maximum is the item count and its progress is the ticked count: 150
        // and 120 for A.
        assertEquals(150, barra.getMax());
        assertEquals(120, barra.getProgress());
    }
}
