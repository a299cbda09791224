package co.syletra.clases;

import android.content.Context;

/**
 * Sonidos del contador de puntos de vida. LifePoints solo lo construye; el sonido del contador
 * lo reproduce LifePoints.play_sp.
 */
public class SoundManager {

    private final Context context;

    public SoundManager(Context context) {
        this.context = context;
    }
}
