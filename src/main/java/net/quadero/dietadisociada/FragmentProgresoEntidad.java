/*
 * Holds one row of the weight history as shown: the stored date-time text, the weight already
 * formatted for display and the database id used to delete it. All three are final and set once by
 * the constructor.
 */
package net.quadero.dietadisociada;

public class FragmentProgresoEntidad
{
    //Variables
    private final String progresoListaFecha;
    /**
     * Display text such as "72.50 Kg", not a number.
     */
    private final String progresoListaPeso;
    private final int progresoListaDbId;

    public FragmentProgresoEntidad(String progresoListaFecha, String progresoListaPeso, int progresoListaDbId)
    {
        this.progresoListaFecha = progresoListaFecha;
        this.progresoListaPeso = progresoListaPeso;
        this.progresoListaDbId = progresoListaDbId;
    }

    public String getProgresoListaFecha()
    {
        return progresoListaFecha;
    }

    public String getProgresoListaPeso()
    {
        return progresoListaPeso;
    }

    public int getProgresoListaDbId() { return progresoListaDbId; }

}
