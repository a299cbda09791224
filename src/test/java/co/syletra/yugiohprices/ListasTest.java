/*
 * Robolectric tests of the Listas screen. setUp stores two lists, "Deck" then "Side", through the
 * Operaciones from NuevaInstalacion, builds the activity and drains the main looper. Each test
 * drives the UI through the helpers below, then checks both the ListView rows and what
 * op.getListas("") returns. Both checks assume the stored order is the row order.
 */
package co.syletra.yugiohprices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import co.syletra.entidades.Lista;
import co.syletra.persistencia.NuevaInstalacion;
import co.syletra.persistencia.Operaciones;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListasTest {

    private Operaciones op;
    private Listas listas;
    private ListView filas;

    @Before
    public void setUp() throws Exception {
        op = NuevaInstalacion.operaciones();
        // Seeded before the activity is built, so the two rows the tests expect exist when it
        // first loads.
        op.InsertarLista("Deck", 1);
        op.InsertarLista("Side", 1);
        listas = Robolectric.buildActivity(Listas.class).setup().get();
        filas = listas.findViewById(R.id.listview_listas);
        // Runs pending main-thread work so the rows are laid out before any test calls getChildAt.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads a child view, not an adapter item, so the position must be a row currently on screen.
     */
    private String nombreFila(int posicion) {
        return ((TextView) filas.getChildAt(posicion).findViewById(R.id.nombreLista)).getText().toString();
    }

    /** Types the name into the open name dialog and confirms it; returns the name field. */
    private EditText escribirNombre(String nombre) {
        // Works on the most recently shown alert, so the name dialog must be open when this is
        // called.
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        EditText campo = dialogo.findViewById(R.id.listName);
        campo.setText(nombre);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the toast, the field error and any list refresh take effect before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return campo;
    }

    private void abrirMenuFila(int posicion) {
        filas.getChildAt(posicion).findViewById(R.id.menuLista).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsStoredLists() {
        assertEquals("Mis listas", ((TextView) listas.findViewById(R.id.toolbar_title)).getText().toString());
        assertTrue(listas.findViewById(R.id.adView) instanceof AdView);
        assertEquals(2, filas.getAdapter().getCount());
        assertEquals("Deck", nombreFila(0));
        assertEquals("Side", nombreFila(1));
    }

    @Test
    public void newListIsSavedAndEmptyNameRefused() {
        shadowOf(listas).clickMenuItem(R.id.action_nueva);
        EditText campo = escribirNombre("");
        // An empty name leaves an error on the field, and the store still holds only the two
        // seeded lists.
        assertEquals(listas.getString(R.string.llene), campo.getError().toString());
        assertEquals(2, op.getListas("").size());

        shadowOf(listas).clickMenuItem(R.id.action_nueva);
        escribirNombre("Extra");
        assertEquals(listas.getString(R.string.guardada_list), ShadowToast.getTextOfLatestToast());
        assertEquals(3, filas.getAdapter().getCount());
        assertEquals("Extra", nombreFila(2));
    }

    @Test
    public void rowMenuRenamesThatList() {
        abrirMenuFila(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_rename).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText campo = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listName);
        // The rename dialog opens pre-filled with the chosen row's current name.
        assertEquals("Side", campo.getText().toString());

        escribirNombre("");
        // A refused empty rename keeps "Side" as the stored name at index 1.
        assertEquals("Side", op.getListas("").get(1).getNombreLista());
        abrirMenuFila(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_rename).performClick();
        escribirNombre("Extra");
        // The toast is the nombre_cambiado text, one space, then the new name.
        assertEquals(listas.getString(R.string.nombre_cambiado) + " Extra", ShadowToast.getTextOfLatestToast());
        assertEquals("Deck", nombreFila(0));
        assertEquals("Extra", nombreFila(1));
    }

    @Test
    public void rowMenuDeletesThatListAfterConfirming() {
        abrirMenuFila(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_delete).performClick();
        // Deletion happens only after the positive button of the confirmation alert is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Lista> quedan = op.getListas("");
        assertEquals(1, quedan.size());
        assertEquals("Side", quedan.get(0).getNombreLista());
        assertEquals(1, filas.getAdapter().getCount());
        assertEquals("Side", nombreFila(0));
    }

    @Test
    public void tappingARowOpensItInCarrito() {
        // The position and id are both 1; the open is checked against the stored list at index 1.
        filas.performItemClick(filas.getChildAt(1), 1, 1);
        Intent abierta = shadowOf(listas).getNextStartedActivity();
        assertEquals(Carrito.class.getName(), abierta.getComponent().getClassName());
        // The extra is read as a String, so the int id is turned into one by concatenation before
        // comparing.
        assertEquals("" + op.getListas("").get(1).getIdLista(), abierta.getStringExtra("lista"));
    }
}
