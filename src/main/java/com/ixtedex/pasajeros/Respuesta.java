/*
 * A plain holder that the client fills from a reply and that screens such as ConfirmacionMapa read
 * through get-prefixed boolean getters. Most fields are outcome flags that a caller tests one at a
 * time in its own order, so when a reply sets several, the first one checked decides. The text
 * fields hold the address the service understood and its parts, while movil and nroViaje describe
 * the trip. A failure shows as one flag whose name depends on the call: error_conexion,
 * error_conexionServidor or noPuedeSolicitar, as ClienteTest shows.
 */
package com.ixtedex.pasajeros;

import java.util.ArrayList;

/**
 * Reply of most service calls, filled by conexionServicioWebSOAP. Flags are plain booleans, false
 * until set, so a failed call that set only one flag leaves the others false.
 */
public class Respuesta {
    private boolean versionIncorrecta;
    private boolean actualizacionObligatoria;
    private String uri;
    private boolean servicioOffLine;
    private boolean callesAlternativas;
    private boolean direccionInvalida;
    private boolean mostrarAyuda;
    /**
     * The flag ClienteTest expects from Confirmar_pedido when the call fails, besides the refusal
     * ConfirmacionMapa shows as a suspended client.
     */
    private boolean noPuedeSolicitar;
    private boolean otraAgencia;
    private boolean pedirConfirmacion;
    private boolean viajeReciente;
    /**
     * ClienteTest expects an empty string, not null, when a reply that is read lacks this element.
     */
    private String texto;
    private String direccion;
    private String abrLocalidad;
    private String calle1;
    /**
     * May read as the text anyType{} rather than empty. ClienteTest expects that for a reply with
     * an empty _esquina element and no other street element.
     */
    private String calle2;
    /**
     * Set when GuardarMsg_obtRespuesta cannot reach the service, per ClienteTest; ConfirmacionMapa
     * shows its connection error for it.
     */
    private boolean error_conexion;
    private boolean errorConexionAgencia;
    /**
     * Read from its own element: in ClienteTest, a reply with a ListDuplicadas list but without
     * this flag leaves it false, so check the flag before the list.
     */
    private boolean callesDuplicadas;
    /**
     * Entries are CALLE_ALTURA, whose toString gives the dropdown text; null until set.
     */
    private ArrayList<CALLE_ALTURA> listDuplicadas;
    private boolean noHayPedidoRealizado;
    /**
     * Checked first by ConfirmacionMapa, so it wins over every other flag there. In ClienteTest, a
     * reply that sets it but misses other fields also returns noPuedeSolicitar true.
     */
    private boolean pedidoConfirmado;
    private boolean esReserva;
    private boolean excedioTiempoConfirmacion;
    private boolean pedidoCancelado;
    /**
     * In ClienteTest it still reads true from a reply whose reading fails later, so fields read
     * before the failing one keep their values.
     */
    private boolean negativo;
    private boolean tieneMovil;
    private boolean yaOcupado;
    /**
     * Text, so a reply's 12 reads as "12".
     */
    private String movil;
    /**
     * Stays 0 when reading stops before its element: in ClienteTest, a reply missing _Movil gives
     * 0 even though it sends 7.
     */
    private int nroViaje;
    private boolean eliminado;
    /**
     * Set by Obtener_viaje_reciente both when the service is stopped and when the reply misses a
     * field the client requires.
     */
    private boolean error_conexionServidor;
    private boolean esAdministrador;

    public boolean getVersionIncorrecta() {
        return versionIncorrecta;
    }

    public void setVersionIncorrecta(boolean versionIncorrecta) {
        this.versionIncorrecta = versionIncorrecta;
    }

    public boolean getActualizacionObligatoria() {
        return actualizacionObligatoria;
    }

    public void setActualizacionObligatoria(boolean actualizacionObligatoria) {
        this.actualizacionObligatoria = actualizacionObligatoria;
    }

    public String getURI() {
        return uri;
    }

    public void setURI(String uri) {
        this.uri = uri;
    }

    public boolean getServicioOffLine() {
        return servicioOffLine;
    }

    public void setServicioOffLine(boolean servicioOffLine) {
        this.servicioOffLine = servicioOffLine;
    }

    public boolean getCallesAlternativas() {
        return callesAlternativas;
    }

    public void setCallesAlternativas(boolean callesAlternativas) {
        this.callesAlternativas = callesAlternativas;
    }

    public boolean getDireccionInvalida() {
        return direccionInvalida;
    }

    public void setDireccionInvalida(boolean direccionInvalida) {
        this.direccionInvalida = direccionInvalida;
    }

    public void setMostrarAyuda(boolean mostrarAyuda) {
        this.mostrarAyuda = mostrarAyuda;
    }

    public boolean getNoPuedeSolicitar() {
        return noPuedeSolicitar;
    }

    public void setNoPuedeSolicitar(boolean noPuedeSolicitar) {
        this.noPuedeSolicitar = noPuedeSolicitar;
    }

    public boolean getOtraAgencia() {
        return otraAgencia;
    }

    public void setOtraAgencia(boolean otraAgencia) {
        this.otraAgencia = otraAgencia;
    }

    public boolean getPedirConfirmacion() {
        return pedirConfirmacion;
    }

    public void setPedirConfirmacion(boolean pedirConfirmacion) {
        this.pedirConfirmacion = pedirConfirmacion;
    }

    public boolean getViajeReciente() {
        return viajeReciente;
    }

    public void setViajeReciente(boolean viajeReciente) {
        this.viajeReciente = viajeReciente;
    }

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getAbrLocalidad() {
        return abrLocalidad;
    }

    public void setAbrLocalidad(String abrLocalidad) {
        this.abrLocalidad = abrLocalidad;
    }

    public String getCalle1() {
        return calle1;
    }

    public void setCalle1(String calle1) {
        this.calle1 = calle1;
    }

    public String getCalle2() {
        return calle2;
    }

    public void setCalle2(String calle2) {
        this.calle2 = calle2;
    }

    public boolean getError_conexion() {
        return error_conexion;
    }

    public void setError_conexion(boolean error_conexion) {
        this.error_conexion = error_conexion;
    }

    public boolean getErrorConexionAgencia() {
        return errorConexionAgencia;
    }

    public void setErrorConexionAgencia(boolean errorConexionAgencia) {
        this.errorConexionAgencia = errorConexionAgencia;
    }

    public boolean getCallesDuplicadas() {
        return callesDuplicadas;
    }

    public void setCallesDuplicadas(boolean callesDuplicadas) {
        this.callesDuplicadas = callesDuplicadas;
    }

    public ArrayList<CALLE_ALTURA> getListDuplicadas() {
        return listDuplicadas;
    }

    public void setListDuplicadas(ArrayList<CALLE_ALTURA> listDuplicadas) {
        this.listDuplicadas = listDuplicadas;
    }

    public boolean getNoHayPedidoRealizado() {
        return noHayPedidoRealizado;
    }

    public void setNoHayPedidoRealizado(boolean noHayPedidoRealizado) {
        this.noHayPedidoRealizado = noHayPedidoRealizado;
    }

    public boolean getPedidoConfirmado() {
        return pedidoConfirmado;
    }

    public void setPedidoConfirmado(boolean pedidoConfirmado) {
        this.pedidoConfirmado = pedidoConfirmado;
    }

    public boolean getEsReserva() {
        return esReserva;
    }

    public void setEsReserva(boolean esReserva) {
        this.esReserva = esReserva;
    }

    public boolean getExcedioTiempoConfirmacion() {
        return excedioTiempoConfirmacion;
    }

    public void setExcedioTiempoConfirmacion(boolean excedioTiempoConfirmacion) {
        this.excedioTiempoConfirmacion = excedioTiempoConfirmacion;
    }

    public boolean getPedidoCancelado() {
        return pedidoCancelado;
    }

    public void setPedidoCancelado(boolean pedidoCancelado) {
        this.pedidoCancelado = pedidoCancelado;
    }

    public boolean getNegativo() {
        return negativo;
    }

    public void setNegativo(boolean negativo) {
        this.negativo = negativo;
    }

    public boolean getTieneMovil() {
        return tieneMovil;
    }

    public void setTieneMovil(boolean tieneMovil) {
        this.tieneMovil = tieneMovil;
    }

    public boolean getYaOcupado() {
        return yaOcupado;
    }

    public void setYaOcupado(boolean yaOcupado) {
        this.yaOcupado = yaOcupado;
    }

    public String getMovil() {
        return movil;
    }

    public void setMovil(String movil) {
        this.movil = movil;
    }

    public int getNroViaje() {
        return nroViaje;
    }

    public void setNroViaje(int nroViaje) {
        this.nroViaje = nroViaje;
    }

    public boolean getEliminado() {
        return eliminado;
    }

    public void setEliminado(boolean eliminado) {
        this.eliminado = eliminado;
    }

    public boolean getError_conexionServidor() {
        return error_conexionServidor;
    }

    public void setError_conexionServidor(boolean error_conexionServidor) {
        this.error_conexionServidor = error_conexionServidor;
    }

    public boolean getEsAdministrador() {
        return esAdministrador;
    }

    public void setEsAdministrador(boolean esAdministrador) {
        this.esAdministrador = esAdministrador;
    }
}
