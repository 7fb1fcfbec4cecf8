package net.quadero.dietadisociada

/**
 * One shopping list row: total items (elementos) and checked items (elementosMarcados).
 */
class FragmentListaCompraEntidadLista(
    // Identificador de la base de datos
    val dbid: Int,
    // Variable para almacenar el maximo del progressBar
    val elementos: Int,
    // Variable para almacenar el progreso del progressBar
    val elementosMarcados: Int,
    // Titulo de la lista
    val titulo: String,
    // Fecha de la creación de la lista
    val fecha: String
)
