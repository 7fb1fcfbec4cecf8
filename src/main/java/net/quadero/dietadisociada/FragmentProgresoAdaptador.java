/*
 * Binds the weight records built by the progress screen to list rows. Each row shows the day with
 * the month name from string resources, the full stored date-time text, the weight text and a
 * delete icon. Rows are recycled through a ViewHolder kept in the view tag. Confirming a delete
 * removes the database row by its id, removes the entry from the list it was given and redraws the
 * list. When the context is MainActivity, it also asks MainActivity to rebuild the progress
 * fragment, so the chart and header are read again from the table.
 */
package net.quadero.dietadisociada;

import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class FragmentProgresoAdaptador extends BaseAdapter
{
    //Variables
    private final Context context;
    /**
     * Held by reference, not copied, so removing an entry here also changes the caller's list.
     * Adapter positions index straight into it, in the order the caller built it.
     */
    private final ArrayList<FragmentProgresoEntidad> listItems;

    public FragmentProgresoAdaptador(Context context, ArrayList<FragmentProgresoEntidad> listItems)
    {
        this.context = context;
        this.listItems = listItems;
    }

    @Override
    public int getCount()
    {
        return listItems.size();
    }

    @Override
    public Object getItem(int position)
    {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0. The database id is carried by the entity instead and read in
        // getView.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final ViewHolder holder;

        //Inflar layout
        if (convertView == null)
        {
            // Attach is false because the ListView adds the returned view itself. The parent is
            // still passed so the row's layout params are resolved against it.
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_progreso_objetos_lista, parent,false);
            holder = new ViewHolder(convertView);
            // The holder rides in the tag so a recycled convertView reuses its four looked-up
            // views instead of calling findViewById again.
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        //Obtener elemento
        FragmentProgresoEntidad item = (FragmentProgresoEntidad)getItem(position);

        String fecha = item.getProgresoListaFecha();
        // The stored date is expected as "dd/MM/yyyy - HH:mm". Splitting on " - " keeps the day
        // part, then splitting on "/" gives day, month and year at indexes 0, 1 and 2.
        String[] partesFecha = fecha.split(" - ");
        String[] diaMesAnio = partesFecha[0].split("/");

        String mes = "";
        // parseInt accepts the leading zero, so a month field "03" becomes 3 and picks
        // R.string.marzo. A value outside 1 to 12 leaves mes empty.
        int numeroMes = Integer.parseInt(diaMesAnio[1]);

        if(numeroMes == 1) mes = context.getResources().getString(R.string.enero);
        else if(numeroMes == 2) mes = context.getResources().getString(R.string.febrero);
        else if(numeroMes == 3) mes = context.getResources().getString(R.string.marzo);
        else if(numeroMes == 4) mes = context.getResources().getString(R.string.abril);
        else if(numeroMes == 5) mes = context.getResources().getString(R.string.mayo);
        else if(numeroMes == 6) mes = context.getResources().getString(R.string.junio);
        else if(numeroMes == 7) mes = context.getResources().getString(R.string.julio);
        else if(numeroMes == 8) mes = context.getResources().getString(R.string.agosto);
        else if(numeroMes == 9) mes = context.getResources().getString(R.string.septiembre);
        else if(numeroMes == 10) mes = context.getResources().getString(R.string.octubre);
        else if(numeroMes == 11) mes = context.getResources().getString(R.string.noviembre);
        else if(numeroMes == 12) mes = context.getResources().getString(R.string.diciembre);


        // The first date line is day, localised month name and year, joined by single spaces.
        fecha = diaMesAnio[0]+" "+mes+" "+diaMesAnio[2];
        holder.tvFecha1.setText(fecha);

        // The second line shows the stored text untouched, time included.
        fecha = item.getProgresoListaFecha();
        holder.tvFecha2.setText(fecha);

        String peso = item.getProgresoListaPeso();
        holder.tvPeso.setText(peso);

        int id = item.getProgresoListaDbId();
        // Kept as text only to be appended into the delete statement below.
        String idBbdd = String.valueOf(id);

        // A new listener is set on every bind, replacing the one from the row's earlier use, so
        // the position and idBbdd captured here belong to the item now shown.
        holder.ibBotonDel.setOnClickListener(v ->
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
            builder.setTitle(R.string.fragment_progreso_borrar_titulo);
            builder.setMessage(R.string.fragment_progreso_borrar_mensaje);
            // Not cancelable, so the dialog closes only through its two buttons, and the cancel
            // button does nothing else.
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.fragment_progreso_borrar_opcion_cancelar, (dialog, which)->
            {

            });

            builder.setPositiveButton(R.string.fragment_progreso_borrar_opcion_confirmar, (dialog, which)->
            {
                //Borrar pesoBd
                try (AdminSQL admin = new AdminSQL(context, "peso_estadisticas", null, 1))
                {
                    // The helper is opened in try-with-resources, so it is closed once the delete
                    // and refresh finish, even if one of them throws.
                    SQLiteDatabase db = admin.getWritableDatabase();
                    db.execSQL("delete from peso_estadisticas where id=" + idBbdd);
                    // The database row goes first by id, then the in-memory entry by position,
                    // keeping list and table in step; notifyDataSetChanged then redraws the
                    // remaining rows.
                    listItems.remove(position);
                    notifyDataSetChanged();

                    // Only MainActivity offers updateProgreso. With any other context just the
                    // list changes, and the chart in the header keeps its old points until the
                    // screen is built again.
                    if(context instanceof MainActivity)
                    {
                        MainActivity activity = (MainActivity)context;
                        activity.updateProgreso();
                    }
                }
            });

            builder.show();

        });


        return convertView;
    }

    /**
     * Static, so a holder keeps no reference to the adapter; it only caches the row's four child
     * views.
     */
    private static class ViewHolder
    {
        public TextView tvFecha1;
        public TextView tvFecha2;
        public TextView tvPeso;
        public ImageView ibBotonDel;

        public ViewHolder(View view)
        {
            this.tvFecha1 = view.findViewById(R.id.fragment_progreso_fecha1);
            this.tvFecha2 = view.findViewById(R.id.fragment_progreso_fecha2);
            this.tvPeso = view.findViewById(R.id.fragment_progreso_peso);
            this.ibBotonDel = view.findViewById(R.id.fragment_progreso_deleteIcon);
        }


    }
}
