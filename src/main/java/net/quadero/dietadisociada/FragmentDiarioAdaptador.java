/*
 * Binds each FragmentDiarioEntidad to a row that shows its title and its date text, reusing
 * recycled rows through a holder kept in the tag so the two TextViews are looked up once per
 * inflated row. Positions here are plain indexes into the given list, because the ListView's
 * wrapping adapter already accounts for the header that FragmentDiario adds.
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
 * Adapter for the diary entries. An empty title leaves the row's hint, the placeholder title,
 * visible.
 */
public class FragmentDiarioAdaptador extends BaseAdapter
{
    private final Context context;
    private final ArrayList<FragmentDiarioEntidad> listItems;

    public FragmentDiarioAdaptador(Context context, ArrayList<FragmentDiarioEntidad> listItems)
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
        // Every row gets id 0, and FragmentDiario's click handler works from the position and the
        // entity instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final ViewHolder holder;

        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_diario_objetos, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        FragmentDiarioEntidad item = (FragmentDiarioEntidad)getItem(position);
        // setText runs on every bind, even for an empty title, so a recycled row never keeps the
        // previous entry's text.
        holder.tvTitulo.setText(item.getDiarioTitulo());
        holder.tvFecha.setText(item.getDiarioFecha());

        return convertView;
    }

    private static class ViewHolder
    {
        public TextView tvTitulo;
        public TextView tvFecha;

        public ViewHolder(View view)
        {
            this.tvTitulo = view.findViewById(R.id.fragment_diario_objetos_titulo);
            this.tvFecha = view.findViewById(R.id.fragment_diario_objetos_fecha);
        }
    }
}
