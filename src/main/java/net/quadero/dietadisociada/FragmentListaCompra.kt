package net.quadero.dietadisociada

import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Shows every saved shopping list, newest first, each with a count of its checked and total items.
 */
class FragmentListaCompra : Fragment() {

    override fun onResume() {
        super.onResume()
        // The first resume after creation passes through. A resume that follows a pause swaps in a
        // fresh instance, so the list reloads counts changed elsewhere, for example in
        // ListaCompra.
        if (allowRefresh) {
            val fragmentManager = parentFragmentManager
            fragmentManager
                .beginTransaction()
                .replace(R.id.nav_host_fragment, FragmentListaCompra())
                .commit()
            // The new instance starts with this flag false, so its own first resume does not
            // replace it again.
            allowRefresh = false;
        }
    }

    /**
     * Starts false so that resuming straight after creation cannot trigger a replace loop.
     */
    private var allowRefresh = false

    private lateinit var admin: AdminSQL
    /**
     * Every pause arms the reload for the next resume.
     */
    override fun onPause() {
        super.onPause()
        if (!allowRefresh) {
            allowRefresh = true
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        //INFLACION DEL LAYOUT
        //--------------------------------------------------------------------------------------------------
        val rootView =
            inflater.inflate(R.layout.fragment_listacompra, container, false)

        //Referenciado de Widgets:
        val listaPrincipal = rootView.findViewById<ListView>(R.id.fragment_listaCompra_lv)
        val floatingActionButton = rootView.findViewById<FloatingActionButton>(R.id.fragment_listaCompra_fab)


        //FUNCIONALIDAD BASE DE DATOS:
        //--------------------------------------------------------------------------------------------------
        //     Creando objeto para conectar a base de datos local
        // Closed in onDestroyView
        admin = AdminSQL(activity, "lista_principal", null, 1)
        val baseDatos = admin.writableDatabase;

        // DECLARACION E INICIALIZACION DE VARIABLES:
        //--------------------------------------------------------------------------------------------------
        val elementosLista = ArrayList<FragmentListaCompraEntidadLista>()

        //FUNCIONALIDAD FLOATING ACTION BUTTON:
        //--------------------------------------------------------------------------------------------------
        floatingActionButton.setOnClickListener { view ->
            //Preparativos del dialog
            val dialog = AlertDialog.Builder(this.requireActivity()).create()
            val dialogView =
                layoutInflater.inflate(R.layout.fragment_listacompra_add, null)
            val editText =
                dialogView.findViewById<EditText>(R.id.fragmento_listaCompra_addRegistroEt)
            val buttonOk =
                dialogView.findViewById<ImageView>(R.id.fragmento_listaCompra_addRegistroBtnOk)
            buttonOk.setOnClickListener {
                if (editText.text.toString().isNotEmpty()) {
                    //Salvamos variables del DataBase
                    val lista_titulo: String = editText.text.toString()
                    // The date is stored as text in the device locale and is only displayed. The
                    // list order comes from id.
                    val fecha_creacion: String = SimpleDateFormat(
                        "dd/MM/yyyy - HH:mm",
                        Locale.getDefault()
                    ).format(Date())

                    //Escribir a base de datos
                    val insertar = ContentValues()
                    insertar.put("titulo", lista_titulo)
                    insertar.put("fecha", fecha_creacion)
                    // The new row gets the highest id, so the rebuilt list shows it at the top.
                    baseDatos.insert("lista_principal", null, insertar)


                    //actualizar fragmento
                    val fragmentManager = parentFragmentManager
                    // Replacing this fragment with a new instance rebuilds the list from the
                    // database.
                    fragmentManager
                        .beginTransaction()
                        .replace(R.id.nav_host_fragment, FragmentListaCompra())
                        .commit()
                }else{
                    Toast.makeText(activity, "Error: Datos no correctos", Toast.LENGTH_SHORT).show()
                }
                // The dialog closes whether the title was accepted or rejected.
                dialog.dismiss()
            }
            //Configuramos y mostramos el dialog
            dialog.setView(dialogView)
            dialog.show()
        }

        //ATRIBUCION DE DATOS AL LISTVIEW:
        //----------------------------------------------------------------------------------------------
        //Creamos el header
        val header: View = layoutInflater.inflate(
            R.layout.fragment_listacompra_header,
            listaPrincipal,
            false
        )

        // Empezamos obtener los valores de las listas guardadas
        // Listas Principales
        var fila: Cursor =
            baseDatos.rawQuery("select id,titulo,fecha from lista_principal order by id desc", null)

        // Comprobamos si la tabla tiene datos
        if (fila.moveToFirst()) {
            fila.moveToFirst()

            // Listas elementos
            val adminLista: AdminSQL =
                AdminSQL(activity, "lista_compra", null, 1)

            // Items live in the separate "lista_compra" database and are linked to a list through
            // id_principal.
            val baseDatosLista = adminLista.readableDatabase

            do {
                // De cada lista obtenemos sus datos y el recuento de productos totales y comprados

                val id: Int = fila.getInt(0)

                val titulo: String =
                    fila.getString(1)

                val fecha: String =
                    fila.getString(2)

                // Total number of items in this list, used as the progress bar maximum.
                val listaElementos: Cursor =
                    baseDatosLista.rawQuery(
                        "select count(*) from lista_compra where id_principal=" + id,
                        null
                    )

                // Items marked comp_check=1, used as the progress value. For example, 5 items with
                // 2 checked shows as 2/5.
                val listaElementosMarcados: Cursor =
                    baseDatosLista.rawQuery(
                        "select count(*) from lista_compra where id_principal=" + id + " and comp_check=1",
                        null
                    )

                // count(*) always returns exactly one row, so these moves succeed and an empty
                // list reads as 0.
                listaElementos.moveToFirst()
                listaElementosMarcados.moveToFirst()

                val elementos = listaElementos.getInt(0)
                val elementosMarcados = listaElementosMarcados.getInt(0)

                // The argument order is id, total, checked. It must match the entity's dbid,
                // elementos and elementosMarcados.
                elementosLista.add(FragmentListaCompraEntidadLista(id, elementos, elementosMarcados, titulo, fecha))
                listaElementos.close()
                listaElementosMarcados.close()
            } while (fila.moveToNext())
            adminLista.close()
        }
        // Cerramos el cursor base de datos
        fila.close()

        // Configuración del adaptador
        val adaptadorListaCompra =
            FragmentListaCompraAdaptadorLista(requireActivity(), elementosLista)
        // El header necesita ser añadido antes del adaptador
        listaPrincipal.addHeaderView(header)
        listaPrincipal.adapter = adaptadorListaCompra

        // Sacar id de la base de datos al seleccionar un objeto del listview
        listaPrincipal.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, posicion, _ ->
                // El index 0 es el header por lo tanto no tiene ninguna acción asignada, en caso de no poner esto la aplicacion daria un error
                if (posicion != 0) {
                    // Por el header, el primer elemento del listItems esta en la posición 1
                    // Le restamos a la posición este valor para obtener el indice real del listItems
                    val posicionReal = posicion - 1
                    val intent = Intent(
                        activity,
                        ListaCompra::class.java
                    )
                    // Los id de la base de datos los ponemos dentro de los atributos de la entidad
                    // Entonces con esto obtenemos el valor real
                    intent.putExtra("idDb", elementosLista[posicionReal].dbid)
                    // ListaCompra needs the database id to load the items and the title to display
                    // it.
                    intent.putExtra("tituloLista", elementosLista[posicionReal].titulo)
                    startActivity(intent)
                }
            }

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        admin.close()
    }

}
