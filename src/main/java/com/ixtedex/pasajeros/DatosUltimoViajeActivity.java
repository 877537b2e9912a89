/*
 * Shows the caller's most recent trip, fetched from a SOAP service using the phone number and area
 * from the launching intent, and lets the user open a rating screen for it. onCreate reads the
 * extras, binds and hides the views, wires the buttons, then starts obtenerUltimoViaje. Its
 * onPostExecute decides what appears: an error dialog for "-1", the no-trip message for "0", and
 * the filled trip details otherwise. The shown trip number is kept in _nroViajeMostrado and
 * compared with the number stored under "nroViajeCalificado" in the "Preferencias" preferences to
 * choose between the rate button and the already-rated label.
 */
package com.ixtedex.pasajeros;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixtedex.soap.conexionServicioWebSOAP;

public class DatosUltimoViajeActivity extends Activity {
	/**
	 * Trip number passed to CalificarActivity; it stays "0" until a real trip has been loaded.
	 */
	String _nroViajeMostrado;
	/**
	 * Phone number, area and origin screen, taken from the intent only when a "telefono" extra
	 * exists; otherwise all three stay null.
	 */
	String _NroTelefono, _Area,_deDonde;
	Integer numeroViajeCalificado;
	Button btnCalificar, btnVolver;
	TextView txtNoHayViaje, txtOrigen, txtMovil, txtChofer, txtNroViaje, txtEspera, txtMetros, txtFinViaje, txtImporte, txtVelmax, txtFecha;
	TextView txtYaCalificado;
	ScrollView scrollV;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_datos_ultimo_viaje);
		_nroViajeMostrado="0";
		numeroViajeCalificado = 0;	
		// All three extras are read only if "telefono" is present, so a missing phone also leaves
		// area and origin null.
		if(getIntent() !=null && getIntent().getExtras() != null && getIntent().getExtras().getString("telefono") != null){
			_NroTelefono = getIntent().getExtras().getString("telefono");
			_Area = getIntent().getExtras().getString("area");
			_deDonde = getIntent().getExtras().getString("deDonde");
		}
		findViews();
		createEvents();
		// Runs after findViews so onPostExecute can touch the views; a null phone or area reaches
		// the service as the text "null" through the concatenation in doInBackground.
		new obtenerUltimoViaje().execute(new String[]{_NroTelefono,_Area});
	}
	private void createEvents() {
		btnCalificar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(DatosUltimoViajeActivity.this, CalificarActivity.class);
				i.putExtra("nroViaje", _nroViajeMostrado);
				startActivity(i);
				// Hiding the button right after opening the rating screen keeps a second rating
				// from being started from this screen.
				v.setVisibility(View.INVISIBLE);

			}
		});
		
		btnVolver.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Appending "" turns a null origin into "null", so the switch never receives null
				// and falls to the default branch, which returns to MainActivity.
				switch(_deDonde + ""){
				case "map":
					Intent openMapActivity = new Intent(DatosUltimoViajeActivity.this,MapActivity.class);
					openMapActivity.putExtra("telefono",_NroTelefono);
					openMapActivity.putExtra("area",_Area);
					startActivity(openMapActivity);
					break;
				default:
					Intent openMainActivity = new Intent(DatosUltimoViajeActivity.this,MainActivity.class);
					openMainActivity.putExtra("telefono",_NroTelefono);
					openMainActivity.putExtra("area", _Area);
					startActivity(openMainActivity);
					break;
				}
				// finish closes this screen so the back stack does not keep it behind the screen
				// just reopened.
				finish();
			}
		});
		
	}
	private void findViews() {
		btnCalificar = (Button)findViewById(R.id.buttonPrueba);
		// The trip views start hidden; onPostExecute reveals only those that match the service
		// result.
		btnCalificar.setVisibility(View.GONE);
		scrollV = (ScrollView)findViewById(R.id.scrollViewsuv);
		scrollV.setVisibility(View.INVISIBLE);
		txtNoHayViaje =  (TextView)findViewById(R.id.txtNoHayViaje);
		txtNoHayViaje.setVisibility(View.GONE);
		btnVolver = (Button)findViewById(R.id.button_volver_duv);
			
		txtOrigen = (TextView)findViewById(R.id.duvOrigen);
		txtMovil = (TextView)findViewById(R.id.duvMovil);	
		txtChofer = (TextView)findViewById(R.id.duvChofer);
		txtNroViaje  = (TextView)findViewById(R.id.duvNroViaje);
		txtEspera  = (TextView)findViewById(R.id.duvEspera);
		txtMetros = (TextView)findViewById(R.id.duvMetros);	
		txtFinViaje = (TextView)findViewById(R.id.duvFinalizado);
		txtImporte = (TextView)findViewById(R.id.duvImporte);	
		txtVelmax = (TextView)findViewById(R.id.duvVelMax);
		txtFecha = (TextView)findViewById(R.id.duvFecha);
		txtYaCalificado = (TextView)findViewById(R.id.textViewYaCalificado);
		
	
	}
	
	 /**
	  * Loads the latest trip off the UI thread; the arguments are phone, then area, and the
	  * result's trip number selects the error, empty or details branch.
	  */
	 public class obtenerUltimoViaje extends AsyncTask<String, Void, ULTIMO_VIAJE>{ 
		 ProgressDialog pd = new ProgressDialog(DatosUltimoViajeActivity.this);
		 @Override 
		 protected void onPreExecute() {
			 pd.setMessage(getString(R.string._diag_aguardeViajeReciente)); 
			 pd.show();
			 // Not cancelable, so the user cannot dismiss the dialog while the request runs.
			 pd.setCancelable(false);
			 super.onPreExecute(); 
		 } 
		
		 @Override 
		 protected ULTIMO_VIAJE doInBackground(String... arg0) {
			conexionServicioWebSOAP cs =new conexionServicioWebSOAP(DatosUltimoViajeActivity.this);
		  return  cs.Obtener_ultimo_viaje("" + arg0[0], "" + arg0[1]);
		 }
		
		 @Override 
		 protected void onPostExecute(ULTIMO_VIAJE result) {
			 if(pd.isShowing() || pd!=null){ 
				 pd.dismiss();
			 } 
			 
			 // "-1" marks a failed connection; the dialog's OK button closes the whole activity.
			 if(result.getNroviaje().equals("-1")){
				 AlertDialog ad = new AlertDialog.Builder(DatosUltimoViajeActivity.this).create();
					ad.setTitle(R.string._error);
					ad.setCancelable(false);
					ad.setMessage(getResources().getString(R.string._errorConexionAgencia));
					ad.setButton(getResources().getString(android.R.string.ok),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
							dialog.dismiss();
						}
					});
					ad.show();
			 }else if(result.getNroviaje().equals("0")){
					// "0" means the number has no trip; only the message becomes visible and the
					// details stay hidden.
					txtNoHayViaje.setVisibility(View.VISIBLE);
					AlertDialog ad = new AlertDialog.Builder(DatosUltimoViajeActivity.this).create();
					ad.setButton(getResources().getString(android.R.string.ok),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			 }else{
				 txtChofer.setText(result.getChofer());
				 txtMetros.setText(result.getMts());
				 txtEspera.setText(result.getEspera());
				 txtFecha.setText(result.getFecha_hora());
				 txtMovil.setText(result.getMovil());
				 txtFinViaje.setText(result.getUbicacion_fin());
				 txtImporte.setText(result.getImporte());
				 txtVelmax.setText(result.getVelmax());
				 txtOrigen.setText(result.getOrigen());
				 // Keeps the last four digits, left-padded with zeros: "7" becomes "00007" and
				 // substring(1) gives "0007"; "12345" becomes "000012345" and substring(5) gives
				 // "2345".
				 String nroViajeAMostrar = ("0000"+result.getNroviaje()).substring(("0000"+result.getNroviaje()).length()-4);
				 txtNroViaje.setText(nroViajeAMostrar);
				 scrollV.setVisibility(View.VISIBLE);
				 
				 _nroViajeMostrado = "" + result.getNroviaje();
				 SharedPreferences prefs = getSharedPreferences("Preferencias", MODE_PRIVATE);
					
				 // Defaults to 0 when nothing has been rated yet; this branch is reached only for
				 // trip numbers other than "0".
				 numeroViajeCalificado = prefs.getInt("nroViajeCalificado", 0);
					
					
					
					// A match means this trip was already rated, so the rate button is hidden and
					// the label shown; otherwise the reverse.
					if (numeroViajeCalificado == Integer.parseInt(_nroViajeMostrado)) {
						
						txtYaCalificado.setVisibility(View.VISIBLE);
						btnCalificar.setVisibility(View.INVISIBLE);
						
						
					}
					else {
						btnCalificar.setVisibility(View.VISIBLE);
						txtYaCalificado.setVisibility(View.INVISIBLE);
						
					}
				 
				 	 	  			
			 }

			super.onPostExecute(result); 
		}

	}

}
