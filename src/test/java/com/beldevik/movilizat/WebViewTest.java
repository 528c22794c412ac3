/*
 * Tests of the two web pages in the drawer, project and help. Each page shows its start page from
 * the app's assets and loads a different asset page for each tab. The shared pestanas helper taps
 * each tab id in turn and matches it to the expected page. It also opens every page from the
 * assets, so a missing file fails the test.
 */
package com.beldevik.movilizat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;

import java.io.IOException;

public class WebViewTest extends ConBackend {

    /** Each tab loads its page, and every page is in the assets. */
    private static void pestanas(MainActivity main, View vista, String inicial, int[] ids, String[] paginas) throws IOException {
        WebView web = vista.findViewById(R.id.webview);
        // The start page is already loaded when the fragment is shown.
        assertEquals("file:///android_asset/" + inicial, shadowOf(web).getLastLoadedUrl());
        for (int i = 0; i < ids.length; i++) {
            toca(vista.findViewById(ids[i]));
            assertEquals("file:///android_asset/" + paginas[i], shadowOf(web).getLastLoadedUrl());
            // AssetManager.open throws an IOException if the page is missing. The stream is closed
            // at once because only the file's presence matters.
            main.getAssets().open(paginas[i]).close();
        }
    }

    @Test
    public void proyecto() throws IOException {
        MainActivity main = abreApp();
        menu(main, R.id.nav_proyecto);
        // The last tab, the title, brings back the start page.
        pestanas(main, pantalla(main, WebViewFragmentProyecto.class).getView(), "proyecto/movilizat.html",
                new int[]{R.id.objetivos, R.id.caracteristicas, R.id.requisitos, R.id.titulo_fragment},
                new String[]{"proyecto/objetivos.html", "proyecto/caracteristicas.html", "proyecto/requisitos.html", "proyecto/movilizat.html"});
    }

    @Test
    public void ayuda() throws IOException {
        MainActivity main = abreApp();
        menu(main, R.id.nav_ayuda);
        pestanas(main, pantalla(main, WebViewFragmentAyuda.class).getView(), "ayuda/ayuda.html",
                new int[]{R.id.creditos, R.id.contacto, R.id.aviso_legal, R.id.titulo_fragment},
                new String[]{"ayuda/creditos.html", "ayuda/contacto.html", "ayuda/aviso_legal.html", "ayuda/ayuda.html"});
    }
}
