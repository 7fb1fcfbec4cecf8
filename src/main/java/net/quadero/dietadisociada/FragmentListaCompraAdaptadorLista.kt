/*
 * Binds shopping list entities to rows that show the title, date, item count, and a progress bar
 * of checked against total items. Inflated rows keep their view lookups in a holder stored in the
 * view tag, which is read back when a row is recycled. Each row's settings icon opens a dialog to
 * rename the list in lista_principal or to delete it. Deleting also removes its lista_compra rows.
 * After either change, updateListas is called only when the context is a MainActivity. The adapter
 * never changes listItems itself.
 */
package net.quadero.dietadisociada

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

/**
 * Positions here index straight into listItems. When the ListView has a header, the ListView wraps
 * this adapter and shifts positions itself, so 0 here is the first entity.
 */
class FragmentListaCompraAdaptadorLista(
    private val context: Context, private val listItems: ArrayList<FragmentListaCompraEntidadLista>
) : BaseAdapter() {

    override fun getCount(): Int {
        return listItems.size
    }

    override fun getItem(posicion: Int): Any {
        return listItems[posicion]
    }

    /**
     * Every row reports id 0, so item ids can't tell rows apart. Callers have to use the position
     * to reach dbid.
     */
    override fun getItemId(posicion: Int): Long {
        return 0
    }

    private class ViewHolder(view: View) {
        val progressBar: ProgressBar =
            view.findViewById(R.id.fragment_listacompra_objetos_progressBar)
        val tvElementosProgressBar: TextView =
            view.findViewById(R.id.fragment_listacompra_objetos_tvProgressBarElementos)
        val tvTitulo: TextView = view.findViewById(R.id.fragment_listacompra_objetos_titulo)
        val tvElementos: TextView = view.findViewById(R.id.fragment_listacompra_objetos_elementos)
        val tvFecha: TextView = view.findViewById(R.id.fragment_listacompra_objetos_fecha)
        val iconSettings: ImageView = view.findViewById(R.id.fragment_listacompra_objetos_iconSettings)
    }

    @SuppressLint("ViewHolder", "InflateParams")
    override fun getView(posicion: Int, convertView: View?, viewGroup: ViewGroup?): View {
        val holder: ViewHolder
        val view: View

        // Si el convertView es nulo, inflar y configurar los datos del layout
        if (convertView == null) {
            view = LayoutInflater.from(context)
                .inflate(R.layout.fragment_listacompra_objetos, viewGroup, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            // Recycled views come from this adapter, so their tag is always a ViewHolder. The icon
            // listener is set again on every bind, so it refers to the entity now shown rather
            // than the one shown before recycling.
            holder = convertView.tag as ViewHolder
        }

        val lista = getItem(posicion) as FragmentListaCompraEntidadLista
        // Configuramos el "ViewHolder"

        // Configuración progressbar
        // The maximum is the total item count and the progress is the checked count. The maximum
        // goes first, as setting the progress clamps it to the current maximum (100 by default).
        holder.progressBar.max = lista.elementos
        // Example: 3 of 5 items checked gives max 5, progress 3, and the text "3/5". A list with 0
        // items gives max 0 and progress 0.
        holder.progressBar.progress = lista.elementosMarcados
        // Progresso elementos del progressbar
        val progressBarProgresoElementos: String =
            lista.elementosMarcados.toString() + "/" + lista.elementos
        holder.tvElementosProgressBar.text = progressBarProgresoElementos

        // Titulo de la lista
        holder.tvTitulo.text = lista.titulo

        // Configuración elementos
        val elementos: String =
            lista.elementos.toString() + " " + context.resources.getString(R.string.fragment_lista_compra_elementos)
        // Example: 5 items gives "5 " followed by the localized word from the string resource.
        holder.tvElementos.text = elementos

        // Fecha
        holder.tvFecha.text = lista.fecha

        // Opciones de la lista: renombrar o eliminar
        holder.iconSettings.setOnClickListener {
            val builder = AlertDialog.Builder(context)
            builder.setTitle(lista.titulo)

            // Configuración del mensaje y añadido de botones
            builder.setMessage(builder.context.resources.getString(R.string.fragment_lista_compra_eliminar_contenido))
            // The dialog can't be closed by back or by tapping outside. Only its rename and delete
            // buttons close it.
            builder.setCancelable(false)
            // Boton cambiar nombre
            builder.setNegativeButton(
                builder.context.resources.getString(R.string.fragment_lista_compra_eliminar_cambiarNombre)) { _, _ ->
                //Preparativos del dialog

                val dialog =
                    AlertDialog.Builder(context).create()
                // Reuses the same layout as the add-list dialog, now filled with the current title
                // to edit.
                val dialogView =
                    dialog.layoutInflater.inflate(R.layout.fragment_listacompra_add, null)
                val titulo =
                    dialogView.findViewById<TextView>(R.id.fragment_listacompra_add_tvTitulo)
                val editText =
                    dialogView.findViewById<EditText>(R.id.fragmento_listaCompra_addRegistroEt)
                val buttonOk =
                    dialogView.findViewById<ImageView>(R.id.fragmento_listaCompra_addRegistroBtnOk)

                titulo.text = lista.titulo
                editText.setText(lista.titulo)

                buttonOk.setOnClickListener {
                    // Empty text shows a toast and changes nothing. The dialog is dismissed on
                    // both paths.
                    if (editText.text.toString().isNotEmpty()) {
                        //Conectar a base de datos
                        val admin = AdminSQL(
                            builder.context,
                            "lista_principal",
                            null,
                            1
                        )
                        // The new title is bound as an argument. The row is picked by the entity's
                        // dbid.
                        val baseDatos = admin.writableDatabase

                        // Sirve para renombrar
                        baseDatos.execSQL(
                            "update lista_principal set titulo=? where id=${lista.dbid}",
                            arrayOf<Any>(editText.text.toString())
                        )
                        // The helper is opened for this single write and closed right after it.
                        admin.close()

                        // Refrescamos la listview si la actividad es "mainActivity"
                        if (context is MainActivity) {
                            // With any other context, the row keeps its old title until the list
                            // is built again.
                            context.updateListas()
                        }
                    }else{
                        Toast.makeText(context, "Error: Datos no correctos", Toast.LENGTH_SHORT).show()
                    }
                    dialog.dismiss()
                }
                dialog.setView(dialogView)
                dialog.show()
            }

            // Boton eliminar
            builder.setPositiveButton(
                builder.context.resources.getString(R.string.fragment_lista_compra_eliminar_eliminar)) { _, _ ->
                // Eliminar lista

                //Conectar a base de datos
                val admin = AdminSQL(builder.context, "lista_principal", null, 1)
                val baseDatos = admin.writableDatabase

                val adminLista =
                    AdminSQL(builder.context, "lista_compra", null, 1)
                val baseDatosLista = adminLista.writableDatabase

                // Eliminar
                baseDatos.execSQL("delete from lista_principal where id=${lista.dbid}")
                // Child rows are matched by id_principal, so a deleted list leaves no items behind
                // in lista_compra.
                baseDatosLista.execSQL("delete from lista_compra where id_principal=${lista.dbid}")
                admin.close()
                adminLista.close()

                // Refrescamos la listview si la actividad es "mainActivity"
                if (context is MainActivity) {
                    context.updateListas()
                }
            }

            // Mostrar dialogo
            builder.show()
        }

        // Returns either the recycled view or the newly inflated one, now filled for this
        // position.
        return view
    }
}
