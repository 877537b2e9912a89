/*
 * Lists the reservations of the registered passenger. onCreate reads the area and phone from the
 * "Preferencias" store, binds the list and starts obtenerReservas. That task shows a
 * non-cancelable progress dialog, asks the SOAP service for reservations off the UI thread, then
 * fills the list through AdaptadorReservas or shows a toast.
 */
package com.ixtedex.pasajeros;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtedex.soap.conexionServicioWebSOAP;

import java.util.ArrayList;

public class ReservasActivity extends Activity {
    String prefTelefono;
    String prefArea;

    public ListView listView;
    TextView tvFechaReserva;
    TextView tvDireccion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservas);

        SharedPreferences preferencias = getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
        // Missing keys give empty strings, which are still sent to the service.
        prefTelefono = preferencias.getString("telefono","");
        prefArea = preferencias.getString("area","");

        // The list must be bound before the task starts, because onPostExecute passes it to
        // setAdapter.
        findViews();
        new obtenerReservas().execute(prefArea,prefTelefono);
    }

    public void findViews(){
        listView = (ListView) findViewById(R.id.listViewReservas);
    }

    public class obtenerReservas extends AsyncTask<String,Void,ArrayList<Direccion>>{
        ProgressDialog pd = new ProgressDialog(ReservasActivity.this);
        @Override
        protected void onPreExecute() {
            pd.setMessage(ReservasActivity.this.getString(R.string._obteniendo_reservas));
            pd.show();
            pd.setCancelable(false);
            super.onPreExecute();
        }
        @Override
        protected ArrayList<Direccion> doInBackground(String... params) {
            // params[0] is the area and params[1] the phone, matching the execute call in
            // onCreate.
            return new conexionServicioWebSOAP(ReservasActivity.this).ObtenerReservas(params[0],params[1]);
        }
        @Override
        protected void onPostExecute(ArrayList<Direccion> reservas) {
            if(pd.isShowing() || pd != null)
                pd.dismiss();

            // A null result means loading failed, while an empty list gets its own no-reservations
            // message instead of an empty adapter.
            if(reservas == null)
                Toast.makeText(ReservasActivity.this,R.string._err_alCargarRerserva,Toast.LENGTH_LONG).show();
            else{
                if (reservas.size()>0){
                    setAdapter(reservas);
                } else if(reservas.size()==0)
                    Toast.makeText(ReservasActivity.this,R.string._err_sinReservas,Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(reservas);
        }
    }

    private void setAdapter(ArrayList<Direccion> reservas){
        AdaptadorReservas adapterReservas = new AdaptadorReservas(reservas,this);
        listView.setAdapter(adapterReservas);
    }
}
