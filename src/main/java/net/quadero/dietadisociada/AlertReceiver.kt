/*
 * Shows a stored notification when an alarm broadcast arrives, then sets the same alarm again for
 * the next time that hour and minute come round. onReceive reads the idNotificacion extra and
 * looks up that row in the notificaciones table. If the row is found and the permission check
 * passes, it posts the notification and calls nuevaNotificacion. nuevaNotificacion schedules
 * another exact broadcast to this same receiver with the same id, so each delivery arms the next
 * one. The chain stops when the row is gone or the permission check fails.
 */
package net.quadero.dietadisociada

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import java.util.Calendar

class AlertReceiver: BroadcastReceiver() {

    /**
     * Runs both for the first alarm and for every alarm it sets itself. An alarm set with
     * setExactAndAllowWhileIdle fires only once, so the notification repeats only because each run
     * schedules the next.
     */
    override fun onReceive(context: Context, intent: Intent) {

        // Función de notificaciones y alarma
        fun nuevaNotificacion(hora: Int, minutos: Int, idNotificacion: Int) {
            // Cogemos el servicio de Alarma
            val alarmManager =
                context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            // Añadimos extra al Broadcast
            val intent = Intent(context, AlertReceiver::class.java)

            // onReceive reads this extra on the next delivery to find the same row again.
            intent.putExtra("idNotificacion", idNotificacion)


            // The request code is the notification id, so each id gets its own PendingIntent.
            // Setting an alarm with an equal PendingIntent replaces that id's earlier alarm
            // instead of adding a second one.
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                idNotificacion,
                intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            // Ajustamos el calendario para la hora indicada
            val calendario: Calendar = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, hora)
                set(Calendar.MINUTE, minutos)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            // En caso de que la hora ya haya pasado, ponemos la nueva alarma para mañana
            if (calendario.timeInMillis <= System.currentTimeMillis()) {
                // Example: the alarm fires at 08:00:00.3, and the calendar is set to today
                // 08:00:00.000, which is already past. It moves to tomorrow at 08:00. Calendar.add
                // carries the change over month and year ends.
                calendario.add(Calendar.DAY_OF_MONTH, 1)
            }
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP, calendario.timeInMillis, pendingIntent
            )
        }

        // A missing extra gives 0, so the query then only matches a row whose id is 0.
        val idnotificacion = intent.getIntExtra("idNotificacion", 0)
        // DB
        val admin = AdminSQL(context, "notificaciones", null, 1)
        val baseDatos = admin.writableDatabase
        val fila = baseDatos.rawQuery(
            "select estado,titulo,mensaje,hora,minutos from notificaciones where id=" + idnotificacion,
            null
        )

        // Only exactly one matching row goes on. Zero rows, for example after a deletion, post
        // nothing and schedule nothing.
        if (fila.count == 1) {
            fila.moveToFirst()
            // The column indexes follow the select list: 1 titulo, 2 mensaje, 3 hora, 4 minutos.
            val titulo = fila.getString(1)
            val mensaje = fila.getString(2)
            val hora = fila.getInt(3)
            val minutos = fila.getInt(4)
            //Creamos un id para el canal
            val CHANNEL_ID = "dietadisociada_dbalarm_$idnotificacion"
            //Chequeo de API para crear el canal de notificacion
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel name is the id string itself, so there is one channel per
                // notification id. Creating a channel that already exists doesn't add a second
                // one.
                val name: CharSequence = CHANNEL_ID
                val importance = NotificationManager.IMPORTANCE_DEFAULT
                val channel = NotificationChannel(CHANNEL_ID, name, importance)
                //Registramos el controlador de notificaciones
                val notificationManager = context.getSystemService(
                    NotificationManager::class.java
                )
                notificationManager.createNotificationChannel(channel)
            }
            //Creamos la notificacion
            val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            builder.setContentTitle(titulo)
            builder.setContentText(mensaje)
            builder.setSmallIcon(R.drawable.ic_baseline_edit_note_24)

            val mainIntent = Intent(context, MainActivity::class.java)

            // Request code 0 is shared by every notification, so all of them reuse one
            // PendingIntent that opens MainActivity.
            val pendingIntent =
                PendingIntent.getActivity(
                    context,
                    0,
                    mainIntent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )

            builder.setContentIntent(pendingIntent)

            // Comprobación del permiso
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // On API 33 and above, a denied POST_NOTIFICATIONS permission means no
                // notification is posted and the alarm is not set again.
                if (ActivityCompat.checkSelfPermission(
                        context, Manifest.permission.POST_NOTIFICATIONS
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    Log.d("PROBANDO-APP", "PERMISO: POST_NOTIFICATIONS: OK")
                    val notificationManager = NotificationManagerCompat.from(context)

                    // The notification id equals the row id, so a repeat for the same row replaces
                    // the earlier notification.
                    notificationManager.notify(idnotificacion, builder.build())
                    Log.d(
                        "PROBANDO-APP",
                        "Iniciando notificacion id: $idnotificacion | Hora: $hora:$minutos"
                    )
                    nuevaNotificacion(hora, minutos, idnotificacion)
                    Log.d(
                        "PROBANDO-APP",
                        "Relanzando notificacion id: $idnotificacion | Hora: $hora:$minutos"
                    )
                }
            } else {
                // Aplicamos el comportamiento para android 12 o inferior
                if (ActivityCompat.checkSelfPermission(
                        context, Manifest.permission.ACCESS_NOTIFICATION_POLICY
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    // Below API 33 the same post-then-reschedule path is guarded by
                    // ACCESS_NOTIFICATION_POLICY instead. Without it nothing is posted or
                    // rescheduled.
                    Log.d("PROBANDO-APP", "PERMISO: ACCESS_NOTIFICATION_POLICY: OK")
                    val notificationManager = NotificationManagerCompat.from(context)
                    notificationManager.notify(idnotificacion, builder.build())
                    Log.d(
                        "PROBANDO-APP",
                        "Iniciando notificacion id: $idnotificacion | Hora: $hora:$minutos"
                    )
                    nuevaNotificacion(hora, minutos, idnotificacion)
                    Log.d(
                        "PROBANDO-APP",
                        "Relanzando notificacion id: $idnotificacion | Hora: $hora:$minutos"
                    )
                }
            }
        }
        // There is no early return, so these lines close the cursor and the database on every path.
        fila.close()
        admin.close()
    }
}
