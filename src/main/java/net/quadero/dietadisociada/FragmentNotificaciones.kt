/*
 * Lets the user create timed reminders, stores each one as a row in an SQLite table, schedules an
 * exact alarm for it, and lists the saved rows. When the view is built, it first decides from the
 * notification permission whether to show the list, the add button and the streak switch, or only
 * a permission notice. It then restores the switch from shared preferences and opens the database.
 * It wires the add dialog, and finally reads every row newest-first into the list adapter. Saving
 * a reminder inserts the row, schedules its alarm through nuevaNotificacion, and replaces this
 * fragment with a fresh instance, so the list is rebuilt by a new onCreateView.
 */
package net.quadero.dietadisociada

import android.Manifest
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.NumberPicker
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.switchmaterial.SwitchMaterial
import java.util.Calendar

class FragmentNotificaciones: Fragment() {
    /**
     * Created inside onCreateView. That method runs before the fragment reaches STARTED, which the
     * Activity Result API requires for registration.
     */
    private lateinit var requestPermissionLauncher: ActivityResultLauncher<String>
    /**
     * Assigned in onCreateView and closed in onDestroyView, so its lifetime matches the fragment's
     * view.
     */
    private lateinit var dbNotificaciones: AdminSQL

    /**
     * Schedules one exact, one-shot wake-up broadcast to AlertReceiver at the next occurrence of
     * horaAlarm:minutosAlarm. Callers pass the database row id as request.
     */
    private fun nuevaNotificacion(horaAlarm: Int, minutosAlarm: Int, request:Int){
        val context = activity
        // The cast throws if the fragment is not attached, because a null activity makes the whole
        // expression null.
        val alarmManager = context?.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intentReceiver = Intent(context, AlertReceiver::class.java)
        // The receiver gets the row id under "idNotificacion", so it can tell which stored
        // reminder fired.
        intentReceiver.putExtra("idNotificacion",request)
        // The request code is the row id, so different rows get distinct PendingIntents and do not
        // overwrite each other. FLAG_UPDATE_CURRENT replaces the extras if the same id is
        // scheduled again. FLAG_IMMUTABLE supplies the mutability flag that Android 12 and later
        // demand.
        val pendingIntent = PendingIntent.getBroadcast(context,request,intentReceiver, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY,horaAlarm)
        calendar.set(Calendar.MINUTE,minutosAlarm)
        // Seconds and milliseconds are zeroed so the alarm fires exactly on the minute and the
        // comparison below is exact.
        calendar.set(Calendar.SECOND,0)
        calendar.set(Calendar.MILLISECOND,0)
        // A time already passed today, or equal to now, moves to tomorrow. For example, at 21:30
        // choosing 08:15 gives today 08:15:00, which is not in the future, so it becomes tomorrow
        // 08:15. Choosing 22:00 stays today.
        if (calendar.timeInMillis<=System.currentTimeMillis()){
            calendar.add(Calendar.DATE,1)
        }
        // RTC_WAKEUP uses wall-clock time and wakes the device. The AllowWhileIdle variant lets
        // the alarm fire during Doze.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,calendar.timeInMillis,pendingIntent)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val vistaRoot = inflater.inflate(R.layout.fragmento_notificaciones, container, false)
        val fgm_notificacionesListView = vistaRoot.findViewById<ListView>(R.id.fragmento_notificaciones_ls)
        val fgm_notificacionesData = ArrayList<FragmentNotificacionesEntidad>()
        val addNotificationButton = vistaRoot.findViewById<FloatingActionButton>(R.id.fab)
        val fgm_notificacionesLnLNoHayPermisos = vistaRoot.findViewById<LinearLayout>(R.id.fragmento_notificaciones_lnlAvisoPermisos)
        val fgm_notificacionesLnLDiasSeguidos = vistaRoot.findViewById<LinearLayout>(R.id.fragmento_notificaciones_lnlDiasSeguidos)
        val recordDiasSwitch = vistaRoot.findViewById<SwitchMaterial>(R.id.fragment_notificaciones_recordDias_statusNotificacion)


        // Runs after the system permission dialog closes. It toggles the same four views as the
        // initial check, so a grant reveals the list and button without reloading the fragment.
        requestPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()){isGranted ->
            if (isGranted){
                Log.d("PROBANDO-APP","El permiso fue concedido")
                fgm_notificacionesLnLNoHayPermisos.visibility=View.GONE
                fgm_notificacionesLnLDiasSeguidos.visibility=View.VISIBLE
                fgm_notificacionesListView.visibility=View.VISIBLE
                addNotificationButton.visibility=View.VISIBLE

            } else{
                Log.d("PROBANDO-APP","El permiso fue denegado")
                fgm_notificacionesLnLNoHayPermisos.visibility=View.VISIBLE
                fgm_notificacionesLnLDiasSeguidos.visibility=View.GONE
                fgm_notificacionesListView.visibility=View.GONE
                addNotificationButton.visibility=View.GONE
            }
        }

        // Verificar permiso en tiempo de ejecución para Android 13+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // When the permission is already granted, the views are shown directly and no dialog
            // is launched.
            if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                // El permiso ya ha sido concedido, continuar con la acción
                fgm_notificacionesLnLNoHayPermisos.visibility=View.GONE
                fgm_notificacionesLnLDiasSeguidos.visibility=View.VISIBLE
                fgm_notificacionesListView.visibility=View.VISIBLE
                addNotificationButton.visibility=View.VISIBLE
            } else {
                // Solicitar permiso usando ActivityResultContracts
                fgm_notificacionesLnLNoHayPermisos.visibility=View.VISIBLE
                fgm_notificacionesLnLDiasSeguidos.visibility=View.GONE
                fgm_notificacionesListView.visibility=View.GONE
                addNotificationButton.visibility=View.GONE
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        } else {
            // Verificar permiso para otros dispositivos (Android 12 y anteriores)
            if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_NOTIFICATION_POLICY) == PackageManager.PERMISSION_GRANTED) {
                // El permiso ya ha sido concedido, continuar con la acción
                fgm_notificacionesLnLNoHayPermisos.visibility=View.GONE
                fgm_notificacionesLnLDiasSeguidos.visibility=View.VISIBLE
                fgm_notificacionesListView.visibility=View.VISIBLE
                addNotificationButton.visibility=View.VISIBLE
            } else {
                // Solicitar permiso usando ActivityResultContracts
                fgm_notificacionesLnLNoHayPermisos.visibility=View.VISIBLE
                fgm_notificacionesLnLDiasSeguidos.visibility=View.GONE
                fgm_notificacionesListView.visibility=View.GONE
                addNotificationButton.visibility=View.GONE
                requestPermissionLauncher.launch(Manifest.permission.ACCESS_NOTIFICATION_POLICY)
            }
        }

        val sharedPreferencesNotificaciones = requireActivity().getSharedPreferences("dbNotificaciones", Context.MODE_PRIVATE)
        // Defaults to false when the key has never been written.
        val recordDiasStatus:Boolean = sharedPreferencesNotificaciones.getBoolean("recordDiasStatus",false)
        // Set before the click listener is attached, so restoring the state writes nothing back.
        recordDiasSwitch.isChecked = recordDiasStatus
        // A click listener fires only on user taps. It saves the switch's new checked state
        // asynchronously with apply.
        recordDiasSwitch.setOnClickListener{
            val changeStatus = sharedPreferencesNotificaciones.edit()
            changeStatus.putBoolean("recordDiasStatus",recordDiasSwitch.isChecked)
            changeStatus.apply()
        }

        // Closed in onDestroyView
        dbNotificaciones = AdminSQL(activity, "notificaciones", null, 1)
        // The same writable handle serves both the insert in the dialog and the list query below.
        var db = dbNotificaciones.writableDatabase

        addNotificationButton.setOnClickListener {
            // The dialog has no built-in buttons. The ImageView in the custom layout acts as the
            // confirm action, and every error path leaves the dialog open.
            val dialog = AlertDialog.Builder(requireActivity()).create()
            val dialogView = layoutInflater.inflate(R.layout.fragmento_notificaciones_nueva, null)

            val horaNuevaNotificacion = dialogView.findViewById<NumberPicker>(R.id.fragmento_notificaciones_picker_hora)
            val minutosNuevaNotificacion = dialogView.findViewById<NumberPicker>(R.id.fragmento_notificaciones_picker_minutos)
            val tituloNuevaNotificacion = dialogView.findViewById<EditText>(R.id.fragment_notificaciones_nuevo_titulo)
            val mensajeNuevaNotificacion = dialogView.findViewById<EditText>(R.id.fragment_notificaciones_nuevo_mensaje)
            val botonOkNuevaNotificacion = dialogView.findViewById<ImageView>(R.id.notificaciones_nueva_btn_ok)

            // These bounds keep the pickers inside valid clock values, which matches the range
            // check on confirm.
            horaNuevaNotificacion.minValue = 0
            horaNuevaNotificacion.maxValue = 23

            minutosNuevaNotificacion.minValue = 0
            minutosNuevaNotificacion.maxValue = 59

            botonOkNuevaNotificacion.setOnClickListener {
                val horaNotificacion = horaNuevaNotificacion.value.toString()
                val minutosNotificacion = minutosNuevaNotificacion.value.toString()
                val tituloNuevaNotificacionString = tituloNuevaNotificacion.text.toString()
                val mensajeNuevaNotificacionString = mensajeNuevaNotificacion.text.toString()
                if (horaNotificacion != "" && minutosNotificacion != "") {
                    val horaNotificacionInt = horaNotificacion.toInt()
                    val minutosNotificacionInt = minutosNotificacion.toInt()
                    if (horaNotificacionInt < 24 && minutosNotificacionInt < 60) {
                        // An empty title or message only shows a toast, and nothing is stored or
                        // scheduled.
                        if (tituloNuevaNotificacionString != "" && mensajeNuevaNotificacionString != "") {
                            val registro = ContentValues()
                            // SQLite stores the Boolean as 1, which the list query turns back into
                            // true with getInt > 0.
                            registro.put("estado", true)
                            registro.put("titulo", tituloNuevaNotificacionString)
                            registro.put("mensaje", mensajeNuevaNotificacionString)
                            registro.put("hora", horaNotificacionInt)
                            registro.put("minutos", minutosNotificacionInt)
                            // insert returns the new row's id. That id becomes the alarm's request
                            // code and the value of the "idNotificacion" extra.
                            val idRegistro = db.insert("notificaciones", null, registro)
                            nuevaNotificacion(horaNotificacionInt, minutosNotificacionInt,idRegistro.toInt())
                            dialog.dismiss()
                            // Replacing this fragment with a new instance destroys the current
                            // view, closing the database. The new onCreateView reopens it and
                            // reloads the list, including the row just added.
                            val notificacionesFragment = FragmentNotificaciones()
                            val fragmentTransition = parentFragmentManager.beginTransaction()
                            fragmentTransition.replace(R.id.nav_host_fragment, notificacionesFragment).commit()
                        } else {
                            Toast.makeText(activity, resources.getString(R.string.fragment_notificaciones_error_titulo_mensaje), Toast.LENGTH_SHORT)
                                .show()
                        }

                    } else {
                        // Shown when the hour is 24 or more, or the minutes are 60 or more.
                        Toast.makeText(activity, resources.getString(R.string.fragment_notificaciones_error_horas_minutos), Toast.LENGTH_SHORT)
                            .show()
                    }
                } else {
                    Toast.makeText(activity, resources.getString(R.string.fragment_notificaciones_error_horas_minutos), Toast.LENGTH_SHORT)
                        .show()
                }
            }
            dialog.setView(dialogView)
            dialog.show()
        }



        // Newest rows come first because ids are ordered descending. Column indexes 0 to 4 below
        // follow this select list.
        val fila = db.rawQuery("select id,estado,titulo,hora,minutos from notificaciones order by id desc", null)
        // moveToFirst returns false on an empty table, which leaves the list data empty and the
        // adapter shows no rows.
        if (fila.moveToFirst()) {
            fila.moveToFirst()
            do {
                val idDbNotificacion = fila.getInt(0)
                val estadoNotificacion = fila.getInt(1) > 0
                val tituloNotificacion = fila.getString(2)
                val horaIntNotificacion = fila.getInt(3)
                val minutosIntNotificacion = fila.getInt(4)
                // Both parts are zero-padded to two digits, so hour 7 and minute 5 display as
                // "07:05".
                val horaTotalNotificacion = "${horaIntNotificacion.toString().padStart(2, '0')}:${minutosIntNotificacion.toString().padStart(2, '0')}"
                // The raw hour and minute are kept next to the formatted text, and the row id is
                // kept too, so the adapter can work with the stored record.
                fgm_notificacionesData.add(
                    FragmentNotificacionesEntidad(
                        idDbNotificacion,
                        tituloNotificacion,
                        horaTotalNotificacion,
                        horaIntNotificacion,
                        minutosIntNotificacion,
                        estadoNotificacion,

                        )
                )
            } while (fila.moveToNext())
        }

        // The cursor is closed once its rows are copied into the list, and the database stays
        // open.
        fila.close()


        // The adapter receives the list only after it is completely filled.
        val adapter = FragmentNotificacionesAdaptador(requireActivity(), fgm_notificacionesData)
        fgm_notificacionesListView.adapter = adapter
        return vistaRoot
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Matches the open in onCreateView. A new view creates a new AdminSQL before the database
        // is used again.
        dbNotificaciones.close()
    }
}
