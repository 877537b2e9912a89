/*
 * Reports whether the service is online and, for administrators, lets it be stopped or started,
 * through SOAP calls made in AsyncTasks. onCreate reads phone and area from the intent, looks up
 * the app version, binds the views and immediately runs a status check with area, phone and
 * version. The status result may open an update screen or warn about an old version, then sets the
 * online/offline label and shows the control buttons only to administrators. Stop and start run
 * detenerIniciarServicio with "true" or "false". When that task finishes, the Verificar button is
 * enabled so the status can be checked again.
 */
package com.ixtedex.pasajeros;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtedex.soap.conexionServicioWebSOAP;

public class Estado_servicio extends Activity {
	Button button_Iniciar,button_Detener,button_Verificar,button_Salir;
	TextView textView_estado;
	/**
	 * _version comes from the package info and is sent with each status check.
	 */
	String _version,_NroTelefono,_Area;
	LinearLayout layoutBotones;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_estado_servicio);
		
		// Area is read only when a "telefono" extra exists; otherwise both stay null.
		if(getIntent() !=null && getIntent().getExtras() != null && getIntent().getExtras().getString("telefono") != null){
			_NroTelefono = getIntent().getExtras().getString("telefono");
			_Area = getIntent().getExtras().getString("area");
		}
		
		finds_views();
		event_create();
		verificarEstadoServicio();
		
	}

	private void finds_views() {
		PackageManager pm = this.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			// Concatenation turns a null versionName into the text "null" instead of leaving null.
			_version = "" + pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Toast.makeText(this, R.string._err_obtenerVersion,Toast.LENGTH_LONG).show();
			// finish only schedules the close; the method still goes on to bind the views, and
			// _version stays null.
			finish();
		}
		
		
		button_Detener = (Button)findViewById(R.id.button_Detener_estado);
		button_Iniciar = (Button)findViewById(R.id.button_Iniciar_estado);
		button_Verificar = (Button)findViewById(R.id.button_Verificar_estado);
		button_Salir = (Button)findViewById(R.id.button_Salir_estado);
		textView_estado = (TextView)findViewById(R.id.textView_estado_servicio);

		// Verificar starts disabled and is enabled only after a stop or start request completes.
		button_Verificar.setEnabled(false);
		
		layoutBotones = (LinearLayout)findViewById(R.id.linearLayout2_est);
		// Hidden until a status result reports an administrator.
		layoutBotones.setVisibility(View.GONE);
	
	}
	private void event_create() {
		//---button salir---
		button_Salir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			finish();
			}
		});
		
		//---button verificar---
		button_Verificar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				verificarEstadoServicio();
				// Disabled again, so another check needs another stop or start first.
				button_Verificar.setEnabled(false);
			}
		});
		
		//---button detener---
		button_Detener.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// "true" asks the service to stop; onPostExecute reads the same flag to choose the
				// offline label.
				new detenerIniciarServicio().execute(new String[]{"true"});
			}
		});
		
		//---button iniciar---
		button_Iniciar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new detenerIniciarServicio().execute(new String[]{"false"});
			}
		});
	}
	
	private void verificarEstadoServicio() {
		// The order area, phone, version must match the arg0 indexes read in doInBackground.
		new obtenerEstadoServicio().execute(new String[]{_Area,_NroTelefono,_version});
	}
	
	
	
	 public class obtenerEstadoServicio extends AsyncTask<String, Void, Respuesta>{ 
		  ProgressDialog pd = new ProgressDialog(Estado_servicio.this);
		 @Override 
		protected void onPreExecute() {
			 pd.setMessage(getString(R.string._ser_verificando)); 
			 pd.show();
			 pd.setCancelable(false);
			 super.onPreExecute(); 
		 } 
		
		 @Override 
		protected Respuesta doInBackground(String... arg0) {
			conexionServicioWebSOAP cs =new conexionServicioWebSOAP(Estado_servicio.this);
		return  cs.obtenerEstadoServicio("" + arg0[0],"" + arg0[1],"" + arg0[2]);
		 }

		 @Override 
		protected void onPostExecute(Respuesta result) {
			 if(pd.isShowing() || pd!=null){ 
				 pd.dismiss();
			 } 
			 
			 // An outdated version with a mandatory update opens Activity_version_obsoleta with
			 // the download address and closes this screen; otherwise only a centered warning is
			 // shown. In both cases the status label below is still set.
			 if(result.getVersionIncorrecta() ){
				if(result.getActualizacionObligatoria()){
					Intent openActivity_Actualizacion = new Intent(Estado_servicio.this,Activity_version_obsoleta.class);
					openActivity_Actualizacion.putExtra("direccion",result.getURI());
					startActivity(openActivity_Actualizacion);
					finish();
				}else{
					Toast myToast = Toast.makeText(Estado_servicio.this, R.string._act_version_antigua,Toast.LENGTH_LONG);
					myToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					myToast.show();
				}
			}
			 
			 
		     textView_estado.setText(getString(result.getServicioOffLine() ? R.string._ser_offLine : R.string._ser_onLine));
		     
			 // The control buttons are visible only when the result marks the user as an
			 // administrator.
			 layoutBotones.setVisibility(!result.getEsAdministrador() ? View.GONE : View.VISIBLE);
			 
			 super.onPostExecute(result);
		 }

	}
	 
	 
	 public class detenerIniciarServicio extends AsyncTask<String, Void, Boolean>{ 
		  ProgressDialog pd = new ProgressDialog(Estado_servicio.this);
		  /**
		   * Keeps the request flag so onPostExecute can tell a stop from a start.
		   */
		  String _pedido;
		 @Override 
		protected void onPreExecute() {
			 pd.setMessage(getString(R.string._ser_aguardeCambiandoEstado)); 
			 pd.show();
			 pd.setCancelable(false);
			 super.onPreExecute(); 
		 } 
		
		 @Override 
		protected Boolean doInBackground(String... arg0) {
			conexionServicioWebSOAP cs =new conexionServicioWebSOAP(Estado_servicio.this);
			_pedido = "" + arg0[0];
		return  cs.detenerIniciarServicio("" + arg0[0]);
		 }

		 @Override 
		protected void onPostExecute(Boolean result) {
			 if(pd.isShowing() || pd!=null){ 
				 pd.dismiss();
			 } 
			 
			 if(result){
			     // On success, "true" gives the offline label and the stopped message, and "false"
			     // gives the online label and the started message; a failed result only shows the
			     // error toast and leaves the label unchanged.
			     textView_estado.setText(getString(_pedido.equalsIgnoreCase("true") ? R.string._ser_offLine: R.string._ser_onLine));
				 Toast.makeText(Estado_servicio.this, getString(_pedido.equalsIgnoreCase("true") ? R.string._ser_detenidoOk: R.string._ser_iniciadoOk), Toast.LENGTH_SHORT).show();		
			 }
			 else{
				 Toast.makeText(Estado_servicio.this, getString(R.string._ser_errorAlIniciarDetener), Toast.LENGTH_SHORT).show();		
			 }
			 
			 // Enabled after both success and failure, so the real state can be checked again.
			 button_Verificar.setEnabled(true);
			 super.onPostExecute(result);
		 }

	}
}
