package net.quadero.dietadisociada;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InicioTest
{
    @Test
    public void primerInicioGeneraTreintaDias()
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView lista = activity.findViewById(R.id.fragment_inicio_principal_lista_dias);
        assertEquals(31, lista.getCount());
        SharedPreferences prefs = activity.getSharedPreferences("seguimiento_dieta", 0);
        assertEquals(1, prefs.getInt("dia_actual", 0));
    }
}
