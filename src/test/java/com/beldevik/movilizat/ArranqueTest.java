package com.beldevik.movilizat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import org.junit.Test;

import java.io.IOException;

public class ArranqueTest extends ConBackend {

    @Test
    public void splashAbreInicioYGuardaLasProcedencias() throws IOException {
        MainActivity main = abreApp();

        Fragment inicio = main.getSupportFragmentManager().findFragmentByTag("INICIO");
        assertTrue(inicio instanceof Inicio);
        esperaA("procedencias.json", () -> {
            try {
                return Constantes.leerFichero("procedencias.json", main).contains("Andalucía");
            } catch (IOException e) {
                return false;
            }
        });
        assertEquals(inicio, pantalla(main, Inicio.class));
    }
}
