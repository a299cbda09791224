/*
 * Shows the cards saved in one list, lets the user change quantities, remove, sort, clear or
 * delete entries, and shares or refreshes prices for that list. Lists and items are read and
 * written through Operaciones: a spinner picks the list, its position picks the id in listasdb,
 * and the id loads carrito. carrito, idLista and the running totalCarrito are the shared state
 * that the list view, the totals, the option dialogs and the background price refresh all read.
 * carrito must be loaded before actualizarCarrito and calcularTotal run. A refresh writes each
 * returned price to the item at the same position and then restarts the activity to reload from
 * the database.
 */
package co.syletra.yugiohprices;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import co.syletra.adapters.ItemAdapter;
import co.syletra.entidades.Item;
import co.syletra.entidades.Lista;
import co.syletra.persistencia.Operaciones;

import com.github.clans.fab.FloatingActionButton;

import es.dmoral.toasty.Toasty;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

public class Carrito extends AppCompatActivity {

    /**
     * Items of the list on show. It is replaced by each database read and sorted in place by
     * organizarLista. The adapter, the option dialog and the price refresh all index it by
     * position.
     */
    private List<Item> carrito;
    private ListView listViewCarrito;
    private ItemAdapter itemAdapter;
    /**
     * total shows the dollar sum; total2 shows that sum multiplied by the stored "dollar_value"
     * preference.
     */
    private TextView total, total2, title;
    private Toolbar mToolbar;
    private Spinner listas;
    private ImageView imageCarrito;
    private FloatingActionButton btn_clear, btn_delete, btn_refresh, btn_share;
    private ProgressDialog pd;
    /**
     * Running sum. calcularTotal adds to it and actualizarTotal subtracts from it, so a full
     * recount needs it set to zero first, as the spinner listeners do.
     */
    private double totalCarrito;
    /**
     * Id of the list on show, used to clear it, delete it and store refreshed prices.
     */
    private int idLista = 0;
    /**
     * Only read by the Home handler. While it is 0, Home finishes the activity.
     */
    private int sendList = 0;
    /**
     * Links posted by the price refresh, in carrito order. The server's reply is matched back to
     * items by that same order.
     */
    public List<String> arrayURL;
    /**
     * Error text for the refresh. Empty means the new prices were saved.
     */
    private String mensaje = "";
    private RelativeLayout shareView;
    /**
     * Lista rows kept parallel to ls, so a spinner position indexes both.
     */
    private List<Lista> listasdb;
    List<String> ls;

    /**
     * Next sort applied by the menu. It cycles 0, 1, 2, 3 and back to 0.
     */
    private int main_order_type = 0;

    int position; // Pos clicked options
    List<Item> datos; //For number picker
    int selected_list; //Int for know wich list was clicked
    int cant; // Cant for the qty picloer
    String idList; // Lista en la cual se busca;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carrito);

        mToolbar = findViewById(R.id.toolbar);
        title = findViewById(R.id.toolbar_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        title.setText(getString(R.string.title_activity_carrito));

        total = findViewById(R.id.total);
        total2 = findViewById(R.id.total2);
        listViewCarrito =  findViewById(R.id.lista_carrito);
        imageCarrito = findViewById(R.id.imageCarrito);
        listas = findViewById(R.id.listas);
        shareView = findViewById(R.id.shareView);
        pd = new ProgressDialog(this);
        btn_share = findViewById(R.id.btn_share);
        btn_refresh = findViewById(R.id.btn_refresh);
        btn_clear = findViewById(R.id.btn_clear);
        btn_delete = findViewById(R.id.btn_delete);
        // Reads the lists with an empty filter. An empty result sends onCreate to the placeholder
        // branch with an empty carrito.
        listasdb = new Operaciones(getApplicationContext()).getListas("");
        ls = new LinkedList<>();
        arrayURL = new LinkedList<>();

        //Get the given List
        idList = getIntent().getStringExtra("lista");

        // Three cases: with no lists, the spinner holds a placeholder and carrito is empty. With a
        // list named in the intent, the spinner holds only that list. Otherwise the spinner holds
        // every list and setAdapter loads the selected one.
        if (!listasdb.isEmpty()) {
            if (idList != null) {

                List<Lista> listaSeleccionada = new Operaciones(getApplicationContext()).getListas(idList);
                // Only the opened list, so idLista and setAdapter always refer to it.
                listasdb = listaSeleccionada;
                // The loop runs once with i = 0, so only the first row returned for idList is
                // used. It needs that read to return at least one row.
                for (int i = 0; i < 1; i++) {
                    ls.add( listaSeleccionada.get(i).getNombreLista());
                    ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, ls);
                    adapter.setDropDownViewResource(R.layout.spinner_icon);
                    listas.setAdapter(adapter);
                    //Busco el id de la lista que se encuentra seleccionado, lee id en la posicion 0
                    idLista = listasdb.get(listas.getSelectedItemPosition()).getIdLista();
                    // Items are read with the intent's string id, which names the same list as
                    // idLista.
                    carrito = new Operaciones(getApplicationContext()).getItems(idList);
                    listas.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                            idLista = listasdb.get(listas.getSelectedItemPosition()).getIdLista();
                            carrito = new Operaciones( getApplicationContext()).getItems(idList);
                            // The total is zeroed first because calcularTotal adds to the field
                            // rather than replacing it.
                            totalCarrito = 0.00;
                            actualizarCarrito();
                            calcularTotal();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

                }
            }
            else {
                //Poblar Spinner con todas las listas disponibles
                for (int i = 0; i < listasdb.size(); i++) {
                    ls.add(listasdb.get(i).getNombreLista());

                }
                setAdapter();

            }
        }
        else{

            carrito = new LinkedList<>();// si no hay nada en el spinner se vacia
            ls.add(getResources().getString(R.string.nolistas)); // se coloca que no hay nada en el spinner
            ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, ls);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            listas.setAdapter(adapter);
        }

        // Both need carrito, which each branch above sets.
        actualizarCarrito();
        calcularTotal();

        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                compartir();
            }
        });

        btn_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A refresh runs only when there are items whose links can be posted; otherwise
                // the user only gets an info toast.
                if (carrito.size() > 0) new getNuevosPrecios().execute();
                else Toasty.info(getApplicationContext(), getString(R.string.noactualizar), Toast.LENGTH_SHORT, true).show();
            }
        });

        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the positive button clears the list; cancel just closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(Carrito.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                builder.setTitle(getResources().getString(R.string.vaciar));
                builder.setMessage(getResources().getString(R.string.msj_vaciar));
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        vaciarCarrito();
                    }
                });
                builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
            }
        });

        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the positive button deletes the list; cancel just closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(Carrito.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                builder.setTitle(getResources().getString(R.string.eliminar));
                builder.setMessage(getResources().getString(R.string.msj_eliminar_list));
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        eliminarLista();
                    }
                });
                builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
            }
        });

    }

    /**
     * Rebuilds the spinner from ls and then reads the id at the spinner's current position from
     * listasdb, so the two lists must stay parallel. It loads that list's items with the id as a
     * string, e.g. id 3 becomes "3". It also re-registers the selection listener. It does not
     * redraw the list view or the total; its callers do that.
     */
    public void setAdapter(){
        ArrayAdapter adapter = new ArrayAdapter( this,
                R.layout.spinner_item,
                ls);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        listas.setAdapter(adapter);
        Log.e("CALCULAR TOTAL","ENTER 3");
        // establece el id de la lista como por defecto
        idLista = listasdb.get(listas.getSelectedItemPosition()).getIdLista();
        // obtiene el item de esa lista
        carrito = new Operaciones( getApplicationContext()).getItems( "" + idLista);
        Log.e("CALCULAR TOTAL","ENTER 4");
        listas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                Log.e("CALCULAR TOTAL","ENTER 4.1");
                idLista = listasdb.get(listas.getSelectedItemPosition()).getIdLista();
                carrito = new Operaciones(getApplicationContext()).getItems( "" + idLista);
                totalCarrito = 0.00;
                actualizarCarrito();
                calcularTotal();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }});
        Log.e("CALCULAR TOTAL","ENTER 5");
    }

    /**
     * An empty carrito hides the list view and draws the background image at alpha 100; otherwise
     * the image drops to 70 under the items. A new ItemAdapter is built on every call. It receives
     * the current spinner position, and a tap opens the quantity dialog for that row.
     */
    public void actualizarCarrito(){

        if (carrito.isEmpty()){
            listViewCarrito.setVisibility(View.INVISIBLE);
            imageCarrito.setAlpha(100);
        }
        else if(carrito.size() > 0){
            Log.e("CALCULAR TOTAL","ENTER 4");
            listViewCarrito.setVisibility(View.VISIBLE);
            imageCarrito.setAlpha(70);
            itemAdapter = new ItemAdapter(this, getApplicationContext(), carrito, this, listas.getSelectedItemPosition());
            Log.v("OK", "CARGA EL ADAPTER");
            listViewCarrito.setAdapter(itemAdapter);
            Log.v("OK", "PONE EL ADAPTER");
            Log.e("CALCULAR TOTAL","ENTER 5");
            listViewCarrito.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // idLista is the list on show, whether it came with the intent or was
                        // chosen in the spinner.
                        show_options(carrito, position, idLista);
                }
            });
        }
    }

    /**
     * Adds price times quantity to totalCarrito for each item. Prices are strings with one leading
     * symbol that substring(1) strips. Entries of length one or less add nothing. Example: "$1.50"
     * with quantity 2 adds 3.0.
     */
    public void calcularTotal(){
        if (carrito.isEmpty()){
            // An empty carrito only sets the label. totalCarrito and total2 are left as they were.
            total.setText("$0.0");
        }else {

            for (int i = 0; i < carrito.size(); i++) {

                String precio = carrito.get(i).getPrecio();

                if (precio.length() > 1) {
                    int cantidad = carrito.get(i).getCantidad();
                    Log.v("PRECIO: ", "" + precio.substring(1));
                    String stringprecio = precio.substring(1);

                    if(!stringprecio.isEmpty()){
                        double subtotal = (Double.parseDouble(stringprecio)) * cantidad;
                        totalCarrito = totalCarrito + subtotal;
                    }
                }
            }
            Log.e("CALCULAR TOTAL","ENTER");
            // Rounds to cents: 12.345 becomes 1234.5, rounds to 1235, then divides back to 12.35.
            double totalImprimir = (double) Math.round(totalCarrito * 100) / 100; //Redondeo de decimales
            total.setText("$" + totalImprimir);

            String value = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("dollar_value","");

            if (!value.isEmpty()) {
                try {
                    double valorDolar = Double.parseDouble(value);
                    // Multiplies the rounded total by the rate and truncates it to a whole number.
                    // Example: 12.35 × 800 = 9880, which the default locale formats with grouping,
                    // e.g. "9,880".
                    double totalCLP = (int) (totalImprimir*valorDolar);
                    String CLP = NumberFormat.getInstance().format(totalCLP);
                    total2.setText("($" + CLP + ")");
                } catch (NumberFormatException e) {
                    // A rate that does not parse as a double shows an error toast and leaves
                    // total2 unchanged.
                    Toasty.error(getApplicationContext(), "Ups something wents wrong :(").show();
                }
            }else{
                // Without a stored rate, total2 is hidden and the dollar total is enlarged to fill
                // its place.
                total2.setVisibility(View.INVISIBLE);
                total.setPadding(0,40,20,0);
                total.setTextSize(20);
            }
        }
    }

    /**
     * Runs after the option dialog has written to the database. On delete it subtracts the item's
     * subtotal and then drops the item. Otherwise it recounts the total. It then reloads carrito
     * and restores the spinner position.
     */
    public void actualizarLista(int pos, boolean eliminar, int selected_list){

        if (eliminar){
            // This must run before the remove, because it reads the item still at pos.
            actualizarTotal(pos);
            carrito.remove(pos);

        }
        else{
            calcularTotal();
        }

        // Replaces carrito with a fresh read from the database; the spinner goes back to the list
        // on show, whose selection reloads it.
        int seleccion = listas.getSelectedItemPosition();
        setAdapter(); // Le voy a pedir a la lista que me entrege una nueva lista
        listas.setSelection(seleccion);
        // This notifies the adapter built by the last actualizarCarrito call.
        itemAdapter.notifyDataSetChanged();
        if (carrito.isEmpty()){ // revisa si el carrito esta vacio
            imageCarrito.setVisibility(View.VISIBLE);
        }
        Log.e("CALCULAR TOTAL","ENTER 100");
    }

    /**
     * Only runs when there are items. It renders the list as one bitmap and writes it as PNG to
     * images/image.png in the cache directory, replacing the previous share. It then sends a
     * content URI from FileProvider with a read grant so the receiving app can open the file.
     */
    private void compartir() {

        if (carrito.size() > 0) {

            Bitmap bitmap = generateListBitmap();

            try {
                File file = new File(getApplicationContext().getCacheDir(), "images");
                file.mkdirs();
                FileOutputStream fOut = new FileOutputStream(file + "/image.png");
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            File temp = new File(getApplicationContext().getCacheDir(), "images");
            File newFile = new File(temp, "image.png");

            // The authority string must match the FileProvider authority declared for the app, or
            // getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), "co.syletra.yugiohprices.fileprovider", newFile);

            if (uri != null) {
                Intent intent = new Intent();

                intent.setAction(Intent.ACTION_SEND);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, getContentResolver().getType(uri));
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(intent, "Choose an app"));
            }
        }
    }

    /**
     * Subtracts one item's price times quantity from the running total and shows the result
     * rounded to cents. Example: a total of 10.00 minus "$2.50" × 2 gives 5.00. Unlike
     * calcularTotal, it needs a price longer than one character that parses after its first
     * character.
     */
    public void actualizarTotal(int pos){
        String precio = carrito.get(pos).getPrecio();
        int cantidad = carrito.get(pos).getCantidad();
        double subtotal = (Double.parseDouble(precio.substring(1))) * cantidad;
        totalCarrito = totalCarrito - subtotal;
        double totalImprimir = (double) Math.round(totalCarrito * 100) / 100; //Redondeo de decimales
        total.setText("$" + totalImprimir);
    }

    /**
     * Does nothing on an empty list. Otherwise it empties the list in the database by idLista and
     * clears the same List object the adapter shows. calcularTotal then only sets "$0.0".
     */
    public void vaciarCarrito(){
        if (!carrito.isEmpty()) {
            new Operaciones(getApplicationContext()).vaciarLista(idLista);
            carrito.clear();
            itemAdapter.notifyDataSetChanged();
            imageCarrito.setVisibility(View.VISIBLE);
            calcularTotal();
        }
    }
    /**
     * Same steps as vaciarCarrito, but it removes the list itself from the database.
     */
    public void eliminarLista(){
        if (!carrito.isEmpty()) {
            new Operaciones(getApplicationContext()).eliminarLista(idLista);
            carrito.clear();
            itemAdapter.notifyDataSetChanged();
            imageCarrito.setVisibility(View.VISIBLE);
            calcularTotal();
        }
    }

    /**
     * Opens VistaCarta with the item's image under "imagen". String concatenation turns a null
     * image into the text "null".
     */
    public void verCarta(int pos){
        String imagen = carrito.get(pos).getImagen();

        Intent intent = new Intent(this, VistaCarta.class);
        intent.putExtra("imagen", "" + imagen);
        startActivityForResult(intent, 1);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_carrito, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                    // Home finishes the activity while sendList is 0; otherwise it falls back to
                    // the back action.
                    if (sendList == 0) {
                        finish();
                        return true;
                    }
                    else{
                        onBackPressed();
                        return false;
                    }

            case R.id.sort:
                // Applies the stored order; organizarLista then advances it for the next tap.
                organizarLista(main_order_type);

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sorts carrito in place by the given order and then rebuilds the adapter. The order also
     * indexes the sort_options array for the toast, so that array needs at least four entries.
     * Orders 0 and 1 compare names after upper-casing them; orders 2 and 3 compare prices.
     */
    public void organizarLista(int order) {

        String[] sort_names = getResources().getStringArray(R.array.sort_options);

        Toasty.info(this, getString(R.string.order_by) + " " + sort_names[order], Toast.LENGTH_SHORT, true).show();

        // Order 0 sorts by name, A to Z.
        if(order == 0)
        {
            Collections.sort(carrito, new Comparator<Item>() {
                public int compare(Item lhs, Item rhs) {
                    // -1 - less than, 1 - greater than, 0 - equal, all inversed for descending
                    return  lhs.getNombre().toUpperCase().compareTo(rhs.getNombre().toUpperCase());
                }
            });
        }else if(order == 1)
        {
            // Order 1 sorts by name, Z to A.
            Collections.sort(carrito, new Comparator<Item>() {
                public int compare(Item lhs, Item rhs) {
                    // -1 - less than, 1 - greater than, 0 - equal, all inversed for descending
                    String left = lhs.getNombre().toUpperCase();
                    return  rhs.getNombre().toUpperCase().compareTo(left);
                }
            });
        }
        else if(order == 2){
            // Order 2 sorts by price, ascending. Each price must parse once "$" is removed, e.g.
            // "$4.20" gives 4.2; otherwise parseDouble throws NumberFormatException.
            Collections.sort(carrito, new Comparator<Item>() {
                public int compare(Item lhs, Item rhs) {
                    // -1 - less than, 1 - greater than, 0 - equal, all inversed for descending
                    String precioI = lhs.getPrecio().replace("$","");
                    String precioD = rhs.getPrecio().replace("$","");
                    double left = Double.parseDouble(precioI);
                    double right = Double.parseDouble(precioD);

                    if (left < right)
                        return -1;
                    if (left > right)
                        return 1;
                    else
                        return 0;

                }
            });
        }
        else if(order == 3){
            // Order 3 sorts by price, descending, with the same parsing rule as order 2.
            Collections.sort(carrito, new Comparator<Item>() {
                public int compare(Item lhs, Item rhs) {
                    // -1 - less than, 1 - greater than, 0 - equal, all inversed for descending
                    String precioI = lhs.getPrecio().replace("$","");
                    String precioD = rhs.getPrecio().replace("$","");
                    double left = Double.parseDouble(precioI);
                    double right = Double.parseDouble(precioD);

                    if (left > right)
                        return -1;
                    if (left < right)
                        return 1;
                    else
                        return 0;

                }
            });
            // The increment below brings the cycle back to order 0 (A-Z).
            main_order_type = -1;
        }
        main_order_type++;
        actualizarCarrito();

    }

    /**
     * onPreExecute shows a non-cancelable spinner. doInBackground posts every item's link and
     * stores the prices returned. onPostExecute reports success or the text in mensaje.
     */
    private class getNuevosPrecios extends AsyncTask<Void,Void,Void> {
        @Override
        protected void onPreExecute() {
            pd.setTitle("Por favor espere");
            pd.setMessage("Actualizando Precios...");
            pd.setCancelable(false);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A refresh that failed leaves its links here; a retry posts only the current ones.
            arrayURL.clear();
            // One link per item, in carrito order, so reply entry j belongs to item j.
            for ( int i = 0; i < carrito.size(); i++) {
                arrayURL.add(carrito.get(i).getLink());
                Log.v("URL:", carrito.get(i).getLink()+ "/n");
            }

            HttpClient httpClient = new DefaultHttpClient();

            // Stays unless the new prices are saved, so onPostExecute reports the failure.
            mensaje = getString(R.string.error_actualizar);
            // The endpoint comes from the "url_precios" preference, with a built-in default.
            HttpPost httpPost = new HttpPost(PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .getString("url_precios", "https://prices.example/android/yugioh/refreshPrices.php"));

            try {
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                System.out.println("SIZE ARRAY: " + arrayURL.size());
                for(int i=0; i < arrayURL.size(); i++){
                    // Each link goes out as a repeated form field, e.g.
                    // arrayURLs[]=a&arrayURLs[]=b.
                    nameValuePairs.add(new BasicNameValuePair("arrayURLs[]",arrayURL.get(i)));
                    Log.v("URL:", arrayURL.get(i)+ "/n");
                }
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpClient.execute(httpPost);
                System.out.println(response.toString());
                // Reads the whole reply as UTF-8, line by line.
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), StandardCharsets.UTF_8));
                StringBuilder builder = new StringBuilder();
                for (String line = null; (line = reader.readLine()) != null;) {
                    builder.append(line).append("\n");
                }
                System.out.println(builder);

                JSONTokener tokener = new JSONTokener(builder.toString());

                try {
                   // The reply must be a top-level JSON array with one price string per posted
                   // link.
                   JSONArray jsonArray = new JSONArray(tokener);

                    for(int i = 0; i < jsonArray.length(); i++){
                        System.out.println(jsonArray.getString(i));
                    }

                    guardarNuevosPrecios(jsonArray);
                    // Cleared only once guardarNuevosPrecios has returned. Protocol, I/O and JSON
                    // failures leave the error text in place.
                    mensaje = "";

                } catch (JSONException jE) {
                    //Cambiar por un mensaje amigable
                    Log.v("EXCEPTION JSON", ""+jE.getMessage());
                }

            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            } catch (NullPointerException npE) {
                Log.v("error", "" + npE.getMessage());
            }

            // The dialog is dismissed here and hidden again in onPostExecute.
            if (pd.isShowing()){
                pd.dismiss();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });

            Log.d("Mensaje", mensaje);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pd.hide();
            // An empty mensaje means the prices were stored.
            if (mensaje.isEmpty()) Toasty.info(Carrito.this, getString(R.string.actualizado), Toast.LENGTH_SHORT, true).show();
            else Toasty.error(Carrito.this, mensaje).show();
        }
    }

    /**
     * Joins pairs as name=value separated by "&", encoding both parts as UTF-8 form text. Example:
     * (a, "x y") and (b, "1") give "a=x+y&b=1".
     */
    private String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (NameValuePair pair : params) {
            if (first)
                first = false;
            else
                result.append("&");
            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Builds one tall image of the list. Each part is measured at the list's width with an
     * unbounded height and drawn into its drawing cache. The parts are stacked in this order: the
     * "powered" header, each row newly built by the adapter, then the totals layout. Example: a
     * 100 px header, three 150 px rows and an 80 px totals bar give a 630 px tall bitmap.
     */
    public Bitmap generateListBitmap() {
        final ListAdapter adapter = listViewCarrito.getAdapter();
        int itemscount = adapter.getCount();
        int allitemsheight = 0;
        List<Bitmap> bmps = new ArrayList<Bitmap>();

        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View powered = inflater.inflate(R.layout.powered, null);
        powered.measure(View.MeasureSpec.makeMeasureSpec(listViewCarrito.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        powered.layout(0, 0, powered.getMeasuredWidth(), powered.getMeasuredHeight());
        powered.setDrawingCacheEnabled(true);
        powered.buildDrawingCache();
        bmps.add(powered.getDrawingCache());
        allitemsheight = powered.getMeasuredHeight();

        RelativeLayout totalLayout = findViewById(R.id.totalLayout);
        totalLayout.measure(View.MeasureSpec.makeMeasureSpec(listViewCarrito.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        totalLayout.layout(0, 0, totalLayout.getMeasuredWidth(), totalLayout.getMeasuredHeight());
        totalLayout.setDrawingCacheEnabled(true);
        // The previous share recycled this view's cache bitmap, so it is built anew.
        totalLayout.destroyDrawingCache();
        totalLayout.buildDrawingCache();


        for (int i = 0; i < itemscount; i++) {

            // Passing null as the convert view makes the adapter build a separate view for each
            // row, so no row's cache is overwritten by the next.
            View childView = adapter.getView(i, null, listViewCarrito);
            childView.measure(View.MeasureSpec.makeMeasureSpec(listViewCarrito.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            childView.layout(0, 0, childView.getMeasuredWidth(), childView.getMeasuredHeight());
            childView.setDrawingCacheEnabled(true);
            childView.buildDrawingCache();
            bmps.add(childView.getDrawingCache());
            allitemsheight += childView.getMeasuredHeight();
        }

        // The totals cache is added after the rows so it is drawn at the bottom.
        bmps.add(totalLayout.getDrawingCache());
        allitemsheight += totalLayout.getMeasuredHeight();

        Bitmap bigbitmap = Bitmap.createBitmap(listViewCarrito.getMeasuredWidth(), allitemsheight, Bitmap.Config.ARGB_8888);
        Canvas bigcanvas = new Canvas(bigbitmap);
        // The background color is filled first so any transparent parts of the views show it.
        bigcanvas.drawColor(getResources().getColor(R.color.accent_color_background));
        Paint paint = new Paint();
        int iHeight = 0;

        for (int i = 0; i < bmps.size(); i++) {
            Bitmap bmp = bmps.get(i);
            bigcanvas.drawBitmap(bmp, 0, iHeight, paint);
            iHeight += bmp.getHeight();

            // Each part is recycled once drawn, which is why the totals cache has to be rebuilt on
            // every share.
            bmp.recycle();
        }

        return bigbitmap;
    }

    /**
     * Sends a GET request and uses the timeout in milliseconds for both connecting and reading. It
     * returns the body for status 200 or 201. Any other status, a malformed URL or an I/O error
     * returns null. The finally block disconnects the connection whenever it was opened.
     */
    public String getJSON(String url, int timeout) {
        HttpURLConnection c = null;
        try {
            URL u = new URL(url);
            c = (HttpURLConnection) u.openConnection();
            c.setRequestMethod("GET");
            c.setRequestProperty("Content-length", "0");
            c.setUseCaches(false);
            c.setAllowUserInteraction(false);
            c.setConnectTimeout(timeout);
            c.setReadTimeout(timeout);
            c.connect();
            int status = c.getResponseCode();

            switch (status) {
                case 200:
                case 201:
                    BufferedReader br = new BufferedReader(new InputStreamReader(c.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    br.close();
                    return sb.toString();
            }

        } catch (MalformedURLException ex) {

            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (c != null) {
                try {
                    c.disconnect();
                } catch (Exception ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        return null;
    }

    /**
     * Stores the j-th returned price on the j-th item of carrito, by name within idLista. carrito
     * must keep the order it had when the links were collected. The activity is then restarted
     * with its own intent, so the same "lista" extra reloads the updated prices from the database.
     */
    private void guardarNuevosPrecios(JSONArray jsonArray){

        try {

            for (int j = 0; j < jsonArray.length(); j++) {

                String precio = jsonArray.getString(j);
                String nombre = carrito.get(j).getNombre();
                new Operaciones(getApplicationContext()).updateItemPrice(nombre, precio, idLista);

            }

        }catch (JSONException jE) {
            Log.v("EXCEPTION JSON", ""+jE.getMessage());
        }

        Intent i = getIntent();
        finish();
        startActivity(i);

    }

    /**
     * Saves the list, position and list id in fields because the dialog buttons read them later.
     * The counter starts at the item's quantity. Plus has no upper limit, and minus stops at 1, so
     * a count of 1 stays 1.
     */
    public void show_options(List<Item> list, int position, int selected){
        this.selected_list = selected;
        this.datos = list;
        this.position = position;
        final Context context = getApplicationContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(Carrito.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        builder.setTitle(context.getResources().getString(R.string.opciones));
        builder.setMessage(context.getResources().getString(R.string.cambiar));
        final View view = getLayoutInflater().inflate(R.layout.number_picker, null);
        builder.setView(view);

        final Button btnminus = view.findViewById(R.id.btnMinus);
        final Button btnPlus = view.findViewById(R.id.btnPlus);
        final TextView cantidad = view.findViewById(R.id.quanty);

        cantidad.setGravity(Gravity.CENTER_HORIZONTAL);

        cant = datos.get(this.position).getCantidad();
        cantidad.setText(cant + "");


        btnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cant = cant + 1;
                cantidad.setText("" +cant);
            }
        });

        btnminus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int suma = cant -1;
                if(suma >= 1) {
                    cant = cant - 1;
                    cantidad.setText("" + cant);
                }
            }
        });


        // Save stores the counter as text by item name and the item's own list id, then recounts
        // through actualizarLista.
        builder.setPositiveButton(R.string.guardar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new Operaciones(context).updateItemCant(datos.get(position).getNombre(), cant + "", datos.get(position).getIdLista());
                actualizarLista(position,false, selected_list);
                Toasty.info(getApplicationContext(), getResources().getString(R.string.actualizado), Toast.LENGTH_SHORT, true).show();
            }
        });

        // Removal deletes by item name and list id, then actualizarLista subtracts the item and
        // drops it.
        builder.setNeutralButton(R.string.eliminar_carta, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new Operaciones(getApplicationContext()).borrarDeLista(datos.get(position).getNombre(), datos.get(position).getIdLista());
                actualizarLista(position,true, selected_list);
                Toasty.info(getApplicationContext(), getResources().getString(R.string.eliminada), Toast.LENGTH_SHORT, true).show();
            }
        });


        builder.create().show();
    }

}
