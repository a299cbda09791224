/*
 * Drives the Carrito screen end to end under Robolectric on a new database. setUp seeds list Uno
 * with Exodia and list Dos with Dark Magician x3 at $0.75, Blue-Eyes x1 at $2.50 and Kuriboh x2 at
 * $4.00. Most tests open Dos the way a user does, from the second row of Listas. They act through
 * views, dialogs and menu items, then check both the screen and the database through Operaciones.
 * Main-looper work is run with idle after each step, and network work is awaited by polling. Price
 * refresh and image display use local HTTP servers whose port is read after start.
 */
package co.syletra.yugiohprices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import co.syletra.adapters.ItemAdapter;
import co.syletra.persistencia.NuevaInstalacion;
import co.syletra.persistencia.Operaciones;
import co.syletra.stubs.ServidorPrecios;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CarritoTest {

    private Operaciones op;
    private int uno, dos;

    @Before
    public void setUp() throws Exception {
        op = NuevaInstalacion.operaciones();
        op.InsertarLista("Uno", 1);
        op.InsertarLista("Dos", 1);
        // Ids are read back because the database assigns them; in list order Uno comes before Dos.
        uno = op.getListas("").get(0).getIdLista();
        dos = op.getListas("").get(1).getIdLista();
        op.InsertarItem("Exodia", "LOB", "$100.00", "", "1", uno, "http://cartas/exodia");
        op.InsertarItem("Dark Magician", "LOB", "$0.75", "", "3", dos, "http://cartas/dm");
        op.InsertarItem("Blue-Eyes White Dragon", "SDK", "$2.50", "", "1", dos, "http://cartas/be");
        op.InsertarItem("Kuriboh", "MRD", "$4.00", "", "2", dos, "http://cartas/ku");
    }

    /**
     * Runs the tasks queued on the main looper, so that posted UI work such as list reloads has
     * happened before the next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the list at that row of Listas, as the user does. */
    private Carrito abrirDesdeListas(int fila) {
        Listas listas = Robolectric.buildActivity(Listas.class).setup().get();
        idle();
        ListView filas = listas.findViewById(R.id.listview_listas);
        // Clicking the row makes Listas start Carrito. Robolectric does not launch the next
        // activity itself, so that intent is captured and launched by hand.
        filas.performItemClick(filas.getChildAt(fila), fila, fila);
        return abrir(shadowOf(listas).getNextStartedActivity());
    }

    private static Carrito abrir(Intent intent) {
        Carrito carrito = Robolectric.buildActivity(Carrito.class, intent).setup().get();
        idle();
        return carrito;
    }

    private static String texto(Carrito c, int id) {
        return ((TextView) c.findViewById(id)).getText().toString();
    }

    /**
     * Builds the row view straight from the adapter with no recycled view, so it reads the bound
     * text even for rows not laid out on screen.
     */
    private static String fila(Carrito c, int posicion, int id) {
        ListView filas = c.findViewById(R.id.lista_carrito);
        return ((TextView) filas.getAdapter().getView(posicion, null, filas).findViewById(id)).getText().toString();
    }

    /**
     * Reads names from the adapter rather than the on-screen children, so the check follows the
     * data order after sorting or reloads.
     */
    private static List<String> nombres(Carrito c) {
        ItemAdapter adapter = (ItemAdapter) ((ListView) c.findViewById(R.id.lista_carrito)).getAdapter();
        String[] nombres = new String[adapter.getCount()];
        for (int i = 0; i < nombres.length; i++) nombres[i] = adapter.getItem(i).getNombre();
        return Arrays.asList(nombres);
    }

    /**
     * A click on a row opens the quantity dialog; the newest dialog Robolectric has seen is taken
     * as that dialog.
     */
    private static AlertDialog cantidadDeFila(Carrito c, int posicion) {
        ListView filas = c.findViewById(R.id.lista_carrito);
        filas.performItemClick(filas.getChildAt(posicion), posicion, posicion);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Used for actions guarded by a confirmation: it clicks the button, then accepts the dialog's
     * positive button.
     */
    private static void confirmar(Carrito c, int boton) {
        c.findViewById(boton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** AsyncTask work runs on a real thread; its onPostExecute waits for the main looper. */
    private static void esperarHasta(BooleanSupplier listo) throws InterruptedException {
        // Polls for up to 200 rounds of 50 ms, about ten seconds, idling the looper each time. On
        // timeout it returns quietly and leaves the failure to the caller's assertion.
        for (int i = 0; i < 200 && !listo.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** The price refresh ends by showing its outcome. */
    private static void esperarAviso(Carrito c, int aviso) throws InterruptedException {
        // The expected text is resolved first, and the final assertion reports a timeout as a text
        // mismatch.
        String texto = c.getString(aviso);
        esperarHasta(() -> texto.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(texto, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsTheOpenedListWithItsTotal() {
        Carrito c = abrirDesdeListas(1);
        assertEquals("Dos", ((Spinner) c.findViewById(R.id.listas)).getSelectedItem());
        assertEquals(Arrays.asList("Dark Magician", "Blue-Eyes White Dragon", "Kuriboh"), nombres(c));
        assertEquals("Dark Magician", fila(c, 0, R.id.nombre));
        assertEquals("LOB", fila(c, 0, R.id.expansion));
        assertEquals("$0.75", fila(c, 0, R.id.precio));
        assertEquals("x3", fila(c, 0, R.id.cantidad));
        // Dos totals 0.75*3 + 2.50*1 + 4.00*2 = 12.75, shown as $12.75.
        assertEquals("$12.75", texto(c, R.id.total));

        // With a dollar value of 900 the second total is 12.75 * 900 = 11475, shown with a
        // thousands separator. The screen is reopened after the preference is set.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("dollar_value", "900").commit();
        c = abrirDesdeListas(1);
        assertEquals("($11,475)", texto(c, R.id.total2));

        // An empty third list hides the list view and shows a zero total.
        op.InsertarLista("Vacia", 1);
        c = abrirDesdeListas(2);
        assertEquals(View.INVISIBLE, c.findViewById(R.id.lista_carrito).getVisibility());
        assertEquals("$0.0", texto(c, R.id.total));
    }

    @Test
    public void launcherSpinnerSwitchesListsOrSaysThereAreNone() {
        // Opened without a list in the intent, the spinner offers both lists and starts on the
        // first, Uno, whose total is $100.0.
        Carrito c = abrir(new Intent(RuntimeEnvironment.getApplication(), Carrito.class));
        Spinner spinner = c.findViewById(R.id.listas);
        assertEquals(2, spinner.getCount());
        assertEquals(Arrays.asList("Exodia"), nombres(c));
        assertEquals("$100.0", texto(c, R.id.total));
        // Switching the spinner reloads the rows and total for Dos.
        spinner.setSelection(1);
        idle();
        assertEquals(Arrays.asList("Dark Magician", "Blue-Eyes White Dragon", "Kuriboh"), nombres(c));
        assertEquals("$12.75", texto(c, R.id.total));
        AlertDialog dialogo = cantidadDeFila(c, 0);
        assertEquals("3", ((TextView) dialogo.findViewById(R.id.quanty)).getText().toString());
        // Plus raises Dark Magician from 3 to 4, so the total becomes 12.75 + 0.75 = 13.5 and the
        // spinner stays on Dos.
        dialogo.findViewById(R.id.btnPlus).performClick();
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Dos", spinner.getSelectedItem());
        assertEquals("$13.5", texto(c, R.id.total));

        // With no lists left, the spinner holds a single placeholder entry, the nolistas text.
        op.eliminarLista(uno);
        op.eliminarLista(dos);
        c = abrir(new Intent(RuntimeEnvironment.getApplication(), Carrito.class));
        spinner = c.findViewById(R.id.listas);
        assertEquals(1, spinner.getCount());
        assertEquals(c.getString(R.string.nolistas), spinner.getSelectedItem());
    }

    @Test
    public void quantityChangeStaysOnTheOpenedListAndNeverGoesBelowOne() {
        Carrito c = abrirDesdeListas(1);
        // Row 1 is Blue-Eyes at quantity 1. Minus must not take it below 1, then two plus clicks
        // reach 3.
        AlertDialog dialogo = cantidadDeFila(c, 1);
        TextView cantidad = dialogo.findViewById(R.id.quanty);
        dialogo.findViewById(R.id.btnMinus).performClick();
        assertEquals("1", cantidad.getText().toString());
        dialogo.findViewById(R.id.btnPlus).performClick();
        dialogo.findViewById(R.id.btnPlus).performClick();
        assertEquals("3", cantidad.getText().toString());
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Saving writes 3 to the database, and the total becomes 2.25 + 2.50*3 + 8.00 = 17.75.
        assertEquals(3, op.getItemFromLista("Blue-Eyes", "" + dos).getCantidad());
        assertEquals("Dos", ((Spinner) c.findViewById(R.id.listas)).getSelectedItem());
        assertEquals("x3", fila(c, 1, R.id.cantidad));
        assertEquals("$17.75", texto(c, R.id.total));
    }

    @Test
    public void removingACardDropsItsRowAndSubtotal() {
        Carrito c = abrirDesdeListas(1);
        // The quantity dialog's neutral button removes the card, and 12.75 - 2.25 leaves $10.5.
        cantidadDeFila(c, 0).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertNull(op.getItemFromLista("Dark Magician", "" + dos));
        assertEquals(Arrays.asList("Blue-Eyes White Dragon", "Kuriboh"), nombres(c));
        assertEquals("$10.5", texto(c, R.id.total));
    }

    @Test
    public void sortCyclesFourOrdersAndBackToAZ() {
        Carrito c = abrirDesdeListas(1);
        String[] ordenes = c.getResources().getStringArray(R.array.sort_options);
        List<List<String>> esperados = Arrays.asList(
                Arrays.asList("Blue-Eyes White Dragon", "Dark Magician", "Kuriboh"),
                Arrays.asList("Kuriboh", "Dark Magician", "Blue-Eyes White Dragon"),
                Arrays.asList("Dark Magician", "Blue-Eyes White Dragon", "Kuriboh"),
                Arrays.asList("Kuriboh", "Blue-Eyes White Dragon", "Dark Magician"));
        // Five clicks walk the four orders and wrap back to the first; each click toasts order_by
        // plus the order's label. For these rows the first two orders are name A to Z and Z to A,
        // and the last two are price low to high and high to low.
        for (int vuelta = 0; vuelta < 5; vuelta++) {
            shadowOf(c).clickMenuItem(R.id.sort);
            assertEquals(c.getString(R.string.order_by) + " " + ordenes[vuelta % 4], ShadowToast.getTextOfLatestToast());
            assertEquals(esperados.get(vuelta % 4), nombres(c));
        }
    }

    @Test
    public void refreshWritesTheServersPricesOrNothingOnAnError() throws Exception {
        Map<String, String> precios = new HashMap<>();
        precios.put("http://cartas/dm", "$1.00");
        precios.put("http://cartas/be", "$3.00");
        // At first the map has no Kuriboh link, and the first refresh is expected to end with
        // error_actualizar.
        HttpServer servidor = ServidorPrecios.iniciar(precios, 0);
        try {
            // The refresh address comes from the url_precios preference, pointed here at the local
            // server.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("url_precios", "http://127.0.0.1:" + servidor.getAddress().getPort() + "/refreshPrices.php").commit();
            Carrito c = abrirDesdeListas(1);
            c.findViewById(R.id.btn_refresh).performClick();
            esperarAviso(c, R.string.error_actualizar);
            // After the error no activity is started, and Kuriboh keeps its stored $4.00.
            assertNull(shadowOf(c).getNextStartedActivity());
            assertEquals("$4.00", op.getItemFromLista("Kuriboh", "" + dos).getPrecio());

            // With Kuriboh added to the same map, the second refresh succeeds and starts a new
            // Carrito, which is launched here to read the saved prices.
            precios.put("http://cartas/ku", "$5.00");
            ShadowToast.reset();
            c.findViewById(R.id.btn_refresh).performClick();
            esperarAviso(c, R.string.actualizado);
            c = abrir(shadowOf(c).getNextStartedActivity());
            assertEquals(Arrays.asList("$1.00", "$3.00", "$5.00"),
                    Arrays.asList(fila(c, 0, R.id.precio), fila(c, 1, R.id.precio), fila(c, 2, R.id.precio)));
            // The new total is 1.00*3 + 3.00*1 + 5.00*2 = 16.0, while Exodia in list Uno keeps
            // $100.00.
            assertEquals("$16.0", texto(c, R.id.total));
            assertEquals("$100.00", op.getItemFromLista("Exodia", "" + uno).getPrecio());
        } finally {
            servidor.stop(0);
        }
    }

    /**
     * Native graphics make the rendered list produce real pixels, so the saved PNG is not empty.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareOffersTheRenderedListAsAPng() {
        Carrito c = abrirDesdeListas(1);
        c.findViewById(R.id.btn_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(c).getNextStartedActivity().getAction());
        // A second share is made, and its chooser is inspected together with the PNG written to
        // images/image.png in the cache.
        c.findViewById(R.id.btn_share).performClick();
        File imagen = new File(c.getCacheDir(), "images/image.png");
        assertTrue(imagen.length() > 0);
        Intent chooser = shadowOf(c).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent envio = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertEquals("image/png", envio.getType());
        // The image is offered through a content URI with the app's FileProvider authority, set
        // both as data and as EXTRA_STREAM.
        Uri uri = envio.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("co.syletra.yugiohprices.fileprovider", uri.getAuthority());
        assertEquals(uri, envio.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void clearEmptiesTheOpenedListOnly() {
        Carrito c = abrirDesdeListas(1);
        // Clearing after confirmation empties Dos only. A refresh of the now empty list answers
        // with the noactualizar toast.
        confirmar(c, R.id.btn_clear);
        assertEquals(0, op.getItems("" + dos).size());
        assertEquals(1, op.getItems("" + uno).size());
        assertEquals("$0.0", texto(c, R.id.total));
        c.findViewById(R.id.btn_refresh).performClick();
        assertEquals(c.getString(R.string.noactualizar), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteRemovesTheOpenedListOnly() {
        Carrito c = abrirDesdeListas(1);
        // Deleting after confirmation removes Dos and leaves Uno.
        confirmar(c, R.id.btn_delete);
        assertNull(op.getLista("" + dos));
        assertNotNull(op.getLista("" + uno));
    }

    @Test
    public void rowShowsItsCardImage() throws Exception {
        // One of the app's own drawables is served over a local server, so the VistaCarta download
        // path runs for real.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable-nodpi/astrograph.png"));
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.createContext("/carta.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        servidor.start();
        try {
            String url = "http://127.0.0.1:" + servidor.getAddress().getPort() + "/carta.png";
            // Mirror Force goes into Uno after Exodia, so it is child 1 of the opened list.
            op.InsertarItem("Mirror Force", "MRD", "$1.00", url, "1", uno, "http://cartas/mf");
            Carrito c = abrirDesdeListas(0);
            ((ListView) c.findViewById(R.id.lista_carrito)).getChildAt(1).findViewById(R.id.ver).performClick();
            Intent intent = shadowOf(c).getNextStartedActivity();
            // The view button passes the item's image URL to VistaCarta in the imagen extra.
            assertEquals(url, intent.getStringExtra("imagen"));
            VistaCarta vista = Robolectric.buildActivity(VistaCarta.class, intent).setup().get();
            ImageView carta = vista.findViewById(R.id.carta);
            // Waits for the background download, then checks the width of the decoded image.
            esperarHasta(() -> carta.getDrawable() != null);
            assertEquals(16, carta.getDrawable().getIntrinsicWidth());
        } finally {
            servidor.stop(0);
        }
    }
}
