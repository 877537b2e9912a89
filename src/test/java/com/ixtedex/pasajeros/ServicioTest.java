/*
 * Drives the app's screens under Robolectric against the running order service and checks what
 * each one shows. The screens covered are the help menu, the service status screen, the
 * obsolete-version screen, the contact form and the service check. The service's stopped flag and
 * its version options belong to the service, not to any one test. Each test that changes them
 * therefore restores them in a finally block, so later tests meet a running service with default
 * options.
 */
package com.ixtedex.pasajeros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Help, the service's state, the obsolete version, contact, the service check. */
public class ServicioTest extends Prueba {

    @Test
    public void elMenuAyudaMuestraLaAyuda() {
        MainActivity m = abrir(MainActivity.class, new Intent(app, MainActivity.class).putExtra("verificaViaje", "false"));
        RoboMenu menu = new RoboMenu(m);
        m.onCreateOptionsMenu(menu);
        m.onOptionsItemSelected(menu.findItem(R.id.action_ayuda));
        ViewGroup ayuda = seguir(Activity_help.class).findViewById(android.R.id.content);
        // The help text is found as the first child of the first child of the content view, so a
        // change to Activity_help's layout breaks this cast.
        TextView texto = (TextView) ((ViewGroup) ayuda.getChildAt(0)).getChildAt(0);
        assertEquals(texto(R.string._ayuda), texto.getText().toString());
    }

    /**
     * Opens the status screen for area 11 and the given number; the tests call it again after each
     * change to read the fresh state.
     */
    private Estado_servicio estado(String numero) {
        return abrir(Estado_servicio.class, new Intent(app, Estado_servicio.class).putExtra("telefono", numero).putExtra("area", "11"));
    }

    @Test
    public void unAdministradorDetieneElServicioYLosPedidosVanAlEstado() throws Exception {
        habilitado("11", "40000060");
        Estado_servicio pasajero = estado("40000060");
        assertEquals(texto(R.string._ser_onLine), texto(pasajero, R.id.textView_estado_servicio));
        // The administrator panel stays hidden for this number but is visible for 40000099, so the
        // running service must list 40000099 as an administrator.
        assertEquals(View.GONE, pasajero.findViewById(R.id.linearLayout2_est).getVisibility());

        Estado_servicio admin = estado("40000099");
        assertEquals(View.VISIBLE, admin.findViewById(R.id.linearLayout2_est).getVisibility());
        // The finally block restarts the service through the administrator's button even when an
        // assertion fails, because the stopped state would otherwise make every later order fail.
        try {
            clic(admin, R.id.button_Detener_estado);
            assertEquals(texto(R.string._ser_detenidoOk), ShadowToast.getTextOfLatestToast());
            assertEquals(texto(R.string._ser_offLine), texto(estado("40000060"), R.id.textView_estado_servicio));
            MainActivity m = abrir(MainActivity.class, new Intent(app, MainActivity.class).putExtra("verificaViaje", "false"));
            // With the service stopped, an order placed from the main form is expected to end on
            // the status screen instead of a confirmation.
            PedidoTest.pedir(m, "boedo", "300", "");
            iniciada(Estado_servicio.class);
        } finally {
            clic(admin, R.id.button_Iniciar_estado);
        }
        assertEquals(texto(R.string._ser_iniciadoOk), ShadowToast.getTextOfLatestToast());
        assertEquals(texto(R.string._ser_onLine), texto(admin, R.id.textView_estado_servicio));
        // The same stop and start done from the test side rather than the app; the finally block
        // restarts the service so the state is restored.
        Servicio.detener();
        try {
            assertEquals(texto(R.string._ser_offLine), texto(estado("40000060"), R.id.textView_estado_servicio));
        } finally {
            Servicio.iniciar();
        }
    }

    @Test
    public void unaVersionObsoletaMuestraDondeActualizar() throws Exception {
        // Sets the installed version name to 4. The service is then restarted with a mandatory
        // update and its address, so the status screen must close itself and hand over to
        // Activity_version_obsoleta.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "4";
        try {
            Servicio.iniciar("--obligatoria", "--uri", "https://pasocars.example/nueva.apk");
            Estado_servicio e = estado("40000061");
            assertTrue(e.isFinishing());
            Activity_version_obsoleta v = seguir(Activity_version_obsoleta.class);
            assertEquals("https://pasocars.example/nueva.apk", texto(v, R.id.textView_direccion_version));
            clic(v, R.id.button_descargar);
            Intent ver = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, ver.getAction());
            assertEquals(Uri.parse("https://pasocars.example/nueva.apk"), ver.getData());
        } finally {
            // Restarting without options puts back the default version rules and update address
            // for the following tests.
            Servicio.iniciar();
        }
    }

    @Test
    public void unComentarioLargoLlegaALaAgenciaOAlDesarrollador() throws Exception {
        ContactoActivity c = abrir(ContactoActivity.class, new Intent(app, ContactoActivity.class).putExtra("telefono", "40000062").putExtra("area", "11"));
        escribir(c, R.id.editText_ct_aEnviar, "Muy bueno");
        clic(c, R.id.ct_button_enviar);
        // The first comment is short, and no dialog may appear for it; only the longer one below
        // reaches the confirmation dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        escribir(c, R.id.editText_ct_aEnviar, "El chofer fue muy amable, gracias");
        clic(c, R.id.ct_button_enviar);
        pulsar(dialogo(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(texto(R.string._ct_enviado_ok), mensaje(dialogo()));
        // esperarLinea waits for the service's log line, which ServicioPedidos writes as
        // "Comentario de AREA-NUMERO a la agencia: TEXT"; the exact match also checks the
        // area-number key.
        assertEquals("Comentario de 11-40000062 a la agencia: El chofer fue muy amable, gracias",
                Servicio.esperarLinea("Comentario de 11-40000062"));
        // The developer button resends the text still in the field, and the line then reads "al
        // desarrollador" instead of "a la agencia".
        clic(c, R.id.ct_button_desarrollo);
        pulsar(dialogo(), AlertDialog.BUTTON_POSITIVE);
        Servicio.esperarLinea("Comentario de 11-40000062 al desarrollador");
    }

    @Test
    public void laPruebaDelServicioMuestraSuEstado() {
        RegistrationActivity r = abrir(RegistrationActivity.class, new Intent(app, RegistrationActivity.class));
        r.new HelloWorld().execute();
        // The check's result arrives later, so the test polls with hasta until a dialog exists
        // instead of reading it at once.
        hasta(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Only the prefix is compared, since the service appends its running count of trips, which
        // depends on earlier tests.
        assertTrue(mensaje(dialogo()).startsWith("Servicio en línea"));
    }
}
