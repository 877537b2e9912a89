/*
 * Runs the SOAP client against the local Servicio and, in the second test, against a small HTTP
 * server whose replies the test writes by hand. The first test walks a reservation through
 * creation, listing and deletion, then stops Servicio and checks what each call returns on
 * failure. The second test checks which missing reply elements abort reading. Both restart
 * Servicio in finally so later tests find it running.
 */
package com.ixtedex.pasajeros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixtedex.soap.conexionServicioWebSOAP;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** How the app's SOAP client reads the service's replies, and what it gives when a call fails. */
public class ClienteTest extends Prueba {

    @Test
    public void lasReservasVuelvenVaciasConDatosONulasSiLaLlamadaFalla() throws Exception {
        conexionServicioWebSOAP cliente = new conexionServicioWebSOAP(app);
        habilitado("11", "40000070");
        // With no reservations the call returns an empty list, while a failed call returns null,
        // so callers must tell the two apart.
        assertEquals(0, cliente.ObtenerReservas("11", "40000070").size());
        cliente.GuardarMsg_obtRespuesta("11", "40000070", "italia 100", "", "5", "LOMAS DE ZAMORA", null, null, null, null);
        cliente.Confirmar_pedido("11", "40000070", "LOMAS DE ZAMORA", "false", "false", "", "true", "1/1/2099 10:30");
        // Confirming with the true flag and a time creates the reservation listed here; its
        // address comes back upper-cased and joined with the locality.
        Direccion reserva = cliente.ObtenerReservas("11", "40000070").get(0);
        assertEquals("ITALIA 100 - LOMAS DE ZAMORA", reserva.getDireccion());
        assertTrue(reserva.getNroViaje() > 0);
        assertTrue(cliente.EliminarViaje("" + reserva.getNroViaje()));
        // Deleting the same trip a second time reports false.
        assertFalse(cliente.EliminarViaje("" + reserva.getNroViaje()));

        Servicio.detener();
        try {
            assertNull(cliente.ObtenerReservas("11", "40000070"));
            assertTrue(cliente.Obtener_viaje_reciente("11", "40000070").getError_conexionServidor());
            assertTrue(cliente.GuardarMsg_obtRespuesta("11", "40000070", "italia 100", "", "5", "LOMAS DE ZAMORA", null, null, null, null).getError_conexion());
            assertTrue(cliente.Confirmar_pedido("11", "40000070", "LOMAS DE ZAMORA", "false", "false", "", "false", null).getNoPuedeSolicitar());
            assertTrue(cliente.ResolverDireccion("-34.7581", "-58.4030", "5").isHayError());
            // The number comes before the area in this call, unlike the other calls here.
            assertEquals("-1", cliente.Obtener_ultimo_viaje("40000070", "11").getNroviaje());
            assertNull(cliente.SolicitarServicio("11", "40000070", "pasajero@correo.example"));
            assertEquals("error", cliente.HelloWorld());
            assertFalse(cliente.Enviar_comentarios("11", "Un comentario de prueba largo", "0", "40000070"));
        } finally {
            Servicio.iniciar();
        }
    }

    @Test
    public void losCamposEstrictosFaltantesCortanLaLecturaYLosLaxosNo() throws Exception {
        Servicio.detener();
        // A one-element array lets the handler lambda read a value the test changes after the
        // server starts, since captured locals must be effectively final.
        String[] resultado = new String[1];
        // Binds port 8099 once Servicio is stopped and wraps every text in the same envelope, so
        // only the inner result changes between calls.
        HttpServer falso = HttpServer.create(new InetSocketAddress("localhost", 8099), 0);
        falso.createContext("/pedidosws/Service.asmx", ex -> {
            byte[] b = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><R xmlns=\"pedidosws.example\"><RResult>"
                    + resultado[0] + "</RResult></R></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
        });
        falso.start();
        try {
            conexionServicioWebSOAP cliente = new conexionServicioWebSOAP(app);
            String viaje = "<_noHayPedidoRealizado>false</_noHayPedidoRealizado><_negativo>true</_negativo><_texto>BOEDO 200</_texto>"
                    + "<_tieneMovil>true</_tieneMovil><_yaOcupado>false</_yaOcupado>";
            // Without _Movil, reading stops: negativo, read earlier, is true, but nroViaje stays 0
            // even though the reply sends 7.
            resultado[0] = viaje + "<_nroViaje>7</_nroViaje><_eliminado>false</_eliminado><_errorConexion>false</_errorConexion>";
            Respuesta r = cliente.Obtener_viaje_reciente("11", "1");
            assertTrue(r.getError_conexionServidor());
            assertTrue(r.getNegativo());
            assertEquals(0, r.getNroViaje());

            resultado[0] = viaje + "<_Movil>12</_Movil><_nroViaje>7</_nroViaje><_eliminado>false</_eliminado><_errorConexion>false</_errorConexion>";
            r = cliente.Obtener_viaje_reciente("11", "1");
            assertFalse(r.getError_conexionServidor());
            assertEquals(7, r.getNroViaje());
            assertEquals("12", r.getMovil());

            // The reply sets pedirConfirmacion and a duplicate list but has no duplicate flag and
            // no _texto, and reading still succeeds.
            resultado[0] = "<_pedirConfirmacion>true</_pedirConfirmacion><_esquina/><ListDuplicadas><CalleDuplicada><_calle>MITRE</_calle>"
                    + "<IdEnAgencia>1</IdEnAgencia><IdLocalidadEnAgencia>1</IdLocalidadEnAgencia></CalleDuplicada></ListDuplicadas>";
            r = cliente.GuardarMsg_obtRespuesta("11", "1", "mitre 100", "", "5", "LANUS", null, null, null, null);
            assertTrue(r.getPedirConfirmacion());
            assertFalse(r.getCallesDuplicadas());
            assertEquals("", r.getTexto());
            assertEquals("anyType{}", r.getCalle2());

            resultado[0] = "<_errorConexion>false</_errorConexion><ErrorConexionAgencia>false</ErrorConexionAgencia><_otraAgencia>false</_otraAgencia>"
                    + "<_noHayPedidoRealizado>false</_noHayPedidoRealizado><_pedidoConfirmado>true</_pedidoConfirmado>";
            r = cliente.Confirmar_pedido("11", "1", "LANUS", "false", "false", "", "false", null);
            assertTrue(r.getPedidoConfirmado());
            // Both flags come back true: the confirmation is read, and noPuedeSolicitar, the flag
            // a stopped service gives in the first test, is set as well.
            assertTrue(r.getNoPuedeSolicitar());
        } finally {
            falso.stop(0);
            Servicio.iniciar();
        }
    }
}
