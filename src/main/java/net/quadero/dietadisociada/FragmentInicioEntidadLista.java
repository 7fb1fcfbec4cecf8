/*
 * Holds one immutable day entry for the home list: the day's database row id, whether it is
 * finished, and whether it is the current day, with a getter for each.
 */
package net.quadero.dietadisociada;

public class FragmentInicioEntidadLista {

    private final int dbDiaID;
    private final boolean diaCompletado;
    private final boolean diaActual;

    public FragmentInicioEntidadLista(int dbDiaID,
                                      boolean diaCompletado,
                                      boolean diaActual) {
        this.dbDiaID = dbDiaID;
        this.diaCompletado = diaCompletado;
        this.diaActual = diaActual;
    }

    public int getDbDiaID() {
        return dbDiaID;
    }

    public boolean getDiaCompletado() {
        return diaCompletado;
    }

    public boolean getDiaActual() {
        return diaActual;
    }
}
