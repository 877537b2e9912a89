package com.ixtedex.pasajeros;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** J18 order from the map, and the location permission that the map button rests on. */
public class MapaTest extends Prueba {

    @Test
    public void unPedidoDesdeElMapaLlegaAlViajeConLaCalleElegida() throws Exception {
        habilitado("11", "40000040");
        ubicado(-34.7581, -58.4030);
        MainActivity m = abrir(MainActivity.class, new Intent(app, MainActivity.class).putExtra("telefono", "40000040").putExtra("area", "11"));
        clic(m, R.id.imageButtonMapa);
        MapActivity mapa = seguir(MapActivity.class);
        clic(mapa, R.id.button_confirmarMap);

        Intent i = iniciada(ConfirmacionMapa.class);
        assertEquals("LAPRIDA", i.getStringExtra("calle"));
        assertEquals("LOMAS DE ZAMORA", i.getStringExtra("localidad"));
        ConfirmacionMapa c = abrir(ConfirmacionMapa.class, i);
        Spinner calles = c.findViewById(R.id.spinnerCallesMapa);
        assertEquals(2, calles.getCount());
        calles.setSelection(1);
        clic(c, R.id.conf_buttonConfirmar);
        AlertDialog d = dialogo();
        assertEquals(texto(R.string._conf_viaje_confirmado), mensaje(d));
        pulsar(d, AlertDialog.BUTTON_POSITIVE);
        Intent viaje = iniciada(ConViajeActivity.class);
        assertEquals("LAPRIDA e/ GORRITI y COLOMBRES", viaje.getStringExtra("mensaje"));
        assertEquals("1", viaje.getStringExtra("esmapa"));
    }

    @Test
    public void sinPermisoDeUbicacionElBotonDelMapaAvisa() {
        MainActivity m = abrir(MainActivity.class, new Intent(app, MainActivity.class).putExtra("verificaViaje", "false"));
        ShadowActivity.PermissionsRequest pedido = shadowOf(m).getLastRequestedPermission();
        m.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        clic(m, R.id.imageButtonMapa);
        assertEquals(texto(R.string._err_habilitarPermisoLocalizacion), ShadowToast.getTextOfLatestToast());
    }
}
