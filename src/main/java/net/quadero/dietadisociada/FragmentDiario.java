package net.quadero.dietadisociada;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Lists the entries of mi_diario, newest first. The add button creates an empty entry dated now and
 * opens it in DiarioPersonal, as a tap on a row does.
 */
public class FragmentDiario extends Fragment
{
    /**
     * Stays false until the first onPause, so only a return from another screen reloads the list.
     */
    private boolean allowRefresh = false;

    /**
     * Serves the add button and the list query; closed with the view.
     */
    private AdminSQL admin;

    @Override
    public void onResume()
    {
        super.onResume();
        // Coming back from DiarioPersonal, a new instance rereads the table, so edits and
        // deletions show.
        if (allowRefresh)
        {
            getParentFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, new FragmentDiario()).commit();
            allowRefresh = false;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        allowRefresh = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View vista = inflater.inflate(R.layout.fragment_diario, container, false);
        ListView lista = vista.findViewById(R.id.fragment_diario_lv);
        FloatingActionButton fab = vista.findViewById(R.id.fragment_diario_fab);

        admin = new AdminSQL(getActivity(), "mi_diario", null, 1);
        SQLiteDatabase db = admin.getWritableDatabase();

        /*Nuevo registro vacío con la fecha actual*/
        fab.setOnClickListener(v ->
        {
            // DiarioPersonal splits this date on " - " and "/", so the format must stay in step
            // with it.
            String fecha = new SimpleDateFormat("dd/MM/yyyy - HH:mm", Locale.getDefault()).format(new Date());
            ContentValues registro = new ContentValues();
            registro.put("titulo", "");
            registro.put("fecha", fecha);
            registro.put("contenido", "");
            long id = db.insert("mi_diario", null, registro);
            abrirRegistro(id, fecha);
        });

        /*Cargar los registros*/
        ArrayList<FragmentDiarioEntidad> list = new ArrayList<>();
        Cursor fila = db.rawQuery("select id,titulo,fecha from mi_diario order by id desc", null);
        if (fila.moveToFirst())
        {
            do
            {
                list.add(new FragmentDiarioEntidad(fila.getInt(0), fila.getString(1), fila.getString(2)));
            }
            while (fila.moveToNext());
        }
        fila.close();

        // The header takes ListView position 0, so every entry sits one position after its index
        // in list.
        lista.addHeaderView(getLayoutInflater().inflate(R.layout.fragment_diario_header, lista, false));
        lista.setAdapter(new FragmentDiarioAdaptador(getActivity(), list));
        lista.setOnItemClickListener((parent, view, position, id) ->
        {
            if (position != 0)
            {
                FragmentDiarioEntidad item = list.get(position - 1);
                abrirRegistro(item.getDiarioDbId(), item.getDiarioFecha());
            }
        });

        return vista;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        admin.close();
    }

    /**
     * DiarioPersonal reads the row id as a String and shows the date as its bar title.
     */
    private void abrirRegistro(long id, String fecha)
    {
        Intent intent = new Intent(getActivity(), DiarioPersonal.class);
        intent.putExtra("idDbRegistro", String.valueOf(id));
        intent.putExtra("fechaRegistro", fecha);
        startActivity(intent);
    }
}
