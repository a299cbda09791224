/*
 * Builds each cart row from an Item. getView reuses or inflates the item_carrito layout, writes
 * the four texts, and wires the view button to the Carrito passed in, which receives the row's
 * position. The quantity gets an x prefix, so 3 is shown as x3.
 */
package co.syletra.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.syletra.entidades.Item;
import co.syletra.yugiohprices.Carrito;
import co.syletra.yugiohprices.R;

import java.util.List;

/**
 * Una fila por carta: nombre, expansion, precio y cantidad, y el control que muestra la carta
 * (Carrito.verCarta). El toque sobre la fila queda para el listener de Carrito.
 */
public class ItemAdapter extends ArrayAdapter<Item> {

    private final Activity activity;
    private final Carrito carrito;

    public ItemAdapter(Activity activity, Context context, List<Item> items, Carrito carrito, int selected) {
        super(context, R.layout.item_carrito, items);
        this.activity = activity;
        this.carrito = carrito;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row has all four texts rewritten, so no text from its former item stays
        // behind.
        View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.item_carrito, parent, false);
        Item item = getItem(position);
        ((TextView) row.findViewById(R.id.nombre)).setText(item.getNombre());
        ((TextView) row.findViewById(R.id.expansion)).setText(item.getExpansion());
        ((TextView) row.findViewById(R.id.precio)).setText(item.getPrecio());
        ((TextView) row.findViewById(R.id.cantidad)).setText("x" + item.getCantidad());
        // The listener is set again on every bind, because a recycled row must report its new
        // position.
        row.findViewById(R.id.ver).setOnClickListener(v -> carrito.verCarta(position));
        return row;
    }
}
