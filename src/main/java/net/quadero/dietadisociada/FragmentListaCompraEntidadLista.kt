package net.quadero.dietadisociada

/**
 * One shopping list row: total items (data1Progress) and checked items (data2Progress). Java sees
 * the id getter as getDBID.
 */
class FragmentListaCompraEntidadLista(
    // Identificador de la base de datos
    @get:JvmName("getDBID")
    val dbid: Int,
    // Variable para almacenar el maximo del progressBar
    val data1Progress: Int,
    // Variable para almacenar el progreso del progressBar
    val data2Progress: Int,
    // Titulo de la lista
    val titulo: String,
    // Fecha de la creación de la lista
    val fecha: String
)
