/*
 * Fills a fresh database with repeated and differing streets and favourites. It then checks row
 * counts, the case-insensitive partial search and that stored text comes back unchanged.
 */
package com.ixtedex.pasajeros;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The local database: favourites and saved streets keep one row each, whatever their text. */
public class BaseDeDatosTest extends Prueba {

    @Test
    public void callesYFavoritasNoSeRepitenYGuardanSusTextosTalCual() {
        BaseDeDatos bdd = new BaseDeDatos(app, texto(R.string.DB_nombre), null, Integer.parseInt(texto(R.string.DB_version)));
        bdd.Guardar_calle("O'HIGGINS", "LANUS");
        bdd.Guardar_calle("O'HIGGINS", "LANUS");
        // The same street in another locality is a separate row, yet the LANUS search still finds
        // one, so the search filters by locality.
        bdd.Guardar_calle("O'HIGGINS", "LOMAS DE ZAMORA");
        assertEquals(1, bdd.obtenerCallesCombo("higg", "LANUS").size());
        // The apostrophe must survive both saving and searching.
        assertEquals("O'HIGGINS", bdd.obtenerCallesCombo("o'h", "LANUS").get(0).toString());

        bdd.Guardar_direccion("O'HIGGINS", "maker", 100, "LANUS", "Portón verde", "(LA) O'HIGGINS 100");
        // A second favourite with the same address text keeps the first comment, not the new one.
        bdd.Guardar_direccion("O'HIGGINS", "maker", 100, "LANUS", "Otro comentario", "(LA) O'HIGGINS 100");
        assertEquals(1, bdd.Obtener_Direcciones().size());
        Direccion d = bdd.Obtener_Direcciones().get(0);
        assertEquals("", d.getEsquina());
        assertEquals("Portón verde", d.getComentario());
        assertEquals("(LA) O'HIGGINS 100", d.getDireccion());
        assertEquals("LANUS", d.getLocalidad());
        bdd.Eliminar_direccion(d.getIdFavorita());
        assertEquals(0, bdd.Obtener_Direcciones().size());
    }
}
