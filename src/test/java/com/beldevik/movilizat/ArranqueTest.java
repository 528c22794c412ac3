/*
 * Tests app start-up against the local backend set up by ConBackend: Splash opening Inicio, token
 * registration, forwarded push messages, the notifications switch, the exit prompt on back, and
 * the rating prompt. Each test drives the app through ConBackend's helpers and waits on backend or
 * UI state with esperaA. Where a test checks that something did not happen, duranteUnSegundo first
 * gives pending work a second to show up.
 */
package com.beldevik.movilizat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Map;

public class ArranqueTest extends ConBackend {

    /**
     * Idles the main looper over and over for one second of wall time, so work posted from other
     * threads during that second still runs.
     */
    private static void duranteUnSegundo() {
        long fin = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void splashAbreInicioYGuardaLasProcedencias() {
        MainActivity main = abreApp();

        Fragment inicio = main.getSupportFragmentManager().findFragmentByTag("INICIO");
        assertTrue(inicio instanceof Inicio);
        assertTrue(inicio.isVisible());
        // procedencias.json is a file the app writes; the test waits until it holds a region from
        // the backend's data.
        esperaA("procedencias.json", () -> {
            try {
                return Constantes.leerFichero("procedencias.json", main).contains("Andalucía");
            } catch (IOException e) {
                return false;
            }
        });
        // The store can't be reached here: the version check finds no update to offer
        duranteUnSegundo();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void elTokenLlegaARegisterDeviceYSeSuscribeAGlobal() {
        MyFirebaseMessagingService servicio = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The token is stored before Splash starts, so the registration the test waits for carries
        // that token.
        servicio.onNewToken("token-1");
        splash();
        esperaA("registro", () -> backend.dispositivos().size() == 1);
        Map<String, Object> dispositivo = backend.dispositivos().get(0);
        // The expected device_id is the ANDROID_ID that ConBackend sets before each test.
        assertEquals("a1b2c3d4e5f60718", dispositivo.get("device_id"));
        assertEquals("ANDROID", dispositivo.get("os_name"));
        assertEquals("token-1", dispositivo.get("gcm_id"));
        assertTrue(((String) dispositivo.get("info_hardware")).endsWith(";APP:1.0"));

        // A new token while the splash shows: stored, registered again, "global" subscribed
        servicio.onNewToken("token-2");
        esperaA("nuevo token", () -> "token-2".equals(backend.dispositivos().get(0).get("gcm_id")));
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("global"));
        assertEquals("token-2", servicio.getSharedPreferences("MisDatos", 0).getString("registration_id", ""));
    }

    @Test
    public void unAvisoQueLlegaConSplashAbiertoSeMuestra() {
        splash();
        MyFirebaseMessagingService servicio = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The text goes under the "message" data key, which onMessageReceived reads. The toast
        // shows that the broadcast reached the open splash.
        servicio.onMessageReceived(new RemoteMessage(Map.of("message", "Mañana empezamos a las 13:00")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Mañana empezamos a las 13:00", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ajustesDecidenSiSplashRegistraElDispositivo() {
        MyFirebaseMessagingService servicio = Robolectric.setupService(MyFirebaseMessagingService.class);
        servicio.onNewToken("token-1");
        MainActivity main = abreApp();
        esperaA("registro", () -> backend.dispositivos().size() == 1);

        menu(main, R.id.nav_ajustes);
        SwitchCompat notificaciones = pantalla(main, AjustesFragment.class).getView().findViewById(R.id.switch_notificaciones);
        // The switch starts on. Turning it off must store NOTIFICACION as false.
        assertTrue(notificaciones.isChecked());
        notificaciones.performClick();
        assertEquals(false, main.getSharedPreferences("MisDatos", 0).getBoolean("NOTIFICACION", true));
        // With notifications off, a new token and a fresh Splash must not reach the backend: after
        // a second, the stored device still has token-1.
        servicio.onNewToken("token-2");
        splash();
        duranteUnSegundo();
        assertEquals("token-1", backend.dispositivos().get(0).get("gcm_id"));

        menu(main, R.id.nav_ajustes);
        ((SwitchCompat) pantalla(main, AjustesFragment.class).getView().findViewById(R.id.switch_notificaciones)).performClick();
        // Once the switch is back on, the next Splash registers token-2.
        splash();
        esperaA("registro otra vez", () -> "token-2".equals(backend.dispositivos().get(0).get("gcm_id")));
    }

    @Test
    public void atrasEnInicioPreguntaSiSalirYEnOtraPantallaVuelve() {
        MainActivity main = abreApp();
        menu(main, R.id.nav_ayuda);
        // Back from Ayuda returns to Inicio without asking to exit; only the second back, on
        // Inicio, opens the prompt.
        atras(main);
        pantalla(main, Inicio.class);

        atras(main);
        AlertDialog salir = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("¿Desea salir de la App?", texto(salir.getWindow().getDecorView(), android.R.id.message));
        // Confirming the exit prompt finishes MainActivity.
        toca(salir.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(main.isFinishing());
    }

    @Test
    public void trasVariosArranquesPideValorarYNoVuelveSiSeDiceQueNo() {
        SharedPreferences apprater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
        // Six stored starts plus this one make seven, and a first start four days back passes the
        // three-day wait, so opening the app must show the rating dialog.
        apprater.edit().putLong("launch_count", 6)
                .putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).commit();
        MainActivity main = abreApp();

        android.app.AlertDialog valorar = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Valora Movilíza-T", shadowOf(valorar).getTitle().toString());
        toca(valorar.getButton(android.app.AlertDialog.BUTTON_NEGATIVE));
        assertTrue(apprater.getBoolean("dontshowagain", false));

        // reset clears the recorded dialogs, so the null check below sees only dialogs shown after
        // this point.
        ShadowAlertDialog.reset();
        menu(main, R.id.nav_inicio);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.VISIBLE, pantalla(main, Inicio.class).getView().getVisibility());
    }
}
