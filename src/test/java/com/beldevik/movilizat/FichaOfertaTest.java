/*
 * Tests of an offer's detail screen and of the sign-up form it opens, run against the backend
 * under ConBackend. fichaOferta opens the detail of an offer by its code, and btn_inscribirse
 * leads to InscripcionFragment. The form's checks are walked through in turn: empty fields, a bad
 * email, the unchecked privacy box, then a successful sign-up whose name and email are remembered
 * for the next form. A Robolectric shadow of Geocoder fixes the person's town for the last test,
 * and sirve swaps in a plain server reply.
 */
package com.beldevik.movilizat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.CheckBox;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

public class FichaOfertaTest extends ConBackend {

    @Test
    public void fichaConSusDatosMapaEInscripcion() {
        MainActivity main = abreApp();
        FichaOferta ficha = fichaOferta(main, "CS-COMEDOR");
        View vista = ficha.getView();

        assertEquals("Horario: Lunes a viernes de 13:00 a 15:00", texto(vista, R.id.texto_horario));
        assertEquals("Tareas: Servir, recoger y acompañar", texto(vista, R.id.texto_tareas));
        // Shows the people already signed up out of the places offered.
        assertEquals("Inscritos: 1 de 5", texto(vista, R.id.plazas_necesarias));

        toca(vista.findViewById(R.id.ver_mapa));
        Intent mapa = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mapa.getAction());
        // For an offer the geo label is the offer code.
        assertEquals("geo:37.39,-5.99?q=37.39,-5.99(CS-COMEDOR)", mapa.getDataString());

        toca(vista.findViewById(R.id.btn_inscribirse));
        assertEquals("CS-COMEDOR", pantalla(main, InscripcionFragment.class).objOferta.getCod());
    }

    @Test
    public void ofertaEuropeaYOfertaQueNoExiste() {
        MainActivity main = abreApp();
        // CS-EUROPA's header shows the European offer title.
        assertEquals("Oferta Europea", texto(fichaOferta(main, "CS-EUROPA").getView(), R.id.texto_cabecera));

        // A detail built by hand with id "99", which the backend doesn't know, must end in the
        // request error toast.
        FichaOferta inexistente = new FichaOferta();
        inexistente.idOferta = "99";
        // commitNow makes the fragment start at once, so its request goes out before the wait.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_main, inexistente).commitNow();
        esperaA("NOK", () -> "ERROR PETICION".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void inscripcionConSusComprobacionesYDatosRecordados() {
        MainActivity main = abreApp();
        toca(fichaOferta(main, "CS-COMEDOR").getView().findViewById(R.id.btn_inscribirse));
        View form = pantalla(main, InscripcionFragment.class).getView();

        // The privacy link opens a dialog holding the legal text. The dialog is dismissed before
        // the form is used again.
        toca(form.findViewById(R.id.politica_privacidad));
        assertEquals(main.getString(R.string.aviso_legal_texto),
                texto(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        ShadowDialog.getLatestDialog().dismiss();

        // With every field empty, the first check to fail is the one for missing fields.
        toca(form.findViewById(R.id.btn_aceptar));
        assertEquals("Por favor, rellena todos los campos", ShadowToast.getTextOfLatestToast());

        // After filling in, the origin field reads Madrid, although only the name and email were
        // given.
        rellenaInscripcion(form, "Nuria", "nuria@correo");
        assertEquals("Madrid", texto(form, R.id.input_procedencia));
        toca(form.findViewById(R.id.btn_aceptar));
        assertEquals("Por favor, revisa el campo email", ShadowToast.getTextOfLatestToast());

        // With a valid email but the privacy box unchecked, the privacy check is the one left to
        // fail.
        escribe(form, R.id.input_email, "Nuria@Correo.es");
        ((CheckBox) form.findViewById(R.id.privacidad)).setChecked(false);
        toca(form.findViewById(R.id.btn_aceptar));
        assertEquals("Debes aceptar la política de privacidad", ShadowToast.getTextOfLatestToast());

        ((CheckBox) form.findViewById(R.id.privacidad)).setChecked(true);
        confirmaInscripcion(form);
        // The toast carries the sign-up code the server returned, INS0006, and the app goes back
        // to the offer's detail.
        esperaA("respuesta", () -> "Inscripción realizada con el código INS0006".equals(ShadowToast.getTextOfLatestToast()));
        FichaOferta ficha = pantalla(main, FichaOferta.class);

        // A second form for the same person is filled with the remembered name, and with the email
        // in lower case.
        toca(ficha.getView().findViewById(R.id.btn_inscribirse));
        View otra = pantalla(main, InscripcionFragment.class).getView();
        assertEquals("Nuria", texto(otra, R.id.input_nombre));
        assertEquals("nuria@correo.es", texto(otra, R.id.input_email));
    }

    /** A geocoder that finds the person in Sevilla, wherever the fix is. */
    @Implements(Geocoder.class)
    public static class GeocoderEnSevilla {
        /**
         * The coordinates and the limit are ignored, and one address is always returned. Its
         * locality, Sevilla, is what the form keeps in localizacion.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitud, double longitud, int maximo) {
            Address direccion = new Address(new Locale("es", "ES"));
            direccion.setAddressLine(0, "Calle Feria 12, 41003 Sevilla");
            direccion.setThoroughfare("Calle Feria");
            direccion.setLocality("Sevilla");
            return List.of(direccion);
        }
    }

    @Test
    @Config(shadows = GeocoderEnSevilla.class)
    public void inscripcionConLaLocalidadYUnaRespuestaSinGuion() throws Exception {
        MainActivity main = abreApp();
        toca(fichaOferta(main, "CS-COMEDOR").getView().findViewById(R.id.btn_inscribirse));
        InscripcionFragment inscripcion = pantalla(main, InscripcionFragment.class);
        assertEquals("Sevilla", inscripcion.localizacion);

        rellenaInscripcion(inscripcion.getView(), "Nuria", "nuria@correo.es");
        sirve("OK");
        confirmaInscripcion(inscripcion.getView());
        esperaA("respuesta", () -> ShadowToast.showedToast("OK"));
        pantalla(main, FichaOferta.class);
    }
}
