/*
 * A plain holder of one trip's details. Every field, numbers included, is a String, so it keeps
 * the service's text as sent and parses nothing.
 */
package com.ixtedex.pasajeros;

/**
 * The last finished trip of a number, as text. Nroviaje is "0" when there is none and "-1" when
 * the call failed.
 */
public class ULTIMO_VIAJE {
    private String origen;
    private String movil;
    private String chofer;
    private String fecha_hora;
    /**
     * mts, importe, espera and velmax stay as the service's text; no unit or number format is
     * applied here.
     */
    private String mts;
    private String importe;
    private String espera;
    /**
     * Being a String, the sentinels must be compared with equals, not ==. Parse it as a number
     * only after ruling them out.
     */
    private String nroviaje;
    private String velmax;
    private String ubicacion_fin;

    public String getOrigen() {
        return origen;
    }

    public void setOrigen(String origen) {
        this.origen = origen;
    }

    public String getMovil() {
        return movil;
    }

    public void setMovil(String movil) {
        this.movil = movil;
    }

    public String getChofer() {
        return chofer;
    }

    public void setChofer(String chofer) {
        this.chofer = chofer;
    }

    public String getFecha_hora() {
        return fecha_hora;
    }

    public void setFecha_hora(String fecha_hora) {
        this.fecha_hora = fecha_hora;
    }

    public String getMts() {
        return mts;
    }

    public void setMts(String mts) {
        this.mts = mts;
    }

    public String getImporte() {
        return importe;
    }

    public void setImporte(String importe) {
        this.importe = importe;
    }

    public String getEspera() {
        return espera;
    }

    public void setEspera(String espera) {
        this.espera = espera;
    }

    public String getNroviaje() {
        return nroviaje;
    }

    public void setNroviaje(String nroviaje) {
        this.nroviaje = nroviaje;
    }

    public String getVelmax() {
        return velmax;
    }

    public void setVelmax(String velmax) {
        this.velmax = velmax;
    }

    public String getUbicacion_fin() {
        return ubicacion_fin;
    }

    public void setUbicacion_fin(String ubicacion_fin) {
        this.ubicacion_fin = ubicacion_fin;
    }
}
