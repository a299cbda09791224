/*
 * Checks the persistence layer against a real SQLite database under Robolectric. setUp gets a new
 * Operaciones through NuevaInstalacion, so each test starts from a newly created version 5
 * database. The tests cover the created schema, an upgrade from version 4 that keeps data, list
 * and item operations scoped by list id, and banlist and image storage. Rows go in through
 * Operaciones and are read back through its getters, so writing and reading are checked together.
 */
package co.syletra.persistencia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.syletra.entidades.Item;
import co.syletra.entidades.Lista;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OperacionesTest {

    private Operaciones op;

    @Before
    public void setUp() throws Exception {
        op = NuevaInstalacion.operaciones();
    }

    private static String columnas(SQLiteDatabase db, String tabla) {
        StringBuilder sb = new StringBuilder();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + tabla + ")", null)) {
            while (c.moveToNext()) sb.append(c.getString(1)).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void freshInstallCreatesVersion5Schema() {
        SQLiteDatabase db = Database.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(5, db.getVersion());
        assertEquals("idLista nombreLista icono", columnas(db, "Lista"));
        assertEquals("idItem nombre expansion precio imagen cantidad idLista link", columnas(db, "Item"));
        assertEquals("nombre restriccion observacion fecha tipo", columnas(db, "Banlist"));
        assertEquals("nombre expansion precio imagen", columnas(db, "Favoritos"));
        assertEquals("url", columnas(db, "Images"));
    }

    @Test
    public void upgradeFromVersion4KeepsListsAndItems() throws Exception {
        op.InsertarLista("Deck", 1);
        int deck = op.getListas("").get(0).getIdLista();
        op.InsertarItem("Dark Magician", "LOB", "$2.50", "img1", "3", deck, "link1");
        SQLiteDatabase db = Database.getInstance(RuntimeEnvironment.getApplication());
        // Marking the file as version 4 and then dropping the cached instance makes the next open
        // run the upgrade from 4 to 5 over existing rows.
        db.setVersion(4);
        db.close();
        op = NuevaInstalacion.operaciones();
        assertEquals(5, Database.getInstance(RuntimeEnvironment.getApplication()).getVersion());
        assertEquals("Deck", op.getLista("" + deck).getNombreLista());
        assertEquals("Dark Magician", op.getItems("" + deck).get(0).getNombre());
    }

    @Test
    public void listsAndItems() {
        assertEquals(Operaciones.MENSAJE_OK, op.InsertarLista("Deck", 1));
        op.InsertarLista("Side", 1);
        List<Lista> listas = op.getListas("");
        assertEquals(2, listas.size());
        // Lists come back in insertion order here, so index 0 is Deck and index 1 is Side.
        int deck = listas.get(0).getIdLista(), side = listas.get(1).getIdLista();
        assertEquals("Side", op.getListas("" + side).get(0).getNombreLista());
        assertEquals("Deck", op.getLista("" + deck).getNombreLista());
        op.updateNombreLista("Main", deck);
        assertEquals("Main", op.getListaByID("" + deck).getNombreLista());

        op.InsertarItem("Dark Magician", "LOB", "$2.50", "img1", "3", deck, "link1");
        op.InsertarItem("Blue-Eyes White Dragon", "SDK", "$4.00", "img2", "1", deck, "link2");
        // The same card also goes into Side with quantity 1, so later updates on Deck can be
        // checked not to touch it.
        op.InsertarItem("Dark Magician", "LOB", "$2.50", "img1", "1", side, "link1");
        List<Item> items = op.getItems("" + deck);
        assertEquals(2, items.size());
        Item dm = items.get(0);
        assertEquals(Arrays.asList("Dark Magician", "LOB", "$2.50", "img1", 3, deck, "link1"),
                Arrays.asList(dm.getNombre(), dm.getExpansion(), dm.getPrecio(), dm.getImagen(), dm.getCantidad(), dm.getIdLista(), dm.getLink()));
        // The name match is partial: Eyes finds Blue-Eyes White Dragon, but only inside the list
        // given.
        assertEquals("Blue-Eyes White Dragon", op.getItemFromLista("Eyes", "" + deck).getNombre());
        assertNull(op.getItemFromLista("Eyes", "" + side));

        op.updateItemLista("Dark Magician", 5, deck);
        op.updateItemPrice("Dark Magician", "$3.10", deck);
        assertEquals(5, op.getItems("" + deck).get(0).getCantidad());
        assertEquals("$3.10", op.getItems("" + deck).get(0).getPrecio());
        // Quantity can be set from an int or from text; here it is 7 as text.
        op.updateItemCant("Dark Magician", "7", deck);
        assertEquals(7, op.getItems("" + deck).get(0).getCantidad());
        assertEquals(1, op.getItems("" + side).get(0).getCantidad());
        assertEquals("$2.50", op.getItems("" + side).get(0).getPrecio());

        // Removal by name is limited to Deck; Side keeps its Dark Magician row.
        op.borrarDeLista("Dark Magician", deck);
        assertEquals(1, op.getItems("" + deck).size());
        assertEquals(1, op.getItems("" + side).size());
        // Emptying a list drops its items but keeps the list, so two lists remain until
        // eliminarLista runs.
        op.vaciarLista(deck);
        assertEquals(0, op.getItems("" + deck).size());
        assertEquals(2, op.getListas("").size());
        op.eliminarLista(deck);
        assertNull(op.getLista("" + deck));
        assertEquals(1, op.getListas("").size());
    }

    @Test
    public void banlistCountsRestrictedCardsAndFiltersByRestriction() {
        op.InsertarCartaBanlist("Pot of Greed", "Prohibida", "", "2026-10", 1);
        op.InsertarCartaBanlist("Monster Reborn", "Limitada", "", "2026-10", 2);
        // A card with a null restriction is stored, but it is neither counted nor listed.
        op.InsertarCartaBanlist("Sin restriccion", null, "", "2026-10", 3);
        assertEquals(2, op.pruebaBanlist());
        // The filter matches prohib against Prohibida even though the case differs.
        assertEquals(Arrays.asList("Pot of Greed"), op.getBanlist("prohib"));
        assertEquals(Arrays.asList("Pot of Greed", "Monster Reborn"), op.getBanlist(""));
        assertEquals(Operaciones.MENSAJE_OK, op.borrarBanlist());
        assertEquals(0, op.pruebaBanlist());
    }

    @Test
    public void banlistImagesAreAllReturnedInStoredOrder() {
        op.InsertarImageBanlist("http://img/b.png");
        op.InsertarImageBanlist("http://img/a.png");
        // Images come back in insertion order, b before a, not sorted by URL.
        assertEquals(Arrays.asList("http://img/b.png", "http://img/a.png"), op.getImages());
        op.borrarImagenes();
        assertEquals(0, op.getImages().size());
    }
}
