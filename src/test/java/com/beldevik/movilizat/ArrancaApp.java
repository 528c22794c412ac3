/*
 * Starts the local backend server from its seed file on port 8765 and runs the app under
 * Robolectric from Splash into MainActivity, on a 360×640 dp screen. It then saves two PNG
 * captures of the window. arranca owns the server and stops it even if capturing fails; muestra
 * drives the screens; guarda draws a view into a bitmap and writes it to a file. NATIVE graphics
 * mode is what makes the drawing produce real pixels.
 */
package com.beldevik.movilizat;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import movilizat.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * Not part of the test suite: tools/arrancar.sh runs it, with the backend replacement on port
 * 8765. The app runs from Splash to MainActivity with Inicio, and what it shows is written to
 * target/pantalla-inicio.png and, with the drawer open, target/pantalla-menu.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ArrancaApp {

    @Test
    public void arranca() throws IOException {
        BackendServer backend = BackendServer.start(8765, Paths.get("stubs/backend/datos.json"));
        try {
            muestra();
        } finally {
            backend.stop();
        }
    }

    private static void muestra() throws IOException {
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        // Advancing the main looper by 3 s lets the splash time pass, so Splash has asked for the
        // next activity; that recorded intent is then used to build MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent siguiente = shadowOf(splash.get()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, siguiente).setup().visible().get();

        RecyclerView ofertas = main.findViewById(R.id.listado_ofertas);
        long limite = System.currentTimeMillis() + 20000;
        // Loops until the offers list has an adapter and at least 3 s have passed, or until 20 s
        // in all have passed. limite is 20000 ms ahead, so limite - 17000 is 3 s after the start.
        // Each turn runs due main-looper tasks and sleeps, so replies from Volley's threads can
        // reach the main thread. On timeout, the capture shows whatever has loaded.
        while ((ofertas.getAdapter() == null || System.currentTimeMillis() < limite - 17000)
                && System.currentTimeMillis() < limite) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        View raiz = main.getWindow().getDecorView();
        guarda(raiz, "target/pantalla-inicio.png");

        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        // One second of looper time lets the drawer finish opening before the second capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        guarda(raiz, "target/pantalla-menu.png");
    }

    private static void guarda(View raiz, String fichero) throws IOException {
        // The bitmap takes the decor view's laid-out size, so the capture covers the whole window.
        Bitmap imagen = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagen));
        try (FileOutputStream out = new FileOutputStream(fichero)) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Pantalla: " + fichero);
    }
}
