/*
 * Exercises the trip screens against the running order service, using the SOAP client directly
 * wherever a test needs the service's own view of a trip. Fleet events are typed into the service
 * with Servicio.comando, and the test then waits for the service's echo line so the event is
 * applied before a screen asks about it. Each test uses its own phone number because the service
 * keys trips, orders and registrations by area and number. A number whose trip has been closed can
 * order again, which is why several steps create a fresh trip.
 */
package com.ixtedex.pasajeros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import com.ixtedex.soap.conexionServicioWebSOAP;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The current trip, the live-trip check, reservations, the last trip and its rating. */
public class ViajeTest extends Prueba {

    /**
     * Opens the trip screen with a fixed address message, area 11 and esmapa "0"; the number picks
     * which of the service's trips the screen asks about.
     */
    ConViajeActivity pantallaDelViaje(String numero) {
        return abrir(ConViajeActivity.class, new Intent(app, ConViajeActivity.class).putExtra("mensaje", "BOEDO 200")
                .putExtra("telefono", numero).putExtra("area", "11").putExtra("esmapa", "0"));
    }

    @Test
    public void elViajeMuestraSuMovilNoDejaVolverConsultaCada15sYSeCancela() throws Exception {
        viaje("40000020");
        // The movil is read from the service itself, so the screen's value is compared with
        // whatever movil the service assigned, not a fixed one.
        String movil = new conexionServicioWebSOAP(app).Obtener_viaje_reciente("11", "40000020").getMovil();
        ConViajeActivity v = pantallaDelViaje("40000020");
        assertEquals(movil, texto(v, R.id.TextView_vr_movil));
        assertEquals(View.VISIBLE, v.findViewById(R.id.TextView_hora_consulta).getVisibility());

        // Back is refused with a dialog. An immediate press of the consult button is refused as
        // well, because it comes too soon after the screen's own first query.
        v.onBackPressed();
        assertEquals(texto(R.string._vr_no_puede_volver), mensaje(dialogo()));
        pulsar(dialogo(), AlertDialog.BUTTON_POSITIVE);
        clic(v, R.id.cv_button_volver);
        assertEquals(texto(R.string._vr_No_puede_consultar_rapido), mensaje(dialogo()));
        pulsar(dialogo(), AlertDialog.BUTTON_POSITIVE);

        // Cancelling takes two dialogs: the confirmation, then the result. Pressing OK on the
        // result returns to MainActivity.
        clic(v, R.id.cv_button_cancelar);
        pulsar(dialogo(), AlertDialog.BUTTON_POSITIVE);
        AlertDialog d = dialogo();
        assertEquals(texto(R.string._vr_EliminadoCorrectamente), mensaje(d));
        pulsar(d, AlertDialog.BUTTON_POSITIVE);
        iniciada(MainActivity.class);

        // A second screen for the same number finds nothing left to cancel: the service no longer
        // counts a cancelled trip as waiting, so it answers that it was not cancelled.
        ConViajeActivity otra = pantallaDelViaje("40000020");
        clic(otra, R.id.cv_button_cancelar);
        pulsar(dialogo(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(texto(R.string._vr_NoSePuedoBorrar), mensaje(dialogo()));
        clic(otra, R.id.cv_button_salir);
        assertTrue(otra.isFinishing());
    }

    @Test
    public void sinDatosDelViajeLasPantallasAbrenYVuelvenAlFormulario() {
        // Missing extras must not close the trip screen; a movil alone, or no extras at all, still
        // leave it open.
        assertFalse(abrir(ConViajeActivity.class, new Intent(app, ConViajeActivity.class).putExtra("movil", "15")).isFinishing());
        assertFalse(abrir(ConViajeActivity.class, new Intent(app, ConViajeActivity.class)).isFinishing());

        DatosUltimoViajeActivity datos = abrir(DatosUltimoViajeActivity.class, new Intent(app, DatosUltimoViajeActivity.class));
        clic(datos, R.id.button_volver_duv);
        iniciada(MainActivity.class);
        assertTrue(datos.isFinishing());
    }

    /**
     * Sends a fleet command such as "ocupado 3" and waits for its echo, "Viaje 3: ocupado por el
     * móvil M". Only then does it open the trip screen, whose dialog must carry the given notice
     * and lead back to MainActivity.
     */
    private void eventoDeLaFlota(String comando, String hecho, int nro, String aviso) throws Exception {
        Servicio.comando(comando + " " + nro);
        Servicio.esperarLinea("Viaje " + nro + ": " + hecho);
        pantallaDelViaje("40000021");
        AlertDialog d = dialogo();
        assertEquals(aviso, mensaje(d));
        pulsar(d, AlertDialog.BUTTON_POSITIVE);
        iniciada(MainActivity.class);
    }

    @Test
    public void loQueHacenElMovilYLaCentralLlegaAlViaje() throws Exception {
        int nro = viaje("40000021");
        String movil = new conexionServicioWebSOAP(app).Obtener_viaje_reciente("11", "40000021").getMovil();
        eventoDeLaFlota("ocupado", "ocupado por el móvil " + movil, nro, "Su viaje ya lo tomó el móvil " + movil);
        // Each event needs a fresh trip. An occupied trip no longer blocks a new order, and the
        // service closes a refused or deleted trip once it has been reported.
        eventoDeLaFlota("negativo", "negativo", viaje("40000021"), texto(R.string._vr_ViajeNegativo));
        eventoDeLaFlota("eliminar", "eliminado", viaje("40000021"), texto(R.string._vr_Viaje_eliminado));
    }

    @Test
    public void conUnViajeEnCursoLosFormulariosYElMapaAbrenElViaje() throws Exception {
        viaje("40000022");
        Intent datos = new Intent().putExtra("telefono", "40000022").putExtra("area", "11");
        // A copy of the same extras is retargeted at each form. With a trip in progress, each form
        // must forward to the trip screen instead of taking a new order.
        abrir(MainActivity.class, new Intent(datos).setClass(app, MainActivity.class));
        assertTrue(iniciada(ConViajeActivity.class).getBooleanExtra("vinoAutomatico", false));
        abrir(MainActivityEsquina.class, new Intent(datos).setClass(app, MainActivityEsquina.class));
        assertEquals("BOEDO 200 - LOMAS DE ZAMORA", iniciada(ConViajeActivity.class).getStringExtra("mensaje"));
        // A location is set before the map opens; the map's forward carries esmapa "1".
        ubicado(-34.7581, -58.4030);
        abrir(MapActivity.class, new Intent(datos).setClass(app, MapActivity.class));
        assertEquals("1", iniciada(ConViajeActivity.class).getStringExtra("esmapa"));
    }

    @Test
    public void lasReservasSeListanYSeEliminan() throws Exception {
        habilitado("11", "40000023");
        abrir(ReservasActivity.class, new Intent(app, ReservasActivity.class));
        assertEquals(texto(R.string._err_sinReservas), ShadowToast.getTextOfLatestToast());

        conexionServicioWebSOAP cliente = new conexionServicioWebSOAP(app);
        // Saves an address and then confirms it as deferred. The time, 2 × 3600 × 1000 ms = two
        // hours ahead, is written as d/M/yyyy H:m, the pattern the service parses strictly.
        cliente.GuardarMsg_obtRespuesta("11", "40000023", "gorriti 100", "", "5", "LOMAS DE ZAMORA", null, null, null, null);
        Date cuando = new Date(System.currentTimeMillis() + 2 * 3600 * 1000);
        assertTrue(cliente.Confirmar_pedido("11", "40000023", "LOMAS DE ZAMORA", "false", "false", "",
                "true", new SimpleDateFormat("d/M/yyyy H:m").format(cuando)).getEsReserva());

        ReservasActivity r = abrir(ReservasActivity.class, new Intent(app, ReservasActivity.class));
        ListView lista = r.findViewById(R.id.listViewReservas);
        // Robolectric does not lay out list rows by itself; populateItems creates them so the row
        // views below can be found.
        shadowOf(lista).populateItems();
        assertEquals("GORRITI 100 - LOMAS DE ZAMORA", texto(r, R.id.textViewDireccionReserva));
        // The screen shows the time with zero-padded fields and no seconds, the same minute the
        // order was placed for.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(cuando), texto(r, R.id.textViewFechaReserva));
        // Tapping the row's image deletes the reservation, and the adapter must then be empty.
        clic(r, R.id.imageFilaReserva);
        assertEquals(texto(R.string._err_reservaEliminada), ShadowToast.getTextOfLatestToast());
        assertEquals(0, lista.getAdapter().getCount());
    }

    @Test
    public void elUltimoViajeSeMuestraYSeCalificaUnaVez() throws Exception {
        Intent datos = new Intent(app, DatosUltimoViajeActivity.class).putExtra("telefono", "40000024").putExtra("area", "11")
                .putExtra("deDonde", "Std");
        habilitado("11", "40000024");
        DatosUltimoViajeActivity ninguno = abrir(DatosUltimoViajeActivity.class, datos);
        assertEquals(View.VISIBLE, ninguno.findViewById(R.id.txtNoHayViaje).getVisibility());

        int nro = viaje("40000024");
        // Arguments after the trip number: metres 3200, amount 1500, wait 4, top speed 62. The
        // remaining words join into the end place, "ESTACION LOMAS".
        Servicio.comando("finalizar " + nro + " 3200 1500 4 62 ESTACION LOMAS");
        Servicio.esperarLinea("Viaje " + nro + ": finalizado");
        DatosUltimoViajeActivity d = abrir(DatosUltimoViajeActivity.class, datos);
        assertEquals("BOEDO 200 - LOMAS DE ZAMORA", texto(d, R.id.duvOrigen));
        assertEquals("3200", texto(d, R.id.duvMetros));
        assertEquals("ESTACION LOMAS", texto(d, R.id.duvFinalizado));
        // The trip number is shown padded to four digits, so trip 7 must read 0007.
        assertEquals(String.format("%04d", nro), texto(d, R.id.duvNroViaje));
        clic(d, R.id.buttonPrueba);

        CalificarActivity c = seguir(CalificarActivity.class);
        ((RatingBar) c.findViewById(R.id.ratingBarCho)).setRating(5);
        clic(c, R.id.btnCalificaChofer);
        assertEquals(texto(R.string._rat_ok), mensaje(dialogo()));
        // The rated trip's number is kept in the app's preferences, and it is what makes the
        // screen reopened below show that the trip is already rated.
        assertEquals(nro, preferencias().getInt("nroViajeCalificado", 0));

        DatosUltimoViajeActivity otra = abrir(DatosUltimoViajeActivity.class, datos);
        assertEquals(View.VISIBLE, otra.findViewById(R.id.textViewYaCalificado).getVisibility());
        // The rate button becomes INVISIBLE, not GONE, so it keeps its place in the layout.
        assertEquals(View.INVISIBLE, otra.findViewById(R.id.buttonPrueba).getVisibility());
    }
}
