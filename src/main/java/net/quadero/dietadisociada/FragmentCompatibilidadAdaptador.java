/*
 * Feeds a ListView one row per FragmentCompatibilidadEntidad in the list it is given. It inflates
 * the row layout only when the ListView passes no recycled view, and it stores that row's two
 * TextViews in a holder kept as the view's tag. The adapter keeps the caller's list rather than a
 * copy of it, so later changes to that list show after notifyDataSetChanged.
 */
package net.quadero.dietadisociada;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter for the compatible food groups. Each row shows the group title and its description.
 */
public class FragmentCompatibilidadAdaptador extends BaseAdapter {

    private final Context context;
    private final ArrayList<FragmentCompatibilidadEntidad> listItems;

    public FragmentCompatibilidadAdaptador(Context context, ArrayList<FragmentCompatibilidadEntidad> listItems) {
        this.context = context;
        this.listItems = listItems;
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
        // Every row reports id 0, so rows can be told apart only by their position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A recycled view already carries the holder set below, so findViewById runs once per
        // inflated row instead of once per bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_compatibilidad_objetos, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // The cast only works if every recycled view was inflated by this adapter.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        FragmentCompatibilidadEntidad item = (FragmentCompatibilidadEntidad) getItem(position);
        viewHolder.tvTitulo.setText(item.get_lista_titulo());
        viewHolder.tvDescripcion.setText(item.get_lista_descripcion());

        return convertView;
    }

    private static class ViewHolder {
        public TextView tvTitulo;
        public TextView tvDescripcion;

        public ViewHolder(View view) {
            tvTitulo = view.findViewById(R.id.fragment_compatibilidad_objetos_titulo);
            tvDescripcion = view.findViewById(R.id.fragment_compatibilidad_objetos_descripcion);
        }
    }
}
