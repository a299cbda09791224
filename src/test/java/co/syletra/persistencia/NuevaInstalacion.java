package co.syletra.persistencia;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Each test gets a fresh application and data folder; the Database singleton must follow it. */
public final class NuevaInstalacion {

    public static Operaciones operaciones() throws Exception {
        Field instancia = Database.class.getDeclaredField("sInstance");
        instancia.setAccessible(true);
        instancia.set(null, null);
        return new Operaciones(RuntimeEnvironment.getApplication());
    }
}
