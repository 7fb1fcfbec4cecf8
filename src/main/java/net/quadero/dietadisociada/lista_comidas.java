package net.quadero.dietadisociada;

/**
 * String ids of the menus of each meal of the dissociated diet. Position 0 of every list is never
 * drawn or reached by cycling, so the menus start at position 1.
 */
public class lista_comidas
{
    public int[] dieta_disociada_desayuno = {R.string.menu_libre,
            R.string.menu_desayuno_1, R.string.menu_desayuno_2, R.string.menu_desayuno_3,
            R.string.menu_desayuno_4, R.string.menu_desayuno_5, R.string.menu_desayuno_6};

    public int[] dieta_disociada_media_manana = {R.string.menu_libre,
            R.string.menu_media_manana_1, R.string.menu_media_manana_2, R.string.menu_media_manana_3,
            R.string.menu_media_manana_4, R.string.menu_media_manana_5, R.string.menu_media_manana_6};

    public int[] dieta_disociada_comida = {R.string.menu_libre,
            R.string.menu_comida_1, R.string.menu_comida_2, R.string.menu_comida_3,
            R.string.menu_comida_4, R.string.menu_comida_5, R.string.menu_comida_6};

    public int[] dieta_disociada_merienda = {R.string.menu_libre,
            R.string.menu_merienda_1, R.string.menu_merienda_2, R.string.menu_merienda_3,
            R.string.menu_merienda_4, R.string.menu_merienda_5, R.string.menu_merienda_6};

    public int[] dieta_disociada_cena = {R.string.menu_libre,
            R.string.menu_cena_1, R.string.menu_cena_2, R.string.menu_cena_3,
            R.string.menu_cena_4, R.string.menu_cena_5, R.string.menu_cena_6};
}
