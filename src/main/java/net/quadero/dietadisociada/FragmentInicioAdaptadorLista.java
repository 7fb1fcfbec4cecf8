/*
 * Feeds the home screen's ListView from a list of day entries, one row per entry in list order.
 * Each row shows a localized day label with the database id, a check icon when the day is
 * completed, and a highlighted background with white text for the active day. Rows are recycled
 * through a ViewHolder kept in each view's tag.
 */
package net.quadero.dietadisociada;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class FragmentInicioAdaptadorLista extends BaseAdapter {

    private final Context context;
    /**
     * The caller's list is held by reference, so its order and size define the rows.
     */
    private final ArrayList<FragmentInicioEntidadLista> listItems;

    public FragmentInicioAdaptadorLista(Context context, ArrayList<FragmentInicioEntidadLista> items) {
        this.context = context;
        this.listItems = items;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; the home screen's click handler works from the position instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A recycled row already carries its ViewHolder in the tag, so the child views are looked
        // up only once per inflated row.
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.fragment_inicio_objetos_lista, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        FragmentInicioEntidadLista items = (FragmentInicioEntidadLista) getItem(position);
        int idDia = items.getDbDiaID();
        boolean completado = items.getDiaCompletado();
        boolean activo = items.getDiaActual();

        String str_item = context.getResources().getString(R.string.fragment_inicio_header_dia) + " " + idDia;


        viewHolder.tituloDia.setText(str_item);

        // INVISIBLE keeps the icon's space, so titles line up whether or not a day is completed;
        // both branches set their state because recycled rows keep the values from their previous
        // item.
        if (completado){
            viewHolder.iconComplete.setVisibility(View.VISIBLE);
        } else{
            viewHolder.iconComplete.setVisibility(View.INVISIBLE);
        }
        if (activo){
            viewHolder.linearLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.esquinas_redondeadas_primary));
            viewHolder.tituloDia.setTextColor(ContextCompat.getColor(context, R.color.Blanco));
        } else {
            viewHolder.linearLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.esquinas_redondeadas));
            viewHolder.tituloDia.setTextColor(ContextCompat.getColor(context, R.color.ColorPrimario));
        }


        return convertView;
    }

    /**
     * Caches the title, check icon and background container of one row layout.
     */
    private static class ViewHolder {
        public TextView tituloDia;
        public ImageView iconComplete;
        public LinearLayout linearLayout;

        public ViewHolder(View view) {
            tituloDia = view.findViewById(R.id.fragment_inicio_objetosLista_tvDia);
            iconComplete = view.findViewById(R.id.fragment_inicio_objetosLista_iconComplete);
            linearLayout = view.findViewById(R.id.fragment_inicio_objetosLista_lnl);
        }
    }
}
