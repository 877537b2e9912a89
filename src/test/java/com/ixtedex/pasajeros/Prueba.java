/*
 * Base class that every test class extends, run under Robolectric. Before each test it makes sure
 * the service process is up. abrir, clic and pulsar each end by waiting until no progress dialog
 * shows, so a test can assert right after an action, and iniciada consumes the next started
 * intent, so every start the app makes must be taken in order. habilitado, registrado and viaje
 * put a number into a given state through the service and the shared preferences.
 */
package com.ixtedex.pasajeros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.ixtedex.soap.conexionServicioWebSOAP;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * What the tests share: the service stand-in running, the app's screens opened as the app
 * opens them, and waits for the app's AsyncTasks, whose work runs on real threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Prueba {
    /**
     * The Robolectric application from which every helper reads preferences, system services and
     * started intents.
     */
    protected final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void servicioEnMarcha() throws Exception {
        // iniciar reuses the running process when its options match, so this is cheap after the
        // first test.
        Servicio.iniciar();
    }

    /** Runs the main looper until the condition holds, up to 30 s. */
    static void hasta(BooleanSupplier condicion) {
        long limite = System.currentTimeMillis() + 30000;
        while (true) {
            // Idling the main looper first delivers whatever background threads posted, such as
            // AsyncTask results, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean())
                return;
            if (System.currentTimeMillis() > limite)
                throw new AssertionError("no se cumplió a tiempo");
            try {
                // The short sleep gives those threads time to post, so the condition is checked
                // about every 20 ms until 30 s have passed.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Every task of the app shows a progress dialog while it runs: waits until none shows. */
    static void esperarTareas() {
        // Dialogs shown earlier in the test and since dismissed do not count, since each is
        // checked with isShowing.
        hasta(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    SharedPreferences preferencias() {
        return app.getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
    }

    /** The preferences as a confirmed registration leaves them. */
    void registrado(String area, String numero) {
        // commit writes synchronously, so the activity opened next reads these values.
        preferencias().edit().putString("telefono", numero).putString("area", area).putBoolean("habilitado", true).commit();
    }

    /** Registers the number on the service through the app's client, reading the code where the mail goes. */
    void habilitado(String area, String numero) throws Exception {
        conexionServicioWebSOAP cliente = new conexionServicioWebSOAP(app);
        // Counting lines first limits the search to output written after this request, so an older
        // code for the same number is not picked.
        int desde = Servicio.lineas();
        assertTrue(cliente.SolicitarServicio(area, numero, "pasajero@correo.example"));
        String linea = Servicio.esperarLinea("para " + area + "-" + numero + ":", desde);
        // The code is the last eight characters of the line the service writes for the number.
        assertTrue(cliente.ConfimarCodigo(area, numero, linea.substring(linea.length() - 8)));
        registrado(area, numero);
    }

    /** An order confirmed through the app's client: the number's live trip, whose number it gives. */
    int viaje(String numero) throws Exception {
        habilitado("11", numero);
        conexionServicioWebSOAP cliente = new conexionServicioWebSOAP(app);
        // The first call must ask for confirmation and the second must confirm it, leaving the
        // number with a live trip.
        assertTrue(cliente.GuardarMsg_obtRespuesta("11", numero, "boedo 200", "BOEDO 200", "5", "LOMAS DE ZAMORA",
                null, null, null, null).getPedirConfirmacion());
        assertTrue(cliente.Confirmar_pedido("11", numero, "LOMAS DE ZAMORA", "false", "false", "", "false", null)
                .getPedidoConfirmado());
        return cliente.Obtener_viaje_reciente("11", numero).getNroViaje();
    }

    /** Location allowed, GPS on and a last position known, at that point. */
    void ubicado(double latitud, double longitud) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location posicion = new Location(LocationManager.PASSIVE_PROVIDER);
        posicion.setLatitude(latitud);
        posicion.setLongitude(longitud);
        // The position is set for the passive provider, and GPS is only marked enabled; fixes on
        // the GPS provider arrive later through simulateLocation.
        shadowOf(lm).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, posicion);
    }

    /** Confirms on a confirmation screen; the OK of the confirmed trip leads to the trip screen. */
    Intent confirmarViaje(Activity confirmacion) {
        clic(confirmacion, R.id.conf_buttonConfirmar);
        AlertDialog d = dialogo();
        assertEquals(texto(R.string._conf_viaje_confirmado), mensaje(d));
        pulsar(d, AlertDialog.BUTTON_POSITIVE);
        return iniciada(ConViajeActivity.class);
    }

    static <T extends Activity> T abrir(Class<T> clase, Intent intent) {
        // setup runs the activity through create, start and resume, and the wait covers tasks
        // started there.
        T actividad = Robolectric.buildActivity(clase, intent).setup().get();
        esperarTareas();
        return actividad;
    }

    /** The next screen the app started, which must be of that class. */
    Intent iniciada(Class<?> clase) {
        // getNextStartedActivity removes the intent it returns, so calling it again gives the
        // following start or null.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no se abrió " + clase.getSimpleName(), intent);
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the screen the app started next, with the intent it was started with. */
    <T extends Activity> T seguir(Class<T> clase) {
        return abrir(clase, iniciada(clase));
    }

    static AlertDialog dialogo() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog is itself an AlertDialog, so it is excluded to reach the dialog with the
        // result.
        assertTrue("no hay un diálogo abierto", d != null && d.isShowing() && !(d instanceof ProgressDialog));
        return d;
    }

    static String mensaje(AlertDialog d) {
        // Concatenating with an empty string turns a null message into the text null instead of
        // throwing.
        return "" + shadowOf(d).getMessage();
    }

    static void pulsar(AlertDialog d, int boton) {
        d.getButton(boton).performClick();
        esperarTareas();
    }

    static void escribir(Activity a, int id, String texto) {
        ((TextView) a.findViewById(id)).setText(texto);
    }

    static void clic(Activity a, int id) {
        a.findViewById(id).performClick();
        esperarTareas();
    }

    static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    String texto(int recurso) {
        return app.getString(recurso);
    }
}
