/*
 * Shows the user's saved lists from the Operaciones store in a ListView and lets the user open,
 * rename, delete or create them, with a banner ad on the same screen. After each rename, delete or
 * insert, actualizarLista queries the store again and sets a fresh adapter, so listasdb and the
 * rows on screen come from the same query. Opening a list starts Carrito for a result, passing the
 * list id as the string extra "lista". The ad view is paused, resumed and destroyed together with
 * the activity.
 */
package co.syletra.yugiohprices;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.syletra.adapters.ListasAdapter;
import co.syletra.entidades.Lista;
import co.syletra.persistencia.Operaciones;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.Arrays;
import java.util.List;

public class Listas extends AppCompatActivity {

    private ListasAdapter listaAdapter;
    /**
     * Rows backing the adapter; ListView positions are used directly as indexes into this list.
     */
    private List<Lista> listasdb;
    private ListView listViewListas;

    private Toolbar mToolbar;
    private TextView title;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listas);

        mToolbar = findViewById(R.id.toolbar);
        title = findViewById(R.id.toolbar_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        title.setText(getString(R.string.title_activity_listas));

        listViewListas = findViewById(R.id.listview_listas);
        listasdb = new Operaciones(getApplicationContext()).getListas("");
        listaAdapter = new ListasAdapter(this, getApplicationContext(), listasdb, this);
        listViewListas.setAdapter(listaAdapter);
        listViewListas.setOnItemClickListener((parent, view, position, id) -> {
            openList(position);
        });

        adView = findViewById(R.id.adView);

        // The test device ids must be set before the request is built and loaded, or this
        // configuration does not apply to it.
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
                .setTestDeviceIds(Arrays.asList(getString(R.string.test_device))).build());

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }

    @Override
    public void onDestroy() {
        destroyAdView();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The ad is paused before the activity pauses, resumed after it resumes, and destroyed in
        // destroyAdView before super.onDestroy.
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
    }

    private void destroyAdView() {
        if (adView != null) adView.destroy();
    }

    /**
     * Opens a dialog styled as a bottom sheet, full width and as tall as its content, with rename
     * and delete entries for the list at position.
     */
    public void showMenu(int position){
        final Dialog mBottomSheetDialog = new Dialog (this, R.style.MaterialDialogSheet);
        LayoutInflater inflater = getLayoutInflater();
        View sheetView = inflater.inflate(R.layout.bottom_menu, null);
        mBottomSheetDialog.setContentView (sheetView);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();
        // The id is read once when the menu opens, so both actions work on that list even if
        // actualizarLista has replaced listasdb in the meantime.
        final int idLista = listasdb.get(position).getIdLista();
        RelativeLayout menu_rename = sheetView.findViewById(R.id.menu_rename);
        RelativeLayout menu_delete = sheetView.findViewById(R.id.menu_delete);

        menu_rename.setOnClickListener(v -> {
            editarLista(idLista);
            mBottomSheetDialog.dismiss();
        });

        menu_delete.setOnClickListener(v -> {
            eliminarLista(idLista);
            mBottomSheetDialog.dismiss();
        });
    }

    /**
     * A new adapter is built instead of changing the old one's data, so listasdb and the ListView
     * are always replaced together.
     */
    public void actualizarLista(){
        listasdb = new Operaciones(getApplicationContext()).getListas("");
        listaAdapter = new ListasAdapter(this, getApplicationContext(), listasdb, this);
        listViewListas.setAdapter(listaAdapter);
        listaAdapter.notifyDataSetChanged();
    }

    public void openList(int pos){
        // The id at the tapped position is sent to getLista as a string, and the returned list's
        // id is what gets passed on; openListById skips this lookup and sends the given id
        // directly.
        Lista l = new Operaciones(getApplicationContext()).getLista(listasdb.get(pos).getIdLista() + "");
        Intent i = new Intent(this, Carrito.class);
        i.putExtra("lista", l.getIdLista() + "");
        startActivityForResult(i, 1);
    }

    public void openListById(int idLista){
        Intent i = new Intent(this, Carrito.class);
        i.putExtra("lista", idLista+"");
        startActivityForResult(i, 1);
    }

    public void editarLista(int idlista){
        final Lista lista = new Operaciones(getApplicationContext()).getListaByID(idlista+"");
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = getLayoutInflater().inflate(R.layout.dialog, null);
        final EditText nombreLista = v.findViewById(R.id.listName);
        nombreLista.setText(lista.getNombreLista());
        builder.setTitle(getResources().getString(R.string.nombreLista));
        builder.setView(v);
        builder.setPositiveButton(getResources().getString(R.string.ok), (dr, which) ->{
            // An empty name saves nothing and only sets an error on the field; any other text
            // renames the list, shows a toast with the new name and reloads the view.
            if(!nombreLista.getText().toString().isEmpty()){
                String txt = nombreLista.getText().toString();
                Operaciones op = new Operaciones(getApplicationContext());
                op.updateNombreLista(txt, idlista);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.nombre_cambiado) + " " + txt, Toast.LENGTH_SHORT).show();
                actualizarLista();
            }else{
                nombreLista.setError(getResources().getString(R.string.llene));
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public void eliminarLista(int idLista){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        builder.setTitle(getResources().getString(R.string.eliminar));
        builder.setMessage(getResources().getString(R.string.msj_eliminar_list));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The list is deleted only on confirm; cancel leaves the store untouched.
                new Operaciones(getApplicationContext()).eliminarLista(idLista);
                actualizarLista();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.eliminada_list), Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        builder.create().show();
    }

    public void newList(){
        final EditText nombreLista;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = getLayoutInflater().inflate(R.layout.dialog, null);
        nombreLista = v.findViewById(R.id.listName);
        builder.setTitle(getResources().getString(R.string.nombreLista));
        builder.setView(v);
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dr, int which) {
                // A non-empty name is inserted through Operaciones and the view is reloaded; an
                // empty one only marks the field with an error.
                if(!nombreLista.getText().toString().isEmpty()){
                    String txt = nombreLista.getText().toString();
                    Operaciones op = new Operaciones(getApplicationContext());
                    op.InsertarLista(txt, 1);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.guardada_list), Toast.LENGTH_SHORT).show();
                    actualizarLista();
                }else{
                    nombreLista.setError(getResources().getString(R.string.llene));
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_listas, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only action_nueva is handled here, and every item, this one included, is still passed on
        // to super.
        if (id == R.id.action_nueva) {
            newList();
        }
        return super.onOptionsItemSelected(item);
    }

}
