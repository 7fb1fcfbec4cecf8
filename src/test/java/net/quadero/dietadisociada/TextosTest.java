/*
 * Robolectric tests that open each of two options of the "más" dialog and check that the text then
 * on screen holds expected words. abrirDesdeMas starts the app, switches to the más tab, clicks
 * the option in the last dialog, waits, and flattens the nav host view into one string with
 * textoDe.
 */
package net.quadero.dietadisociada;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Las pantallas de texto del diálogo "más": explicación de la dieta y otras dietas. */
@RunWith(RobolectricTestRunner.class)
public class TextosTest
{
    /**
     * Walks the tree depth first: a TextView gives its text, a ViewGroup joins its children's text
     * with a newline after each, and any other view gives "".
     */
    private static String textoDe(View vista)
    {
        if (vista instanceof TextView) return ((TextView) vista).getText().toString();
        StringBuilder texto = new StringBuilder();
        if (vista instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) texto.append(textoDe(((ViewGroup) vista).getChildAt(i))).append('\n');
        return texto.toString();
    }

    private static String abrirDesdeMas(int opcion)
    {
        // The static flag is set before the app starts, so each test begins from the same value
        // whatever an earlier test left.
        VGlobal.removeAds = false;
        MainActivity activity = Pruebas.iniciarApp();
        Pruebas.pestana(activity, R.id.nav_mas);
        Pruebas.ultimoDialogo().findViewById(opcion).performClick();
        Pruebas.esperar();
        return textoDe(activity.findViewById(R.id.nav_host_fragment));
    }

    @Test
    public void explicacionDeLaDieta()
    {
        String texto = abrirDesdeMas(R.id.masOpciones_lnl_explicacionDieta);
        // contains is enough, since textoDe also holds the text of every other TextView under the
        // host.
        assertTrue(texto.contains("proteínas"));
        assertTrue(texto.contains("30 días"));
    }

    @Test
    public void otrasDietas()
    {
        assertTrue(abrirDesdeMas(R.id.masOpciones_lnl_otrasDietas).contains("mediterránea"));
    }
}
