/*
 * Exercises the map screen that MainActivity's map button opens, with positions set through
 * Robolectric's LocationManager shadow. The first test orders from a map point and follows the
 * intent through ConfirmacionMapa to the trip. The second checks the map with no order data and
 * with no known position, and that it drops its location listener when destroyed. The third denies
 * the permissions MainActivity asks for on start.
 */
package com.ixtedex.pasajeros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Spinner;

import org.junit.Test;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Order from the map (rotated both ways, recentred on the GPS fix), and the location permission that the map button rests on. */
public class MapaTest extends Prueba {

    @Test
    public void unPedidoDesdeElMapaLlegaAlViajeConLaCalleElegida() throws Exception {
        habilitado("11", "40000040");
        // The map button needs a granted permission and a known position; without them it only
        // warns, as the last test shows.
        ubicado(-34.7581, -58.4030);
        MainActivity m = abrir(MainActivity.class, new Intent(app, MainActivity.class).putExtra("telefono", "40000040").putExtra("area", "11"));
        clic(m, R.id.imageButtonMapa);
        MapActivity mapa = seguir(MapActivity.class);
        MapView vista = mapa.findViewById(R.id.mapView);
        // Each arrow press turns the map by 12 degrees: the first Down gives 12, and the unchecked
        // second must give 24, since the three Up presses then give 12, 0 and, wrapping below
        // zero, 348.
        clic(mapa, R.id.imageButton_ArrowDown);
        assertEquals(12f, vista.getMapOrientation(), 0);
        clic(mapa, R.id.imageButton_ArrowDown);
        for (float grados : new float[]{12f, 0f, 348f}) {
            clic(mapa, R.id.imageButton_ArrowUp);
            assertEquals(grados, vista.getMapOrientation(), 0);
        }

        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(-34.7442);
        gps.setLongitude(-58.3970);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(gps);
        // The GPS button only becomes enabled once a fix arrives, so the looper is idled until it
        // is.
        hasta(() -> mapa.findViewById(R.id.imageButtonGPSLoca).isEnabled());
        clic(mapa, R.id.imageButtonGPSLoca);
        // Recentring uses the simulated fix rather than the last known position, which lies about
        // 0.014 degrees further south.
        assertEquals(-34.7442, vista.getMapCenter().getLatitude(), 1e-4);
        clic(mapa, R.id.button_confirmarMap);

        Intent i = iniciada(ConfirmacionMapa.class);
        assertEquals("MAIPU", i.getStringExtra("calle"));
        assertEquals("BANFIELD", i.getStringExtra("localidad"));
        ConfirmacionMapa c = abrir(ConfirmacionMapa.class, i);
        Spinner calles = c.findViewById(R.id.spinnerCallesMapa);
        assertEquals(2, calles.getCount());
        // Index 1 is the second of the two listed choices; the message then shows the street
        // between its cross streets, and esmapa marks the order as made from the map.
        calles.setSelection(1);
        Intent viaje = confirmarViaje(c);
        assertEquals("MAIPU e/ ALSINA y VERGARA", viaje.getStringExtra("mensaje"));
        assertEquals("1", viaje.getStringExtra("esmapa"));
    }

    @Test
    public void elMapaSinPosicionVuelveUnaVezAlFormularioYAlCerrarseDejaElGps() {
        ubicado(-34.7581, -58.4030);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ActivityController<MapActivity> sinDatos = Robolectric.buildActivity(MapActivity.class, new Intent(app, MapActivity.class)).setup();
        esperarTareas();
        assertFalse(sinDatos.get().isFinishing());
        // Opened with no extras, the map neither finishes nor starts another screen, but it does
        // listen for location updates.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
        sinDatos.pause().stop().destroy();
        // Destroying the activity must unregister that listener.
        assertEquals(0, shadowOf(lm).getLocationUpdateListeners().size());

        // Clearing the last position is what makes the next map give up and go back.
        shadowOf(lm).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, null);
        MapActivity sinPosicion = abrir(MapActivity.class, new Intent(app, MapActivity.class).putExtra("verificaViaje", "false"));
        assertTrue(sinPosicion.isFinishing());
        iniciada(MainActivity.class);
        // iniciada consumed the single start, so a null here proves the form was opened only once.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void sinPermisoDeUbicacionElBotonDelMapaAvisa() {
        MainActivity m = abrir(MainActivity.class, new Intent(app, MainActivity.class).putExtra("verificaViaje", "false"));
        ShadowActivity.PermissionsRequest pedido = shadowOf(m).getLastRequestedPermission();
        // One denial per requested permission, two here, as if the user refused the system dialog.
        m.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        clic(m, R.id.imageButtonMapa);
        assertEquals(texto(R.string._err_habilitarPermisoLocalizacion), ShadowToast.getTextOfLatestToast());
    }
}
