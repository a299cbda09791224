package co.syletra.yugiohprices;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Resta o suma una cantidad a los puntos del jugador del extra "player" (sus puntos en "puntos")
 * y devuelve a LifePoints "player", "PP1"/"PP2" con el nuevo total y "LG1"/"LG2" con la linea del
 * historial.
 */
public class Calculadora extends AppCompatActivity {

    private int player, puntos;
    private EditText cantidad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculadora);
        player = getIntent().getIntExtra("player", 1);
        puntos = getIntent().getIntExtra("puntos", 8000);
        cantidad = findViewById(R.id.cantidad);
        findViewById(R.id.restar).setOnClickListener(v -> cambiarPuntos(-1));
        findViewById(R.id.sumar).setOnClickListener(v -> cambiarPuntos(1));
    }

    private void cambiarPuntos(int signo) {
        String texto = cantidad.getText().toString();
        // Sin cantidad no cambia nada
        if (texto.isEmpty()) return;
        int nuevos = Math.max(0, puntos + signo * Integer.parseInt(texto));
        Intent i = new Intent();
        i.putExtra("player", player);
        i.putExtra("PP" + player, nuevos);
        i.putExtra("LG" + player, puntos + (signo < 0 ? " - " : " + ") + texto + " = " + nuevos);
        setResult(RESULT_OK, i);
        finish();
    }
}
