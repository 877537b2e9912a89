package com.ixtedex.pasajeros;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixtedex.soap.conexionServicioWebSOAP;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * This screen shows the current trip and its assigned movil. The user can re-query the server at
 * most once every 15 seconds, cancel the order, or close the app.
 */
public class ConViajeActivity extends Activity {
	//VAR_GLOBALES
	Button button_cancelar; //Boton de eliminar viaje
	Button button_buscar; //Boton Buscar Viaje
	Button button_salir;
	TextView textView_viajeReciente; //Textview de viaje
	TextView textView_movil; //Textview de Movil
	TextView textView_ultima; //Fecha de ultima consulta
	String _direccion; //Si el viaje es por direccion, esta es la direccion de viaje
	String _Area; //Area de viaje
	String _NroTelefono; //Numero de telefono del viaje
	Boolean _esMapa; //Comprobacion de si el viaje es de mapa
	Boolean _vinoAutomatico = false; //Si cargo el activity mediante el service
	String _movil = "";
	
	Calendar _calendario;
	Date _fecha;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_con_viaje);
		
		if(getIntent() != null){

			if(getIntent().getExtras() != null){
				if(getIntent().getExtras().getString("mensaje") != null){
					// Concatenating with "" turns a missing "esmapa" into the text "null", which
					// compares as false instead of throwing.
					_esMapa = (getIntent().getExtras().getString("esmapa")+"").equals("1") ? true : false;
					_direccion = getIntent().getExtras().getString("mensaje");
					_NroTelefono = getIntent().getExtras().getString("telefono");
					_Area = getIntent().getExtras().getString("area");
					// getBoolean gives false when the key is absent, so that intent is treated as
					// a normal one.
					_vinoAutomatico = getIntent().getExtras().getBoolean("vinoAutomatico");
				}
			}
			
			/* Puede que venga de otra activity que no sea main activity, se usa para pasar el movil que se le asigna al pedido */
			if(getIntent().getExtras() != null && getIntent().getExtras().getString("movil") != null){
				_movil = getIntent().getExtras().getString("movil");
			}
		}
		
		finds_views(); //Busqueda de vistas
		event_create(); //Funcion que crea los eventos a las distintos controles
		
		// When started by the service, no query is sent on open, and the user has to press buscar
		// to get the movil.
		if(!_vinoAutomatico) //Si no vino automatico, osea si vino de un Intent Normal, verifica el viaje reciente
			verificar_Viaje_Reciente(); //Comprueba el viaje reciente
	}
	
	/**
	 * 	Busca de vistas para poder manejarlas
	 */
	private void finds_views(){
		button_cancelar = (Button)findViewById(R.id.cv_button_cancelar);
		button_buscar = (Button)findViewById(R.id.cv_button_volver);
		button_salir = (Button)findViewById(R.id.cv_button_salir);
		
		textView_viajeReciente = (TextView)findViewById(R.id.textView_viajeReciente);
		textView_movil = (TextView)findViewById(R.id.TextView_vr_movil);
		textView_viajeReciente.setText(_direccion);
		
		textView_ultima = (TextView)findViewById(R.id.TextView_hora_consulta);
		
		// _movil starts as "", so this check also covers intents without a "movil" extra.
		if(_movil.length() > 0){
			textView_movil.setText(_movil);
		}
		
		_calendario = new GregorianCalendar(); //Se crea un calendario que se utiliza para saber cuando fue el ultima consulta por movil
		// This starts _fecha at creation time, so if no query ran on open, the first press of
		// buscar at any later moment passes the 15 second check.
		_fecha = _calendario.getTime(); //Se obtiene la fecha actual
		
		// It stays hidden until verificar_Viaje_Reciente fills it in and makes it visible.
		textView_ultima.setVisibility(View.GONE);
	}
	
	
	/* Funcion que se llama cuando es pulsado el boton atras*/
	@Override
	public void onBackPressed() {
		// super is not called, so the back key never leaves this screen. Only salir or a result
		// that calls lanzar_Activity_Main does.
		AlertDialog alertDialog;
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(R.string._atencion);
		alertDialog.setCancelable(false);
		alertDialog.setMessage(getResources().getString(R.string._vr_no_puede_volver)); 
		
		alertDialog.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() { 
		    public void onClick(DialogInterface dialog, int which) { 
		    	dialog.dismiss();                              
		    }
		});
		
		alertDialog.show();
	}
	
	/**
	 * 	Funcion que crea todos los eventos asociados con los controles visuales, osea que ejecuta algo cuando se pulsan
	 */
	private void event_create(){
		
		button_salir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cierra todas las activitys y se queda con el launcher solamente
				ActivityCompat.finishAffinity(ConViajeActivity.this);
			}
		});
		
		button_cancelar.setOnClickListener(new View.OnClickListener() {
	    	@Override
			public void onClick(View v) {
	    		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( ConViajeActivity.this);

	    		alertDialogBuilder.setTitle(getString(R.string._vr_tituloEliminadoOk));
		    		// seteo el mensaje y hago estatico el dialogo
		    		alertDialogBuilder
			    		.setMessage(getString(R.string._vr_tituloEliminacion))
			    		.setCancelable(false)
			    		.setPositiveButton(getString(R.string._si), new DialogInterface.OnClickListener() {
			    			public void onClick(DialogInterface dialog,int id) {
			    				/* CANCELA EL PEDIDO */
			    				new cancelarPedido().execute(_Area, _NroTelefono);
			    			}
			    		}).setNegativeButton(getString(R.string._no),new DialogInterface.OnClickListener(){
			    			public void onClick(DialogInterface dialog, int id) {
			    					dialog.cancel();
			    			}
			    		});
	    		
	    		AlertDialog alertDialog = alertDialogBuilder.create();
	    		alertDialog.show();

	    	}
	    });
		
		/* Boton Buscar Otro Viaje */
		button_buscar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// This fresh calendar is also the base that verificar_Viaje_Reciente adds 15
				// seconds to, so the wait restarts from this press and not from an earlier query.
				_calendario = new GregorianCalendar(); //Obtengo un nuevo calendario para obtener la fecha actual
				
				/* Pueden consultar el viaje si ya pasaron 15 segundos de cuando lo consulto anteriormente*/
				/* Comparar entre la ultima fecha consultada (mas 15 segundos) y la fecha actual. si la fecha actual es mayor a la ultima consulta, puede consultar si no no puede*/
				if(_fecha.compareTo(_calendario.getTime()) >= 0){
					textView_ultima.setText(R.string._vr_Ultima_consulta);
					textView_ultima.setText(textView_ultima.getText().toString() + " " + formatear_hora(new Date(_fecha.getTime() - 15 * 1000)));
					AlertDialog alertDialog;
					alertDialog = new AlertDialog.Builder( ConViajeActivity.this).create();
					alertDialog.setTitle(R.string._error);
					alertDialog.setCancelable(false);
					alertDialog.setMessage(getResources().getString(R.string._vr_No_puede_consultar_rapido)); 
					
					alertDialog.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() { 
					    public void onClick(DialogInterface dialog, int which) { 
					    	dialog.dismiss();                              
					    }
					});
					
					alertDialog.show();
				}
				else{
					verificar_Viaje_Reciente();
				}
			}
		});
				
	}
	
	/**
	 *	Funcion que de una fecha obtiene las horas/minutos/segundos y lo formatea en una sola linea
	 * @param fecha - Date de la fecha para poder extraer las horas, minutos etc 
	 * @return Devuelve la linea de texto con las horas/minutos/segundos/ etc etc
	 */
	public String formatear_hora(Date fecha){
		// Each field is zero-padded to two digits, so 9:05:07 becomes "09:05:07". The Date getters
		// read the device's local time zone.
		String horas_formateadas = "" + (fecha.getHours() < 10 ? "0" + fecha.getHours() : fecha.getHours());
		horas_formateadas += ":" + (fecha.getMinutes() < 10 ? "0" + fecha.getMinutes() : fecha.getMinutes());
		horas_formateadas += ":" + (fecha.getSeconds() < 10 ? "0" + fecha.getSeconds() : fecha.getSeconds());
		
		return horas_formateadas;
	}

	
	/**
	 * 	public void verificar_Viaje_Reciente()
	 * 	Solicita al servidor y verifica el estado del viaje actual
	 */
	public void verificar_Viaje_Reciente(){
		// This adds to whatever _calendario holds. Callers must set it to the current time first:
		// finds_views does this on creation, and the buscar button does it before each call.
		_calendario.add(Calendar.SECOND, 15); //Agrega 15 segundos al calendario y conseguimos una nueva fecha
		_fecha = _calendario.getTime(); //Pasamos el calendario como un date
		
		// The query runs in the background, so the label below is updated right away, before and
		// regardless of the server's answer.
		new buscarMovilAsignado().execute(_Area, _NroTelefono);
		
		textView_ultima.setText(R.string._vr_Ultima_consulta);
		// _fecha is when the next query is allowed; the label shows the query itself, 15 seconds
		// before.
		textView_ultima.setText( textView_ultima.getText().toString()+ " " + formatear_hora(new Date(_fecha.getTime() - 15 * 1000)));
		textView_ultima.setVisibility(View.VISIBLE);
	}
	
	//-------------------------------ASYNC TASK--------------------------
	//-------------------------------------------------------------------
	
	public void lanzar_Activity_Main(){
		Intent i = new Intent(ConViajeActivity.this, MainActivity.class);
		i.putExtra("telefono", this._NroTelefono);
		i.putExtra("area", this._Area);
		// With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the stack is brought forward
		// and gets the telefono and area through onNewIntent, and the activities above it are
		// cleared.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
		finish();
	}
	
	/**
	 * 	Async Task - Busca el movil asignado al viaje mediante el servicio web mostrando un dialogo de espera
	 */
	public class buscarMovilAsignado extends AsyncTask<String, Void, Respuesta>{
		ProgressDialog pd = new ProgressDialog(ConViajeActivity.this);
		@Override
		protected void onPreExecute() {
			pd.setMessage(getString(R.string._vr_buscando_movil));
			pd.show();
			pd.setCancelable(false);
			super.onPreExecute();
		}

		@Override
		protected Respuesta doInBackground(String... params) {
			conexionServicioWebSOAP conexion = new conexionServicioWebSOAP(ConViajeActivity.this);
			// The parameters are area then telefono. A null becomes the text "null" here instead
			// of a null argument.
			return conexion.Obtener_viaje_reciente("" + params[0], "" + params[1]);
		}

		@Override
		protected void onPostExecute(final Respuesta result) {
			
			if (pd.isShowing() || pd != null)
				pd.dismiss();
			
			AlertDialog alertDialog;

			// The checks run in priority order: connection error, server error, deleted trip,
			// negative trip, then movil state. Deleted, negative and occupied results return to
			// MainActivity, and the other outcomes keep this screen open.
			if(result.getError_conexion()){
				alertDialog = new AlertDialog.Builder( ConViajeActivity.this).create();
				alertDialog.setTitle(R.string._error);
				alertDialog.setCancelable(false);
				alertDialog.setMessage(getResources().getString(R.string._error_internet)); 
				
				alertDialog.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() { 
				    public void onClick(DialogInterface dialog, int which) { 
				    	dialog.dismiss();                              
				    }
				});
				
				alertDialog.show();
			}else if(result.getError_conexionServidor()){
				alertDialog = new AlertDialog.Builder( ConViajeActivity.this).create();
				alertDialog.setTitle(R.string._error);
				alertDialog.setCancelable(false);
				alertDialog.setMessage(getResources().getString(R.string._err_servidor)); 
				
				alertDialog.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() { 
				    public void onClick(DialogInterface dialog, int which) { 
				    	dialog.dismiss();                              
				    }
				});
				
				alertDialog.show();
			}else{
				if(result.getEliminado()){
					alertDialog = new AlertDialog.Builder( ConViajeActivity.this).create();
					alertDialog.setTitle(R.string._atencion);
					alertDialog.setCancelable(false);
					alertDialog.setMessage(getResources().getString(R.string._vr_Viaje_eliminado)); 
					
					alertDialog.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() { 
					    public void onClick(DialogInterface dialog, int which) { 
					    	dialog.dismiss();
					    	lanzar_Activity_Main();
					    }
					});
					
					alertDialog.show();
				}else if(result.getNegativo()){
					alertDialog = new AlertDialog.Builder( ConViajeActivity.this).create();
					alertDialog.setTitle(R.string._atencion);
					alertDialog.setCancelable(false);
					alertDialog.setMessage(getResources().getString(R.string._vr_ViajeNegativo)); 
					
					alertDialog.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() { 
					    public void onClick(DialogInterface dialog, int which) { 
					    	dialog.dismiss();
					    	lanzar_Activity_Main();
					    }
					});
					
					alertDialog.show();
				}else{
					if(result.getTieneMovil()){
						if(result.getYaOcupado()){
							alertDialog = new AlertDialog.Builder( ConViajeActivity.this).create();
							alertDialog.setTitle(R.string._atencion);
							alertDialog.setCancelable(false);
							// The movil number is appended after the message text, which ends in a space.
							alertDialog.setMessage(getResources().getString(R.string._vr_ViajeOcupado) + result.getMovil()); 
							
							alertDialog.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() { 
							    public void onClick(DialogInterface dialog, int which) { 
							    	dialog.dismiss();
							    	lanzar_Activity_Main();
							    }
							});
							
							alertDialog.show();
						}else{
							textView_movil.setText(result.getMovil());
						}
					}else{
						textView_movil.setText(R.string._vr_Sin_Movil);
					}
				}
			}
			
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 	public class cancelarPedido extends AsyncTask<String, Void, Respuesta>
	 * 	Para eliminar/anular un pedido se utilizar un servicio web (via SOAP)
	 */
	public class cancelarPedido extends AsyncTask<String, Void, Respuesta>{
		ProgressDialog pd = new ProgressDialog(ConViajeActivity.this);
		@Override
		protected void onPreExecute() {
			pd.setMessage(getString(R.string._vr_intentandoCancelar));
			pd.setCancelable(false);
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected Respuesta doInBackground(String... params) {
			conexionServicioWebSOAP conexion = new conexionServicioWebSOAP(ConViajeActivity.this);
			return conexion.Cancelar_pedido("" + params[0], "" + params[1]);
		}

		@Override
		protected void onPostExecute(Respuesta result) {
			
			if (pd.isShowing() || pd != null)
				pd.dismiss();
			
			AlertDialog alertDialog;
			// One dialog is shared by both outcomes. Only a successful cancellation returns to
			// MainActivity, and a failure leaves the trip on screen.
			alertDialog = new AlertDialog.Builder( ConViajeActivity.this).create();
			alertDialog.setCancelable(false);
			
			if(result.getPedidoCancelado()){
				alertDialog.setTitle(R.string._vr_tituloEliminadoOk);
				alertDialog.setMessage(getResources().getString(R.string._vr_EliminadoCorrectamente)); 
				
				alertDialog.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() { 
				    public void onClick(DialogInterface dialog, int which) { 
				    	dialog.dismiss();
				    	lanzar_Activity_Main();
				    }
				});
				
				alertDialog.show();
			}else{
				alertDialog.setTitle(R.string._vr_tituloEliminadoNo);
				alertDialog.setMessage(getResources().getString(R.string._vr_NoSePuedoBorrar)); 
				
				alertDialog.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() { 
				    public void onClick(DialogInterface dialog, int which) { 
				    	dialog.dismiss();
				    }
				});
				alertDialog.show();
			}
			
			super.onPostExecute(result);
		}
	}

}
