package net.quadero.dietadisociada

import android.app.AlertDialog
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

class ListaCompraAdaptadorLista(
    private val context: Context, /* Contexto del Activity de donde se esta llamando
                                    para poder tratar con la BBDD */
    private val listItems: ArrayList<ListaCompraEntidadLista> /* Array list con los items de
                                        la base de datos previamente tratados en la clase EntidadLista */
) : BaseAdapter() {

    override fun getCount(): Int {
        return listItems.size
    }

    override fun getItem(posicion: Int): Any {
        return listItems[posicion]
    }

    override fun getItemId(posicion: Int): Long {
        return 0
    }

    override fun getView(posicion: Int, vistaAntigua: View?, viewGroup: ViewGroup?): View {
        val vista: View
        val vh: ViewHolder


        // Reused rows keep their ViewHolder in the tag, so findViewById runs only once per
        // inflated row.
        if(vistaAntigua == null){

            // Si no existe la vista, se crea una nueva
            val layoutInflater = LayoutInflater.from(context)
            vista = layoutInflater.inflate(R.layout.lista_compra_objetos, viewGroup, false)
            vh = ViewHolder(vista)
            vista.tag = vh
        }
        else {
            vista = vistaAntigua

            // Se recupera el ViewHolder guardado en el TAG de la vista
            vh = vista.tag as ViewHolder
        }

        // Elemento de la lista en esta posición
        val objetoModif = getItem(posicion) as ListaCompraEntidadLista

        // Actualizar el nombre del elemento cada vez que se refresque
        vh.tvNombreElemento.text = objetoModif.nombreElemento

        // CheckBox
        if(objetoModif.statusCheck == 1) vh.iconCheck.setImageResource(R.drawable.ic_baseline_check_box_24)
            else vh.iconCheck.setImageResource(R.drawable.ic_baseline_check_box_outline_blank_24)
        // The listener is set again on every bind, so a recycled row always acts on the item it
        // currently shows, not on the one it was first made for.
        vh.iconCheck.setOnClickListener{

            // Conexión con la base de datos
            val admin = AdminSQL(context, "lista_compra", null, 1)
            val db = admin.writableDatabase

            // Recoger la información de BBDD sobre la columna comp_check
            val datoCheckLista = db.rawQuery("select comp_check from lista_compra where id=${objetoModif.dbID}", null)
            // A cursor starts before the first row, so it must be moved before getInt(0) reads the
            // single selected column.
            datoCheckLista.moveToFirst()

            val compCheck = datoCheckLista.getInt(0)
            Log.d("PROBANDO-APP-ICONCHECK1", compCheck.toString())
            datoCheckLista.close() // Cerrar el cursor de base de datos

            // The state comes from the database, not from statusCheck, because objetoModif is
            // never updated after a toggle and would go stale after the first click.
            if(compCheck == 1){

                vh.iconCheck.setImageResource(R.drawable.ic_baseline_check_box_outline_blank_24)
                db.execSQL("update lista_compra set comp_check='0' where id=${objetoModif.dbID}")
            }
            else{
                vh.iconCheck.setImageResource(R.drawable.ic_baseline_check_box_24)
                db.execSQL("update lista_compra set comp_check='1' where id=${objetoModif.dbID}")
            }
            // The list keeps the new state, so the next bind of this row shows it
            listItems[posicion] = ListaCompraEntidadLista(objetoModif.dbID, 1 - compCheck, objetoModif.nombreElemento)
            admin.close()

        }



        // Borrar de la lista y de la base de datos
        vh.iconBotonDel.setOnClickListener {

            // Este menú preguntará al usuario si está seguro de eliminar la entrada
            val alerta = AlertDialog.Builder(context)
            alerta.apply {

                // Título, contenido del alerta, configuración Yes/No, y otras opciones
                setTitle(context.resources.getString(R.string.lista_compra_eliminar_registro_titulo))
                setMessage(context.resources.getString(R.string.lista_compra_eliminar_registro_contenido))
                // The dialog closes only through Yes or No, so tapping outside it cannot dismiss
                // the delete question.
                setCancelable(false)
                setNegativeButton(context.resources.getString(R.string.lista_compra_eliminar_registro_no)){ dialog, which ->
                    // Nada ocurre al pulsar no (cerrar automáticamente el cuadro de diálogo)
                }
                setPositiveButton(context.resources.getString(R.string.lista_compra_eliminar_registro_si)){dialog, which ->

                    // Se eliminará de la base de datos
                    val admin = AdminSQL(this@ListaCompraAdaptadorLista.context, "lista_compra", null, 1)
                    val db = admin.writableDatabase
                    db.execSQL("delete from lista_compra where id=${objetoModif.dbID}")
                    admin.close()
                    // Rows are deleted by dbID, while the in-memory list uses the position
                    // captured at bind time. notifyDataSetChanged then rebinds every row, so later
                    // rows get their new positions.
                    listItems.removeAt(posicion)

                    // Cargar la lista de nuevo
                    notifyDataSetChanged()
                }

            }.show()
        }
        return  vista
    }

    // Para guardar información de la lista
    private class ViewHolder(view: View){

        val tvNombreElemento: TextView = view.findViewById(R.id.lista_compra_tvElemento) // Nombre del elemento a comprar
        val iconCheck: ImageView = view.findViewById(R.id.lista_compra_iconCheck) // Check comprobación
        val iconBotonDel: ImageView = view.findViewById(R.id.lista_compra_iconDel) // Icono borrar elemento

    }


}
