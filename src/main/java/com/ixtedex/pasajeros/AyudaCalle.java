/*
 * Lets the user search streets by name through the SOAP service and pick one to fill either the
 * street or the corner field of an address form, then returns to MainActivity. The address extras
 * it receives are copied into the _h fields and sent back under the same keys on every exit, so
 * the form keeps what was already entered. When a street is picked, it replaces only one of those
 * fields. A search runs in an AsyncTask whose result becomes the list adapter, and the select
 * button reads the chosen street from that adapter.
 */
package com.ixtedex.pasajeros;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ixtedex.funciones.Funciones;
import com.ixtedex.soap.conexionServicioWebSOAP;

import java.util.ArrayList;

public class AyudaCalle extends Activity{

    ImageButton button_bcalle;
    String _pref_telefono, _pref_area, _calleNro, _calleSeleccionada;
    /**
     * Replaced after each successful search and null until the first one, which the select
     * button's exception handling relies on.
     */
    Adaptador_nombreCalle adaptador;
    /**
     * Address values received from MainActivity; each non-null one is returned as an extra under
     * the key it came in with.
     */
    String _hCalle, _hAltura, _hEsquina, _hComentario, _hLocalidad, _textoObtenido;
    ListView listView;
    Button button_salir;
    EditText editText_calle;
    Button button_volver;
    BaseDeDatos bdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ayuda_calle);

        // Every extra is optional: a missing key leaves its field null, and null fields are left
        // out of the intent sent back.
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                _pref_telefono = getIntent().getExtras().getString("_pref_telefono");
                _pref_area = getIntent().getExtras().getString("_pref_area");
                if (getIntent().getExtras().getString("calleNro") != null)
                    _calleNro = getIntent().getExtras().getString("calleNro");
                if (getIntent().getExtras().getString("calle") != null)
                    _hCalle = getIntent().getExtras().getString("calle");
                if (getIntent().getExtras().getString("altura") != null)
                    _hAltura = getIntent().getExtras().getString("altura");
                if (getIntent().getExtras().getString("esquina") != null)
                    _hEsquina = getIntent().getExtras().getString("esquina");
                if (getIntent().getExtras().getString("comentario") != null)
                    _hComentario = getIntent().getExtras().getString("comentario");
                if (getIntent().getExtras().getString("localidad") != null)
                    _hLocalidad = getIntent().getExtras().getString("localidad");
                if (getIntent().getExtras().getString("prellenado") != null)
                    _textoObtenido = getIntent().getExtras().getString("prellenado");
            }
        }

        findViews();
        createEvents();

        // With prefilled text the search starts on its own: findViews has already cut the text to
        // at most three characters, so "Avenida" becomes "Ave", which passes the three-character
        // minimum and runs the query, while "Av" stops in the click handler.
        if (editText_calle.getText().toString().trim().length() > 0) {
            editText_calle.setSelection(editText_calle.getText().length());
            button_bcalle.performClick();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    private void findViews() {
        button_bcalle = (ImageButton) findViewById(R.id.imageButton_bcalle);
        button_salir = (Button) findViewById(R.id.buttonSalir_Calle);
        listView = (ListView)findViewById(R.id.listView1);
        editText_calle = (EditText)findViewById(R.id.editText_calleBuscar);
        button_volver = (Button)findViewById(R.id.buttonSeleccionarYVolver);

        // Only the first three trimmed characters of the prefilled text are used, which is exactly
        // the minimum the search button accepts.
        if (_textoObtenido != null && _textoObtenido.trim().length() > 0)
        {
            if (_textoObtenido.trim().length() > 3)
                editText_calle.setText(_textoObtenido.trim().substring(0, 3));
            else
                editText_calle.setText(_textoObtenido.trim());
        }
    }
    @Override
    public void onBackPressed()
    {
        // Back returns the form unchanged rather than only finishing; CLEAR_TOP with SINGLE_TOP
        // brings an existing MainActivity forward, removes activities above it and hands it this
        // intent instead of creating a new instance.
        Intent intent = new Intent(AyudaCalle.this, MainActivity.class);
        intent.putExtra("seleccionCalle", "1");
        if (_hCalle!= null)
            intent.putExtra("calle", _hCalle);
        if (_hEsquina!= null)
            intent.putExtra("esquina", _hEsquina);
        if (_hAltura!= null)
            intent.putExtra("altura", _hAltura + "");
        if (_hComentario!= null)
            intent.putExtra("comentario", _hComentario);
        if (_hLocalidad!= null)
            intent.putExtra("localidad", _hLocalidad);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
    private void createEvents() {
        button_bcalle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fewer than three characters sends no request.
                if (editText_calle.getText().length() < 3)
                    return;

                obtenerCalles o = new obtenerCalles();
                // The locality narrows the search; doInBackground prefixes each argument with "",
                // so a null _hLocalidad reaches the service as the text "null".
                o.execute(editText_calle.getText().toString(), _hLocalidad);
            }
        });

        button_volver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String _calleT;
                // Any exception ends the click without navigating, including a
                // NullPointerException while adaptador is still null before the first search.
                try {
                    _calleT = adaptador.oCalle.getDireccion();
                }
                catch (Exception ex)
                {
                    // nothing selected yet
                    return;
                }
                if (_calleT != null)
                {
                    // An entry reading "Sin similares" is not a street, so choosing it does
                    // nothing.
                    if (_calleT.equals("Sin similares"))
                        return;
                    else {
                        Intent intent = new Intent(AyudaCalle.this, MainActivity.class);
                        intent.putExtra("seleccionCalle", "1");
                        // When calleNro is "1" the pick replaces the street and the corner is
                        // kept. For any other value, null included, the pick becomes the corner
                        // and the street is kept.
                        if ("1".equals(_calleNro))
                        {
                            intent.putExtra("calle", _calleT);
                            if (_hEsquina!= null)
                                intent.putExtra("esquina", _hEsquina);
                        }

                        else
                        {
                            intent.putExtra("esquina", _calleT);
                            if (_hCalle!= null)
                                intent.putExtra("calle", _hCalle);
                        }
                        if (_hAltura!= null)
                            intent.putExtra("altura", _hAltura + "");
                        if (_hComentario!= null)
                            intent.putExtra("comentario", _hComentario);
                        if (_hLocalidad!= null)
                            intent.putExtra("localidad", _hLocalidad);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });
        // Same result as back: the form values go back untouched.
        button_salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AyudaCalle.this, MainActivity.class);
                intent.putExtra("seleccionCalle", "1");
                if (_hCalle!= null)
                    intent.putExtra("calle", _hCalle);
                if (_hEsquina!= null)
                    intent.putExtra("esquina", _hEsquina);
                if (_hAltura!= null)
                    intent.putExtra("altura", _hAltura + "");
                if (_hComentario!= null)
                    intent.putExtra("comentario", _hComentario);
                if (_hLocalidad!= null)
                    intent.putExtra("localidad", _hLocalidad);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
        });
    }
    /**
     * Runs the street lookup off the UI thread. The dialog is created along with the task in the
     * click handler, shown before the request and dismissed when the result arrives back on the UI
     * thread.
     */
    public class obtenerCalles extends AsyncTask<String,Void,ArrayList>{
        ProgressDialog pd = new ProgressDialog(AyudaCalle.this);

        @Override
        protected void onPreExecute() {
            pd.setMessage(getString(R.string._diag_aguardeCalles));
            // Not cancelable, so the screen stays blocked until the result arrives.
            pd.setCancelable(false);
            pd.show();

            super.onPreExecute();
        }

        @Override
        protected ArrayList doInBackground(String... strings) {
            conexionServicioWebSOAP s = new conexionServicioWebSOAP(AyudaCalle.this);
            // strings[0] is the typed text and strings[1] the locality, in the order execute
            // receives them.
            return s.Obtener_calles("" + strings[0], "" + strings[1]);
        }

        @Override
        protected void onPostExecute(ArrayList calles) {
            if (pd.isShowing() || pd != null) {
                pd.dismiss();
            }
            // A null result leaves the previous list and adapter in place. Otherwise both are
            // replaced, so the select button reads from the latest search, and the keyboard is
            // hidden.
            if (calles != null) {
                adaptador = new Adaptador_nombreCalle(calles, AyudaCalle.this);
                listView.setAdapter(adaptador);
                Funciones.ocultarTeclado(AyudaCalle.this, listView);
            }

            super.onPostExecute(calles);

        }
    }
}
