/*
 * Immutable pair of a title string and a description string, set once by the constructor and read
 * back through two getters for each list row.
 */
package net.quadero.dietadisociada;

public class FragmentCompatibilidadEntidad {
    private final String lista_titulo, lista_descripcion;

    public FragmentCompatibilidadEntidad(String lista_titulo, String lista_descripcion) {
        this.lista_titulo = lista_titulo;
        this.lista_descripcion = lista_descripcion;
    }

    public String get_lista_titulo() {
        return lista_titulo;
    }

    public String get_lista_descripcion() {
        return lista_descripcion;
    }
}
