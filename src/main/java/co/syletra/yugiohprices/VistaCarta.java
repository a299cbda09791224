/*
 * Shows a card image full screen. onCreate sets the fullscreen window flag and hands the URL from
 * the imagen extra to descargarImagen. That task opens and decodes the stream on a background
 * thread, then puts the bitmap into the ImageView on the main thread. On an I/O error it logs the
 * message and returns null.
 */
package co.syletra.yugiohprices;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Muestra a pantalla completa la imagen de la carta que esta en la URL del extra "imagen".
 */
public class VistaCarta extends AppCompatActivity {

    private ImageView carta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_vista_carta);
        carta = findViewById(R.id.carta);
        new descargarImagen().execute(getIntent().getStringExtra("imagen"));
    }

    private class descargarImagen extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... urls) {
            try (InputStream in = new URL(urls[0]).openStream()) {
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                Log.v("IMAGEN", "" + e.getMessage());
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap imagen) {
            // A null bitmap leaves the image view as it was. It comes from an I/O error, or from a
            // stream that BitmapFactory cannot decode.
            if (imagen != null) carta.setImageBitmap(imagen);
        }
    }
}
