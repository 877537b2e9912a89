/*
 * Lets the user rate a trip from one to five whole stars and sends the trip number and rating to
 * the SOAP service in a background task. On success it saves the trip number in the "Preferencias"
 * preferences under "nroViajeCalificado" and shows a confirmation dialog whose OK button closes
 * the screen. On failure it shows a short toast and closes without saving.
 */
package com.ixtedex.pasajeros;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.Toast;

import com.ixtedex.soap.conexionServicioWebSOAP;

public class CalificarActivity extends Activity {
    Button btnVolver, btnCalificar;
    RatingBar rbEstrellas;
    String _nroViaje;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calificar);

        // Used when the activity starts without extras. With extras but no nroViaje, finish() is
        // called, which only schedules closing, so the views below are still set up.
        _nroViaje = "0";

        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().getString("nroViaje") != null)
                    _nroViaje = getIntent().getExtras().getString("nroViaje");
                else
                    finish();
            }
        }
        btnVolver = (Button)findViewById(R.id.btnCalificaVolver);
        btnCalificar = (Button)findViewById(R.id.btnCalificaChofer);
        rbEstrellas = (RatingBar)findViewById(R.id.ratingBarCho);
        // Five stars, whole steps only, starting at three.
        rbEstrellas.setRating(3);
        rbEstrellas.setNumStars(5);
        rbEstrellas.setStepSize(1);
        createEvents();
    }
    private void createEvents(){

        btnVolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnCalificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                calificarViaje c = new calificarViaje();
                // The rating is cast to int before sending, so 4.0 goes out as "4".
                c.execute(_nroViaje, (int) rbEstrellas.getRating() + "");
            }
        });
    }

    /**
     * Shows a non-cancelable dialog while the request runs, then handles the outcome on the UI
     * thread.
     */
    public class calificarViaje extends AsyncTask<String,Void,Boolean> {
        ProgressDialog pd = new ProgressDialog(CalificarActivity.this);
        String _nroViajeACalificar = "";
        @Override
        protected void onPreExecute() {
            pd.setMessage(getString(R.string._rat_enviandoCalificacion));
            pd.show();
            pd.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            conexionServicioWebSOAP s = new conexionServicioWebSOAP(CalificarActivity.this);
            // Kept for onPostExecute, which stores it once the service confirms the rating.
            _nroViajeACalificar = strings[0] + "";
            return s.Calificar_viaje("" + strings[0], "" + strings[1]);
        }

        @Override
        protected void onPostExecute(Boolean calificado) {
            if (pd.isShowing() || pd != null) {
                pd.dismiss();
            }
            if (calificado) {
                SharedPreferences prefs = getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // The trip number must parse as an int, otherwise Integer.parseInt throws. The
                // stored value is replaced on each successful rating.
                editor.putInt("nroViajeCalificado", Integer.parseInt(_nroViajeACalificar));
                editor.apply();

                AlertDialog.Builder builder = new AlertDialog.Builder(CalificarActivity.this);
                builder.setTitle(getString(R.string.title_activity_calificar));
                builder.setMessage(getString(R.string._rat_ok)).setCancelable(false).setPositiveButton(getString(R.string._ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        btnCalificar.setEnabled(false);
                        dialogInterface.dismiss();
                        finish();
                    }
                });
                AlertDialog alerta = builder.create();
                alerta.show();
            }
            else
            {
                // No preference is written on failure, so the trip can be rated again.
                Toast.makeText(CalificarActivity.this,getString(R.string._rat_error),Toast.LENGTH_SHORT).show();
                finish();
            }
            super.onPostExecute(calificado);
        }
    }
}
