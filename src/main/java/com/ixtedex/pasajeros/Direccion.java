/*
 * A plain holder with accessors only, shared by three uses, so each use fills just its own fields
 * and leaves the rest at null or 0.
 */
package com.ixtedex.pasajeros;

import java.util.Date;

/**
 * An address: a favourite row of the local database, a street suggestion of the service or a
 * reservation.
 */
public class Direccion {
    /**
     * Row id of a favourite; BaseDeDatosTest passes it to Eliminar_direccion to delete that row.
     */
    private int idFavorita;
    private String calle;
    /**
     * An int here, unlike the text heights of CALLE_ALTURA; it reads 0 when unset.
     */
    private int altura;
    private String esquina;
    private String comentario;
    private String localidad;
    private String idLocalidad;
    /**
     * The whole address as one text. A favourite keeps it as given, for example (LA) O'HIGGINS
     * 100, while for a reservation ClienteTest expects ITALIA 100 - LOMAS DE ZAMORA.
     */
    private String direccion;
    /**
     * Trip number of a reservation; ClienteTest passes it as text to EliminarViaje.
     */
    private int nroViaje;
    private Date fechaReserva;

    public int getIdFavorita() {
        return idFavorita;
    }

    public void setIdFavorita(int idFavorita) {
        this.idFavorita = idFavorita;
    }

    public String getCalle() {
        return calle;
    }

    public void setCalle(String calle) {
        this.calle = calle;
    }

    public int getAltura() {
        return altura;
    }

    public void setAltura(int altura) {
        this.altura = altura;
    }

    public String getEsquina() {
        return esquina;
    }

    public void setEsquina(String esquina) {
        this.esquina = esquina;
    }

    public String getComentario() {
        return comentario;
    }

    public void setComentario(String comentario) {
        this.comentario = comentario;
    }

    public String getLocalidad() {
        return localidad;
    }

    public void setLocalidad(String localidad) {
        this.localidad = localidad;
    }

    public String getIdLocalidad() {
        return idLocalidad;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public int getNroViaje() {
        return nroViaje;
    }

    public void setNroViaje(int nroViaje) {
        this.nroViaje = nroViaje;
    }

    public Date getFechaReserva() {
        return fechaReserva;
    }

    public void setFechaReserva(Date fechaReserva) {
        this.fechaReserva = fechaReserva;
    }
}
