package co.syletra.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.syletra.entidades.Lista;
import co.syletra.yugiohprices.Listas;
import co.syletra.yugiohprices.R;

import java.util.List;

/**
 * Una fila por lista: su nombre y el control que abre el menu de la fila (Listas.showMenu). El
 * toque sobre la fila queda para el listener de Listas.
 */
public class ListasAdapter extends ArrayAdapter<Lista> {

    private final Activity activity;
    private final Listas listas;

    public ListasAdapter(Activity activity, Context context, List<Lista> items, Listas listas) {
        super(context, R.layout.item_lista, items);
        this.activity = activity;
        this.listas = listas;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.item_lista, parent, false);
        ((TextView) row.findViewById(R.id.nombreLista)).setText(getItem(position).getNombreLista());
        row.findViewById(R.id.menuLista).setOnClickListener(v -> listas.showMenu(position));
        return row;
    }
}
