/*
 * Immutable notification row holding database id, title, shown time, hour, minute and state.
 */
package net.quadero.dietadisociada

class FragmentNotificacionesEntidad (val idDbNotificacion : Int, val tituloNotificacion : String, val horaTotalNotificacion : String, val horaIntNotificacion : Int, val minutosIntNotificacion : Int, val estadoNotificacion : Boolean){
}
