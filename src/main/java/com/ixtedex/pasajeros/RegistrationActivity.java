/*
 * Registers a passenger's phone number in two steps with a SOAP web service. The user enters an
 * area code, a number and an email and requests a code, then types the code they receive to
 * confirm it. onCreate binds the views, attaches the click handlers and checks stored preferences.
 * If a saved number is already enabled, it forwards straight to the main screen and finishes. Each
 * request runs as an AsyncTask that shows a progress dialog, calls the service off the UI thread
 * and then switches which fields and buttons are visible. A successful confirmation writes the
 * number to the "Preferencias" store.
 */
package com.ixtedex.pasajeros;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixtedex.funciones.Funciones;
import com.ixtedex.soap.conexionServicioWebSOAP;

public class RegistrationActivity extends Activity {

    /**
     * Although it is bound to regbutton_Solicitar, this button sends the code for confirmation; it
     * stays hidden until a code request succeeds.
     */
    Button button_Confirmar;
    Button button_SolicitarServicio;
    EditText editText_nroTelefono;
    EditText editText_area;
    EditText editText_mail;
    EditText editText_codigo;

    LinearLayout linearLayout_Telefono;
    LinearLayout linearLayout_Mail;
    LinearLayout linearLayout_Codigo;

    /**
     * These values are loaded from the "Preferencias" store in validaPreferencias and decide
     * whether registration is skipped.
     */
    String _pref_nro_telefono;
    String _pref_telefonoCompleto;
    String _pref_area;
    String _ultimaPantalla;
    Boolean _pref_habilitado;
    String[] localidades;
    String tmp;

    SharedPreferences preferencias;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_registration);

        // Views must be bound first, because event_create attaches listeners to them and
        // validaPreferencias may finish the activity right after.
        finds_views();
        event_create();
        validaPreferencias();
        // Focus starts on the area code, which is the first value sent to the service.
        editText_area.requestFocus();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.registration, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the about item is handled here, and every selection is still passed on to super,
        // whose result is returned.
        if (id == R.id.R_action_acercade) {
            Intent i = new Intent( getApplicationContext(), AcercaDeActivity.class);
            startActivity(i);
        }
        return super.onOptionsItemSelected(item);
    }

    private void finds_views() {
        button_Confirmar = (Button) findViewById(R.id.regbutton_Solicitar);
        button_SolicitarServicio = (Button) findViewById(R.id.regbutton_SolicitarServicio);
        editText_nroTelefono = (EditText) findViewById(R.id.reg_editText_nroTelefono);
        editText_area = (EditText) findViewById(R.id.editText_area);
        editText_mail = (EditText) findViewById(R.id.reg_editText_mail);
        editText_codigo = (EditText) findViewById(R.id.reg_editTextCodigo);

        linearLayout_Telefono = (LinearLayout) findViewById(R.id.ll2);
        linearLayout_Mail = (LinearLayout) findViewById(R.id.ll3);
        linearLayout_Codigo = (LinearLayout) findViewById(R.id.ll4);

        // The code row and the confirm button appear only after solicitarServicio gets a true
        // result.
        linearLayout_Codigo.setVisibility(View.GONE);
        button_Confirmar.setVisibility(View.GONE);
    }

    // invocado en el onCreate()
    private void validaPreferencias() {
        // Reads the same store that AgregarPreferencias writes. Missing keys default to "" and
        // false, so on a first run the form stays on screen.
        preferencias = getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
        _pref_nro_telefono = preferencias.getString("telefono","");
        _pref_area = preferencias.getString("area","");
        _pref_telefonoCompleto = preferencias.getString("telefonoCompleto","");
        // With the screen to resume fixed at "ST", the second branch below runs and MainActivity
        // opens.
        _ultimaPantalla = "ST";
        _pref_habilitado = preferencias.getBoolean("habilitado", false);

        // Skipping registration needs both a non-empty saved number and the enabled flag; for
        // example, telefono "4123456" with habilitado false keeps the form.
        if (_pref_nro_telefono.length()>0) {
            if(_pref_habilitado) {
                LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // When GPS is off and the last screen was "MAP", it falls back to MainActivity and
                // shows a GPS-off toast only below API 23.
                if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && _ultimaPantalla.equals("MAP")) {
                    Intent i = new Intent(RegistrationActivity.this, MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("telefono", _pref_nro_telefono);
                    i.putExtra("area", _pref_area);
                    startActivity(i);

                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                        Toast.makeText(RegistrationActivity.this, R.string._map_GPSApagado,Toast.LENGTH_SHORT).show();
                }
                else if (_ultimaPantalla.equals("ST")) {
                    Intent i = new Intent(RegistrationActivity.this, MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("telefono", _pref_nro_telefono);
                    i.putExtra("area", _pref_area);
                    startActivity(i);
                }
                else {
                    // Any other last-screen value resumes on MapActivity with the same extras.
                    Intent i = new Intent(RegistrationActivity.this, MapActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("telefono", _pref_nro_telefono);
                    i.putExtra("area", _pref_area);
                    startActivity(i);
                }
                // Finishing removes this activity from the back stack, so pressing Back on the
                // next screen does not return to registration.
                finish();
            }
        }
    }

    /**
     * Calls the service's HelloWorld method in the background and shows the returned string in a
     * non-cancelable dialog titled as an error.
     */
    public class HelloWorld extends AsyncTask<String,Void,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return new conexionServicioWebSOAP(RegistrationActivity.this).HelloWorld();
        }

        @Override
        protected void onPostExecute(String resultado) {
            AlertDialog alert = new AlertDialog.Builder(RegistrationActivity.this).create();
            alert.setTitle(R.string._error);
            alert.setCancelable(false);
            alert.setMessage(resultado);
            alert.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.show();
            super.onPostExecute(resultado);
        }
    }
    /**
     * Persists the confirmed registration, then opens MainActivity and closes this screen. It is
     * called only from the OK button of the successful confirmation dialog.
     */
    private void AgregarPreferencias() {
        try {
            preferencias = getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferencias.edit();
            editor.putString("telefono", editText_nroTelefono.getText().toString());
            editor.putString("area", editText_area.getText().toString());
            // The full number joins the area, a literal "15" and the number: area "351" and number
            // "1234567" become "351151234567".
            editor.putString("telefonoCompleto", editText_area.getText().toString() + "15" + editText_nroTelefono.getText().toString());
            editor.putString("ultimaPantalla","ST");
            // habilitado true is what lets validaPreferencias skip this screen on the next launch.
            editor.putBoolean("habilitado", true);
            // apply writes to disk asynchronously, but readers in this process see the new values
            // at once.
            editor.apply();

            Intent i = new Intent(RegistrationActivity.this, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("telefono", editText_nroTelefono.getText().toString());
            i.putExtra("area", editText_area.getText().toString());
            startActivity(i);
            finish();
        } catch (Exception e) {
        }
    }
    private static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Expects params in the order area, number, email. A null result is treated as an unreachable
     * service and shows the connection-error dialog.
     */
    public class solicitarServicio extends AsyncTask<String,Void,Boolean>{
        /**
         * The dialog is built when the task is constructed, so the task must be created on the UI
         * thread while this activity is alive.
         */
        ProgressDialog pd = new ProgressDialog(RegistrationActivity.this);
        @Override
        protected void onPreExecute() {
            pd.setMessage(RegistrationActivity.this.getString(R.string._reg_solicitando));
            pd.show();
            // Non-cancelable, so the user cannot dismiss it while the request runs.
            pd.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            conexionServicioWebSOAP conexion = new conexionServicioWebSOAP(RegistrationActivity.this);
            return conexion.SolicitarServicio(params[0],params[1],params[2]);
        }

        @Override
        protected void onPostExecute(Boolean resultado) {
            if(pd.isShowing() || pd != null)
                pd.dismiss();

            if(resultado != null){
                AlertDialog msgBox = new AlertDialog.Builder(RegistrationActivity.this).create();
                msgBox.setCancelable(false);
                msgBox.setTitle(R.string._aviso);

                // Both true and false get a notice; only true moves the form on to the code stage.
                if(resultado)
                    msgBox.setMessage(getString(R.string._reg_recibiraCodigo));
                else
                    msgBox.setMessage(getString(R.string._reg_errorAlSolicitar));

                msgBox.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                msgBox.show();

                // Locks the inputs so the area and number sent later with the code are the ones
                // the code was requested for. It also swaps the request button for the confirm
                // button.
                if(resultado){
                    editText_area.setEnabled(false);
                    editText_nroTelefono.setEnabled(false);
                    editText_mail.setEnabled(false);

                    linearLayout_Codigo.setVisibility(View.VISIBLE);
                    button_Confirmar.setVisibility(View.VISIBLE);
                    button_SolicitarServicio.setVisibility(View.GONE);

                    editText_codigo.requestFocus();
                }
            }
            else {
                AlertDialog alert = new AlertDialog.Builder(RegistrationActivity.this).create();
                alert.setCancelable(false);
                alert.setTitle(R.string._error);
                alert.setMessage(RegistrationActivity.this.getString(R.string._errorConexionWS));

                alert.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.show();
            }
            super.onPostExecute(resultado);
        }
    }
    /**
     * Expects params in the order area, number, code. As in solicitarServicio, a null result means
     * the service could not be reached.
     */
    public class confirmarCodigo extends AsyncTask<String,Void,Boolean>{
        ProgressDialog pd = new ProgressDialog(RegistrationActivity.this);
        @Override
        protected void onPreExecute() {
            pd.setMessage(RegistrationActivity.this.getString(R.string._reg_verificandoCodigo));
            pd.show();
            pd.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            conexionServicioWebSOAP conexion = new conexionServicioWebSOAP(RegistrationActivity.this);
            return conexion.ConfimarCodigo(params[0],params[1],params[2]);
        }

        @Override
        protected void onPostExecute(Boolean resultado) {
            if(pd.isShowing() || pd != null)
                pd.dismiss();

            if(resultado != null){
                AlertDialog.Builder msgBox = new AlertDialog.Builder(RegistrationActivity.this);
                msgBox.setCancelable(false);
                msgBox.setTitle(R.string._aviso);

                // The preferences are saved only when the user presses OK, not when the result
                // arrives.
                if(resultado){
                    msgBox.setMessage(getString(R.string._reg_autorizado));
                    msgBox.setNeutralButton(getString(R.string._ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AgregarPreferencias();
                            dialog.dismiss();
                        }
                    });
                }
                else {
                    msgBox.setMessage(getString(R.string._reg_errorCodigo));
                    // Retrying just closes the dialog, leaving the code row visible for another
                    // attempt.
                    msgBox.setPositiveButton(getString(R.string._reg_reingresarCodigo), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // Returns the form to the request stage: it hides and clears the code,
                    // re-enables the inputs and focuses the email so a new code can be requested.
                    msgBox.setNegativeButton(getString(R.string._reg_reingresarEmail), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            linearLayout_Codigo.setVisibility(View.GONE);
                            button_Confirmar.setVisibility(View.GONE);
                            editText_codigo.getText().clear();

                            button_SolicitarServicio.setVisibility(View.VISIBLE);
                            editText_area.setEnabled(true);
                            editText_nroTelefono.setEnabled(true);
                            editText_mail.setEnabled(true);
                            editText_mail.requestFocus();
                            dialog.dismiss();
                        }
                    });
                }
                msgBox.show();
            } else {
                AlertDialog alert = new AlertDialog.Builder(RegistrationActivity.this).create();
                alert.setCancelable(false);
                alert.setTitle(R.string._error);
                alert.setMessage(RegistrationActivity.this.getString(R.string._errorConexionWS));

                alert.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.show();
            }
            super.onPostExecute(resultado);
        }
    }

    // Event
    private void event_create(){
        // The code must have at least 8 characters before the connectivity check and the request.
        button_Confirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText_codigo.length() < 8) {
                    AlertDialog alert = new AlertDialog.Builder(RegistrationActivity.this).create();
                    alert.setTitle(R.string._error);
                    alert.setCancelable(false);
                    alert.setMessage(RegistrationActivity.this.getResources().getString(R.string._reg_longitudCodigo));
                    alert.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.show();
                }
                else{
                    // When Funciones.hayInternet returns false, no task starts and only the
                    // no-internet dialog is shown.
                    if (Funciones.hayInternet(RegistrationActivity.this))
                        new confirmarCodigo().execute(editText_area.getText().toString(), editText_nroTelefono.getText().toString(),editText_codigo.getText().toString());
                    else {
                        AlertDialog alert = new AlertDialog.Builder(RegistrationActivity.this).create();
                        alert.setTitle(R.string._error);
                        alert.setCancelable(false);
                        alert.setMessage(RegistrationActivity.this.getResources().getString(R.string._err_sin_internet));
                        alert.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alert.show();
                    }
                }
            }
        });

        button_SolicitarServicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The number needs at least 5 characters and the area at least 2. For example,
                // area "3" with number "1234567" fails and shows the short-number message.
                if (editText_nroTelefono.length() < 5 || editText_area.length() < 2 )
                {
                    AlertDialog alert = new AlertDialog.Builder(RegistrationActivity.this).create();
                    alert.setTitle(R.string._error);
                    alert.setCancelable(false);
                    alert.setMessage(RegistrationActivity.this.getResources().getString(R.string._reg_nroTelefonoCorto));
                    alert.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.show();
                }
                else if (!isValidEmail(editText_mail.getText().toString().replace(" ",""))){
                    AlertDialog alert = new AlertDialog.Builder(RegistrationActivity.this).create();
                    alert.setTitle(R.string._error);
                    alert.setCancelable(false);
                    alert.setMessage(RegistrationActivity.this.getResources().getString(R.string._reg_mailInvalido));
                    alert.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.show();
                }
                else {
                    // The argument order area, number, email must match params[0..2] in
                    // solicitarServicio.doInBackground.
                    if (Funciones.hayInternet(RegistrationActivity.this))
                        new solicitarServicio().execute(editText_area.getText().toString(), editText_nroTelefono.getText().toString(),editText_mail.getText().toString().replace(" ",""));
                    else {
                        AlertDialog alert = new AlertDialog.Builder(RegistrationActivity.this).create();
                        alert.setTitle(R.string._error);
                        alert.setCancelable(false);
                        alert.setMessage(RegistrationActivity.this.getResources().getString(R.string._err_sin_internet));
                        alert.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alert.show();
                    }
                }
            }
        });
    }

}
