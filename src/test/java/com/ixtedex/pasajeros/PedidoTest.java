/*
 * Tests the address order form against the running service, each test using its own number so that
 * what the shared service process keeps per number starts empty. The helpers build on one another:
 * formulario registers and opens the form, pedir fills and confirms it, and confirmacion opens the
 * Confirmacion screen that was started. The tests then cover validation, ambiguous street names,
 * suggestions, the street search, comments on a confirmed trip, reservations, an empty phone
 * number and favourites.
 */
package com.ixtedex.pasajeros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TimePicker;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Order by address, suggestions, street search, confirmation, favourites. */
public class PedidoTest extends Prueba {

    /**
     * Registers the number through the service's code exchange, then opens the form with the same
     * telefono and area.
     */
    MainActivity formulario(String numero) throws Exception {
        habilitado("11", numero);
        return abrir(MainActivity.class, new Intent(app, MainActivity.class).putExtra("telefono", numero).putExtra("area", "11"));
    }

    /**
     * All three fields are written each time, so an empty esquina clears a corner left by an
     * earlier call on the same form.
     */
    static void pedir(MainActivity m, String calle, String altura, String esquina) {
        escribir(m, R.id.EditText_calle, calle);
        escribir(m, R.id.EditText_altura, altura);
        escribir(m, R.id.EditText_esquina, esquina);
        clic(m, R.id.button_confirmar);
    }

    /**
     * seguir takes the next started screen, so this fails unless the order went straight to
     * Confirmacion.
     */
    Confirmacion confirmacion(String numero, String calle, String altura, String esquina) throws Exception {
        pedir(formulario(numero), calle, altura, esquina);
        return seguir(Confirmacion.class);
    }

    @Test
    public void unaDireccionValidaPideConfirmacion() throws Exception {
        pedir(formulario("40000010"), "boedo", "300", "italia");
        Intent i = iniciada(Confirmacion.class);
        // direccion joins street, number, the corner after y and the locality name after a dash;
        // textoAliasMovil drops the locality, and abrLocalidad holds its short form.
        assertEquals("BOEDO 300 y ITALIA - LOMAS DE ZAMORA", i.getStringExtra("direccion"));
        assertEquals("BOEDO 300 y ITALIA", i.getStringExtra("textoAliasMovil"));
        assertEquals("ITALIA", i.getStringExtra("calle2"));
        assertEquals("LZ", i.getStringExtra("abrLocalidad"));
        assertEquals("300", i.getStringExtra("altura"));
    }

    @Test
    public void elFormularioYElServicioRechazanLoQueNoEsUnaDireccion() throws Exception {
        MainActivity m = formulario("40000011");
        // An empty street and an empty number are caught on the form with toasts; the later cases
        // reach the service and come back as dialogs.
        pedir(m, "", "300", "");
        assertEquals(texto(R.string._err_sin_calle), ShadowToast.getTextOfLatestToast());
        pedir(m, "boedo", "", "");
        assertEquals(texto(R.string._err_sin_altura), ShadowToast.getTextOfLatestToast());

        pedir(m, "boedos", "300", "");
        // A misspelt street gets a list of similar names, while an unknown one gets none.
        assertEquals("No existe la calle BOEDOS en LOMAS DE ZAMORA. Calles parecidas: BOEDO.", mensaje(dialogo()));
        pedir(m, "quilmes", "300", "");
        assertEquals("No existe la calle QUILMES en LOMAS DE ZAMORA.", mensaje(dialogo()));
        pedir(m, "boedo", "9000", "");
        assertTrue(mensaje(dialogo()).startsWith("La altura 9000 no existe en BOEDO"));
        pedir(m, "saenz", "300", "boedo");
        assertEquals("BOEDO no cruza SAENZ en LOMAS DE ZAMORA.", mensaje(dialogo()));
    }

    @Test
    public void entreCallesDelMismoNombreSeEligeUnaYSeReenviaConSusIds() throws Exception {
        MainActivity m = formulario("40000012");
        // laprida exists in more than one locality, so this attempt only fills the street field's
        // suggestions, one entry per locality.
        pedir(m, "laprida", "1200", "");
        assertEquals(texto(R.string._err_calle_duplicada), ShadowToast.getTextOfLatestToast());
        AutoCompleteTextView calle = m.findViewById(R.id.EditText_calle);
        ListAdapter lista = calle.getAdapter();
        assertEquals(2, lista.getCount());
        // The order of the two entries is not fixed, so the Banfield one is looked up.
        int banfield = lista.getItem(0).toString().equals("LAPRIDA (BANFIELD)") ? 0 : 1;
        assertEquals("LAPRIDA (BANFIELD)", lista.getItem(banfield).toString());
        // Completing puts the street with its locality in brackets into the field, and confirming
        // again resolves it to Banfield.
        calle.setListSelection(banfield);
        calle.performCompletion();
        assertEquals("LAPRIDA (BANFIELD)", calle.getText().toString());

        clic(m, R.id.button_confirmar);
        Intent i = iniciada(Confirmacion.class);
        assertEquals("LAPRIDA 1200 - BANFIELD", i.getStringExtra("direccion"));
        assertEquals("BF", i.getStringExtra("abrLocalidad"));
    }

    @Test
    public void unaVersionViejaAvisaYSigue() throws Exception {
        // Rewrites the package's version name as Robolectric reports it; with it, the order still
        // reaches Confirmacion after a toast about an old version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "4";
        pedir(formulario("40000013"), "boedo", "300", "");
        assertEquals(texto(R.string._act_version_antigua), ShadowToast.getTextOfLatestToast());
        iniciada(Confirmacion.class);
    }

    @Test
    public void lasCallesDeUnPedidoSeSugierenEnSuLocalidad() throws Exception {
        // Reaching Confirmacion with BOEDO and ITALIA is enough for both names to be suggested on
        // a fresh form afterwards.
        confirmacion("40000014", "boedo", "300", "italia");
        MainActivity m = abrir(MainActivity.class, new Intent(app, MainActivity.class));
        assertEquals(1, sugerencias(m, "boe"));
        assertEquals("BOEDO", ((AutoCompleteTextView) m.findViewById(R.id.EditText_calle)).getAdapter().getItem(0).toString());
        // tal matches ITALIA inside the name, while the two letters bo match nothing.
        assertEquals(1, sugerencias(m, "tal"));
        assertEquals(0, sugerencias(m, "bo"));
        // Opened for LANUS, the same prefix finds nothing, so suggestions are kept per locality.
        MainActivity lanus = abrir(MainActivity.class, new Intent(app, MainActivity.class).putExtra("calle", "")
                .putExtra("localidad", "LANUS").putExtra("verificaViaje", "false"));
        assertEquals(0, sugerencias(lanus, "boe"));
    }

    /**
     * The filtering runs off the main thread and its count arrives through the listener on the
     * main looper; -1 marks that no count has arrived yet, so hasta idles the looper until one
     * does.
     */
    private static int sugerencias(MainActivity m, String texto) {
        int[] cuenta = {-1};
        ((Autocompletar) ((AutoCompleteTextView) m.findViewById(R.id.EditText_calle)).getAdapter()).getFilter().filter(texto, c -> cuenta[0] = c);
        hasta(() -> cuenta[0] >= 0);
        return cuenta[0];
    }

    @Test
    public void laBusquedaDeCallesDevuelveLaElegidaAlFormulario() throws Exception {
        MainActivity m = formulario("40000015");
        escribir(m, R.id.EditText_calle, "ital");
        escribir(m, R.id.EditText_altura, "200");
        // The search button opens AyudaCalle with what was typed, and the chosen street goes back
        // to the form with the typed number kept.
        clic(m, R.id.imageButton_calle);
        AyudaCalle ayuda = seguir(AyudaCalle.class);
        elegirLaPrimera(ayuda);
        assertEquals("ITALIA", texto(ayuda, R.id.fav_textViewDireccion));

        MainActivity vuelta = seguir(MainActivity.class);
        assertEquals("ITALIA", texto(vuelta, R.id.EditText_calle));
        assertEquals("200", texto(vuelta, R.id.EditText_altura));

        // Opened without saying which field it fills, the pick goes to the corner.
        elegirLaPrimera(abrir(AyudaCalle.class, new Intent(app, AyudaCalle.class).putExtra("prellenado", "ital")
                .putExtra("calle", "BOEDO").putExtra("localidad", "LOMAS DE ZAMORA")));
        Intent esquina = iniciada(MainActivity.class);
        assertEquals("ITALIA", esquina.getStringExtra("esquina"));
        assertEquals("BOEDO", esquina.getStringExtra("calle"));
    }

    /** Picks the search's first street and goes back with it. */
    private static void elegirLaPrimera(AyudaCalle ayuda) {
        ListView lista = ayuda.findViewById(R.id.listView1);
        // The list's adapter is set only after the search finishes, and populateItems lays out its
        // rows so the first child exists to be clicked.
        hasta(() -> lista.getAdapter() != null);
        shadowOf(lista).populateItems();
        lista.getChildAt(0).performClick();
        clic(ayuda, R.id.buttonSeleccionarYVolver);
    }

    @Test
    public void confirmarElPedidoLlevaAlViaje() throws Exception {
        Confirmacion c = confirmacion("40000016", "saenz", "200", "");
        escribir(c, R.id.EditText_comentarios, "Timbre 2B");
        // The comment goes on a new line after the abbreviated locality and the address.
        assertEquals("(LZ) SAENZ 200\nTimbre 2B", confirmarViaje(c).getStringExtra("mensaje"));

        // Ordering again while that trip is live leads to ConViajeActivity, whose message carries
        // the earlier trip's address and comment rather than the new order.
        pedir(abrir(MainActivity.class, new Intent(app, MainActivity.class).putExtra("verificaViaje", "false")), "boedo", "100", "");
        assertEquals("SAENZ 200 - LOMAS DE ZAMORA\nTimbre 2B", iniciada(ConViajeActivity.class).getStringExtra("mensaje"));
    }

    private static void reservarEn(Confirmacion c, int minutos) {
        // Date and time both come from the same shifted Calendar, so a time past midnight also
        // moves the date.
        Calendar cuando = Calendar.getInstance();
        cuando.add(Calendar.MINUTE, minutos);
        ((CheckBox) c.findViewById(R.id.checkBox_reserva)).setChecked(true);
        ((DatePicker) c.findViewById(R.id.dateReserva)).updateDate(cuando.get(Calendar.YEAR), cuando.get(Calendar.MONTH),
                cuando.get(Calendar.DAY_OF_MONTH));
        TimePicker hora = c.findViewById(R.id.timeReserva);
        hora.setHour(cuando.get(Calendar.HOUR_OF_DAY));
        hora.setMinute(cuando.get(Calendar.MINUTE));
        clic(c, R.id.conf_buttonConfirmar);
    }

    @Test
    public void unaReservaDebeSerUnaHoraDespuesYSeRegistra() throws Exception {
        Confirmacion c = confirmacion("40000017", "gorriti", "100", "");
        // Thirty minutes ahead is refused with a toast; two hours ahead is accepted, and its OK
        // opens ReservasActivity.
        reservarEn(c, 30);
        assertEquals(texto(R.string._err_reservaTiempoMinimo), ShadowToast.getTextOfLatestToast());
        reservarEn(c, 120);
        AlertDialog d = dialogo();
        assertEquals(texto(R.string._reserva_confirmada), mensaje(d));
        pulsar(d, AlertDialog.BUTTON_POSITIVE);
        iniciada(ReservasActivity.class);
    }

    @Test
    public void unTelefonoVacioBorraElRegistroYElInicioVuelveAlRegistro() throws Exception {
        registrado("11", "40000018");
        // A Confirmacion opened with an empty telefono while the preferences still hold a
        // registration.
        Confirmacion c = abrir(Confirmacion.class, new Intent(app, Confirmacion.class).putExtra("direccion", "BOEDO 100")
                .putExtra("calle1", "BOEDO").putExtra("calle2", "anyType{}").putExtra("altura", "100")
                .putExtra("localidad", "LOMAS DE ZAMORA").putExtra("telefono", "").putExtra("area", "11")
                .putExtra("textoAliasMovil", "BOEDO 100").putExtra("abrLocalidad", "LZ"));
        clic(c, R.id.conf_buttonConfirmar);
        // The new screen is started only after background work, so this waits for it rather than
        // relying on the wait inside clic.
        hasta(() -> shadowOf(app).peekNextStartedActivity() != null);
        iniciada(RegistrationActivity.class);
        assertFalse(preferencias().getBoolean("habilitado", true));
        esperarTareas();
        // Only progress dialogs were shown, so no result dialog for an order came back.
        assertTrue("el pedido no se envía", ShadowDialog.getShownDialogs().stream().allMatch(d -> d instanceof ProgressDialog));

        RegistrationActivity inicio = abrir(RegistrationActivity.class, new Intent(app, RegistrationActivity.class));
        // With habilitado now false, the registration screen stays open instead of forwarding to
        // the form as it does for a registered number.
        assertFalse(inicio.isFinishing());
    }

    @Test
    public void unaFavoritaSeGuardaSeEligeYSeElimina() throws Exception {
        Confirmacion c = confirmacion("40000019", "boedo", "300", "italia");
        ((CheckBox) c.findViewById(R.id.checkBox_habitualConf)).setChecked(true);
        clic(c, R.id.conf_buttonConfirmar);

        MainActivity m = abrir(MainActivity.class, new Intent(app, MainActivity.class).putExtra("verificaViaje", "false"));
        clic(m, R.id.button_favorito);
        Activity_favoritas f = seguir(Activity_favoritas.class);
        ListView lista = f.findViewById(R.id.fav_listView_direcciones);
        shadowOf(lista).populateItems();
        assertEquals(1, lista.getChildCount());
        assertEquals("(LZ) BOEDO 300 y ITALIA", texto(f, R.id.fav_textViewDireccion));

        clic(f, R.id.fav_button_Seleccionar);
        // Pressing select with no row chosen only shows a dialog.
        assertEquals(texto(R.string._fav_dlg_sin_seleccionar), mensaje(dialogo()));
        lista.getChildAt(0).performClick();
        clic(f, R.id.fav_button_Seleccionar);
        MainActivity elegida = seguir(MainActivity.class);
        assertEquals("BOEDO", texto(elegida, R.id.EditText_calle));
        assertEquals("300", texto(elegida, R.id.EditText_altura));
        assertEquals("ITALIA", texto(elegida, R.id.EditText_esquina));

        // A second favourites screen, opened with only the telefono extra, lists the same saved
        // address, which is then deleted after its confirmation dialog.
        Activity_favoritas otra = abrir(Activity_favoritas.class, new Intent(app, Activity_favoritas.class).putExtra("telefono", "40000019"));
        ListView filas = otra.findViewById(R.id.fav_listView_direcciones);
        shadowOf(filas).populateItems();
        filas.getChildAt(0).performClick();
        clic(otra, R.id.fav_button_Eliminar);
        pulsar(dialogo(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, filas.getAdapter().getCount());
    }
}
