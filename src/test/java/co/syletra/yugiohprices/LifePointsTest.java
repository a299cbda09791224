/*
 * Exercises the life points screen under Robolectric through its real flows. A tap on a player's
 * points opens Calculadora for a result, and the background button opens Fondos the same way; in
 * both cases the result is fed back by hand. Checks cover starting values, font, bar width and
 * colour, the counter sound, history lines, the stored background and points kept across
 * recreation. Point values include statics that outlive a single test, so tests that count points
 * reset them first with nuevoDuelo.
 */
package co.syletra.yugiohprices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LifePointsTest {

    private ActivityController<LifePoints> controller;
    private LifePoints lp;
    private final List<MediaPlayer> sonidos = new ArrayList<>();
    private static final DataSource LPCOUNTER = DataSource.toDataSource("android.resource://co.syletra.yugiohprices/" + R.raw.lpcounter);

    private void abrir() {
        // The device plays the counter sound; here it is registered by hand.
        ShadowMediaPlayer.addMediaInfo(LPCOUNTER, new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Each MediaPlayer created is recorded, so tests can count plays and read each player's
        // state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sonidos.add(player));
        controller = Robolectric.buildActivity(LifePoints.class);
        lp = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets both players and the static previous values to 8000 before the screen opens, so values
     * from an earlier test do not carry over.
     */
    private void nuevoDuelo() {
        LifePoints nuevo = Robolectric.buildActivity(LifePoints.class).get();
        nuevo.setPuntosPlayer1(8000);
        nuevo.setPuntosPlayer2(8000);
        LifePoints.setPuntosOldPlayer1(8000);
        LifePoints.setPuntosOldPlayer2(8000);
    }

    private void cambiar(View puntos, String cantidad, int boton) {
        puntos.performClick();
        // The points tap must use request code 1, which is LifePoints.REQUEST_POINTS.
        ShadowActivity.IntentForResult pedido = shadowOf(lp).getNextStartedActivityForResult();
        assertEquals(1, pedido.requestCode);
        Calculadora calculadora = Robolectric.buildActivity(Calculadora.class, pedido.intent).setup().get();
        // The first click happens with an empty amount and must leave Calculadora open.
        calculadora.findViewById(boton).performClick();
        assertFalse(calculadora.isFinishing());
        ((EditText) calculadora.findViewById(R.id.cantidad)).setText(cantidad);
        calculadora.findViewById(boton).performClick();
        // Robolectric does not route results between activities, so Calculadora's result code and
        // intent are delivered to LifePoints by hand.
        shadowOf(lp).receiveResult(pedido.intent, shadowOf(calculadora).getResultCode(), shadowOf(calculadora).getResultIntent());
        // Three seconds of looper time let the 1000 ms counter sound reach completion before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static int fondo(LifePoints lp) {
        // Returns the resource id that the background drawable was created from.
        return shadowOf(((ImageView) lp.findViewById(R.id.life_points_backgound)).getDrawable()).getCreatedFromResId();
    }

    private static String fuente(TextView texto) {
        // Returns the family name Robolectric records for the typeface, which for asset fonts is
        // the asset path.
        return ((ShadowLegacyTypeface) Shadow.extract(texto.getTypeface())).getFontDescription().getFamilyName();
    }

    @Test
    public void opensWithBothPlayersAt8000AndFullBars() {
        nuevoDuelo();
        abrir();
        assertEquals(R.drawable.astrograph, fondo(lp));
        assertEquals("8000", lp.LP_player1.getText().toString());
        assertEquals("8000", lp.LP_player2.getText().toString());
        assertEquals("fonts/Vudotronic.otf", fuente(lp.LP_player1));
        assertEquals("fonts/Vudotronic.otf", fuente(lp.timer_min));
        View contenido = (View) lp.main_LP_bar1.getParent();
        // A full bar fills its parent's width minus horizontal padding.
        int lleno = contenido.getWidth() - contenido.getPaddingLeft() - contenido.getPaddingRight();
        assertTrue(lleno > 0);
        assertEquals(lleno, lp.main_LP_bar1.getWidth());
        assertEquals(lleno, lp.main_LP_bar2.getWidth());
    }

    @Test
    public void calculatorChangesPointsBarColourSoundAndLog() {
        nuevoDuelo();
        abrir();
        int lleno = lp.main_LP_bar1.getWidth();
        cambiar(lp.LP_player1, "3000", R.id.restar);
        assertEquals("5000", lp.LP_player1.getText().toString());
        // 5000 of 8000 gives a bar width of floor(full * 5/8), and at this level the bar turns
        // md_yellow_700.
        assertEquals((int) Math.floor(lleno * 5 / 8.0), lp.main_LP_bar1.getLayoutParams().width);
        assertEquals(lp.getColor(R.color.md_yellow_700), ((ColorDrawable) lp.main_LP_bar1.getDrawable()).getColor());
        assertEquals(Arrays.asList("8000 - 3000 = 5000"), lp.getLogPlayer1());
        // One change plays the sound once, on a new player that has completed.
        assertEquals(1, sonidos.size());
        assertEquals(LPCOUNTER, shadowOf(sonidos.get(0)).getDataSource());
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(sonidos.get(0)).getState());
        cambiar(lp.LP_player1, "1000", R.id.restar);
        assertEquals((int) Math.floor(lleno * 4 / 8.0), lp.main_LP_bar1.getLayoutParams().width);
        // After the second change, the first player is in the END state, that is, released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sonidos.get(0)).getState());

        cambiar(lp.LP_player2, "500", R.id.sumar);
        assertEquals("8500", lp.LP_player2.getText().toString());
        // 8500 exceeds 8000, yet the bar stays at full width rather than growing.
        assertEquals(lleno, lp.main_LP_bar2.getLayoutParams().width);
        assertEquals(Arrays.asList("8000 + 500 = 8500"), lp.getLogPlayer2());
        assertEquals(3, sonidos.size());
    }

    @Test
    public void chosenBackgroundIsStoredShownAndKept() {
        abrir();
        lp.findViewById(R.id.btn_fondo).performClick();
        ShadowActivity.IntentForResult pedido = shadowOf(lp).getNextStartedActivityForResult();
        // The background button uses request code 2, and the choice is fed back by hand.
        assertEquals(2, pedido.requestCode);
        Fondos fondos = Robolectric.buildActivity(Fondos.class, pedido.intent).setup().get();
        fondos.findViewById(R.id.fondo_mar).performClick();
        shadowOf(lp).receiveResult(pedido.intent, shadowOf(fondos).getResultCode(), shadowOf(fondos).getResultIntent());
        // The pick is stored under fondo in default preferences and shown at once; a new screen
        // reads it back.
        assertEquals(R.drawable.mar, PreferenceManager.getDefaultSharedPreferences(lp).getInt("fondo", 0));
        assertEquals(R.drawable.mar, fondo(lp));

        abrir();
        assertEquals(R.drawable.mar, fondo(lp));
    }

    @Test
    public void rotationKeepsBothPlayersPoints() {
        nuevoDuelo();
        abrir();
        cambiar(lp.LP_player1, "3000", R.id.restar);
        cambiar(lp.LP_player2, "1000", R.id.restar);
        // Recreation stands in for rotation, and the points 5000 and 7000 must survive it.
        controller.recreate();
        lp = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("5000", lp.LP_player1.getText().toString());
        assertEquals("7000", lp.LP_player2.getText().toString());
    }
}
