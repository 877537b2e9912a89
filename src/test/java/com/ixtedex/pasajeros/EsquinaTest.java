/*
 * Drives the intersection form end to end for a number registered with the service: a street alone
 * is refused on the form, and a street with two cross streets reaches confirmation and then the
 * trip.
 */
package com.ixtedex.pasajeros;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Order by intersection (of a street named in two localities), as the form is started with its telefono and area extras. */
public class EsquinaTest extends Prueba {

    @Test
    public void unPedidoPorInterseccionSeConfirmaYLlegaAlViaje() throws Exception {
        habilitado("11", "40000050");
        MainActivityEsquina e = abrir(MainActivityEsquina.class, new Intent(app, MainActivityEsquina.class)
                .putExtra("telefono", "40000050").putExtra("area", "11"));
        escribir(e, R.id.EditText_calle, "laprida");
        clic(e, R.id.button_confirmar);
        // A street with neither a number nor an intersection gets a toast and starts no screen, so
        // the next started screen below is the confirmation.
        assertEquals(texto(R.string._err_sin_nro_o_inter), ShadowToast.getTextOfLatestToast());

        escribir(e, R.id.EditText_esquina, "gorriti");
        escribir(e, R.id.EditText_esquina2, "colombres");
        clic(e, R.id.button_confirmar);
        Intent i = iniciada(Confirmacion.class);
        // Names come back uppercased, joined with e/ and y, and the street's locality is appended
        // after a dash.
        assertEquals("LAPRIDA e/ GORRITI y COLOMBRES - LOMAS DE ZAMORA", i.getStringExtra("direccion"));
        assertEquals("(LZ) LAPRIDA e/ GORRITI y COLOMBRES\n", confirmarViaje(abrir(Confirmacion.class, i)).getStringExtra("mensaje"));
    }
}
