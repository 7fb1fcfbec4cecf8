package net.quadero.dietadisociada;

import androidx.fragment.app.Fragment;

/**
 * Text screen that explains the dissociated diet and how this app follows it.
 */
public class FragmentExplicacion extends Fragment
{
    public FragmentExplicacion()
    {
        super(R.layout.fragment_explicacion);
    }
}
