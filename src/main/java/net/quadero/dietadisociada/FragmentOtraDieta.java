package net.quadero.dietadisociada;

import androidx.fragment.app.Fragment;

/**
 * Text screen about other diets.
 */
public class FragmentOtraDieta extends Fragment
{
    public FragmentOtraDieta()
    {
        super(R.layout.fragment_otra_dieta);
    }
}
