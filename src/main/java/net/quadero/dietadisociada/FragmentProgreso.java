package net.quadero.dietadisociada;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * Screen for recorded weights. The list header holds a line chart of the 30 newest entries and a
 * "no record today" notice. The list below shows every entry, newest first.
 */
public class FragmentProgreso extends Fragment
{
    private AdminSQL admin;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle)
    {
        /*Creamos la vista sobre la que cargaremos el resto de componentes*/
        View vista = layoutInflater.inflate(R.layout.fragment_progreso,viewGroup,false);

        /*Preparamos la bbdd para insertar datos en peso_estadisticas o seleccionarlos*/
        admin = new AdminSQL(getActivity(),"peso_estadisticas",null,1);
        // This one writable handle serves the insert in the add dialog and both queries further
        // down. It is closed with the view.
        SQLiteDatabase db = admin.getWritableDatabase();


        /*FAB para añadir registros*/
        FloatingActionButton fab = vista.findViewById(R.id.fab);
        fab.setOnClickListener(v ->
        {

            // The fragment may no longer be attached when the FAB is tapped, and getActivity()
            // then returns null.
            if(getActivity() != null)
            {
                /*Preparamos el dialog del "fab" para añadir pesos manualmente*/
                final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();

                /*Inflamos el layout sobre el dialog de addRegistro para ciertos elementos que necesitamos usar*/
                View addView = (getActivity().getLayoutInflater().inflate(R.layout.fragment_progreso_add,null));

                /*Elementos a usar*/
                EditText registro = addView.findViewById(R.id.fragmento_progreso_addRegistroEt);
                ImageView ok = addView.findViewById(R.id.fragmento_progreso_addRegistroBtnOk);

                /*Ejecutar acción al clickar en ok*/
                ok.setOnClickListener(v1 ->
                {
                    /*Obtenemos la fecha de cuando se ha introducido el peso*/
                    SimpleDateFormat formatoFecha = new SimpleDateFormat("dd/MM/yyyy - HH:mm", Locale.getDefault());
                    Date fecha = new Date();
                    // Stored as "dd/MM/yyyy - HH:mm". The check below and
                    // FragmentProgresoAdaptador split it on " - " and "/", so the format must stay
                    // in step with them.
                    String fechaFinal = formatoFecha.format(fecha);

                    /*Obtenemos el peso pasado por el usuario*/
                    String pesoRegistrado = registro.getText().toString().replace(',', '.');

                    /*Comprobamos que sea un número (con coma o punto decimal)*/
                    if(pesoRegistrado.matches("\\d+(\\.\\d*)?|\\.\\d+"))
                    {
                        /*Creamos un contentvalues para el insert*/
                        ContentValues insertData = new ContentValues();
                        insertData.put("fecha",fechaFinal);
                        // Only a plain number with a dot decimal is stored. Readers turn it back
                        // into a number with Double.parseDouble.
                        insertData.put("peso",pesoRegistrado);
                        db.insert("peso_estadisticas",null,insertData);

                        /*Salimos del dialog y recargamos el fragment_progreso*/
                        dialog.dismiss();
                        // A new instance replaces this fragment so the list, chart and today
                        // notice are rebuilt from the table.
                        FragmentProgreso fragmentProgreso =new FragmentProgreso();
                        getParentFragmentManager().beginTransaction().replace(R.id.nav_host_fragment,fragmentProgreso).commit();
                    }
                    else
                    {
                        /*Avisar al usuario de que falta rellenar un campo*/
                        String aviso = getResources().getString(R.string.fragment_progreso_noValidos);
                        Toast.makeText(getActivity(),aviso,Toast.LENGTH_SHORT).show();
                    }





                });

                /*Asociamos al dialog el view que hemos creado al inflar el layout*/
                dialog.setView(addView);
                /*Mostramos el dialog*/
                dialog.show();
            }
        });



        /*ListView donde mostraremos los campos relativos a la evolución de peso del usuario*/
        ListView lista = vista.findViewById(R.id.fragmento_progreso_lista);
        ArrayList<FragmentProgresoEntidad> list = new ArrayList<>();

        /*HEADER para la listview*/
        View header = getLayoutInflater().inflate(R.layout.fragment_progreso_header,lista,false);
        LineChartView grafica = header.findViewById(R.id.fragment_progreso_chart);
        LinearLayout lnNoRegistroHoy = header.findViewById(R.id.fragment_progreso_ln_noRegistroHoy);

        /*Configuración de la gráfica*/
        List<PointValue> puntos = new ArrayList<>();
        Line linea = new Line(puntos).setColor(Color.parseColor("#343a3f"));

        /*Cargar los datos*/
        Cursor cursorPesos = db.rawQuery("select id,fecha,peso from peso_estadisticas order by id desc",null);
        // Only the newest row by id is checked. If its day part equals today's date, the "no
        // record today" notice is hidden.
        if(cursorPesos.getCount() != 0)
        {
            cursorPesos.moveToFirst();

            String fechaAux = cursorPesos.getString(1);
            String[] partesFecha = fechaAux.split(" - ");

            // Same locale and "dd/MM/yyyy" pattern as the stored day part, so the string
            // comparison lines up.
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            String fechaDia = format.format(new Date());

            if(partesFecha[0].equals(fechaDia)) lnNoRegistroHoy.setVisibility(View.GONE);

            if(cursorPesos.moveToFirst())
            {
                cursorPesos.moveToFirst();

                do
                {
                    /*0=id, 1=fecha, 2=Peso*/
                    /*Desde aquí obtenemos los datos de cada fila (una iteración por fila) de la bbdd*/
                    int id = cursorPesos.getInt(0);
                    String apoyoFecha = cursorPesos.getString(1);
                    double apoyoPeso = Double.parseDouble(cursorPesos.getString(2));

                    /*Redondeo para los números decimales*/
                    BigDecimal bigDecimal = BigDecimal.valueOf(apoyoPeso).setScale(2, RoundingMode.DOWN);
                    String textoPeso = bigDecimal+" Kg";

                    /*Añadir datos a la ListView*/
                    list.add(new FragmentProgresoEntidad(apoyoFecha,textoPeso,id));
                }

                /*Cada vez que se ejecuta el do-while cargamos valores a una nueva fila de la listview*/
                while (cursorPesos.moveToNext());
            }
        }

        cursorPesos.close();

        /*Empezamos los puntos*/
        Cursor  cursorPuntosGrafica = db.rawQuery("select id,peso " +
                    "from (select id,peso from peso_estadisticas order by id desc limit 30) " +
                    "order by id asc ",null);

        if(cursorPuntosGrafica.moveToFirst())
        {

            cursorPuntosGrafica.moveToFirst();
            // X is the position 0..29 in that order, not the row id, so ids left unused by
            // deletions leave no gaps in the chart.
            int i = 0;
            do
            {
                float peso = (float) Double.parseDouble(cursorPuntosGrafica.getString(1));
                puntos.add(new PointValue(i,peso));
                i++;
            }while (cursorPuntosGrafica.moveToNext());

        }

        /*Mostrar la gráfica */
        List<Line> lineas = new ArrayList<>();
        lineas.add(linea);

        LineChartData dataGrafica = new LineChartData();
        dataGrafica.setLines(lineas);

        cursorPuntosGrafica.close();

        Axis ejeY = new Axis();
        ejeY.setTextColor(Color.parseColor("#343a3f"));
        // This axis is attached as the left Y axis. No other axis is set.
        dataGrafica.setAxisYLeft(ejeY);

        grafica.setLineChartData(dataGrafica);


        // The maximum viewport is worked out from the points just set. Using it as the current
        // viewport keeps the whole series in view.
        Viewport max = new Viewport(grafica.getMaximumViewport());
        grafica.setMaximumViewport(max);
        grafica.setCurrentViewport(max);

        /*Conectamos el header creado con la listview*/
        lista.addHeaderView(header);

        /*Asociamos el adaptador a la listView*/
        lista.setAdapter(new FragmentProgresoAdaptador(getActivity(), list));

        return vista;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        admin.close();
    }
}
