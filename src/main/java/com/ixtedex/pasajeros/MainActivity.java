/*
 * Main screen of a passenger app, where the user enters street, number, cross street and locality
 * to send a trip request to a SOAP service. onCreate asks for runtime permissions, loads the app
 * version and the saved phone and area, and copies any address extras brought back by other
 * screens. It then fills the views (finds_views), attaches listeners (event_create) and, unless an
 * extra says otherwise, starts tieneUnViajeReciente to jump to an open trip. The confirm button
 * checks the fields and runs obtenerResultado, whose reply leads to the update, status,
 * confirmation or open-trip screens, or to a dropdown of duplicate streets. A pick from that
 * dropdown is kept in calleDuplicadaSelected and used by the next confirm click.
 */
package com.ixtedex.pasajeros;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.ixtedex.funciones.Funciones;
import com.ixtedex.soap.conexionServicioWebSOAP;

public class MainActivity extends Activity {
	
	//Imagen de teclado numerico para campos calle y esquina
	ImageButton button_Mapa;
	/**
	 * Shown only while the street field has focus. It either toggles that field between text and
	 * numeric input or opens the AyudaCalle screen, depending on the
	 * BotonCalleEsquina_muestraAyuda resource.
	 */
	ImageButton button_Teclado_Calle;
	ImageButton button_Teclado_Esquina;	
	Button button_confirmar;
	Button button_favoritos;	
	/**
	 * Lists the localities from the agencia_localidad resource. Its selected item is sent as the
	 * locality of a request and seeds both autocomplete adapters.
	 */
	Spinner sp;	
	/**
	 * Used only to ask whether the GPS provider is on before the map screen opens; no location
	 * updates are requested.
	 */
	LocationManager locManager;
	protected String _packageName;	
	String _version;	
	/**
	 * Phone and area come from the "Preferencias" store and are "" when never saved. They go into
	 * every child screen's extras and are the first two parameters of both background tasks.
	 */
	String _pref_telefono;
	String _pref_area;
	
	//Para comprobar que tenga o no que "verificar que tiene un viaje reciente"
	Boolean _VerificarViaje;
	/**
	 * Starts true and becomes false only when the location permission is denied. The map button
	 * then shows a toast instead of opening the map.
	 */
	Boolean _puedeUsarGPS;	
	
	//Datos que llegan desde otros activitys, sino son null
	String _hCalle;
	String _hAltura;
	String _hEsquina;
	/**
	 * Never edited on this screen; it is only carried through, from incoming extras to AyudaCalle
	 * and Confirmacion.
	 */
	String _hComentario;
	String _hLocalidad;
	String _hIdLocalidad;
	
	//para las calles intermedias
	android.widget.EditText editText_calle;
	android.widget.EditText editText_altura;
	android.widget.EditText editText_esquina;
	
	//Layout para los cabios de color segun focus
	android.widget.LinearLayout layoutCalle;
	android.widget.LinearLayout layoutAltura;
	android.widget.LinearLayout layoutEsquina;
	android.widget.LinearLayout layoutLocalidad;	

	//lista de localidades para el spinner o lista
	private String[] localidades;	
	BaseDeDatos bdd;	
	
	//Constantes para permisos de Android 6 o superior
	final static int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
	final static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 2;
	
	/**
	 * Set when the user picks an entry from the duplicate-street dropdown built by
	 * obtenerResultado. The next confirm click always resets it to null, whether or not the pick
	 * is still in the field.
	 */
	CALLE_ALTURA calleDuplicadaSelected;
	
	String _pref_habilitado;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		_packageName = getPackageName();
		
		_puedeUsarGPS = true;		
	
	    // Runtime permission checks only apply from API 23; older versions grant them at install
	    // time.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
	            || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {	   
	            	ActivityCompat.requestPermissions(this, new String[]{
	            			Manifest.permission.ACCESS_FINE_LOCATION,
	            			Manifest.permission.WRITE_EXTERNAL_STORAGE
	            		}, MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);	            	
	        }
	    }
	
		PackageManager manager = this.getPackageManager();
		try {				
			// The version name becomes parameter 4 of obtenerResultado, so the server can tell an
			// outdated client.
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			_version = info.versionName+"";
		} catch (NameNotFoundException e1) {					
			Toast.makeText(this, R.string._err_obtenerVersion, Toast.LENGTH_LONG).show();
			finish();
		}					
		
		//Cargo las preferencias. Telefono que voy a usar para llamadas y Area
		SharedPreferences preferencia =  getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
		// The "" defaults mean a first run sends empty phone and area to the server and to child
		// screens.
		_pref_telefono = preferencia.getString("telefono", "");
		_pref_area = preferencia.getString("area", "");
		
		// The open-trip check runs by default; the extras below can turn it off.
		_VerificarViaje = true;
		
		//Si no es null, estoy devolviendo la info de un activity para completar datos faltantes
		if ((getIntent() != null) && (getIntent().getExtras() != null))
		{
			// When "calle" is present, all five values are copied. Keys that are missing leave
			// their field null.
			if (getIntent().getExtras().getString("calle") != null )
			{
				_hCalle = getIntent().getExtras().getString("calle");
				_hAltura = getIntent().getExtras().getString("altura");
				_hEsquina = getIntent().getExtras().getString("esquina");
				_hComentario = getIntent().getExtras().getString("comentario");
				_hLocalidad = getIntent().getExtras().getString("localidad");
			} 
			
			// "seleccionCalle" marks a return from street selection. It skips the open-trip check,
			// replaces only the values that arrive, and later moves focus to the number field.
			if (getIntent().getExtras().getString("seleccionCalle") != null)
			{
				_VerificarViaje = false;
				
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
			}
			
			// Only the key's presence counts. The map button sends "false", but "true" would turn
			// the check off just the same.
			if (getIntent().getExtras().getString("verificaViaje") != null)
			{
				_VerificarViaje = false;
			} 
		}					
		
		// Saves "ST" under "ultimaPantalla" as the last screen shown.
		Guardar_preferencia_de_pantalla("ST");
		
		localidades = getString(R.string.agencia_localidad).split(", ");
		
		// Order matters: the listeners in event_create read the views and the spinner selection
		// set up by finds_views, and the map listener uses locManager.
		finds_views();
		
		comenzarLocalizacion();
		
		event_create();
		
		// The database name and version both come from string resources; the version string is
		// parsed as an int.
		bdd = new BaseDeDatos(getApplicationContext(), getResources().getString(R.string.DB_nombre), null, Integer.parseInt(getResources().getString(R.string.DB_version)));
		
		// The check shows a non-cancelable progress dialog until the server replies.
		if (_VerificarViaje)
		{			
			verificarSiTieneViajePedido();
		}				
		
		// When coming back from street selection the street is already filled, so focus goes to
		// the number field; otherwise it starts on the street.
		if ((getIntent().getExtras() != null) && (getIntent().getExtras().getString("seleccionCalle") != null))
		{
			editText_altura.requestFocus();
		}		
		else
		{
			editText_calle.requestFocus();
		}
	}
	
	/**
	 * Shows an intersection reminder unless the user has chosen not to see it again. It uses the
	 * same "mostrarAviso" key as Mostrar_mensaje_calle_laPlata, so turning one off turns both off.
	 */
	private void Mostrar_mensaje_calle_inter()
	{
		SharedPreferences preferencia =  getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
		String val = preferencia.getString("mostrarAviso", "1");
		
		// A missing key reads as "1", so the dialog shows the first time; an empty value also
		// shows it, and any other value such as "0" hides it.
		if ((val.equals("1")) || (val.length() < 1))
		{	
			AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);			    
		    dlgAlert.setMessage(R.string._err_recuerdeIntersec);		    		    
		    dlgAlert.setTitle(R.string._importante);
		    dlgAlert.setPositiveButton(R.string._cerrar, new DialogInterface.OnClickListener() {										
			    public void onClick(DialogInterface dialog, int which) { dialog.cancel();	}    	
			
		    });
		    dlgAlert.setNegativeButton(R.string._dlg_noVolverAMostrar, new DialogInterface.OnClickListener() {										
			    public void onClick(DialogInterface dialog, int which) {
			    	guardarNoMostrarMensaje();
			    	dialog.cancel();				    				    	
			    }

				// Stores "0" so later calls skip the dialog. apply() writes in the background, and
				// any exception is swallowed, in which case the reminder just appears again.
				private void guardarNoMostrarMensaje() {
					try
					{
						SharedPreferences preferencia =  getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = preferencia.edit();
						editor.putString("mostrarAviso", "0");
						editor.apply();
					}
					catch(Exception e)	{}					
				}		    	
		    });
		    
		    dlgAlert.create();		   
		    dlgAlert.show();
		}
	}
	
	/**
	 * Same show-once logic as Mostrar_mensaje_calle_inter with a different message, controlled by
	 * the same key.
	 */
	private void Mostrar_mensaje_calle_laPlata()
	{
		SharedPreferences preferencia =  getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
		String val = preferencia.getString("mostrarAviso", "1");
		
		if ((val.equals("1")) || (val.length() < 1))
		{	
			AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);			    
		    dlgAlert.setMessage(R.string._err_recuerdeEsquinaLp);		    		    
		    dlgAlert.setTitle(R.string._importante);
		    dlgAlert.setPositiveButton(R.string._cerrar, new DialogInterface.OnClickListener() {										
			    public void onClick(DialogInterface dialog, int which) { dialog.cancel();	}    	
			
		    });
		    dlgAlert.setNegativeButton(R.string._dlg_noVolverAMostrar, new DialogInterface.OnClickListener() {										
			    public void onClick(DialogInterface dialog, int which) {
			    	guardarNoMostrarMensaje();
			    	dialog.cancel();				    				    	
			    }

				private void guardarNoMostrarMensaje() {
					try
					{
						SharedPreferences preferencia =  getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = preferencia.edit();
						editor.putString("mostrarAviso", "0");
						editor.apply();
					}
					catch(Exception e)	{}					
				}		    	
		    });
		    
		    dlgAlert.create();		   
		    dlgAlert.show();
		}
	}

	/**Puede que el GPS no este habilitado, pero necesitamos
	 * el servicio activado para cuando lo prenda el usuario
	 * */
	private void comenzarLocalizacion()
	{
		// Only fetches the system service; nothing is registered here, so turning GPS on later is
		// seen when the map button asks again.
		locManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);		
	}	
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
	    switch (requestCode) {
	        case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
	            // Index 0 is ACCESS_FINE_LOCATION because it is listed first in the request. An
	            // empty result array, as after a cancelled request, counts as denied.
	            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
	            	_puedeUsarGPS = true;	            	 
	            else {
	            	_puedeUsarGPS = false;	            	
	                Toast.makeText(this, R.string._suv_vuelva_a_iniciar, Toast.LENGTH_LONG).show();
	            }
	        } 
	        break;	        
	        // Under this code, granting does nothing and a denial only shows a toast.
	        case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:{
	            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 	            	
	            {

				}
	            else 
	            	Toast.makeText(this, R.string._suv_vuelva_a_iniciar, Toast.LENGTH_LONG).show();
	        } 
	        break;
	    }
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.				
		getMenuInflater().inflate(R.menu.main, menu);				
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
		case R.id.action_acercade:
			startActivity(new Intent ( getApplicationContext(), AcercaDeActivity.class ));
			break;
		case R.id.action_ayuda:
			startActivity(new Intent ( getApplicationContext(), Activity_help.class ));
			break;		
		// The status, contact and last-trip screens all receive the saved phone and area.
		case R.id.action_estado:
			{
				Intent in = new Intent ( getApplicationContext(), Estado_servicio.class );
				in.putExtra("telefono", _pref_telefono);
				in.putExtra("area", _pref_area);
				startActivity(in);
			}
			break;
		case R.id.action_contacto:
			{
				Intent in = new Intent ( getApplicationContext(), ContactoActivity.class );
				in.putExtra("telefono", _pref_telefono);
				in.putExtra("area", _pref_area);
				startActivity(in);												
			}			
			break;		
			
		case R.id.action_ultimoviaje:
			{
				Intent in = new Intent ( getApplicationContext(), DatosUltimoViajeActivity.class );
				in.putExtra("telefono", _pref_telefono);
				in.putExtra("area", _pref_area);		
				// "deDonde" = "Std" tells the last-trip screen which screen opened it.
				in.putExtra("deDonde", "Std");
				startActivity(in);												
			}		
			
			break;
			
		case R.id.action_reservas:
			startActivity(new Intent ( getApplicationContext(), ReservasActivity.class ));			
			break;			
		
		// Unknown item ids return true without reaching super, so they count as handled.
		default:
			return true;
		}				
		// Items handled above still fall through to super, and its result is returned.
		return super.onOptionsItemSelected(item);			
	}		
	
	private void verificarSiTieneViajePedido()
	{
		// Area becomes params[0] and phone params[1] of the task.
		new tieneUnViajeReciente().execute(_pref_area, _pref_telefono);
	}
	
	private void Guardar_preferencia_de_pantalla(String valor)
	{
		// Failures are swallowed; the only effect is a stale "ultimaPantalla" value.
		try {
			SharedPreferences preferencia =  getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferencia.edit();
			editor.putString("ultimaPantalla", valor);
			editor.apply();
		}
		catch(Exception e)	{}
	}	
	
	
	private void finds_views()
	{		
		PackageManager manager = this.getPackageManager();
		try {				
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			_version = info.versionName+"";
		} catch (NameNotFoundException e1) {									
			Toast.makeText(this, R.string._err_obtenerVersion, Toast.LENGTH_LONG).show();
			finish();
		}		
		
		sp = (Spinner) findViewById(R.id.spinner1);
		sp.setBackgroundColor(getResources().getColor(R.color.gris_campos));		
		
		ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(this,R.layout.layout_spinner,localidades);
				
		//Setting the ArrayAdapter data on the Spinner
				
		sp.setAdapter(spinnerArrayAdapter);	
		
		// With a single locality there is nothing to choose, so the spinner is locked on it.
		if (sp.getCount() < 2)
			sp.setEnabled(false);
		
		button_confirmar = (Button) findViewById(R.id.button_confirmar);
		button_favoritos = (Button) findViewById(R.id.button_favorito);
		
		button_Teclado_Esquina = (ImageButton) findViewById(R.id.imageButton_esquina);		
		button_Teclado_Calle = (ImageButton) findViewById(R.id.imageButton_calle);
		
		button_Mapa = (ImageButton) findViewById(R.id.imageButtonMapa);
		
		editText_calle = (EditText) findViewById(R.id.EditText_calle);
		editText_altura = (EditText) findViewById(R.id.EditText_altura);
		editText_esquina = (EditText) findViewById(R.id.EditText_esquina);
		
		layoutCalle = (LinearLayout) findViewById(R.id.linearLayoutCalle);
		layoutAltura = (LinearLayout) findViewById(R.id.linearLayoutAltura);;
		layoutEsquina = (LinearLayout) findViewById(R.id.linearLayoutEsquina);
		layoutLocalidad = (LinearLayout) findViewById(R.id.linearLayoutLocalidad);
		
		//Si fue llamado desde otro activity con ciertos datos, los cargo aqui
		if (_hCalle != null)
		{
			editText_calle.setText(_hCalle);
		}	
		
		// The number is shown only if it parses to a positive integer; for example "0" leaves the
		// field empty.
		if  ((null != _hAltura) && (_hAltura.length() > 0) && (Integer.parseInt(_hAltura) > 0))
		{
			editText_altura.setText(_hAltura);
		}
		
		if (_hEsquina != null)
		{
			editText_esquina.setText(_hEsquina);
		}
		
		if (_hLocalidad != null)
		{
			// The incoming locality is applied only when the utilizaLocalidad resource reads
			// "true"; otherwise the spinner keeps its first item.
			if (Boolean.parseBoolean(getString(R.string.utilizaLocalidad)))
			{
				ArrayAdapter myAdap = (ArrayAdapter) sp.getAdapter();
	        	int spinnerPosition = myAdap.getPosition(_hLocalidad);
	        	sp.setSelection(spinnerPosition);
			}
		}		
		
		// The street field gets focus first, so only its button starts visible; the focus
		// listeners later switch between the two buttons.
		button_Teclado_Calle.setVisibility(ImageButton.VISIBLE);
		button_Teclado_Esquina.setVisibility(ImageButton.INVISIBLE);		
		
		// Boolean.parseBoolean is true only for "true" (any case). Any other value makes both
		// fields numeric.
		editText_calle.setInputType(Boolean.parseBoolean(getResources().getString(R.string.campoCalleEsquina_es_Texto)) ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_NUMBER);		
		editText_esquina.setInputType(Boolean.parseBoolean(getResources().getString(R.string.campoCalleEsquina_es_Texto)) ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_NUMBER);		
		
		if (Boolean.parseBoolean(getResources().getString(R.string.BotonCalleEsquina_muestraAyuda)))
		{
			button_Teclado_Calle.setImageResource(R.drawable.help);
			button_Teclado_Esquina.setImageResource(R.drawable.help);
		}
		else
		{						
			// The icon shows the mode a tap would switch to: a numeric field shows the "abc" icon,
			// a text field the "123" icon.
			button_Teclado_Calle.setImageResource((editText_calle.getInputType() == InputType.TYPE_CLASS_NUMBER) ? R.drawable.aabc_16 : R.drawable.n123_16);
			button_Teclado_Esquina.setImageResource((editText_esquina.getInputType() == InputType.TYPE_CLASS_NUMBER) ? R.drawable.aabc_16 : R.drawable.n123_16);
		}		
	}
	
	private void event_create()
	{	
		button_Mapa.setOnClickListener(new android.view.View.OnClickListener() {					
			
			@Override
			public void onClick(android.view.View v) {
			
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);				    											
				
				// Without the location permission the map is never opened.
				if (!_puedeUsarGPS)
				{
					Toast.makeText(MainActivity.this, R.string._err_habilitarPermisoLocalizacion, Toast.LENGTH_LONG).show();				
					return;
				}
				
				// With GPS on, the map opens with "verificaViaje" set, so onCreate's extras check
				// also suppresses a second open-trip check on the way back.
				if (locManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
				{																				
					Intent in = new Intent(getApplicationContext(), MapActivity.class);
					in.putExtra("telefono", _pref_telefono);
					in.putExtra("area", _pref_area);
					in.putExtra("verificaViaje", "false");			//Para que no verifique otra vez el viaje, ya lo verifque en MainActivity
					startActivity(in);
				}
				else {
	                	  					
					builder.setMessage(R.string._err_abrirCfgLocalizacion).setTitle("GPS Desactivado")
					   .setPositiveButton("Abrir", new DialogInterface.OnClickListener() {										
							       public void onClick(DialogInterface dialog, int which) {													
										// Opens the general system settings, where the user can
										// turn location on; nothing here reacts to the result.
										startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
										dialog.cancel();
							     }
									
							   }) ;				   
					   builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
										
							 	  public void onClick(DialogInterface dialog, int which) {
								
									dialog.cancel();
								  }
					   }); 
							
					   builder.create();		   
					   builder.show();
	            }																															
					
			}				
		});	
		
		button_confirmar.setOnClickListener(new android.view.View.OnClickListener() {					
			
			@Override
			public void onClick(android.view.View v) {													
				
				// The keyboard is hidden before any toast or dialog so they are not covered.
				Funciones.ocultarTeclado(getApplicationContext(), v);											
				
				// Street and number are required; the cross street is optional. Both toasts are
				// placed at the street field's top.
				if ((editText_calle.getText().length() <= 0))				
				{													
					Toast t = Toast.makeText(MainActivity.this, R.string._err_sin_calle, Toast.LENGTH_SHORT);				
					t.setGravity(Gravity.CENTER_VERTICAL, 0, editText_calle.getTop());				
					 t.show();
					 return;
				}
				
				if ((editText_altura.getText().length() <= 0))
				{				
					Toast t = Toast.makeText(MainActivity.this, R.string._err_sin_altura, Toast.LENGTH_SHORT);				
					t.setGravity(Gravity.CENTER_VERTICAL, 0, editText_calle.getTop());				
					 t.show();
					 return;
				}			
										
				// Without a network no request is sent; a blocking dialog explains why.
				if (!Funciones.hayInternet(getApplicationContext()))
				{
					AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
					
					alertDialog.setTitle(R.string._error);
					alertDialog.setCancelable(false);
					alertDialog.setMessage(getResources().getString(R.string._err_sin_internet));					
					alertDialog.setButton(getResources().getString(android.R.string.ok) , new DialogInterface.OnClickListener() {
					      public void onClick(DialogInterface dialog, int which) {    
					    	  dialog.dismiss();					 				    					      
					      }
					   });
					
					alertDialog.show();
					return;
				}										
				
				// The ten task parameters are area, phone, text to send, text to show, version and
				// locality, then four values that stay null unless a duplicate street was picked.
				if (calleDuplicadaSelected == null)
					new obtenerResultado().execute(_pref_area, _pref_telefono, generar_texto_a_enviar(), generar_texto_a_mostrar(), _version, sp.getSelectedItem()+"",null,null,null,null);
				else
				{
					// The pick is used only if the field still shows that entry's text exactly.
					// Otherwise a plain request is sent, and in both cases the pick is discarded.
					if (calleDuplicadaSelected.toString().equals(editText_calle.getText().toString()))
					{					
						//TODO controlar que no se haya cambiado por backspace
						//Es la calle seleccionada en la lista de calles duplicadad
						//Enviar el id de la calle, id de la localidad y altura
						new obtenerResultado().execute(_pref_area
								,_pref_telefono
								, generar_texto_a_enviar()
								, generar_texto_a_mostrar()
								, _version
								, calleDuplicadaSelected.getLocalidad()
								,calleDuplicadaSelected.getIdEnAgencia()+""
								,editText_altura.getText().toString()+""
								,calleDuplicadaSelected.getIdLocalidadEnAgencia()+""
								,calleDuplicadaSelected.getPrefijo()
								);
						calleDuplicadaSelected = null;	//Ya lo use
					}					
					else
					{
						new obtenerResultado().execute(_pref_area, _pref_telefono, generar_texto_a_enviar(), generar_texto_a_mostrar(), _version, sp.getSelectedItem()+"",null,null,null,null);
						calleDuplicadaSelected = null; 
					}
				}
			}

			// Builds the address as typed, for example street "San Martin", number "123", cross
			// "Mitre" gives "San Martin 123 y Mitre". Each part's length is checked before
			// trimming, so a part that is only spaces still adds its separator.
			private String generar_texto_a_enviar() {
				
				String comando = editText_calle.getText().toString().trim();
				
				if (editText_altura.getText().length() > 0)
				{				 
					comando = comando + " " + editText_altura.getText().toString().trim();				
				}
				
				if (editText_esquina.getText().length() > 0)
				{
					comando = comando + " y " + editText_esquina.getText().toString().trim();				
				}
				
				return comando;
			}
			
			// Like generar_texto_a_enviar, but it uppercases the street and cross street and puts
			// a fixed marker before the number. For example it gives "SAN MARTIN", the marker,
			// "123", then " y MITRE".
			private String generar_texto_a_mostrar() {
				String comando = editText_calle.getText().toString().toUpperCase().trim();
				
				if (editText_altura.getText().length() > 0)
				{				 
					comando = comando + " N\ufffd " + editText_altura.getText().toString().trim();				
				}
				
				if (editText_esquina.getText().length() > 0)
				{					
					comando = comando + " y " + editText_esquina.getText().toString().toUpperCase().trim();
				}
				
				return comando;
			}			
		});
		
		button_favoritos.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(android.view.View v) {
																	
				Intent in = new Intent(getApplicationContext(), Activity_favoritas.class);										
				in.putExtra("telefono", _pref_telefono);
				in.putExtra("area", _pref_area);
				startActivity(in);
				
			}
		});
		
		button_Teclado_Calle.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(android.view.View v) {
							
				
				// In toggle mode a tap flips the input type and refreshes the icon. In help mode
				// it opens AyudaCalle.
				if (!Boolean.parseBoolean(getResources().getString(R.string.BotonCalleEsquina_muestraAyuda)))
				{				
					editText_calle.setInputType((editText_calle.getInputType() == InputType.TYPE_CLASS_NUMBER) ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_NUMBER);
					button_Teclado_Calle.setImageResource((editText_calle.getInputType() == InputType.TYPE_CLASS_NUMBER) ? R.drawable.aabc_16 : R.drawable.n123_16);
				}
				else
				{																	
					// "calleNro" "1" marks the street field. All current values and the comment
					// are sent along because this screen finishes, so the form survives only in
					// these extras.
					Intent in = new Intent(MainActivity.this, AyudaCalle.class);					
					in.putExtra("telefono", _pref_telefono);
					in.putExtra("area", _pref_area);
					in.putExtra("calleNro", "1");
					in.putExtra("calle", editText_calle.getText().toString());
					in.putExtra("altura", editText_altura.getText().toString());
					in.putExtra("esquina", editText_esquina.getText().toString());
					in.putExtra("localidad", "" + sp.getSelectedItem());
					in.putExtra("comentario", _hComentario);
					in.putExtra("prellenado", editText_calle.getText()+"");
					
					in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(in);
					finish();
				}
			}
		});
		
		button_Teclado_Esquina.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {												
								
				if (!Boolean.parseBoolean(getResources().getString(R.string.BotonCalleEsquina_muestraAyuda)))
				{				
					editText_esquina.setInputType((editText_esquina.getInputType() == InputType.TYPE_CLASS_NUMBER) ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_NUMBER);
					button_Teclado_Esquina.setImageResource((editText_esquina.getInputType() == InputType.TYPE_CLASS_NUMBER) ? R.drawable.aabc_16 : R.drawable.n123_16);
				}
				else
				{																								
					Intent in = new Intent(MainActivity.this, AyudaCalle.class);					
					in.putExtra("telefono", _pref_telefono);
					in.putExtra("area", _pref_area);										
					// "2" marks the cross-street field; "prellenado" carries the cross street
					// instead of the street.
					in.putExtra("calleNro", "2");
					in.putExtra("calle", editText_calle.getText().toString());
					in.putExtra("altura", editText_altura.getText().toString());
					in.putExtra("esquina", editText_esquina.getText().toString());
					in.putExtra("localidad", "" + sp.getSelectedItem() );
					in.putExtra("comentario", _hComentario);
					in.putExtra("prellenado", editText_esquina.getText()+"");
					
					in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(in);
					finish();			
				}			
				
			}
		});

		this.editText_altura.addTextChangedListener(new TextWatcher() {			
			
			@Override
			public void afterTextChanged(Editable s) {						
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {				
				
			}
		});
		
		this.editText_esquina.addTextChangedListener(new TextWatcher() {			
			
			@Override
			public void afterTextChanged(Editable s) {
							
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {	
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
		});
		
		//region Calle
		AutoCompleteTextView autoCalle = (AutoCompleteTextView)
				findViewById(R.id.EditText_calle);

		// Suggestions are built for the locality selected at this moment; a later spinner change
		// does not rebuild this adapter.
		autoCalle.setAdapter(new Autocompletar(getApplicationContext(),sp.getSelectedItem().toString()));
		autoCalle.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position,
									long id) {
				// Picking a suggestion moves straight to the number field. A duplicate-street
				// reply replaces this listener.
				editText_altura.requestFocus();
			}
		});

		autoCalle.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

		});
		//endregion

		//region Esquina
		AutoCompleteTextView autoEsquina = (AutoCompleteTextView)
				findViewById(R.id.EditText_esquina);

		autoEsquina.setAdapter(new Autocompletar(getApplicationContext(),sp.getSelectedItem().toString()));
		autoEsquina.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position,
									long id) {

			}
		});

		autoCalle.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

		});
		//endregion

		editText_calle.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(android.view.View v, boolean hasFocus) {
				
				// The focused row turns gray and the others dark. Only the focused street or
				// cross-street field shows its button; the number field hides both.
				if (hasFocus)
				{					
					layoutAltura.setBackgroundResource(R.color.fondo_oscuro);
					layoutCalle.setBackgroundResource(R.color.gris_campos);
					layoutEsquina.setBackgroundResource(R.color.fondo_oscuro);
					layoutLocalidad.setBackgroundResource(R.color.fondo_oscuro);
					
					button_Teclado_Esquina.setBackgroundResource(R.color.fondo_oscuro);
					button_Teclado_Calle.setBackgroundResource(R.color.gris_campos);
					
					button_Teclado_Esquina.setVisibility(ImageButton.INVISIBLE);
					button_Teclado_Calle.setVisibility(ImageButton.VISIBLE);
				}								
			}
		});
		
		editText_altura.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(android.view.View v, boolean hasFocus) {
				
				if (hasFocus)
				{					
					layoutAltura.setBackgroundResource(R.color.gris_campos);
					layoutCalle.setBackgroundResource(R.color.fondo_oscuro);
					layoutEsquina.setBackgroundResource(R.color.fondo_oscuro);
					layoutLocalidad.setBackgroundResource(R.color.fondo_oscuro);
					
					button_Teclado_Esquina.setBackgroundResource(R.color.fondo_oscuro);
					button_Teclado_Calle.setBackgroundResource(R.color.fondo_oscuro);
					
					button_Teclado_Esquina.setVisibility(ImageButton.INVISIBLE);
					button_Teclado_Calle.setVisibility(ImageButton.INVISIBLE);					
				}								
			}
		});
		
		editText_esquina.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(android.view.View v, boolean hasFocus) {
				
				if (hasFocus)
				{
					layoutAltura.setBackgroundResource(R.color.fondo_oscuro);
					layoutCalle.setBackgroundResource(R.color.fondo_oscuro);
					layoutEsquina.setBackgroundResource(R.color.gris_campos);
					layoutLocalidad.setBackgroundResource(R.color.fondo_oscuro);
					
					button_Teclado_Esquina.setBackgroundResource(R.color.gris_campos);
					button_Teclado_Calle.setBackgroundResource(R.color.fondo_oscuro);
					
					button_Teclado_Calle.setVisibility(ImageButton.INVISIBLE);
					button_Teclado_Esquina.setVisibility(ImageButton.VISIBLE);					
				}
			}
		});
	}
	
	/**
	 * Asks the server whether this phone and area already have an open trip, and opens
	 * ConViajeActivity if so. params[0] is the area, params[1] the phone.
	 */
	public class tieneUnViajeReciente extends AsyncTask<String, Void, Respuesta> {				
		
		ProgressDialog pd = new ProgressDialog(MainActivity.this);
		

		@Override
		protected void onPreExecute() {
			pd.setMessage(getString(R.string._diag_aguardeViajeReciente));
			pd.show();
			// Not cancelable, so the form cannot be used until the server answers.
			pd.setCancelable(false);
			super.onPreExecute();
		}

			    	
		@Override
	    protected Respuesta doInBackground(String... params) {

			conexionServicioWebSOAP conn = new conexionServicioWebSOAP(MainActivity.this);			

			// The +"" turns a null parameter into the text "null" instead of passing null.
			return conn.Obtener_viaje_reciente(params[0]+"", params[1]+"");		           			
	    }
			
		@Override
	    protected void onPostExecute(final Respuesta resultado) {

			if (pd.isShowing() || pd != null)
			{
				pd.dismiss();
			}						  

			Boolean errorDeConectividad = false;		    
	    	
	    	// Each connection flag shows its own dialog, so both dialogs can appear together.
	    	// Either flag also stops the redirect below.
	    	if (resultado.getError_conexionServidor() || resultado.getErrorConexionAgencia())
	    	{
	    		errorDeConectividad = true;
	    		
	    		if (resultado.getError_conexionServidor())
	    		{
		        	AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
		        	
		        	alertDialog.setTitle(R.string._error);
		        	alertDialog.setCancelable(false);
		        	alertDialog.setMessage(getResources().getString(R.string._errorConexionWS));
		        	
		        	alertDialog.setButton(getResources().getString( android.R.string.ok) , new DialogInterface.OnClickListener() {
				      public void onClick(DialogInterface dialog, int which) {
				    	  dialog.dismiss();
				      }
				   });
		        	
		        	alertDialog.show();
	    		}
	    		
	    		if (resultado.getErrorConexionAgencia())
	    		{
	    			AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
	        	
		        	alertDialog.setTitle(R.string._error);
		        	alertDialog.setCancelable(false);
		        	alertDialog.setMessage(getResources().getString(R.string._errorConexionAgencia));
		        	
		        	alertDialog.setButton(getResources().getString( android.R.string.ok) , new DialogInterface.OnClickListener() {
				      public void onClick(DialogInterface dialog, int which) {
				    	  dialog.dismiss();
				      }
				   });
		        	
		        	alertDialog.show();
	    		}
	    		
	    	}
	    	
	    	if (!errorDeConectividad)
	    	{				    		
			    // Redirects only when the trip number is positive and the trip is flagged neither
			    // "ya ocupado" nor "negativo"; a zero number stays on this screen.
			    if ((resultado.getNroViaje() > 0) && (!resultado.getYaOcupado()) && (!resultado.getNegativo()))
			    {			    	
				    	Intent intent = new Intent(MainActivity.this, ConViajeActivity.class);					
						intent.putExtra("esmapa", "0");
						intent.putExtra("mensaje", resultado.getTexto());
						intent.putExtra("telefono", _pref_telefono);
						intent.putExtra("area", _pref_area);
						intent.putExtra("vinoAutomatico", true);
						
						// The vehicle extra is added only when the reply says there is one.
						if (resultado.getTieneMovil())
							intent.putExtra("movil", resultado.getMovil());
						
						// This screen is not finished here, unlike the redirect after a submit.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						
						startActivity(intent);					
			    }
	    	}					    					    

	    	super.onPostExecute(resultado);
		}
		
	}

		
	/**
	 * Sends the typed address and shows the server's decision. params 0–5 are area, phone, text to
	 * send, text to show, version and locality. params 6–9 are the street id, number, locality id
	 * and prefix of a picked duplicate street, or null.
	 */
	public class obtenerResultado extends AsyncTask<String, Void, Respuesta> {				
		
		ProgressDialog pd = new ProgressDialog(MainActivity.this);
		
		@Override
		protected void onPreExecute() {
			pd.setMessage(getString(R.string._diag_aguardeSolitud));
			pd.show();
			pd.setCancelable(false);
			super.onPreExecute();
		}

			    	
		@Override
	    protected Respuesta doInBackground(String... params) {					
			
			conexionServicioWebSOAP  conn = new conexionServicioWebSOAP(MainActivity.this);			
			// Parameters 0–5 get +"", so null arrives as "null"; parameters 6–9 are passed as they
			// are and may be null.
			return conn.GuardarMsg_obtRespuesta(params[0]+"", 
					params[1]+"", params[2]+"", params[3]+"",
					params[4]+"", params[5]+"",
					params[6], params[7], params[8], params[9]);			
			
	    }
			
		@Override
	    protected void onPostExecute(final Respuesta resultado) {

			if (pd.isShowing() || pd != null)
			{
				pd.dismiss();
			}						  
						    
	    	Boolean errorDeConectividad = false;		    
	    	
	    	// This task checks getError_conexion, while the open-trip task checks
	    	// getError_conexionServidor; both also check the agency flag.
	    	if (resultado.getError_conexion() || resultado.getErrorConexionAgencia())
	    	{
	    		errorDeConectividad = true;
	    		
	    		if (resultado.getError_conexion())
	    		{
		        	AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
		        	
		        	alertDialog.setTitle(R.string._error);
		        	alertDialog.setCancelable(false);
		        	alertDialog.setMessage(getResources().getString(R.string._errorConexionWS));
		        	
		        	alertDialog.setButton(getResources().getString( android.R.string.ok) , new DialogInterface.OnClickListener() {
				      public void onClick(DialogInterface dialog, int which) {
				    	  dialog.dismiss();
				      }
				   });
		        	
		        	alertDialog.show();
	    		}
	    		
	    		if (resultado.getErrorConexionAgencia())
	    		{
	    			AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
	        	
		        	alertDialog.setTitle(R.string._error);
		        	alertDialog.setCancelable(false);
		        	alertDialog.setMessage(getResources().getString(R.string._errorConexionAgencia));
		        	
		        	alertDialog.setButton(getResources().getString( android.R.string.ok) , new DialogInterface.OnClickListener() {
				      public void onClick(DialogInterface dialog, int which) {
				    	  dialog.dismiss();
				      }
				   });
		        	
		        	alertDialog.show();
	    		}
	    		
	    	}
	    	
	    	if (!errorDeConectividad)
	    	{		    	
			    // A mandatory update ends the handling here. For a non-mandatory one only a toast is
			    // shown, and the rest of the response is still handled.
			    if (resultado.getVersionIncorrecta())			        	
		    	{
			    	//Si la version es critica, sale Activity_version_obsoleta, en caso contrario se desliza un Toast
			    	//y se continua usando
			    	
			    	if (resultado.getActualizacionObligatoria())			    	
			    	{			    	
				    	// The update URI is sent under the "direccion" key. The screen finishes
				    	// and the method returns before any other flag is handled.
				    	Intent intent = new Intent(MainActivity.this, Activity_version_obsoleta.class);
						intent.putExtra("direccion", resultado.getURI());
						startActivity(intent);
						finish();
						return;
			    	}
			    	else
			    	{
			    		Toast toast = Toast.makeText(MainActivity.this, R.string._act_version_antigua, Toast.LENGTH_LONG);
			    		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		            	toast.show();
			    	}		        		
		    	}
			    
			    // An offline service opens the status screen, but handling goes on, so the
			    // confirmation or other screens may open too.
			    if (resultado.getServicioOffLine())
			    {
			    	//Abro el activity Estado_servicio
			    	Intent in = new Intent ( MainActivity.this, Estado_servicio.class );
					in.putExtra("telefono", _pref_telefono);
					in.putExtra("area", _pref_area);
					startActivity(in);
			    }
			    
			    // Confirmation gets the server's address text and both street names together with
			    // the typed number, locality and comment.
			    if (resultado.getPedirConfirmacion())
			    {			    	
			    	//Llamo al activity de confirmacion			    	
			    	Intent intent = new Intent(MainActivity.this, Confirmacion.class);
			    	intent.putExtra("direccion", resultado.getTexto());
			    	intent.putExtra("calle1", resultado.getCalle1());
			    	intent.putExtra("calle2", resultado.getCalle2());
			    	intent.putExtra("localidad", ""+sp.getSelectedItem());
			    	intent.putExtra("telefono", _pref_telefono);
					intent.putExtra("area", _pref_area);
					intent.putExtra("comentario", _hComentario);
					intent.putExtra("altura", editText_altura.getText().toString());
					intent.putExtra("textoAliasMovil",resultado.getDireccion());
					intent.putExtra("abrLocalidad",resultado.getAbrLocalidad());

			    	
			    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
			    	startActivity(intent);
			    }
			    else
			    {
			    	//No se tiene que pedir confirmacion
			    	
			    	if (resultado.getDireccionInvalida() || resultado.getCallesAlternativas())			    	
			    	{			    		
			    		AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();		        	
			        	alertDialog.setTitle(R.string._error);
			        	alertDialog.setCancelable(false);
			        	alertDialog.setMessage(resultado.getTexto());
			        	
			        	alertDialog.setButton(getResources().getString( android.R.string.ok) , new DialogInterface.OnClickListener() {
					      public void onClick(DialogInterface dialog, int which) {
					    	  dialog.dismiss();
					      }
					   });
			        	
			        	alertDialog.show();		        
			    	}
			    	else
			    	{
			    		//No se tiene que pedir confirmacion, ni corregir calle			    		
			    		if (resultado.getViajeReciente())
			    		{			    			
			    			Intent intent = new Intent(MainActivity.this, ConViajeActivity.class);
							intent.putExtra("esmapa", "0");
							intent.putExtra("mensaje", resultado.getTexto());
							intent.putExtra("telefono", _pref_telefono);
							intent.putExtra("area", _pref_area);
							
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
							
							startActivity(intent);
							finish();
			    		}								
			    		
			    		if (resultado.getCallesDuplicadas())
			    		{				                       		  			                        		  			      
			    		    // The street field's suggestions are replaced by the server's
			    		    // duplicate list and the dropdown is opened at once.
			    		    AutoCompleteTextView autocompleText = (AutoCompleteTextView)
			    				    findViewById(R.id.EditText_calle);		    		    
			    		    
			    		    // Each list item is cast to CALLE_ALTURA when picked, and its toString
			    		    // is what the confirm click compares with the field text.
			    		    ArrayAdapter autoadapter = new ArrayAdapter(getApplicationContext(), R.layout.renglon_autocompletar, resultado.getListDuplicadas());
			    		    
			    		    autocompleText.setAdapter(autoadapter);	
			    		    
			    		    autocompleText.showDropDown();			    		    
			    		    
			    		    autocompleText.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			    		    {	
			    		        @Override
			    		        public void onItemClick(AdapterView<?> parent, View arg1, int position,
			    		                                long id) {
			    		        	// The pick is only stored here. It is sent on the next confirm
			    		        	// click, which reads and then clears it.
			    		        	calleDuplicadaSelected = (CALLE_ALTURA) autoadapter.getItem(position);			    		        	
			    		        }
			    			});				                       		  			                        		  

			    			Toast te = Toast.makeText(MainActivity.this, R.string._err_calle_duplicada, Toast.LENGTH_LONG);
			    			te.setGravity(Gravity.CENTER_VERTICAL, 0, editText_calle.getTop());
			        		te.show();
			    		}				    		
			    	}			    	
			    }
	    	}					    					    

	    	super.onPostExecute(resultado);
		}
		
	}
}
