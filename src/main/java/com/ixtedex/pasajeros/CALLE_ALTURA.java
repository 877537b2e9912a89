/*
 * A plain holder of text fields and flags, with no logic beyond its accessors and toString. The
 * flags say how the call went: wrong or obsolete version, service off line, connection failures,
 * street not found or a general error. The text fields hold the place that was found: street,
 * height, cross streets, locality, zone and delay. Heights and ids stay strings except the two
 * agency ids, which are ints. Its string fields have the same names as the extras ConfirmacionMapa
 * reads.
 */
package com.ixtedex.pasajeros;

/**
 * A street with its height: the address the service resolved for a map position, or one entry of
 * the duplicate-street list of an address request.
 */
public class CALLE_ALTURA {
    private boolean versionIncorrecta;
    private boolean actualizacionObligatoria;
    private String uri;
    private boolean servicioOffLine;
    private boolean errorConexion;
    private boolean errorConexionAgencia;
    private String localidad;
    private String idlocalidad;
    private String zona;
    /**
     * Kept as text, so a height of 100 arrives as "100" and is joined into labels unchanged;
     * ConfirmacionMapa shows it after the street.
     */
    private String altura;
    private String calle;
    /**
     * Cross streets; ConfirmacionMapa offers the between-streets form only when both desde and
     * hasta are non-empty.
     */
    private String desde;
    private String hasta;
    private String demora;
    private boolean calleNoEncontrada;
    /**
     * ClienteTest expects this flag to be true from ResolverDireccion while the service is
     * stopped.
     */
    private boolean hayError;
    /**
     * In ClienteTest, the duplicate-street entries of the reply carry elements with these two
     * names; both read 0 until set.
     */
    private int idEnAgencia;
    private int idLocalidadEnAgencia;
    private String prefijo;

    /**
     * Boolean accessors here use the is prefix, unlike the get prefix in Respuesta.
     */
    public boolean isVersionIncorrecta() {
        return versionIncorrecta;
    }

    public void setVersionIncorrecta(boolean versionIncorrecta) {
        this.versionIncorrecta = versionIncorrecta;
    }

    public boolean isActualizacionObligatoria() {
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

    public boolean isServicioOffLine() {
        return servicioOffLine;
    }

    public void setServicioOffLine(boolean servicioOffLine) {
        this.servicioOffLine = servicioOffLine;
    }

    public boolean isErrorConexion() {
        return errorConexion;
    }

    public void setErrorConexion(boolean errorConexion) {
        this.errorConexion = errorConexion;
    }

    public boolean isErrorConexionAgencia() {
        return errorConexionAgencia;
    }

    public void setErrorConexionAgencia(boolean errorConexionAgencia) {
        this.errorConexionAgencia = errorConexionAgencia;
    }

    public String getLocalidad() {
        return localidad;
    }

    public void setLocalidad(String localidad) {
        this.localidad = localidad;
    }

    public String getIdlocalidad() {
        return idlocalidad;
    }

    public void setIdlocalidad(String idlocalidad) {
        this.idlocalidad = idlocalidad;
    }

    public String getZona() {
        return zona;
    }

    public void setZona(String zona) {
        this.zona = zona;
    }

    public String getAltura() {
        return altura;
    }

    public void setAltura(String altura) {
        this.altura = altura;
    }

    public String getCalle() {
        return calle;
    }

    public void setCalle(String calle) {
        this.calle = calle;
    }

    public String getDesde() {
        return desde;
    }

    public void setDesde(String desde) {
        this.desde = desde;
    }

    public String getHasta() {
        return hasta;
    }

    public void setHasta(String hasta) {
        this.hasta = hasta;
    }

    public String getDemora() {
        return demora;
    }

    public void setDemora(String demora) {
        this.demora = demora;
    }

    public boolean isCalleNoEncontrada() {
        return calleNoEncontrada;
    }

    public void setCalleNoEncontrada(boolean calleNoEncontrada) {
        this.calleNoEncontrada = calleNoEncontrada;
    }

    public boolean isHayError() {
        return hayError;
    }

    public void setHayError(boolean hayError) {
        this.hayError = hayError;
    }

    public int getIdEnAgencia() {
        return idEnAgencia;
    }

    public void setIdEnAgencia(int idEnAgencia) {
        this.idEnAgencia = idEnAgencia;
    }

    public int getIdLocalidadEnAgencia() {
        return idLocalidadEnAgencia;
    }

    public void setIdLocalidadEnAgencia(int idLocalidadEnAgencia) {
        this.idLocalidadEnAgencia = idLocalidadEnAgencia;
    }

    public String getPrefijo() {
        return prefijo;
    }

    public void setPrefijo(String prefijo) {
        this.prefijo = prefijo;
    }

    /**
     * Text of the duplicate-street dropdown; the street and its locality tell two same-named
     * streets apart.
     */
    @Override
    public String toString() {
        // ArrayAdapter labels each entry through this method. With calle MITRE and localidad LANUS
        // the entry reads MITRE (LANUS), and a null field prints as the text null.
        return calle + " (" + localidad + ")";
    }
}
