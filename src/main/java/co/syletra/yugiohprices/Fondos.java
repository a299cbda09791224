/*
 * Shows the background choices and ends with the one picked. elegir binds each choice view to its
 * drawable id, and a tap sets RESULT_OK with that id under fondo, then finishes and returns
 * control to the caller.
 */
package co.syletra.yugiohprices;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Ofrece los fondos de LifePoints y devuelve en "fondo" el id del drawable elegido.
 */
public class Fondos extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fondos);
        elegir(R.id.fondo_astrograph, R.drawable.astrograph);
        elegir(R.id.fondo_mar, R.drawable.mar);
        elegir(R.id.fondo_bosque, R.drawable.bosque);
    }

    private void elegir(int vista, final int fondo) {
        findViewById(vista).setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("fondo", fondo));
            finish();
        });
    }
}
