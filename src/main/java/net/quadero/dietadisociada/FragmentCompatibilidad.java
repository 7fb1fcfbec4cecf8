/*
 * Shows a list of title and description pairs chosen by two spinners that sit in a header row
 * above a ListView. onCreateView inflates the layout and attaches that header. It then fills the
 * list once from the spinners' starting positions and rebuilds it whenever either spinner reports
 * a selection. busDataCompatible maps the pair of positions to a fixed set of indexes into two
 * parallel string-array resources, wraps each pair in an entity and hands the new list to a fresh
 * adapter. The only state shared between these steps is lvPrincipal, which onCreateView must
 * assign before busDataCompatible first runs.
 */
package net.quadero.dietadisociada;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Keeps no state of its own besides the list view and saves nothing in a Bundle, so each rebuild
 * depends only on the spinners' positions at that moment.
 */
public class FragmentCompatibilidad extends Fragment {
    /**
     * Assigned in onCreateView; busDataCompatible dereferences it, so calling that method before
     * the view exists throws a NullPointerException.
     */
    ListView lvPrincipal;

    /**
     * Builds the list from scratch on every call: it reads both arrays, adds one entity per chosen
     * index and installs a new adapter. objetivoPosicion 0 selects the first table and any other
     * value selects the second. For example, grupoPosicion 2 with objetivoPosicion 0 yields
     * indexes 1, 4, 7, 9 and 10, which is five rows; with objetivoPosicion 1 it yields 3 and 12. A
     * grupoPosicion with no branch, such as a negative value or one above 14, adds nothing, so
     * only the header shows.
     */
    void busDataCompatible(int grupoPosicion, int objetivoPosicion) {
        //Variables
        ArrayList<FragmentCompatibilidadEntidad> listaCompatibilidad = new ArrayList<>();
        // Indexes up to 14 are read below, so both arrays need at least 15 items or an add throws
        // ArrayIndexOutOfBoundsException. Reordering the items changes which rows every group
        // shows.
        String[] titulos = getResources().getStringArray(R.array.fragment_check_compatibilidad_gruposComidas);
        // Must match titulos in count and order, because every entry pairs titulos[i] with
        // descripcions[i] at the same index.
        String[] descripcions = getResources().getStringArray(R.array.fragment_check_compatibilidad_gruposComidas_desc);
            //Condicion, objetivoPosicion: 0 usa una tabla por grupo, cualquier otro valor usa la otra
            if (objetivoPosicion==0) {
                //Condicion, grupoPosicion
                if (grupoPosicion == 0) {
                    // First table, group 0: three rows, indexes 1, 9 and 10. In this table no
                    // group lists its own index, and the table is symmetric: when group a lists b,
                    // group b also lists a. For example, group 0 lists 9 and group 9 lists 0. Any
                    // edit here needs the matching edit in the other group's branch to keep that
                    // property.
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[1], descripcions[1]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[9], descripcions[9]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[10], descripcions[10]));
                } else if (grupoPosicion == 1) {
                    // Group 1 gets seven rows. Each of its indexes 0, 2, 3, 4, 10, 11 and 13 lists
                    // 1 in turn.
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[0], descripcions[0]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[2], descripcions[2]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[3], descripcions[3]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[4], descripcions[4]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[10], descripcions[10]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[11], descripcions[11]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[13], descripcions[13]));
                } else if (grupoPosicion == 2) {
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[1], descripcions[1]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[4], descripcions[4]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[7], descripcions[7]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[9], descripcions[9]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[10], descripcions[10]));
                } else if (grupoPosicion == 3) {
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[1], descripcions[1]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[4], descripcions[4]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[6], descripcions[6]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[7], descripcions[7]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[8], descripcions[8]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[9], descripcions[9]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[10], descripcions[10]));
                } else if (grupoPosicion == 4) {
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[1], descripcions[1]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[2], descripcions[2]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[3], descripcions[3]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[5], descripcions[5]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[6], descripcions[6]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[8], descripcions[8]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[9], descripcions[9]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[10], descripcions[10]));
                } else if (grupoPosicion == 5) {
                    // Group 5 has four rows, indexes 4, 6, 8 and 9, and it is the only group
                    // besides 14 whose list omits 10.
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[4], descripcions[4]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[6], descripcions[6]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[8], descripcions[8]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[9], descripcions[9]));
                } else if (grupoPosicion == 6) {
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[3], descripcions[3]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[4], descripcions[4]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[5], descripcions[5]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[7], descripcions[7]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[8], descripcions[8]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[9], descripcions[9]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[10], descripcions[10]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[12], descripcions[12]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[14], descripcions[14]));
                } else if (grupoPosicion == 7) {
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[2], descripcions[2]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[3], descripcions[3]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[6], descripcions[6]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[8], descripcions[8]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[9], descripcions[9]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[10], descripcions[10]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[11], descripcions[11]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[12], descripcions[12]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[13], descripcions[13]));
                } else if (grupoPosicion == 8) {
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[3], descripcions[3]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[4], descripcions[4]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[5], descripcions[5]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[6], descripcions[6]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[7], descripcions[7]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[9], descripcions[9]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[10], descripcions[10]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[14], descripcions[14]));
                } else if (grupoPosicion == 9) {
                    // Groups 9 and 10 have the longest lists here, ten rows each, and each one
                    // lists the other.
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[0], descripcions[0]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[2], descripcions[2]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[3], descripcions[3]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[4], descripcions[4]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[5], descripcions[5]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[6], descripcions[6]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[7], descripcions[7]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[8], descripcions[8]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[10], descripcions[10]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[14], descripcions[14]));
                } else if (grupoPosicion == 10) {
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[0], descripcions[0]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[1], descripcions[1]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[2], descripcions[2]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[3], descripcions[3]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[4], descripcions[4]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[6], descripcions[6]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[7], descripcions[7]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[8], descripcions[8]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[9], descripcions[9]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[12], descripcions[12]));
                } else if (grupoPosicion == 11) {
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[1], descripcions[1]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[7], descripcions[7]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[12], descripcions[12]));
                } else if (grupoPosicion == 12) {
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[6], descripcions[6]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[7], descripcions[7]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[10], descripcions[10]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[11], descripcions[11]));
                } else if (grupoPosicion == 13) {
                    // Group 13 has the shortest list in this table, two rows, matching the two
                    // groups, 1 and 7, that list 13.
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[1], descripcions[1]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[7], descripcions[7]));
                } else if (grupoPosicion == 14) {
                    // Group 14 gets indexes 6, 8 and 9, and those are exactly the groups whose
                    // branches include 14.
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[6], descripcions[6]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[8], descripcions[8]));
                    listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[9], descripcions[9]));
                }
            //Condicion, grupoPosicion
            } else if (grupoPosicion==1) {
                // Second table, used whenever objetivoPosicion is not 0. It is also symmetric and
                // never lists a group's own index. Groups 0 and 9 have no branch here and appear
                // in no other group's list, so choosing either of them leaves the list empty under
                // the header.
                listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[5],descripcions[5]));
                listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[6],descripcions[6]));
                listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[7],descripcions[7]));
            } else if (grupoPosicion==2) {
                // Group 2 gets indexes 3 and 12; groups 3 and 12 each list 2 back.
                listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[3],descripcions[3]));
                listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[12],descripcions[12]));
            } else if (grupoPosicion==3) {
                listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[2],descripcions[2]));
                listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[5],descripcions[5]));
                listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[12],descripcions[12]));
                listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[14],descripcions[14]));
            } else if (grupoPosicion==4) {
                // Group 4 lists 11, 12 and 13, and each of those branches includes 4.
                listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[11],descripcions[11]));
                listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[12],descripcions[12]));
                listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[13],descripcions[13]));
            } else if (grupoPosicion==5) {
                // Groups 5 and 12 have the longest lists in this table, six rows each.
                listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[1],descripcions[1]));
                listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[3],descripcions[3]));
                listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[11],descripcions[11]));
                listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[12],descripcions[12]));
                listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[13],descripcions[13]));
                listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[14],descripcions[14]));
            } else if (grupoPosicion==6) {
                listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[1],descripcions[1]));
                listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[13],descripcions[13]));
            } else if (grupoPosicion==7) {
                // Group 7 has a single row here, index 1, which pairs with the 7 in group 1's
                // list.
                listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[1],descripcions[1]));
            } else if (grupoPosicion==8) {
                listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[12],descripcions[12]));
                listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[13],descripcions[13]));
            } else if (grupoPosicion==10) {
                // Group 10 gets indexes 11 and 14; both of those branches list 10 in return.
                listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[11],descripcions[11]));
                listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[14],descripcions[14]));
            } else if (grupoPosicion==11) {
                listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[4],descripcions[4]));
                listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[5],descripcions[5]));
                listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[10],descripcions[10]));
                listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[13],descripcions[13]));
            } else if (grupoPosicion==12) {
                listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[2],descripcions[2]));
                listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[3],descripcions[3]));
                listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[4],descripcions[4]));
                listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[5],descripcions[5]));
                listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[8],descripcions[8]));
                listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[13],descripcions[13]));
            } else if (grupoPosicion==13) {
                listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[4],descripcions[4]));
                listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[5],descripcions[5]));
                listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[6],descripcions[6]));
                listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[8],descripcions[8]));
                listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[11],descripcions[11]));
                listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[12],descripcions[12]));
            } else if (grupoPosicion==14) {
                listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[3],descripcions[3]));
                listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[5],descripcions[5]));
                listaCompatibilidad.add(new FragmentCompatibilidadEntidad(titulos[10],descripcions[10]));
        }

            //Lista al ListView
            FragmentCompatibilidadAdaptador listaAdaptador = new FragmentCompatibilidadAdaptador(getActivity(), listaCompatibilidad);
            // A new adapter is made on each call instead of updating the old one, so the rows
            // always match the latest pair of positions. The header view added in onCreateView
            // remains across adapter changes. getActivity() serves as the adapter's context and is
            // non-null while the fragment's view exists.
            lvPrincipal.setAdapter(listaAdaptador);
    }
//Override Metodos principales
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // LAYOUT y sus Componentes-------------------------------------------------------------------------------------------------------------------------
            View vistaPrincipal = inflater.inflate(R.layout.fragment_compatibilidad, container, false);
            // Assigned first because the initial busDataCompatible call below dereferences this
            // field.
            lvPrincipal = vistaPrincipal.findViewById(R.id.fragmento_checkCompatibilidad_lv);

        //Componentes CABECERA
            View vistaHeader = getLayoutInflater().inflate(R.layout.fragment_compatibilidad_header, lvPrincipal, false);
            // The header is inflated with lvPrincipal as parent only to get list layout
            // parameters, and it is not attached. addHeaderView then makes it the list's first
            // row. This happens before the first setAdapter inside busDataCompatible, which older
            // Android versions require. Both spinners are final so that the anonymous listeners
            // can read them.
            final Spinner spGrupos = vistaHeader.findViewById(R.id.fragment_checkCompatibilidad_spGrupos),
                          spObjetivo = vistaHeader.findViewById(R.id.fragment_checkCompatibilidad_spObjetivo);
            //Add header al componente
            lvPrincipal.addHeaderView(vistaHeader);

        /*Programacion de Componentes-----------------------------------------------------------------------------------------------------------------------
            * -Listener para SP1
            * -Listener para SP2*/
            busDataCompatible(spGrupos.getSelectedItemPosition(), spObjetivo.getSelectedItemPosition());

            // Both listeners read both spinners' current positions instead of relying only on the
            // position argument. That way a change in either spinner recomputes the list with the
            // other spinner's current value. A Spinner also reports its initial selection once it
            // is laid out, which rebuilds the same list a second time.
            spGrupos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Here position equals spGrupos.getSelectedItemPosition(); reading the getter
                    // keeps this body identical to the other listener's.
                    int grupos = spGrupos.getSelectedItemPosition(),
                        objetivo = spObjetivo.getSelectedItemPosition();

                    // Runs synchronously on the main thread. The work is small: at most ten rows
                    // come from the first table and at most six from the second.
                    busDataCompatible(grupos,objetivo);
                }

                // Empty on purpose: with no selection, the list keeps whatever the last call
                // built.
                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            // Mirrors the listener above, so changing this spinner switches the current group
            // between the two tables. For example, group 2 goes from five rows to two when the
            // position leaves 0.
            spObjetivo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    int grupos = spGrupos.getSelectedItemPosition(),
                            objetivo = spObjetivo.getSelectedItemPosition();

                    // Uses the freshly read grupos as well, because this callback carries only
                    // this spinner's own position.
                    busDataCompatible(grupos,objetivo);
                }

                // Empty as well, so the list keeps its previous rows.
                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        // Returned unattached, matching the false passed to inflate; the fragment framework adds
        // it to the container itself.
        return vistaPrincipal;
    }
}
