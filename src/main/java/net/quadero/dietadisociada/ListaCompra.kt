/*
 * Shows the items of one shopping list, picked by the idDb and tituloLista extras of the launching
 * intent. The banner ad is loaded, or removed from the layout when VGlobal.removeAds is set. Items
 * in lista_compra whose id_principal matches idDb are loaded in id order into a list that the
 * adapter shares. A header row inserts new items into both the table and that list. The delete
 * button removes the main list row and all its items. One writable database, opened in onCreate,
 * is used by the header listener and the query, and is closed in onDestroy.
 */
package net.quadero.dietadisociada

import android.content.ContentValues
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

import java.util.ArrayList

class ListaCompra : AppCompatActivity(){

    /**
     * Assigned in onCreate and closed in onDestroy. The header's add listener writes through it
     * while the activity lives.
     */
    private lateinit var db: AdminSQL

    /**
     * Enabled from creation, so system back always goes through backButton, the same path as the
     * top bar back icon.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            backButton()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
        setContentView(R.layout.lista_compra_act)

        // Falls back to 0 when the extra is missing.
        val idDb = intent.getIntExtra("idDb", 0)
        val tituloLista = intent.getStringExtra("tituloLista")

        // Ads controller
        if (!VGlobal.removeAds){
            val mAdView : AdView = findViewById(R.id.adView)
            val adRequest = AdRequest.Builder().build()
            mAdView.loadAd(adRequest)
        }else{
            // With ads removed, the AdView is detached and its container hidden, so the banner
            // takes no space.
            val mAdBanner : LinearLayout = findViewById(R.id.lista_compra_banner_ads)
            val mAdView = findViewById<View>(R.id.adView)
            mAdBanner.removeView(mAdView)
            mAdBanner.visibility = View.GONE
        }

        // Top bar buttons and title
        val btnBack : ImageView = findViewById(R.id.listaCompra_btnBack)
        val tvTitulo : TextView = findViewById(R.id.listaCompra_tvTitulo)
        val btnDel : ImageView = findViewById(R.id.listaCompra_btnDeleteLista)
        btnBack.setOnClickListener {
            backButton()
        }
        tvTitulo.text = tituloLista

        btnDel.setOnClickListener {
            val dialogBox = AlertDialog.Builder(this)
            dialogBox.setTitle(this.resources.getString(R.string.lista_compra_eliminar_registro_titulo))
            dialogBox.setMessage(this.resources.getString(R.string.lista_compra_eliminar_registro_contenidoTitle))
            dialogBox.setCancelable(false)

            dialogBox.setNegativeButton(this.resources.getString(R.string.lista_compra_eliminar_registro_no)) { _, _ ->  }

            // Deletes the parent row by id and then its items by id_principal, each through its
            // own helper, and closes both before navigating up.
            dialogBox.setPositiveButton(this.resources.getString(R.string.lista_compra_eliminar_registro_si)) { _, _ ->
                val dbLP = AdminSQL(this,"lista_principal",null,1)
                val dbLC = AdminSQL(this,"lista_compra",null,1)
                val dbLPw = dbLP.writableDatabase
                val dbLCw = dbLC.writableDatabase
                dbLPw.execSQL("delete from lista_principal where id=$idDb")
                dbLCw.execSQL("delete from lista_compra where id_principal=$idDb")
                dbLP.close()
                dbLC.close()
                onSupportNavigateUp()
            }
            dialogBox.show()
        }

        // Db, closed in onDestroy
        db = AdminSQL(this, "lista_compra",null,1)
        val sw = db.writableDatabase

        // Headers
        val viewLista : ListView = findViewById(R.id.lista_compra_lv)

        // ListView
        val listItems = ArrayList<ListaCompraEntidadLista>()
        // The adapter holds the same listItems instance, so items added here or loaded below
        // appear after a notify or on first bind.
        val adaptador = ListaCompraAdaptadorLista(this, listItems)


        // ListView - Header One Add Item
        val header = layoutInflater.inflate(R.layout.lista_compra_header, viewLista, false)
        val headerNuevoElemento : EditText = header.findViewById(R.id.lista_compra_header_nuevoElementoEt)
        val headerOkButton : ImageView = header.findViewById(R.id.lista_compra_header_nuevoElementoBtnOk)
        headerOkButton.setOnClickListener {
            val nuevoElemento = headerNuevoElemento.text.toString()
            // Only exactly empty text is skipped. Whitespace is not trimmed, so a single space
            // becomes an item.
            if (nuevoElemento != ""){
                //Guardamos en DB
                val registro = ContentValues()
                registro.put("id_principal", idDb)
                registro.put("nombre_check", nuevoElemento)
                // New items start with comp_check 0, which is passed as the entity's second
                // argument, like the comp column read in the query.
                registro.put("comp_check", 0)
                // SQLiteDatabase.insert returns the new row id, or -1 on failure, and that value
                // becomes the item's id.
                val idGenerado = sw.insert("lista_compra",null,registro).toInt()
                // guardamos en lista
                listItems.add(ListaCompraEntidadLista(idGenerado,0,nuevoElemento))
                // notifica datos
                adaptador.notifyDataSetChanged()

            }
        }

        // Db query
        val cursor = sw.rawQuery("select id,nombre_check,comp_check from lista_compra where id_principal=$idDb order by id asc", null)
        // An empty result leaves listItems empty. The repeated moveToFirst keeps the cursor on the
        // first row.
        if (cursor.moveToFirst()){
            cursor.moveToFirst()
            do {
                // This idDb is the item's own row id; inside the loop it shadows the list id read
                // from the intent.
                val idDb = cursor.getInt(0)
                val nombre = cursor.getString(1)
                val comp = cursor.getInt(2)
                listItems.add(ListaCompraEntidadLista(idDb,comp,nombre))
            }while (cursor.moveToNext())
        }
        cursor.close()

        // Add headers
        viewLista.addHeaderView(header)
        // Vinculate adapter
        viewLista.adapter = adaptador
    }

    /**
     * Closes the helper opened in onCreate, after which the header listener can no longer write.
     */
    override fun onDestroy() {
        super.onDestroy()
        db.close()
    }

    private fun backButton(){
        finish()
    }
}
