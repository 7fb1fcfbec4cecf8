package net.quadero.dietadisociada

class ListaCompraEntidadLista (

    val dbID: Int, // ID en la BBDD añadido para saber que elemento borrar o actualizar
                    // Si solo se utilizase en la ListView la var position, puede variar
                    // el orden al borrar o mostrar la lista (posición 0, 1, 2...)
    val statusCheck: Int, // Statu de marcado en CheckBox
    val nombreElemento: String // Nombre del producto añadido

)
