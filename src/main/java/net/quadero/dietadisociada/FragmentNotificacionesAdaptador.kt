/*
 * Binds saved notifications to list rows, and keeps the database, the alarm schedule and the
 * in-memory list in step whenever a row changes. Flipping a row's switch writes the new estado to
 * the notificaciones table. It then either sets a daily repeating alarm that broadcasts to
 * AlertReceiver, or cancels that alarm. The delete icon asks for confirmation, then deletes the
 * row, cancels its alarm and removes the item from listItems. Each notification's database id is
 * reused as the PendingIntent request code and the idNotificacion extra, so scheduling and
 * cancelling match the same alarm.
 */
package net.quadero.dietadisociada

import android.app.AlarmManager
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.google.android.material.switchmaterial.SwitchMaterial

import java.util.ArrayList
import java.util.Calendar
import java.util.GregorianCalendar

class FragmentNotificacionesAdaptador(private val context : Context, private val listItems : ArrayList<FragmentNotificacionesEntidad>) : BaseAdapter() {

    /**
     * Schedules the first trigger at the next occurrence of horaAlarm:minutosAlarm and repeats it
     * every day after that.
     */
    private fun nuevaNotificacion(horaAlarm : Int, minutosAlarm : Int, request: Int) {
        val alarmMgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The PendingIntent is only built when setRepeating reads it. FLAG_UPDATE_CURRENT makes an
        // existing PendingIntent with the same request code take this intent's extras.
        val alarmIntent by lazy {
            val intent = Intent(context, AlertReceiver::class.java).apply {
                putExtra("idNotificacion", request)
            }
            PendingIntent.getBroadcast(context, request, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }

        // Set the alarm time
        val calendar = GregorianCalendar.getInstance()
        val horaActual = calendar.get(Calendar.HOUR_OF_DAY)
        // A time already reached today moves to tomorrow. At 14:30, an alarm at 14:30 or 09:00
        // goes to the next day, while 20:15 stays today.
        if (horaActual > horaAlarm || (horaActual == horaAlarm && calendar.get(Calendar.MINUTE) >= minutosAlarm)) {
            // The day is added before the hour and minute are set, and Calendar rolls over month
            // and year ends.
            calendar.add(Calendar.DATE, 1) // Program next day
        }
        calendar[Calendar.HOUR_OF_DAY] = horaAlarm
        calendar[Calendar.MINUTE] = minutosAlarm
        // Seconds and milliseconds are zeroed so the alarm fires at the start of the minute, not
        // at the current second offset.
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0

        // Repeats once a day
        alarmMgr.setRepeating(
            AlarmManager.RTC_WAKEUP, calendar.timeInMillis,
            AlarmManager.INTERVAL_DAY, alarmIntent
        )
    }

    /**
     * Rebuilds a PendingIntent with the same receiver class and request code as nuevaNotificacion.
     * AlarmManager matches these to find the alarm; extras are not part of the match.
     */
    private fun cancelarNotificacion(request: Int) {
        val alarmMgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, AlertReceiver::class.java).apply {
            putExtra("idNotificacion", request)
        }
        val alarmIntent = PendingIntent.getBroadcast(context, request, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        alarmMgr.cancel(alarmIntent)
    }

    /**
     * Caches the row's four views in the row's tag, so recycled rows skip findViewById.
     */
    private class ViewHolder(view : View){
        val tvTitulo : TextView = view.findViewById(R.id.fragmento_notificaciones_objetos_titulo)
        val tvHora : TextView = view.findViewById(R.id.fragmento_notificaciones_objetos_hora)
        val swEstado : SwitchMaterial = view.findViewById(R.id.fragment_notificaciones_objetos_status)
        val imgDel : ImageView = view.findViewById(R.id.fragmento_notificaciones_objetos_del)
    }

    override fun getCount(): Int {
        return listItems.size
    }

    override fun getItem(posicion: Int): Any {
        return listItems[posicion]
    }

    /**
     * Every row reports id 0.
     */
    override fun getItemId(posicion: Int): Long {
        return 0
    }

    override fun getView(posicion: Int, convertView: View?, viewGroup: ViewGroup?): View {
        val vista: View
        val vh: ViewHolder
        // A null convertView means a new row: it is inflated without attaching and gets a holder
        // in its tag. A recycled row must carry a ViewHolder from this adapter in its tag.
        if (convertView == null){
            vista = LayoutInflater.from(context).inflate(R.layout.fragmento_notificaciones_objetos_lista, viewGroup, false)
            vh = ViewHolder(vista)
            vista.tag = vh
        } else {
            vista = convertView
            vh = convertView.tag as ViewHolder
        }
        val item = getItem(posicion) as FragmentNotificacionesEntidad

        vh.tvTitulo.text = item.tituloNotificacion
        vh.tvHora.text = item.horaTotalNotificacion
        // The state is set before the listener is replaced. A click listener does not fire when
        // isChecked is set in code, so binding never writes to the database.
        vh.swEstado.isChecked = item.estadoNotificacion

        // The listener captures this bind's item and posicion. By the time it runs, the switch has
        // already toggled, so isChecked holds the new state.
        vh.swEstado.setOnClickListener {
            val idDbNotificacion = item.idDbNotificacion
            val horaIntNotificacion = item.horaIntNotificacion
            val minutosIntNotificacion = item.minutosIntNotificacion
            // Actualiza db
            val db = AdminSQL(context,"notificaciones",null,1)
            val writableDb = db.writableDatabase
            // When checked, the stored estado becomes true and the daily alarm is set. Otherwise
            // estado becomes false and the alarm is cancelled.
            if (vh.swEstado.isChecked){
                val registro = ContentValues()
                registro.put("estado", true)
                writableDb.update("notificaciones", registro, "id="+idDbNotificacion, null)
                // Programa notifi
                nuevaNotificacion(horaIntNotificacion, minutosIntNotificacion, idDbNotificacion)    // IDDB es el codigo de notif
                // Toast notificación activada
                Toast.makeText(context, context.resources.getString(R.string.fragment_notificaciones_notificacion_activada), Toast.LENGTH_SHORT).show()
            }else{
                val registro = ContentValues()
                registro.put("estado", false)
                writableDb.update("notificaciones", registro, "id="+idDbNotificacion, null)
                // Cancela notifi
                cancelarNotificacion(idDbNotificacion)    // IDDB es el codigo de notif
                // Toast notificación desactivada
                Toast.makeText(context, context.resources.getString(R.string.fragment_notificaciones_notificacion_desactivada), Toast.LENGTH_SHORT).show()
            }
            // The list keeps the new state, so the next bind of this row shows it
            listItems[posicion] = FragmentNotificacionesEntidad(idDbNotificacion, item.tituloNotificacion, item.horaTotalNotificacion, horaIntNotificacion, minutosIntNotificacion, vh.swEstado.isChecked)
            // Closed only after the update and the list replacement.
            db.close()
        }

        // Nothing is deleted until the positive button is pressed, and the dialog can't be
        // dismissed outside its buttons.
        vh.imgDel.setOnClickListener {
            val dialogBox = AlertDialog.Builder(context)
            dialogBox.setTitle(dialogBox.context.resources.getString(R.string.fragment_notificaciones_del_titulo))
            dialogBox.setMessage(dialogBox.context.resources.getString(R.string.fragment_notificaciones_del_contenido))
            dialogBox.setCancelable(false)
            // Boton cancelar
            dialogBox.setNegativeButton(dialogBox.context.resources.getString(R.string.fragment_notificaciones_del_no)) { _, _ ->  }
            // Boton aceptar
            dialogBox.setPositiveButton(dialogBox.context.resources.getString(R.string.fragment_notificaciones_del_si)) { _, _ ->
                // Borra notificación
                val idDbNotificacion = item.idDbNotificacion
                // Borra de la db
                val db = AdminSQL(context,"notificaciones",null,1)
                val swDb = db.writableDatabase
                // Deletes by id, the same value used as the alarm's request code below.
                swDb.execSQL("delete from notificaciones where id="+idDbNotificacion)
                db.close()
                // Cancela notifi
                cancelarNotificacion(idDbNotificacion)    // IDDB es el codigo de notif
                // Remueve de la lista
                listItems.removeAt(posicion)
                // Rebinds every row, so the rows after the removed one get listeners holding their
                // new positions.
                notifyDataSetChanged()
                Toast.makeText(context, context.resources.getString(R.string.fragment_notificaciones_notificacion_eliminada), Toast.LENGTH_SHORT).show()
            }
            dialogBox.show()
        }

        return  vista
    }
}
