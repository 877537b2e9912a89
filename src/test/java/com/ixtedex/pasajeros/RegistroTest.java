/*
 * Covers the registration flow against the service. The splash and registration screens decide by
 * the saved preferences whether to forward to the order form, and a code requested by mail shows
 * up in the service's output and is typed back. Fields are checked on the form before any request.
 * pedirCodigo fills the request step and presses its button, leaving the activity on whichever
 * step the answer leads to.
 */
package com.ixtedex.pasajeros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

/** Start, asking for a code, confirming it, the about screen. */
public class RegistroTest extends Prueba {

    @Test
    public void elInicioLlevaAlRegistroYUnNumeroHabilitadoVaAlFormulario() {
        // The splash screen starts the next screen on its own, so the test waits for a started
        // intent instead of clicking.
        Robolectric.buildActivity(ActivitySplash.class).setup();
        hasta(() -> shadowOf(app).peekNextStartedActivity() != null);
        RegistrationActivity registro = seguir(RegistrationActivity.class);
        assertFalse(registro.isFinishing());

        registrado("11", "40000001");
        RegistrationActivity otra = abrir(RegistrationActivity.class, new Intent(app, RegistrationActivity.class));
        // Once registrado has saved a number, the registration screen forwards it to MainActivity
        // and finishes.
        assertEquals("40000001", iniciada(MainActivity.class).getStringExtra("telefono"));
        assertTrue(otra.isFinishing());
    }

    private RegistrationActivity pedirCodigo(String numero) {
        return pedirCodigo(numero, "pasajero@correo.example");
    }

    private RegistrationActivity pedirCodigo(String numero, String correo) {
        RegistrationActivity r = abrir(RegistrationActivity.class, new Intent(app, RegistrationActivity.class));
        escribir(r, R.id.editText_area, "11");
        escribir(r, R.id.reg_editText_nroTelefono, numero);
        escribir(r, R.id.reg_editText_mail, correo);
        clic(r, R.id.regbutton_SolicitarServicio);
        return r;
    }

    @Test
    public void pedirUnCodigoAvisaYPasaAlPasoDelCodigo() throws Exception {
        // The mail is typed with a space after the at sign, and the service line shows it without
        // one, so the app removes it before sending.
        RegistrationActivity r = pedirCodigo("40000002", "pasajero@ correo.example");
        assertEquals(texto(R.string._reg_recibiraCodigo), mensaje(dialogo()));
        Servicio.esperarLinea("Correo a pasajero@correo.example para 11-40000002:");
        // After the request, the code step becomes visible and the mail can no longer be edited.
        assertEquals(View.VISIBLE, r.findViewById(R.id.ll4).getVisibility());
        assertFalse(r.findViewById(R.id.reg_editText_mail).isEnabled());
    }

    @Test
    public void elCodigoCorrectoGuardaElRegistroYAbreElFormulario() throws Exception {
        RegistrationActivity r = pedirCodigo("40000003");
        String linea = Servicio.esperarLinea("para 11-40000003:");
        // Typing the eight characters found in the service's output is what authorises the number.
        escribir(r, R.id.reg_editTextCodigo, linea.substring(linea.length() - 8));
        clic(r, R.id.regbutton_Solicitar);
        AlertDialog d = dialogo();
        assertEquals(texto(R.string._reg_autorizado), mensaje(d));
        // The neutral button of the authorised dialog leaves the preferences saved and opens the
        // form with the area.
        pulsar(d, AlertDialog.BUTTON_NEUTRAL);

        assertTrue(preferencias().getBoolean("habilitado", false));
        assertEquals("40000003", preferencias().getString("telefono", ""));
        assertEquals("11", iniciada(MainActivity.class).getStringExtra("area"));
    }

    @Test
    public void unCodigoEquivocadoDejaReingresarloOVolverAlCorreo() {
        RegistrationActivity r = pedirCodigo("40000004");
        // Eight characters that are not the code sent take the wrong-code branch.
        escribir(r, R.id.reg_editTextCodigo, "ZZZZZZZZ");
        clic(r, R.id.regbutton_Solicitar);
        AlertDialog d = dialogo();
        assertEquals(texto(R.string._reg_errorCodigo), mensaje(d));
        // The negative button returns to the mail step: the code row is hidden, the mail is
        // editable again and nothing is saved.
        pulsar(d, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(View.GONE, r.findViewById(R.id.ll4).getVisibility());
        assertTrue(r.findViewById(R.id.reg_editText_mail).isEnabled());
        assertFalse(preferencias().getBoolean("habilitado", false));
    }

    @Test
    public void losDatosDelRegistroSeControlanAntesDeLlamarAlServicio() {
        RegistrationActivity r = abrir(RegistrationActivity.class, new Intent(app, RegistrationActivity.class));
        escribir(r, R.id.editText_area, "11");
        escribir(r, R.id.reg_editText_nroTelefono, "4000");
        escribir(r, R.id.reg_editText_mail, "pasajero@correo.example");
        clic(r, R.id.regbutton_SolicitarServicio);
        assertEquals(texto(R.string._reg_nroTelefonoCorto), mensaje(dialogo()));

        escribir(r, R.id.reg_editText_nroTelefono, "40000005");
        // This mail is refused on the form as invalid.
        escribir(r, R.id.reg_editText_mail, "pasajero@correo");
        clic(r, R.id.regbutton_SolicitarServicio);
        assertEquals(texto(R.string._reg_mailInvalido), mensaje(dialogo()));

        // Removing the active network makes the request end in the no-internet dialog, and the
        // network stays off for the rest of the test.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        escribir(r, R.id.reg_editText_mail, "pasajero@correo.example");
        clic(r, R.id.regbutton_SolicitarServicio);
        assertEquals(texto(R.string._err_sin_internet), mensaje(dialogo()));

        // The code button is shown by hand because the code step was never reached; seven
        // characters give the length error, one short of the eight the service sends.
        r.findViewById(R.id.regbutton_Solicitar).setVisibility(View.VISIBLE);
        escribir(r, R.id.reg_editTextCodigo, "ABC1234");
        clic(r, R.id.regbutton_Solicitar);
        assertEquals(texto(R.string._reg_longitudCodigo), mensaje(dialogo()));
    }

    @Test
    public void elMenuAbreAcercaDe() {
        RegistrationActivity r = abrir(RegistrationActivity.class, new Intent(app, RegistrationActivity.class));
        // The menu is built by hand with RoboMenu and passed through onCreateOptionsMenu, then the
        // about item is selected directly, with no menu shown.
        RoboMenu menu = new RoboMenu(r);
        r.onCreateOptionsMenu(menu);
        r.onOptionsItemSelected(menu.findItem(R.id.R_action_acercade));
        AcercaDeActivity acerca = seguir(AcercaDeActivity.class);
        ViewGroup contenido = acerca.findViewById(android.R.id.content);
        assertEquals(texto(R.string._acerca_de), ((TextView) contenido.getChildAt(0)).getText().toString());
    }
}
