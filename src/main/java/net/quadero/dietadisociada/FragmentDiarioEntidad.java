package net.quadero.dietadisociada;

/**
 * Fixed data for one diary row: the table id used to open the entry, its title and its date text.
 */
public class FragmentDiarioEntidad
{
    private final int diarioDbId;
    private final String diarioTitulo;
    private final String diarioFecha;

    public FragmentDiarioEntidad(int diarioDbId, String diarioTitulo, String diarioFecha)
    {
        this.diarioDbId = diarioDbId;
        this.diarioTitulo = diarioTitulo;
        this.diarioFecha = diarioFecha;
    }

    public int getDiarioDbId() { return diarioDbId; }

    public String getDiarioTitulo() { return diarioTitulo; }

    public String getDiarioFecha() { return diarioFecha; }
}
