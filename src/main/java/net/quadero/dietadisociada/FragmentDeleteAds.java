package net.quadero.dietadisociada;

import androidx.fragment.app.Fragment;

// ESQUELETO TEMPORAL: lo sustituye el fragmento real
public class FragmentDeleteAds extends Fragment
{
}
