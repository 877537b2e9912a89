/*
 * Wraps each operation of one SOAP web service used for passenger ride requests: checking and
 * storing a typed address, suggesting streets, resolving a map point to a street, confirming,
 * cancelling and querying trips, ratings, reservations and phone-number authorization. Each method
 * builds its own request object, a SOAP 1.1 envelope in .NET mode and an HTTP transport, then
 * posts to a URL assembled from three string resources. It copies named reply properties into a
 * Respuesta, CALLE_ALTURA, ULTIMO_VIAJE, list, Boolean or String. The only shared state is the
 * Context kept from construction, so calls need no particular order. Network and parsing
 * exceptions are caught inside each method and turned into a failure value that differs from
 * method to method.
 */
package com.ixtedex.soap;

import android.content.Context;

import com.ixtedex.funciones.MkrPrivate;
import com.ixtedex.pasajeros.CALLE_ALTURA;
import com.ixtedex.pasajeros.Direccion;
import com.ixtedex.pasajeros.Respuesta;
import com.ixtedex.pasajeros.ULTIMO_VIAJE;
import com.ixtedex.pasocars.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * Holds nothing between calls except the Context, and no envelope or transport is reused, so the
 * methods can be called in any order. Each call blocks while its HTTP request runs, so it has to
 * run off the Android main thread. There the platform raises NetworkOnMainThreadException, which
 * the catch blocks would report as an ordinary failure.
 */
public class conexionServicioWebSOAP {
    /**
     * Read only for string resources: the three parts of the service URL and, in the three methods
     * that send an Auth header, the apiKeySoap resource.
     */
    Context contexto;

    /**
     * The Context is used on every later call to read resources, so it must stay usable for as
     * long as this object is.
     */
    public conexionServicioWebSOAP(Context contexto){
        this.contexto = contexto;
    }

    /**
     * Sends a typed street corner through the full ten-field request. The same esquina string goes
     * both as the message to analyse and as the text to display. The four agency-selection
     * arguments go as null. The inner method takes telefono fourth, after both address strings, so
     * the arguments are reordered here.
     */
    public Respuesta call_GuardarMsg_obtRespuesta_esquina (String area, String telefono, String esquina, String versionApp, String idLocalidad){
        Respuesta resp = new Respuesta();
        try {
            resp = GuardarMsg_obtRespuesta_internet(area, esquina, esquina, telefono, versionApp,idLocalidad,null, null, null, null);
        } catch (Exception e) {
            resp.setMostrarAyuda(true);
        }
        return resp;
    }

    /**
     * Full-address entry point: direccion becomes the _mensaje text and alias becomes
     * _direccionamostrar. idEnAgencia, idLocalidadSelccionadaEnAgencia and prefijo line up with
     * the IdEnAgencia, IdLocalidadEnAgencia and Prefijo fields parsed from each ListDuplicadas
     * entry, so an entry taken from an earlier reply can be sent back through them.
     */
    public Respuesta GuardarMsg_obtRespuesta (String area, String telefono, String direccion, String alias, String versionApp, String idLocalidad, String idEnAgencia, String altura, String idLocalidadSelccionadaEnAgencia, String prefijo){
        Respuesta resp = new Respuesta();
        try {
            resp = GuardarMsg_obtRespuesta_internet(area, direccion, alias, telefono, versionApp,idLocalidad, idEnAgencia, altura, idLocalidadSelccionadaEnAgencia, prefijo);
        } catch (Exception e) {
            // Same fallback as in the corner variant: only exceptions escaping the inner method's
            // own catch blocks reach here.
            resp.setMostrarAyuda(true);
        }
        return resp;
    }

    /**
     * Five-field form of the same service operation, without _direccionamostrar or the agency
     * fields. It reads the reply with getPropertyAsString, which throws when a property is absent.
     * One missing name therefore stops the copy midway: fields set before it keep their values,
     * and the catch sets mostrarAyuda. A transport failure ends in that same state, with no
     * separate connection flag.
     */
    private Respuesta GuardarMsg_obtRespuesta_esquina (String area, String esquina, String telefono, String versionApp, String idLocalidad){
        Respuesta resp = new Respuesta();
        String soapAction = "pedidosws.example/Guardar_direccion_completa_y_obtener_rta";
        String NAMESPACE = "pedidosws.example";
        String METHOD_NAME = "Guardar_direccion_completa_y_obtener_rta";
        // The three resources are joined with nothing between them, so any separators such as the
        // colon before the port or the slash before the service name must already be inside the
        // resource strings.
        String WSServiceURL = contexto.getResources().getString(R.string.dominioWS) + contexto.getResources().getString(R.string.DB_puertoServicio) + contexto.getResources().getString(R.string.nombreWS);
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        request.addProperty("_mensaje", esquina);
        request.addProperty("_numero", telefono);
        request.addProperty("_area", area);
        request.addProperty("_version", versionApp);
        request.addProperty("_localidad", idLocalidad);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Serializes the request in the style an ASP.NET (.asmx) service expects, including
        // namespace-qualified parameters; the service replies in the same style.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        // Second argument is the timeout in milliseconds, 20 seconds here, as in every method
        // except HelloWorld.
        HttpTransportSE httpTransport = new HttpTransportSE(WSServiceURL, 20000);
        try {
            httpTransport.call(soapAction, envelope);
            // The reply is expected to be a complex object; a primitive reply makes this cast
            // throw, which lands in the catch below.
            SoapObject soapObject = (SoapObject) envelope.getResponse();
            // Boolean.parseBoolean is true only for the text "true" in any letter case. Any other
            // value, such as "1" or "yes", reads as false.
            resp.setVersionIncorrecta(Boolean.parseBoolean(soapObject.getPropertyAsString("_versionIncorrecta")));
            resp.setActualizacionObligatoria(Boolean.parseBoolean(soapObject.getPropertyAsString("_actualizacionObligatoria")));
            resp.setURI(soapObject.getPropertyAsString("_uri"));
            resp.setServicioOffLine(Boolean.parseBoolean(soapObject.getPropertyAsString("_servicioOffLine")));
            resp.setCallesAlternativas(Boolean.parseBoolean(soapObject.getPropertyAsString("_callesAlternativas")));
            resp.setDireccionInvalida(Boolean.parseBoolean(soapObject.getPropertyAsString("_direccionInvalida")));
            resp.setMostrarAyuda(Boolean.parseBoolean(soapObject.getPropertyAsString("_mostrarAyuda")));
            resp.setNoPuedeSolicitar(Boolean.parseBoolean(soapObject.getPropertyAsString("_noPuedeSolicitar")));
            resp.setOtraAgencia(Boolean.parseBoolean(soapObject.getPropertyAsString("_otraAgencia")));
            resp.setPedirConfirmacion(Boolean.parseBoolean(soapObject.getPropertyAsString("_pedirConfirmacion")));
            resp.setViajeReciente(Boolean.parseBoolean(soapObject.getPropertyAsString("_viajeReciente")));
            resp.setTexto(soapObject.getPropertyAsString("_texto"));
            resp.setDireccion(soapObject.getPropertyAsString("_direccion"));
            resp.setAbrLocalidad(soapObject.getPropertyAsString("_abrLocalidad"));
            resp.setCalle1(soapObject.getPropertyAsString("_calle"));
            resp.setCalle2(soapObject.getPropertyAsString("_esquina"));
        } catch (Exception e) {
            resp.setMostrarAyuda(true);
        }
        return resp;
    }

    /**
     * Sends all ten fields and sorts the reply into three outcomes. A transport failure returns at
     * once with only error_conexion set. A ListDuplicadas with two or more entries fills only the
     * duplicate list and its flag. Anything else copies the flat status flags and texts. Reads use
     * getPropertySafelyAsString, so a missing flag reads as false and a missing text as empty
     * instead of aborting the copy.
     */
    private Respuesta GuardarMsg_obtRespuesta_internet (String area, String direccionText, String direccionAMostrar, String telefono, String versionApp, String idLocalidad, String idEnAgencia, String altura, String idLocalidadSelccionadaEnAgencia, String prefijo){
        Respuesta resp = new Respuesta();
        // Filled and attached to the Respuesta only in the duplicate branch; in every other
        // outcome it is discarded.
        ArrayList<CALLE_ALTURA> _listDireccionesDuplicadas = new ArrayList<CALLE_ALTURA>();
        String soapAction = "pedidosws.example/Guardar_direccion_completa_y_obtener_rta";
        String NAMESPACE = "pedidosws.example";
        String METHOD_NAME = "Guardar_direccion_completa_y_obtener_rta";
        String WSServiceURL = contexto.getResources().getString(R.string.dominioWS) + contexto.getResources().getString(R.string.DB_puertoServicio) + contexto.getResources().getString(R.string.nombreWS);
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        request.addProperty("_area", area);
        request.addProperty("_mensaje", direccionText);
        request.addProperty("_direccionamostrar", direccionAMostrar);
        request.addProperty("_numero", telefono);
        request.addProperty("_version", versionApp);
        request.addProperty("_localidad", idLocalidad);
        request.addProperty("_idenagencia", idEnAgencia);
        request.addProperty("_altura", altura);
        request.addProperty("_idlocalidadenagencia", idLocalidadSelccionadaEnAgencia);
        request.addProperty("_prefijo", prefijo);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE httpTransport = new HttpTransportSE(WSServiceURL, 20000);
        // Stays null only if the call fails, and that path returns immediately, so everything
        // below can use response without a null check.
        SoapObject response = null;
        try {
            httpTransport.call(soapAction, envelope);
            response = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            resp.setError_conexion(true);
            // Returning before any parsing means error_conexion is the only flag set. A caller can
            // therefore tell an unreachable service from a reply whose flags are all false.
            return resp;
        }
        SoapObject sRespuestaCallesDuplicadas = null;
        try {
            // getProperty by name throws when the reply has no ListDuplicadas, and the cast throws
            // if it is not a complex object. Either way the empty catch leaves the variable null
            // and the reply is handled as a flat answer.
            sRespuestaCallesDuplicadas = (SoapObject) response.getProperty("ListDuplicadas");
        } catch (Exception e) {
        }
        try {
            // Needs more than one entry. With three children, three CALLE_ALTURA objects are built
            // and returned. With exactly one child, the list is ignored and the flat fields are
            // read, so a single candidate is never offered as a choice.
            if (sRespuestaCallesDuplicadas != null && sRespuestaCallesDuplicadas.getPropertyCount() > 1){
                SoapObject direccionDuplicada;
                // Each child of ListDuplicadas is cast to SoapObject. A primitive child throws and
                // sends the whole reply to the catch that sets error_conexion.
                for (int i=0;i<sRespuestaCallesDuplicadas.getPropertyCount();i++){
                    direccionDuplicada = (SoapObject) sRespuestaCallesDuplicadas.getProperty(i);
                    CALLE_ALTURA cda = new CALLE_ALTURA();
                    cda.setCalle(direccionDuplicada.getPropertySafelyAsString("_calle"));
                    // Integer.parseInt throws NumberFormatException on an empty or non-numeric
                    // IdEnAgencia or IdLocalidadEnAgencia. That jumps to the outer catch, so the
                    // entries already built are dropped and error_conexion is set instead.
                    cda.setIdEnAgencia(Integer.parseInt(direccionDuplicada.getPropertySafelyAsString("IdEnAgencia")));
                    cda.setIdLocalidadEnAgencia(Integer.parseInt(direccionDuplicada.getPropertySafelyAsString("IdLocalidadEnAgencia")));
                    cda.setLocalidad(direccionDuplicada.getPropertySafelyAsString("_localidad"));
                    cda.setPrefijo(direccionDuplicada.getPropertySafelyAsString("Prefijo"));
                    _listDireccionesDuplicadas.add(cda);
                }
                // The list is attached only after every entry parsed, so a caller never receives a
                // partial duplicate list.
                resp.setListDuplicadas(_listDireccionesDuplicadas);
                // In this branch no other flag or text is copied, so versionIncorrecta,
                // servicioOffLine, texto and the rest keep whatever Respuesta starts with.
                resp.setCallesDuplicadas(Boolean.parseBoolean(response.getPropertySafelyAsString("CallesDuplicadas")));
            }else{
                // Flat branch: the reply's own status fields are copied one by one, and the order
                // does not matter because the safe getters cannot throw on a missing name.
                resp.setVersionIncorrecta(Boolean.parseBoolean(response.getPropertySafelyAsString("_versionIncorrecta")));
                resp.setActualizacionObligatoria(Boolean.parseBoolean(response.getPropertySafelyAsString("_actualizacionObligatoria")));
                resp.setURI(response.getPropertySafelyAsString("_uri"));
                resp.setServicioOffLine(Boolean.parseBoolean(response.getPropertySafelyAsString("_servicioOffLine")));
                resp.setCallesAlternativas(Boolean.parseBoolean(response.getPropertySafelyAsString("_callesAlternativas")));
                resp.setDireccionInvalida(Boolean.parseBoolean(response.getPropertySafelyAsString("_direccionInvalida")));
                resp.setMostrarAyuda(Boolean.parseBoolean(response.getPropertySafelyAsString("_mostrarAyuda")));
                resp.setNoPuedeSolicitar(Boolean.parseBoolean(response.getPropertySafelyAsString("_noPuedeSolicitar")));
                resp.setOtraAgencia(Boolean.parseBoolean(response.getPropertySafelyAsString("_otraAgencia")));
                resp.setPedirConfirmacion(Boolean.parseBoolean(response.getPropertySafelyAsString("_pedirConfirmacion")));
                resp.setViajeReciente(Boolean.parseBoolean(response.getPropertySafelyAsString("_viajeReciente")));
                resp.setTexto(response.getPropertySafelyAsString("_texto"));
                resp.setDireccion(response.getPropertySafelyAsString("_direccion"));
                resp.setAbrLocalidad(response.getPropertySafelyAsString("_abrLocalidad"));
                // error_conexion can also be set here from the server's _errorConexion. When it is
                // true, it may mean a failed call or a server-reported connection problem;
                // ErrorConexionAgencia on the next line is kept separately.
                resp.setError_conexion(Boolean.parseBoolean(response.getPropertySafelyAsString("_errorConexion")));
                resp.setErrorConexionAgencia(Boolean.parseBoolean(response.getPropertySafelyAsString("ErrorConexionAgencia")));
                resp.setCalle1(response.getPropertySafelyAsString("_calle"));
                // CallesDuplicadas is read in this branch too, so the server can raise the flag
                // even when it sent one candidate or none.
                resp.setCallesDuplicadas(Boolean.parseBoolean(response.getPropertySafelyAsString("CallesDuplicadas")));
                resp.setCalle2(response.getPropertySafelyAsString("_esquina"));
            }
        } catch (Exception e) {
            // Any parsing failure in either branch is reported the same way as an unreachable
            // service, with the fields set before the failure left in place.
            resp.setError_conexion(true);
        }
        return resp;
    }

    /**
     * Confirms the pending order for this area and phone, sending baggage, change, comments, the
     * deferred flag and the send time as plain strings. Their format is not checked here. Reads
     * use getPropertyAsString, so a missing property throws partway through the copy.
     */
    public Respuesta Confirmar_pedido (String area, String telefono, String idLocalidad, String ckeckBaul, String ckeckCambio, String comentarios, String es_diferido, String fecha_hora_enviar){
        Respuesta resp = new Respuesta();
        String soapAction = "pedidosws.example/Confirmar_pedido_realizado_2";
        String NAMESPACE = "pedidosws.example";
        String METHOD_NAME = "Confirmar_pedido_realizado_2";
        String WSServiceURL = contexto.getResources().getString(R.string.dominioWS)+ contexto.getResources().getString(R.string.DB_puertoServicio)  + contexto.getResources().getString(R.string.nombreWS);
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        request.addProperty("_numero", telefono);
        request.addProperty("_area", area);
        request.addProperty("_localidad", idLocalidad);
        request.addProperty("_baul", ckeckBaul);
        request.addProperty("_cambio", ckeckCambio);
        request.addProperty("_mensaje", comentarios);
        request.addProperty("_es_diferido", es_diferido);
        request.addProperty("_fecha_hora_enviar", fecha_hora_enviar);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE httpTransport = new HttpTransportSE(WSServiceURL, 20000);
        try {
            httpTransport.call(soapAction, envelope);
            SoapObject soapObject = (SoapObject) envelope.getResponse();
            // For example, a reply without EsReserva still copies error_conexion,
            // ErrorConexionAgencia, otraAgencia, noHayPedidoRealizado and pedidoConfirmado before
            // the throw. After that the catch forces noPuedeSolicitar to true.
            resp.setError_conexion(Boolean.parseBoolean(soapObject.getPropertyAsString("_errorConexion")));
            resp.setErrorConexionAgencia(Boolean.parseBoolean(soapObject.getPropertyAsString("ErrorConexionAgencia")));
            resp.setOtraAgencia(Boolean.parseBoolean(soapObject.getPropertyAsString("_otraAgencia")));
            resp.setNoHayPedidoRealizado(Boolean.parseBoolean(soapObject.getPropertyAsString("_noHayPedidoRealizado")));
            resp.setPedidoConfirmado(Boolean.parseBoolean(soapObject.getPropertyAsString("_pedidoConfirmado")));
            resp.setEsReserva(Boolean.parseBoolean(soapObject.getPropertyAsString("EsReserva")));
            resp.setExcedioTiempoConfirmacion(Boolean.parseBoolean(soapObject.getPropertyAsString("ExcedioTiempoConfirmacion")));
            resp.setNoPuedeSolicitar(Boolean.parseBoolean(soapObject.getPropertyAsString("_noPuedeSolicitar")));
        } catch (Exception e) {
            // A failed call is reported as "cannot request", not as a connection error, so callers
            // of this method look at noPuedeSolicitar rather than error_conexion.
            resp.setNoPuedeSolicitar(true);
        }
        return resp;
    }

    /**
     * Cancels the order for this area and phone and reports only _pedidoCancelado.
     */
    public Respuesta Cancelar_pedido (String area, String telefono){
        Respuesta resp = new Respuesta();
        String soapAction = "pedidosws.example/Cancelar_pedido_realizado_2";
        String NAMESPACE = "pedidosws.example";
        String METHOD_NAME = "Cancelar_pedido_realizado_2";
        String WSServiceURL = contexto.getResources().getString(R.string.dominioWS)+ contexto.getResources().getString(R.string.DB_puertoServicio) + contexto.getResources().getString(R.string.nombreWS);
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        request.addProperty("_numero", telefono);
        request.addProperty("_area", area);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE httpTransport = new HttpTransportSE(WSServiceURL, 20000);
        try {
            httpTransport.call(soapAction, envelope);
            SoapObject soapObject = (SoapObject) envelope.getResponse();
            resp.setPedidoCancelado(Boolean.parseBoolean(soapObject.getPropertyAsString("_pedidoCancelado")));
        } catch (Exception e) {
            // A failed call and a server answer of "not cancelled" both leave pedidoCancelado
            // false, so the two cannot be told apart from the result.
            resp.setPedidoCancelado(false);
        }
        return resp;
    }

    /**
     * Fetches the state of the most recent trip for this phone. Failures are reported through
     * error_conexionServidor rather than error_conexion, which the address methods use.
     */
    public Respuesta Obtener_viaje_reciente (String area, String telefono){
        Respuesta resp = new Respuesta();
        String soapAction = "pedidosws.example/Obtener_viaje_reciente";
        String NAMESPACE = "pedidosws.example";
        String METHOD_NAME = "Obtener_viaje_reciente";
        String WSServiceURL = contexto.getResources().getString(R.string.dominioWS) + contexto.getResources().getString(R.string.DB_puertoServicio) + contexto.getResources().getString(R.string.nombreWS);
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        request.addProperty("_numero", telefono);
        request.addProperty("_area", area);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE httpTransport = new HttpTransportSE(WSServiceURL, 20000);
        try {
            httpTransport.call(soapAction, envelope);
            SoapObject soapObject = (SoapObject) envelope.getResponse();
            resp.setNoHayPedidoRealizado(Boolean.parseBoolean(soapObject.getPropertyAsString("_noHayPedidoRealizado")));
            resp.setNegativo(Boolean.parseBoolean(soapObject.getPropertyAsString("_negativo")));
            resp.setTexto(soapObject.getPropertyAsString("_texto"));
            resp.setTieneMovil(Boolean.parseBoolean(soapObject.getPropertyAsString("_tieneMovil")));
            resp.setYaOcupado(Boolean.parseBoolean(soapObject.getPropertyAsString("_yaOcupado")));
            resp.setMovil(soapObject.getPropertyAsString("_Movil"));
            // Integer.parseInt throws on an empty or non-numeric _nroViaje. The flags after it
            // (eliminado, the server error and the agency error) then stay unset, and the catch
            // sets error_conexionServidor even though a reply arrived.
            resp.setNroViaje(Integer.parseInt(soapObject.getPropertyAsString("_nroViaje")));
            resp.setEliminado(Boolean.parseBoolean(soapObject.getPropertyAsString("_eliminado")));
            resp.setError_conexionServidor(Boolean.parseBoolean(soapObject.getPropertyAsString("_errorConexion")));
            // The only read in this method that tolerates a missing property: an absent
            // ErrorConexionAgencia reads as false instead of failing the whole reply.
            resp.setErrorConexionAgencia(Boolean.parseBoolean(soapObject.getPropertySafelyAsString("ErrorConexionAgencia")));
        } catch (Exception e) {
            resp.setError_conexionServidor(true);
        }
        return resp;
    }

    /**
     * Sends a comment for the service, with a flag for whether it is addressed to the developer.
     * The reply body is never read, so true means only that the call completed without an
     * exception.
     */
    public boolean Enviar_comentarios (String area, String comentario, String alDesarrollador, String numero){

        Boolean enviado;
        String soapAction = "pedidosws.example/Agregar_comentarios_desarrollador";
        String NAMESPACE = "pedidosws.example";
        String METHOD_NAME = "Agregar_comentarios_desarrollador";
        String WSServiceURL = contexto.getResources().getString(R.string.dominioWS) + contexto.getResources().getString(R.string.DB_puertoServicio) + contexto.getResources().getString(R.string.nombreWS);
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        request.addProperty("_area", area);
        request.addProperty("_numero", numero);
        request.addProperty("_comentario", comentario);
        request.addProperty("_alDesarrollador", alDesarrollador);
        SoapSerializationEnvelope envelope1 = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope1.dotNet = true;
        envelope1.setOutputSoapObject(request);
        HttpTransportSE httpTransport = new HttpTransportSE(WSServiceURL, 20000);
        try {
            httpTransport.call(soapAction, envelope1);
            enviado = true;
        } catch (Exception e) {
            enviado = false;
        }
        return enviado;
    }

    /**
     * Checks service status and app version before use. The property is read as
     * "_esAdmininistrador", spelled exactly as the server must send it. A missing property throws
     * and leaves the later flags unset.
     */
    public Respuesta obtenerEstadoServicio (String area, String numero, String versionApp){
        Respuesta resp = new Respuesta();
        String soapAction = "pedidosws.example/Obtener_estado_del_servicio";
        String NAMESPACE = "pedidosws.example";
        String METHOD_NAME = "Obtener_estado_del_servicio";
        String WSServiceURL = contexto.getResources().getString(R.string.dominioWS)+ contexto.getResources().getString(R.string.DB_puertoServicio)  + contexto.getResources().getString(R.string.nombreWS);
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        request.addProperty("_numero", numero);
        request.addProperty("_area", area);
        request.addProperty("_version", versionApp);
        SoapSerializationEnvelope envelope2 = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope2.dotNet = true;
        envelope2.setOutputSoapObject(request);
        HttpTransportSE httpTransport = new HttpTransportSE(WSServiceURL, 20000);
        try {
            httpTransport.call(soapAction, envelope2);
            SoapObject soapObject = (SoapObject) envelope2.getResponse();
            resp.setVersionIncorrecta(Boolean.parseBoolean(soapObject.getPropertyAsString("_versionIncorrecta")));
            resp.setActualizacionObligatoria(Boolean.parseBoolean(soapObject.getPropertyAsString("_actualizacionObligatoria")));
            resp.setURI(soapObject.getPropertyAsString("_uri"));
            resp.setEsAdministrador(Boolean.parseBoolean(soapObject.getPropertyAsString("_esAdmininistrador")));
            resp.setServicioOffLine(Boolean.parseBoolean(soapObject.getPropertyAsString("_servicioOffLine")));
        } catch (Exception e) {
            // An unreachable service is reported as offline, so callers that only check
            // servicioOffLine treat both cases alike.
            resp.setServicioOffLine(true);
        }
        return resp;
    }

    /**
     * Stops or starts the remote service according to the _detener text and returns the server's
     * Boolean answer.
     */
    public Boolean detenerIniciarServicio (String detener){
        Boolean out = false;
        String soapAction = "pedidosws.example/Detener_Iniciar";
        String NAMESPACE = "pedidosws.example";
        String METHOD_NAME = "Detener_Iniciar";
        String WSServiceURL = contexto.getResources().getString(R.string.dominioWS)+ contexto.getResources().getString(R.string.DB_puertoServicio)  + contexto.getResources().getString(R.string.nombreWS);
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        request.addProperty("_detener", detener);
        SoapSerializationEnvelope envelope3 = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope3.dotNet = true;
        envelope3.setOutputSoapObject(request);
        HttpTransportSE httpTransport = new HttpTransportSE(WSServiceURL, 20000);
        try {
            httpTransport.call(soapAction, envelope3);
            // This operation answers with a simple value, so the reply is cast to SoapPrimitive. A
            // complex reply throws, the empty catch swallows it, and the method returns false,
            // just as when the server answers false.
            SoapPrimitive result = (SoapPrimitive) envelope3.getResponse();
            out =  Boolean.parseBoolean(result.getValue().toString());
        } catch (Exception e) {
        }
        return out;
    }

    /**
     * Returns street suggestions for a partial name within a locality, as a raw ArrayList holding
     * Direccion objects. A failed call returns an empty list, which looks the same as no matches.
     */
    public ArrayList Obtener_calles (String nombreParcial, String idLocalidad){
        ArrayList<Direccion> calles_sugeridas;
        calles_sugeridas = new ArrayList<Direccion>();
        String soapAction = "pedidosws.example/Obtener_calles";
        String NAMESPACE = "pedidosws.example";
        String METHOD_NAME = "Obtener_calles";
        String WSServiceURL = contexto.getResources().getString(R.string.dominioWS) + contexto.getResources().getString(R.string.DB_puertoServicio) + contexto.getResources().getString(R.string.nombreWS);
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        request.addProperty("_nombre", nombreParcial);
        request.addProperty("_localidad", idLocalidad);
        SoapSerializationEnvelope envelope4 = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope4.dotNet = true;
        envelope4.setOutputSoapObject(request);
        HttpTransportSE httpTransport = new HttpTransportSE(WSServiceURL, 20000);
        try {
            httpTransport.call(soapAction, envelope4);
            SoapObject result = (SoapObject) envelope4.getResponse();
            // Se leen hasta 10 sugerencias; si hay menos, la excepción corta el recorrido
            for(int i=0;i<10;i++){
                // getPropertyAsString by index throws once i passes the last child. The exception
                // ends the loop, and the suggestions already added are still returned.
                String callesSugeridas = result.getPropertyAsString(i);
                // Blank suggestions are skipped, so with four children of which one is blank, the
                // list holds three entries.
                if (callesSugeridas.length() > 0) {
                    Direccion calle = new Direccion();
                    calle.setDireccion(callesSugeridas);
                    calles_sugeridas.add(calle);
                }
            }
        } catch (Exception e) {
        }
        return calles_sugeridas;
    }

    /**
     * Turns a latitude and longitude into the nearest street and number. The result fields are
     * strings copied as received.
     */
    public CALLE_ALTURA  ResolverDireccion (String latitud, String longitud, String versionApp){

        String soapAction = "pedidosws.example/Obtener_calle_cercana";
        String NAMESPACE = "pedidosws.example";
        String METHOD_NAME = "Obtener_calle_cercana";
        String WSServiceURL = contexto.getResources().getString(R.string.dominioWS)+ contexto.getResources().getString(R.string.DB_puertoServicio)  + contexto.getResources().getString(R.string.nombreWS);
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        request.addProperty("_latitud", latitud);
        request.addProperty("_longitud", longitud);
        request.addProperty("_version", versionApp);
        SoapSerializationEnvelope envelope5 = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope5.dotNet = true;
        envelope5.setOutputSoapObject(request);
        HttpTransportSE httpTransport = new HttpTransportSE(WSServiceURL, 20000);
        CALLE_ALTURA calle_altura = new CALLE_ALTURA();
        try {
            httpTransport.call(soapAction, envelope5);
            SoapObject result = (SoapObject) envelope5.getResponse();
            // The six status flags are read with the safe getter before the zone check, so they
            // survive even if reading _zona fails.
            calle_altura.setVersionIncorrecta(Boolean.parseBoolean(result.getPropertySafelyAsString("_versionIncorrecta")));
            calle_altura.setActualizacionObligatoria(Boolean.parseBoolean(result.getPropertySafelyAsString("_actualizacionObligatoria")));
            calle_altura.setURI(result.getPropertySafelyAsString("_uri"));
            calle_altura.setServicioOffLine(Boolean.parseBoolean(result.getPropertySafelyAsString("_servicioOffLine")));
            calle_altura.setErrorConexion(Boolean.parseBoolean(result.getPropertySafelyAsString("_errorConexion")));
            // Named "_errorConexionAgencia" with the underscore in this operation, whereas the
            // other operations read "ErrorConexionAgencia"; each name must match what its own
            // operation returns.
            calle_altura.setErrorConexionAgencia(Boolean.parseBoolean(result.getPropertySafelyAsString("_errorConexionAgencia")));
            // _zona is read with the throwing getter. If it is missing, the catch sets hayError
            // and the location fields stay empty. A zone of "3" copies locality, street, number,
            // range and delay, while "0" sets only calleNoEncontrada.
            if (!result.getPropertyAsString("_zona").equals("0")){
                calle_altura.setLocalidad(result.getPropertySafelyAsString("_localidad"));
                calle_altura.setIdlocalidad(result.getPropertySafelyAsString("_idlocalidad"));
                calle_altura.setZona(result.getPropertySafelyAsString("_zona"));
                calle_altura.setAltura(result.getPropertySafelyAsString("_altura"));
                calle_altura.setCalle(result.getPropertySafelyAsString("_calle"));
                calle_altura.setDesde(result.getPropertySafelyAsString("_desde"));
                calle_altura.setHasta(result.getPropertySafelyAsString("_hasta"));
                calle_altura.setDemora(result.getPropertySafelyAsString("_demora"));
            }else {
                calle_altura.setCalleNoEncontrada(true);
            }
        } catch (Exception e) {
            // Reached on a transport failure, a non-object reply or a missing _zona. Flags copied
            // before the failure keep their values.
            calle_altura.setHayError(true);
        }
        return calle_altura;
    }

    /**
     * Requests a trip from a map point. The locality name goes as _localidad and its id as
     * _idLocalidad, comboCalles as _calleynro, and _mensaje is sent empty. Reads use the safe
     * getter, so missing flags read as false, and a failed call sets noPuedeSolicitar.
     */
    public Respuesta Confirmar_pedido_mapa (String area, String telefono, String latitud, String longitud, String idLocalidad,
                                            String localidad, String comboCalles, String ckeckBaul, String ckeckCambio, String es_diferido,
                                            String zona, String versionApp){
        Respuesta resp = new Respuesta();
        String soapAction = "pedidosws.example/Pedir_viaje_x_mapa";
        String NAMESPACE = "pedidosws.example";
        String METHOD_NAME = "Pedir_viaje_x_mapa";
        String WSServiceURL = contexto.getResources().getString(R.string.dominioWS)+ contexto.getResources().getString(R.string.DB_puertoServicio)  + contexto.getResources().getString(R.string.nombreWS);
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        request.addProperty("_numero", telefono);
        request.addProperty("_area", area);
        request.addProperty("_localidad", localidad);
        request.addProperty("_longitud", longitud);
        request.addProperty("_latitud", latitud);
        request.addProperty("_idLocalidad", idLocalidad);
        request.addProperty("_calleynro", comboCalles);
        request.addProperty("_baul", ckeckBaul);
        request.addProperty("_cambio", ckeckCambio);
        request.addProperty("_mensaje", "");
        request.addProperty("_zona", zona);
        request.addProperty("_version", versionApp);
        SoapSerializationEnvelope envelope2 = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope2.dotNet = true;
        envelope2.setOutputSoapObject(request);
        HttpTransportSE httpTransport = new HttpTransportSE(WSServiceURL, 20000);
        try {
            httpTransport.call(soapAction, envelope2);
            SoapObject soapObject = (SoapObject) envelope2.getResponse();
            resp.setNoPuedeSolicitar(Boolean.parseBoolean(soapObject.getPropertySafelyAsString("_noPuedeSolicitar")));
            resp.setPedidoConfirmado(Boolean.parseBoolean(soapObject.getPropertySafelyAsString("_pedidoConfirmado")));
            resp.setError_conexion(Boolean.parseBoolean(soapObject.getPropertySafelyAsString("_errorConexion")));
            resp.setErrorConexionAgencia(Boolean.parseBoolean(soapObject.getPropertySafelyAsString("ErrorConexionAgencia")));
            resp.setViajeReciente(Boolean.parseBoolean(soapObject.getPropertySafelyAsString("_viajeReciente")));
            resp.setOtraAgencia(Boolean.parseBoolean(soapObject.getPropertySafelyAsString("_otraAgencia")));
        } catch (Exception e) {
            resp.setNoPuedeSolicitar(true);
        }
        return resp;
    }

    /**
     * Takes telefono before area, the reverse of the other methods. It copies the last trip's
     * details as strings. getPrimitivePropertySafelyAsString yields an empty value for a missing
     * or non-primitive property instead of throwing.
     */
    public ULTIMO_VIAJE Obtener_ultimo_viaje (String telefono, String area){
        ULTIMO_VIAJE ultimo_viaje = new ULTIMO_VIAJE();
        String soapAction = "pedidosws.example/Obtener_datos_ultimo_viaje";
        String NAMESPACE = "pedidosws.example";
        String METHOD_NAME = "Obtener_datos_ultimo_viaje";
        String WSServiceURL = contexto.getResources().getString(R.string.dominioWS)+ contexto.getResources().getString(R.string.DB_puertoServicio)  + contexto.getResources().getString(R.string.nombreWS);
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        request.addProperty("_telefono", telefono);
        request.addProperty("_area", area);
        SoapSerializationEnvelope envelope2 = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope2.dotNet = true;
        envelope2.setOutputSoapObject(request);
        HttpTransportSE httpTransport = new HttpTransportSE(WSServiceURL, 20000);
        try {
            httpTransport.call(soapAction, envelope2);
            SoapObject result = (SoapObject) envelope2.getResponse();
            ultimo_viaje.setOrigen(result.getPrimitivePropertySafelyAsString("Origen"));
            ultimo_viaje.setMovil(result.getPrimitivePropertySafelyAsString("Movil"));
            ultimo_viaje.setChofer(result.getPrimitivePropertySafelyAsString("Chofer"));
            ultimo_viaje.setFecha_hora(result.getPrimitivePropertySafelyAsString("Fecha_hora"));
            ultimo_viaje.setMts(result.getPrimitivePropertySafelyAsString("Mts"));
            ultimo_viaje.setImporte(result.getPrimitivePropertySafelyAsString("Importe"));
            ultimo_viaje.setEspera(result.getPrimitivePropertySafelyAsString("Espera"));
            ultimo_viaje.setNroviaje(result.getPrimitivePropertySafelyAsString("Nro_viaje"));
            ultimo_viaje.setVelmax(result.getPrimitivePropertySafelyAsString("Velmax"));
            ultimo_viaje.setUbicacion_fin(result.getPrimitivePropertySafelyAsString("Ubicacion_fin"));
        } catch (Exception e) {
            // A failed call is marked by the trip number "-1", with every other field left unset;
            // callers check that number to tell failure from an empty trip.
            ultimo_viaje.setNroviaje("-1");
        }
        return ultimo_viaje;
    }

    /**
     * Sends a star rating for a trip number. It returns true only when the server's simple reply
     * reads "true" in any case, and false on any failure.
     */
    public Boolean Calificar_viaje (String nroViaje, String estrellas){
        Boolean out = false;
        String soapAction = "pedidosws.example/Calificar_viaje";
        String NAMESPACE = "pedidosws.example";
        String METHOD_NAME = "Calificar_viaje";
        String WSServiceURL = contexto.getResources().getString(R.string.dominioWS)+ contexto.getResources().getString(R.string.DB_puertoServicio)  + contexto.getResources().getString(R.string.nombreWS);
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        request.addProperty("_nroViaje", nroViaje);
        request.addProperty("_estrellas", estrellas + "");
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE httpTransport = new HttpTransportSE(WSServiceURL, 20000);
        try {
            httpTransport.call(soapAction, envelope);
            out = Boolean.valueOf(((SoapPrimitive) envelope.getResponse()).toString());
        } catch (Exception e) {
        }
        return out;
    }

    /**
     * Lists the phone's reservations, with parameters named Area and Telefono in this operation.
     * It returns null if anything fails, an empty list when the reply has no children, and
     * otherwise one Direccion per child.
     */
    public ArrayList<Direccion> ObtenerReservas (String area, String telefono){
        String soapAction = "pedidosws.example/Obtener_reservas";
        String NAMESPACE = "pedidosws.example";
        String METHOD_NAME = "Obtener_reservas";
        String WSServiceURL = contexto.getResources().getString(R.string.dominioWS)+ contexto.getResources().getString(R.string.DB_puertoServicio)  + contexto.getResources().getString(R.string.nombreWS);
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        request.addProperty("Area", area);
        request.addProperty("Telefono", telefono);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE httpTransport = new HttpTransportSE(WSServiceURL, 20000);
        ArrayList<Direccion> reservas = new ArrayList<>();
        try {
            httpTransport.call(soapAction, envelope);
            SoapObject result = (SoapObject) envelope.getResponse();
            if (result.getPropertyCount()>0){
                SoapObject _reserva ;
                for (int i=0;i<result.getPropertyCount();i++){
                    _reserva = (SoapObject)result.getProperty(i);
                    Direccion _direccionReserva = new Direccion();
                    // A non-numeric NroViaje or an unparseable date in any single entry makes the
                    // whole method return null, discarding the reservations already read.
                    _direccionReserva.setNroViaje(Integer.parseInt(_reserva.getPropertySafelyAsString("NroViaje")));
                    _direccionReserva.setDireccion(_reserva.getPropertySafelyAsString("TextoAliasMovil"));
                    // The pattern is parsed in the device's default time zone.
                    // SimpleDateFormat.parse(String) does not need to consume the whole text, so a
                    // value with a fraction after the seconds gives the same instant as one
                    // without it.
                    Date fechaReserva =  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(_reserva.getPropertySafelyAsString("FechaHoraEnviar"));
                    _direccionReserva.setFechaReserva(fechaReserva);
                    reservas.add(_direccionReserva);
                }
            }
        } catch (Exception e) {
            reservas = null;
        }
        return reservas;
    }

    /**
     * Deletes a trip by number and returns the server's Boolean answer. A failed call or a
     * non-primitive reply returns false, the same as a refusal.
     */
    public Boolean EliminarViaje (String nroViaje){
        String NAMESPACE = "pedidosws.example";
        String METHOD_NAME = "Eliminar_Viaje";
        String WSServiceURL = contexto.getResources().getString(R.string.dominioWS)+ contexto.getResources().getString(R.string.DB_puertoServicio)  + contexto.getResources().getString(R.string.nombreWS);
        final String soapAction = "pedidosws.example/Eliminar_Viaje";
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        request.addProperty("NroViaje", nroViaje);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE httpTransport = new HttpTransportSE(WSServiceURL, 20000);
        boolean out = false;
        try {
            httpTransport.call(soapAction, envelope);
            out = Boolean.valueOf(((SoapPrimitive) envelope.getResponse()).toString());
        } catch (Exception e) {
        }
        return out;
    }

    /**
     * Asks the service to authorize this phone, sending the user's mail. It returns TRUE or FALSE
     * from the server, and null when the call or the cast fails, so callers must check for null
     * before unboxing.
     */
    public Boolean SolicitarServicio(String area, String telefono, String email) {
        String NAMESPACE = "pedidosws.example";
        String METHOD_NAME = "Solicitar_Servicio";
        String WSServiceURL = contexto.getResources().getString(R.string.dominioWS)+ contexto.getResources().getString(R.string.DB_puertoServicio)  + contexto.getResources().getString(R.string.nombreWS);
        final String soapAction = "pedidosws.example/Solicitar_Servicio";
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        request.addProperty("Area",area);
        request.addProperty("Numero",telefono);
        request.addProperty("MailUsuario",email);
        // Cabecera Auth con la API key encriptada
        String apiKeyEncriptada = MkrPrivate.Encriptar(contexto.getString(R.string.apiKeySoap));
        Element[] headerAuth = new Element[1];
        // Builds the SOAP header as an Auth element holding one ApiKey text child, both in the
        // service namespace.
        headerAuth[0] = new Element().createElement(NAMESPACE,"Auth");
        Element cabecera = new Element().createElement(NAMESPACE,"ApiKey");
        cabecera.addChild(Node.TEXT, apiKeyEncriptada);
        headerAuth[0].addChild(Node.ELEMENT, cabecera);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        // headerOut only has to be set before call, since ksoap2 writes the header while
        // serializing the envelope.
        envelope.headerOut = headerAuth;
        HttpTransportSE httpTransport = new HttpTransportSE(WSServiceURL, 20000);
        try {
            httpTransport.call(soapAction, envelope);
            return Boolean.valueOf(((SoapPrimitive) envelope.getResponse()).toString());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sends the authorization code for the same Area and Numero with the same Auth header. Like
     * SolicitarServicio, it returns null when the call fails, so three outcomes are possible.
     */
    public Boolean ConfimarCodigo(String area, String telefono, String codigoConfirmacion) {
        String NAMESPACE = "pedidosws.example";
        String METHOD_NAME = "Confirmar_Codigo_Autorizacion";
        String WSServiceURL = contexto.getResources().getString(R.string.dominioWS)+ contexto.getResources().getString(R.string.DB_puertoServicio)  + contexto.getResources().getString(R.string.nombreWS);
        final String soapAction = "pedidosws.example/Confirmar_Codigo_Autorizacion";
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        request.addProperty("Area",area);
        request.addProperty("Numero",telefono);
        request.addProperty("Codigo",codigoConfirmacion);
        String apiKeyEncriptada = MkrPrivate.Encriptar(contexto.getString(R.string.apiKeySoap));
        Element[] headerAuth = new Element[1];
        headerAuth[0] = new Element().createElement(NAMESPACE,"Auth");
        Element cabecera = new Element().createElement(NAMESPACE,"ApiKey");
        cabecera.addChild(Node.TEXT, apiKeyEncriptada);
        headerAuth[0].addChild(Node.ELEMENT, cabecera);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        envelope.headerOut = headerAuth;
        HttpTransportSE httpTransport = new HttpTransportSE(WSServiceURL, 20000);
        try {
            httpTransport.call(soapAction, envelope);
            return Boolean.valueOf(((SoapPrimitive) envelope.getResponse()).toString());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Calls the Test operation with no body parameters, only the Auth header, to check that the
     * service answers and accepts the key. It returns the reply text or the literal "error", so a
     * server reply of exactly "error" cannot be told apart from a failure.
     */
    public String HelloWorld(){
        String NAMESPACE = "pedidosws.example";
        String METHOD_NAME = "Test";
        String WSServiceURL = contexto.getResources().getString(R.string.dominioWS)+ contexto.getResources().getString(R.string.DB_puertoServicio)  + contexto.getResources().getString(R.string.nombreWS);
        final String soapAction = "pedidosws.example/Test";
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

        String apiKeyEncriptada = MkrPrivate.Encriptar(contexto.getString(R.string.apiKeySoap));
        Element[] headerAuth = new Element[1];
        headerAuth[0] = new Element().createElement(NAMESPACE,"Auth");
        Element cabecera = new Element().createElement(NAMESPACE,"ApiKey");
        cabecera.addChild(Node.TEXT, apiKeyEncriptada);
        headerAuth[0].addChild(Node.ELEMENT, cabecera);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        envelope.headerOut = headerAuth;

        // Waits up to 60 seconds, three times the timeout used by the other operations.
        HttpTransportSE httpTransport = new HttpTransportSE(WSServiceURL, 60000);
        try {
            httpTransport.call(soapAction, envelope);
            return ((SoapPrimitive) envelope.getResponse()).toString();
        } catch (Exception e) {
            return "error";

        }
    }
}
