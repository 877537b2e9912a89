/*
 * Lets the user enter a street, one or two cross streets and a locality, joins them into one
 * address text and sends it to a SOAP web service to request a trip. onCreate reads the phone,
 * area and prefill values from the intent extras, then finds_views sets up the views and
 * event_create attaches the listeners. Unless the quick-selection extra is present, it also starts
 * tieneUnViajeReciente to look for a trip already assigned. The confirm button checks the fields
 * and connectivity, then runs obtenerResultado, whose onPostExecute opens the next screen or shows
 * an error, based on the flags in the Respuesta. The phone and area fields are forwarded as extras
 * to almost every screen this activity opens.
 */
package com.ixtedex.pasajeros;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class MainActivityEsquina extends Activity {

	Button button_solicitar,button_favoritos;//Botones
	/**
	 * The street and corner buttons either switch their field between numeric and text input, or
	 * open AyudaCalle. Which one they do depends on the BotonCalleEsquina_muestraAyuda resource,
	 * read at each click.
	 */
	ImageButton button_Teclado_Calle,button_Teclado_Esquina,button_Teclado_Esquina2;
	EditText editText_calle,editText_esquina,editText_esquina2;//Editores
	LinearLayout layoutCalle,layoutEsquina,layoutEsquina2,layoutLocalidad; //layout
	
	/**
	 * Starts as "1" and is replaced in finds_views by the package versionName. It is sent as the
	 * fourth parameter of the address request, and the service answers it with the version flags
	 * checked in obtenerResultado.
	 */
	String _version ="1";
	/**
	 * Set only from the extras in onCreate and never changed afterwards. If the "telefono" extra
	 * is absent, both stay null; the background tasks then send the text "null", because they
	 * concatenate each parameter onto an empty string.
	 */
	String _pref_telefono,_pref_area,_pref_habilitado;
	/**
	 * Reset to true on every onCreate. Only the "seleccionCalle" extra sets it to false, which
	 * skips the recent-trip check.
	 */
	Boolean _VerificarViaje;
	
	Spinner sp;
	/**
	 * Entries shown by the locality spinner. The selected entry is sent as the locality parameter
	 * and also passed to each Autocompletar adapter when it is built.
	 */
	private String[] localidades={
			"LOMAS DE ZAMORA",
			"LANUS", 
	};
	
	/**
	 * Prefill values read from the extras in onCreate. finds_views copies the non-null ones into
	 * the fields.
	 */
	String	_hCalle,
			_hEsquina2,
			_hEsquina,
			_hLocalidad,
			_hIdLocalidad,
			_Localidad;
	
	BaseDeDatos bdd; //Manejador de la base de datos
	
	/**
	 * onCreate	
	**/
  	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main_esquina);
		
		//index en verdadero para buscar si tiene viaje asignado		
		this._VerificarViaje = true;
		
		//Recupero el historial
		if(null!=getIntent() && getIntent().getExtras()!=null)
		{
		
			//Datos del usuario
			if(getIntent().getExtras().getString("telefono")!=null)
			{
				// The area is read only when a phone is present, but it is not checked itself, so
				// it can still be null.
				this._pref_telefono = getIntent().getExtras().getString("telefono");
				this._pref_area = getIntent().getExtras().getString("area");
			}
		
			//Historial
			if(getIntent().getExtras().getString("calle")!=null)
			{
				// When "calle" is present, all four values are read together. Any key that is
				// missing leaves its field null, and finds_views then leaves that edit text empty.
				this._hCalle = getIntent().getExtras().getString("calle");
				this._hEsquina2 = getIntent().getExtras().getString("esquina2");
				this._hEsquina = getIntent().getExtras().getString("esquina");
				this._hLocalidad = getIntent().getExtras().getString("localidad");
			}
		
			//Selección rápida.
			if(getIntent().getExtras().getString("seleccionCalle")!= null){
		
				//No verificar si tiene viaje.
				this._VerificarViaje = false;	
		
				//Datos para la llamada
				if(getIntent().getExtras().getString("calle")!=null)
				{
					// Here each value is read only if its own extra exists. For example, with
					// "seleccionCalle" and "esquina" set but no "calle", only _hEsquina is filled
					// and the other fields stay empty.
					this._hCalle = getIntent().getExtras().getString("calle");
				}
		
				if(getIntent().getExtras().getString("esquina2")!=null)
				{
					this._hEsquina2 = getIntent().getExtras().getString("esquina2");
				}
		
				if(getIntent().getExtras().getString("esquina")!=null)
				{
					this._hEsquina = getIntent().getExtras().getString("esquina");
				}
		
				if(getIntent().getExtras().getString("localidad")!=null)
				{
					this._hLocalidad = getIntent().getExtras().getString("localidad");
				}
		
			}
		
		}//Fin si tiene extras
		
		// Must run after the extras are read, because it fills the fields from the _h values. Must
		// also run before event_create, which attaches listeners to the views found here and reads
		// the spinner's selected item.
		finds_views();
		
		/** Eventos y escuchadores **/
		event_create();
		
		//instancia a la base de datos...
		bdd = new BaseDeDatos(this.getApplicationContext(),getResources().getString(R.string.DB_nombre),null, Integer.parseInt(getResources().getString(R.string.DB_version)) );
		
		//Si debe verificar si tiene viaje
		if(_VerificarViaje==true)
		{
			// Starts a background request and returns at once. If a trip is found, that task later
			// opens ConViajeActivity on top of this screen.
			verificarSiTieneViajePedido();
		}
		
		//Foco en el campo calle
		this.editText_calle.requestFocus();
		
		//muestra el aviso de la intersección...
		Mostrar_mensaje_calle_inter();
		
		
	}

	/**
	 * Muestra un mensaje explicativo sobre la calle entre calles.
	**/
	private void Mostrar_mensaje_calle_inter() {
		
		//Si lo muestra muestra...
		SharedPreferences preferencias=getSharedPreferences("Preferencias", MODE_PRIVATE);
        
        // A missing key defaults to "1", so the notice shows on first launch. The only value
        // written elsewhere is "0", by the negative button below, and that suppresses the notice;
        // an empty string still shows it.
        String mostrarAviso = preferencias.getString("mostrarAviso", "1");
        
        //Si se marco que se muestre allguna vez (o siempre por peque error)
        if(mostrarAviso.equals("1") || mostrarAviso.length()<1 )
        {
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setMessage("Recuerde siempre ingresar una intersección")
		 
		        .setTitle("Importante !")
		        .setPositiveButton("Cerrar",
		        	new DialogInterface.OnClickListener() 
					{
		            	public void onClick(DialogInterface dialog, int which) 
		            	{
		                    dialog.cancel();
		                }
		            }
		        );
		        
		        
		 //Agrego el boton negativo
		 builder.setNegativeButton("No volver a mostrar",
			        	new DialogInterface.OnClickListener() 
						{
			            	public void onClick(DialogInterface dialog, int which) 
			            	{
			            		//guardar actividad.
			            		guardarNoMostrarMensaje();
			                    
			            		dialog.cancel();
			                }

							// Stores "0" with apply(), which writes asynchronously. Any exception
							// is swallowed, so the dialog still closes afterwards.
							private void guardarNoMostrarMensaje() {
								try{
					     			  
					     			  //Obtengo el objeto
					     			  SharedPreferences preferences = getSharedPreferences("Preferencias",MODE_PRIVATE); 
					     			  
					     			  //Creo el editor
					     			  SharedPreferences.Editor editor = preferences.edit();
					     			  
									  //Guardo...
					     			  editor.putString("mostrarAviso", "0");
					     			  
					     			  editor.apply(); 
										
								 }catch(Exception e){}
							
							}	
			            		
					});
		 
		 AlertDialog dialog = builder.create();
		 
		 dialog.show();
	       
		  		        		        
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
		int id = item.getItemId();
		
		// Each recognised item breaks out of the switch and ends with the super call. An id not
		// listed returns true directly, without calling super.
		switch(id)
		{
			case R.id.action_acercade:
				//ACERCA DE...
				Intent intent1 = new Intent(this.getApplicationContext(),AcercaDeActivity.class);
				
				startActivity(intent1);
				
				break;
			case R.id.action_ayuda:
		
				//INICIAR ACTIVIDAD DE AYUDA
				Intent intent = new Intent(this.getApplicationContext(),Activity_help.class);
				
				startActivity(intent);
				
				break;
			case R.id.action_contacto:
				
				//INICIAR FORMULARIO
				Intent intent_formulario = new Intent(this.getApplicationContext(),ContactoActivity.class);
				// The contact form and the status screen both receive the same phone and area this
				// activity got in its extras.
				intent_formulario.putExtra("telefono", this._pref_telefono);
				intent_formulario.putExtra("area", this._pref_area);
				
				startActivity(intent_formulario);
				
				break;
			case R.id.action_estado:
			
				//STADO DEL SISTEMA...
				Intent intent_estado = new Intent(this.getApplicationContext(),Estado_servicio.class);
				intent_estado.putExtra("telefono", this._pref_telefono);
				intent_estado.putExtra("area", this._pref_area);
				
				startActivity(intent_estado);
				
				break;
			// This activity finishes after opening the reservations screen, so Back does not
			// return to this form.
			case R.id.action_reservas:
				
				//Ir de nuevo a reservas...
				Intent intent_RESERVAS = new Intent(this.getApplicationContext(),ReservasActivity.class);
				startActivity(intent_RESERVAS);
				
				//Finalizo esta actividad...
				finish();
				
				break;
			default:
				return true;
		}
		return super.onOptionsItemSelected(item);
		
	}	

	
	/**
	 * Verifica si se tiene un viaje para entrar a atendiendo...
	 */
	private void verificarSiTieneViajePedido()
	{
		// The argument order (area, then phone) must match params[0] and params[1] in
		// doInBackground.
		new tieneUnViajeReciente().execute(_pref_area,_pref_telefono);
	}

	//Obtiene un layout...
	private void finds_views() {
		
        PackageManager manejador = this.getPackageManager();
        
        
        //Recuperar version
		try {
			
            // The empty-string prefix makes a null versionName become the text "null" instead of a
            // null reference.
            this._version = "" + manejador.getPackageInfo(getPackageName(), 0).versionName;
            
        }
		catch (PackageManager.NameNotFoundException e) 
		{
            Toast.makeText(this,R.string._err_obtenerVersion,Toast.LENGTH_LONG).show();
            // finish() does not stop this method: the rest of the view setup still runs after the
            // toast.
            finish();//Cerrar...
        }
		
		sp = (Spinner) findViewById(R.id.spinner1);
		sp.setBackgroundColor(getResources().getColor(R.color.gris_campos));

        // Application of the Array to the Spinner
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(this,R.layout.layout_spinner, localidades);
       
        sp.setAdapter(spinnerArrayAdapter);
        
        // With fewer than two localities there is nothing to choose, so the spinner is disabled.
        // With the two entries above it stays enabled.
        if(sp.getCount() < 2){
        	sp.setEnabled(false);
        }
        
        
		button_solicitar = (Button) findViewById(R.id.button_confirmar);
		button_favoritos = (Button) findViewById(R.id.button_favorito);
		button_Teclado_Esquina = (ImageButton) findViewById(R.id.ImageButton_esquina);
		button_Teclado_Esquina2 = (ImageButton) findViewById(R.id.imageButton_esquina2);
		button_Teclado_Calle = (ImageButton) findViewById(R.id.imageButton_calle);
		
		editText_calle = (EditText) findViewById(R.id.EditText_calle);
		editText_esquina = (EditText) findViewById(R.id.EditText_esquina);
		editText_esquina2 = (EditText) findViewById(R.id.EditText_esquina2);
		
		//Layout...
		layoutCalle = (LinearLayout) findViewById(R.id.linearLayoutCalle);
		layoutEsquina2 = (LinearLayout) findViewById(R.id.linearLayoutEsquina2);
		layoutEsquina = (LinearLayout) findViewById(R.id.linearLayoutEsquina);
		layoutLocalidad = (LinearLayout) findViewById(R.id.linearLayoutLocalidad); 
		
		
		//Fill fields With
		if(this._hCalle!=null){ editText_calle.setText(this._hCalle); }
		if(this._hEsquina2!=null){ editText_esquina2.setText(this._hEsquina2); }
		if(this._hEsquina!=null){ editText_esquina.setText(this._hEsquina); }
		
		// Boolean.parseBoolean is true only for the text "true" (any case). Any other resource
		// value skips restoring the locality.
		if(this._hLocalidad!=null && Boolean.parseBoolean(getString(R.string.utilizaLocalidad))){ 
		//Obtener la posicion de una localidad...
		 sp.setSelection(spinnerArrayAdapter.getPosition(_hLocalidad)); 
		}
		
		// Fill with . a BUTTONS.
		button_Teclado_Calle.setVisibility(View.VISIBLE);
		// Only the street button starts out visible, to match the focus requested on the street
		// field in onCreate. The focus listeners keep just one button visible after that.
		button_Teclado_Esquina.setVisibility(View.INVISIBLE);
		button_Teclado_Esquina2.setVisibility(View.INVISIBLE);
		
				
		//Si es texto...
		if(Boolean.parseBoolean(getResources().getString(R.string.campoCalleEsquina_es_Texto)))
			editText_calle.setInputType(InputType.TYPE_CLASS_TEXT); 	//Letras
		else
			editText_calle.setInputType(InputType.TYPE_CLASS_NUMBER); 	//inputType="number"
		
		//Tipos de entrada segun se requiere.
		if(Boolean.parseBoolean(getResources().getString(R.string.campoCalleEsquina_es_Texto)))
			editText_esquina.setInputType(InputType.TYPE_CLASS_TEXT); 	//Letras
		else
			editText_esquina.setInputType(InputType.TYPE_CLASS_NUMBER); //inputType="number"
			
		//
		if(!Boolean.parseBoolean(getResources().getString(R.string.campoCalleEsquina_es_Texto)))
			editText_esquina2.setInputType(InputType.TYPE_CLASS_NUMBER); 	//inputType="number"
		else
			editText_esquina2.setInputType(InputType.TYPE_CLASS_TEXT); //Letras
		
		
		//imagenes de los botones
		
		//Ayudas? o botones?
		if(Boolean.parseBoolean(getResources().getString(R.string.BotonCalleEsquina_muestraAyuda)))
		{
			button_Teclado_Calle.setImageResource(R.drawable.help);
			button_Teclado_Esquina.setImageResource(R.drawable.help);
			button_Teclado_Esquina2.setImageResource(R.drawable.help);
		}
		else
		{
			// The icon is chosen from the field's current input type, using the same expression
			// the toggle listeners use after each switch. This keeps the icon and the mode
			// consistent.
			button_Teclado_Calle.setImageResource(editText_calle.getInputType()==InputType.TYPE_CLASS_NUMBER?R.drawable.aabc_16:R.drawable.n123_16);
			button_Teclado_Esquina.setImageResource(editText_esquina.getInputType()==InputType.TYPE_CLASS_NUMBER?R.drawable.aabc_16:R.drawable.n123_16);
			button_Teclado_Esquina2.setImageResource(editText_esquina.getInputType()==InputType.TYPE_CLASS_NUMBER?R.drawable.aabc_16:R.drawable.n123_16);
		}
				
	}
	
	

	//Clases...
	/**
	 * Permite enviar una consulta de esquina. 
	 *
	 */
	public class obtenerResultado extends AsyncTask<String, Void, Respuesta>
	{
		/**
		 * Created once per task instance. Because an AsyncTask can run only once, each request
		 * needs a new instance and therefore gets its own dialog.
		 */
		ProgressDialog pd = new ProgressDialog(MainActivityEsquina.this);
		
		@Override
		protected Respuesta doInBackground(String... params)
		{
		
			//Respuesta
			conexionServicioWebSOAP conexion = new conexionServicioWebSOAP(MainActivityEsquina.this);
			
			// The parameter order is area, phone, address text, version, locality, as passed by
			// the confirm button. Each value is prefixed with an empty string, so null values
			// arrive as "null".
			return conexion.call_GuardarMsg_obtRespuesta_esquina(""+params[0], //Area
													 			 ""+params[1], //TE
													 			 ""+params[2], //MSG
													 			 ""+params[3], //version
													 			 ""+params[4]); //LOCALIDAD...
		}
		@Override
		protected void onPreExecute()
		{
			//Mostrar información modal al usuario de AGUARDE POR FAVOR Obteniendo VIAJE...
			pd.setMessage(getString(R.string._diag_aguardeSolitud));
			pd.show();
			// Made non-cancelable so the user cannot dismiss it with Back while the request is
			// running. It is closed in onPostExecute.
			pd.setCancelable(false);
			
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(Respuesta resultado)
		{
			
			//Detener PROGRESS
			if(pd.isShowing() || pd!=null){
				pd.dismiss();
			}	
			
			//Si la version es muy vieja... mostrar por Toast
			if(resultado.getVersionIncorrecta()){ 
				
				//Verificar si es OBLigatorio
				
				if(resultado.getActualizacionObligatoria()){
					Intent act_actualizar = new Intent(MainActivityEsquina.this, Activity_version_obsoleta.class);
					act_actualizar.putExtra("direccion", resultado.getURI());
					startActivity(act_actualizar);
					
					// The update screen replaces this one, and nothing below runs on this result.
					finish();//Cerrar la actividad
					return;
				}else{
					Toast toast = Toast.makeText(MainActivityEsquina.this,R.string._act_version_antigua, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();
					
				}
				
			}
			
			//Servicio offline...
			if(resultado.getServicioOffLine()){
				
                // When the service is offline, the status screen opens on top of this one and
                // handling stops. This activity is not finished, so the user can come back to the
                // form.
                Intent act_service = new Intent(MainActivityEsquina.this,Estado_servicio.class);
                act_service.putExtra("telefono",_pref_telefono);
                act_service.putExtra("area",_pref_area);
                
                //Iniciar actividad de Estado de servicio...
                startActivity(act_service);
                
				
				return;
			}
			
			
			if(resultado.getPedirConfirmacion())
			{
			
				//Realizo el pasaje de datos al activity Confirmación
				Intent floatingActivity = new Intent(MainActivityEsquina.this, Confirmacion.class);
			
				//Enviar datos CALLE
				floatingActivity.putExtra("direccion", resultado.getTexto().toString());	
				// The street names come from the service's answer, not from the fields. The
				// locality, however, is the spinner's selection at the moment the result arrives.
				floatingActivity.putExtra("calle1", resultado.getCalle1().toString());
				floatingActivity.putExtra("calle2", resultado.getCalle2().toString());
				floatingActivity.putExtra("localidad", ""+sp.getSelectedItem());
		
				
				//Autenticación
				floatingActivity.putExtra("telefono",_pref_telefono);
				floatingActivity.putExtra("area",_pref_area);
				
				//Datos de esquina2 (por si... :P )
				floatingActivity.putExtra("esquina2",editText_esquina2.getText().toString());
				// An intersection has no height; Confirmacion turns the empty text into "0".
				floatingActivity.putExtra("altura", "");
				
				//Metodo esquina
				floatingActivity.putExtra("textoAliasMovil", resultado.getDireccion());
				// The Confirmacion screen receives the service's own address text and locality
				// abbreviation. This activity then finishes.
				floatingActivity.putExtra("abrLocalidad", resultado.getAbrLocalidad());
				
				//Realizar la nueva entrada...
				floatingActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
				//Iniciar actividad
				startActivity( floatingActivity );
				
				//Necesario finalizar esta actividad 
				finish();
				
			}else if(!resultado.getDireccionInvalida() && !resultado.getCallesAlternativas()){
				
				//Si tiene Viaje.
				if(resultado.getViajeReciente())
				{
			
					//Enviar la autenticación
					Intent intent = new Intent(MainActivityEsquina.this, ConViajeActivity.class);
					
					//Envio los datos de entrda
					intent.putExtra("mensaje", resultado.getTexto());
					intent.putExtra("telefono", _pref_telefono);
					intent.putExtra("area", _pref_area);
					
					// CLEAR_TOP with SINGLE_TOP reuses an existing ConViajeActivity in the task,
					// if there is one, instead of stacking a second copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
					
					//Inicar actividad...
					startActivity(intent);
					
					//Quitar actividad...
					finish();
					
				}
				else if(resultado.getTexto()==null)
				{
					//Error de conexión con el servicio
					AlertDialog alertDialog = new AlertDialog.Builder(MainActivityEsquina.this).create();
					// Reached when the address was neither invalid nor given alternatives, no
					// recent trip was reported, and there is no text. This is shown as a
					// connection error. If a text is present in that same case, nothing is shown
					// and the form stays as it is.
					alertDialog.setTitle(R.string._error);
					alertDialog.setCancelable(false);
					alertDialog.setMessage(MainActivityEsquina.this.getResources().getString(R.string._errorConexionWS)); 
				
					alertDialog.setButton(MainActivityEsquina.this.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							dialog.dismiss();
						}
					}); 
								
					alertDialog.show();
				}
				
			}else{
				
				//Mostrar el error comunicado por la central...
				AlertDialog alertDialog = new AlertDialog.Builder(MainActivityEsquina.this).create();
				// Covers an invalid address and the case where the service offers alternative
				// streets. In both, the text sent by the service is shown as it is.
				alertDialog.setTitle(R.string._error);
				alertDialog.setCancelable(false);
				alertDialog.setMessage(resultado.getTexto());
				
				alertDialog.setButton(MainActivityEsquina.this.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
					}
				});
				
				
				//Mostrar...
				alertDialog.show();
			}
			
			super.onPostExecute(resultado);
		}
	
	}
			

 	/**
 	 * Obtiene los eventos y escuchadores...
 	 */
 	private void event_create() {
		
 		// The street is checked first, then the first corner. The second corner is optional. So
 		// any request that is sent always has both a street and a first corner.
 		button_solicitar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				//Ocultar el teclado...
				Funciones.ocultarTeclado(getApplicationContext(),v);
				
				//Si la calle está vacia
				if(editText_calle.getText().length()<=0)
				{
					Toast toast = Toast.makeText(MainActivityEsquina.this,R.string._err_sin_calle, Toast.LENGTH_SHORT);
					// The toast is placed at the street field's top offset, so it appears near the
					// form instead of at the bottom of the screen.
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, editText_calle.getTop());
					toast.show();
					
					
				}else{
					
					
					//Si el campo esquina no tiene nada ingresado
					if(editText_esquina.getText().length()<=0)
					{
						Toast toast = Toast.makeText(MainActivityEsquina.this,R.string._err_sin_nro_o_inter, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER_VERTICAL, 0, editText_calle.getTop());
						toast.show();
						
					}
					else
					{
						
						//Avisar si no hay conexión a internet
						if(!Funciones.hayInternet(getApplicationContext()))
						{
							// With no connection only this alert is shown, and the return below
							// skips the request.
							AlertDialog alertDialog = new AlertDialog.Builder(MainActivityEsquina.this).create();
							alertDialog.setTitle(R.string._error);
							alertDialog.setCancelable(false);
							alertDialog.setMessage(getResources().getString(R.string._err_sin_internet));
							alertDialog.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int which) 
								{
									dialog.dismiss();
								}
							});
							// Without internet only the alert shows; the request below is not
							// started.
							alertDialog.show();
							return;
						}
					
						//Solicitar viaje...
						new obtenerResultado().execute(_pref_area,
													   _pref_telefono,
													   this.generar_texto_a_enviar(),
													   _version,
													   ""+sp.getSelectedItem());
						
					}
				
				}
					
			}
			
			// Example: street "X", corner "Y", second corner "Z" gives "X e/ Y y Z"; without the
			// second corner it gives "X y Y". The lengths are checked on the text before trimming,
			// so a field that holds only spaces still adds its separator.
			private String generar_texto_a_enviar(){
				
				//Text send
				String _text = editText_calle.getText().toString().trim();
				
				//Verificar el formato que debe salir...
				String _frm_calle_esquina = (editText_esquina.getText().length()>0 && editText_esquina2.getText().length()>0)?" e/ ":" y ";
						
				//Agregar segundo texto.
				_text += (editText_esquina.getText().length()>0)?_frm_calle_esquina + editText_esquina.getText().toString().trim():"";
			
				//Agregar el siguiente si es valido...
				return _text += (editText_esquina2.getText().length()>0)? " y " + editText_esquina2.getText().toString().trim():"";
			
			}	
			
		});
 		
 		
 		// Only the phone and area are passed. The text typed in the fields is not sent to the
 		// favourites screen.
 		button_favoritos.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
 		
				//Intentar activity favoritos
				Intent intent = new Intent(MainActivityEsquina.this.getApplicationContext(),Activity_favoritas.class);
				intent.putExtra("telefono", _pref_telefono);
				intent.putExtra("area", _pref_area);
				
				startActivity(intent);
				
			} 			
 		});
 		
	 		//Function...
		button_Teclado_Calle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
 		
					//Cambio al modo texto...	
					//Instruciones
					
					if(!Boolean.parseBoolean(getResources().getString(R.string.BotonCalleEsquina_muestraAyuda)))
					{	
						// The street field switches between numeric and text input, and the icon
						// is updated to match. The return keeps the help screen from opening.
						editText_calle.setInputType((editText_calle.getInputType()==InputType.TYPE_CLASS_NUMBER)?InputType.TYPE_CLASS_TEXT:InputType.TYPE_CLASS_NUMBER);
					
						button_Teclado_Calle.setImageResource(editText_calle.getInputType()==InputType.TYPE_CLASS_NUMBER?R.drawable.aabc_16:R.drawable.n123_16);
						return;
					}
						
					
					// In help mode the current texts and the locality are passed to AyudaCalle
					// with calleNro "1", and this activity finishes.
					Intent intent = new Intent(MainActivityEsquina.this, AyudaCalle.class);
					
					intent.putExtra("telefono", _pref_telefono);//Valores...
					intent.putExtra("area", _pref_area);
					intent.putExtra("calleNro", "1");//calle seleccionada CALLE
					intent.putExtra("calle", editText_calle.getText().toString());//texto calle
					intent.putExtra("esquina2",editText_esquina2.getText().toString());//texto esquina
					intent.putExtra("esquina",editText_esquina.getText().toString());
					intent.putExtra("localidad", sp.getSelectedItem()+"");
				
					
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					
					startActivity(intent);
					finish();
				
			}
 		
		});
 		
 		
	 	button_Teclado_Esquina.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
 		
					//Cambio al modo texto...
					//Cambiar el valor de entrada a texto..	
					
					//Mostar ayuda esquina
					
					if(!Boolean.parseBoolean(getResources().getString(R.string.BotonCalleEsquina_muestraAyuda)))
					{
						editText_esquina.setInputType((editText_esquina.getInputType()==InputType.TYPE_CLASS_NUMBER)?InputType.TYPE_CLASS_TEXT:InputType.TYPE_CLASS_NUMBER);
					
						button_Teclado_Esquina.setImageResource(editText_esquina.getInputType()==InputType.TYPE_CLASS_NUMBER?R.drawable.aabc_16:R.drawable.n123_16);
						
						return;
					}
						
						
					
					Intent intent = new Intent(MainActivityEsquina.this, AyudaCalle.class);
					
					intent.putExtra("telefono", _pref_telefono);//Valores...
					intent.putExtra("area", _pref_area);
					// Same as the street button, but calleNro "2" tells AyudaCalle which field the
					// help was opened from.
					intent.putExtra("calleNro", "2");//calle seleccionada
					intent.putExtra("calle", editText_calle.getText().toString());
					intent.putExtra("esquina2",editText_esquina2.getText().toString());
					intent.putExtra("esquina",editText_esquina.getText().toString());
					intent.putExtra("localidad", sp.getSelectedItem()+"");
					
					
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					
					startActivity(intent);
					finish();
				
			}
 		
		});
	 		
	 		
			//Autocompletar CALLE
			AutoCompleteTextView autoCalle=(AutoCompleteTextView)this.findViewById(R.id.EditText_calle); // Se crea un autompletar de
			                                                        // tipo editText

			Autocompletar adaptadorCalle=new Autocompletar(getApplicationContext(),sp.getSelectedItem().toString());// Adaptador para el autocompletar

 			// The adapter is built with the locality selected at setup time. Changing the spinner
 			// later does not rebuild it.
 			autoCalle.setAdapter(adaptadorCalle);	// Se le establece al auto completavble el objeto adaptado.
			// Choosing a street suggestion moves the focus to the first corner field.
			autoCalle.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Al elegir una calle pasa al campo esquina
					editText_esquina.requestFocus();
				}
			});

			//CALLE.
			autoCalle.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
					//Nada :)			
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) 
			{
				
			}
		});

		
		

		//auto-compleat ESQUINA 2

		Autocompletar adaptadorEsquina2= new Autocompletar(getApplicationContext(),sp.getSelectedItem().toString());
		// This is the same view as editText_esquina2. It gets its own adapter, built for the same
		// locality as the street's adapter.
		AutoCompleteTextView autoEsquina2=(AutoCompleteTextView)this.findViewById(R.id.EditText_esquina2);
		autoEsquina2.setAdapter(adaptadorEsquina2);
		autoEsquina2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					//chexar focus
					editText_esquina2.requestFocus();			
			}
		});
		
		
		autoCalle.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
				

			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) 
			{
				
			}
		});
	 
	 
		//auto-compleat ESQUINA 2 (nuevamente)
			new Autocompletar(getApplicationContext(),sp.getSelectedItem().toString());
			// This sets the same adapter again on the same view, and replaces the listener set
			// above. An AutoCompleteTextView keeps only one item-click listener, so picking a
			// suggestion here now does nothing extra.
			AutoCompleteTextView autoEsquina2Nuevamente=(AutoCompleteTextView)this.findViewById(R.id.EditText_esquina2);
			autoEsquina2Nuevamente.setAdapter(adaptadorEsquina2);
			autoEsquina2Nuevamente.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	
					}
			});
		
		autoCalle.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) 
			{
				
			}
		});
		
	 
	 		// Each focus listener acts only when its field gains focus. It repaints all four rows
	 		// and all three buttons, so nothing needs to happen when a field loses focus: the
	 		// field that gains it redraws everything.
	 		editText_calle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				//Tinta los campos???
				if(hasFocus)
				{
					//SI está enfocado en el campo calle...
					layoutEsquina2.setBackgroundResource(R.color.fondo_oscuro); 	
					layoutCalle.setBackgroundResource(R.color.gris_campos);
					layoutEsquina.setBackgroundResource(R.color.fondo_oscuro);
					layoutLocalidad.setBackgroundResource(R.color.fondo_oscuro);
				
					button_Teclado_Esquina.setBackgroundResource(R.color.fondo_oscuro );
				
					button_Teclado_Esquina2.setBackgroundResource(R.color.fondo_oscuro);
					button_Teclado_Calle.setBackgroundResource(R.color.gris_campos);
					
					//Mostrar solo el botón del campo enfocado....
					button_Teclado_Esquina.setVisibility(View.INVISIBLE);
					button_Teclado_Esquina2.setVisibility(View.INVISIBLE);
					button_Teclado_Calle.setVisibility(View.VISIBLE);
				}
			}
 		});
 		
 		
 		// The second-corner row and its button get the light background, and every other row goes
 		// dark. Only this field's button is visible.
 		editText_esquina2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				
				//Tinta los campos???
				if(hasFocus)
				{
					//SI está enfocado en el campo esquina2...
					layoutEsquina2.setBackgroundResource(R.color.gris_campos);
					
					layoutCalle.setBackgroundResource(R.color.fondo_oscuro); 	
					layoutEsquina.setBackgroundResource(R.color.fondo_oscuro);
					layoutLocalidad.setBackgroundResource(R.color.fondo_oscuro);
					
					button_Teclado_Esquina.setBackgroundResource(R.color.fondo_oscuro);
					button_Teclado_Calle.setBackgroundResource(R.color.fondo_oscuro);
					button_Teclado_Esquina2.setBackgroundResource(R.color.gris_campos);
					
					//Mostrar solo el botón del campo enfocado....
					button_Teclado_Calle.setVisibility(View.INVISIBLE);
					button_Teclado_Esquina.setVisibility(View.INVISIBLE);
					button_Teclado_Esquina2.setVisibility(View.VISIBLE);
				}
			}
 		});
 		
 		// The same pattern for the first corner: its row and button are highlighted, and only its
 		// button is visible.
 		editText_esquina.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{

				//Tinta los campos???
				if(hasFocus)
				{
					//SI está enfocado en el campo esquina...
					layoutEsquina2.setBackgroundResource(R.color.fondo_oscuro);
					
					layoutCalle.setBackgroundResource(R.color.fondo_oscuro); 	
					layoutEsquina.setBackgroundResource(R.color.gris_campos);
					layoutLocalidad.setBackgroundResource(R.color.fondo_oscuro);
					
					button_Teclado_Esquina.setBackgroundResource(R.color.gris_campos);
					button_Teclado_Calle.setBackgroundResource(R.color.fondo_oscuro);
					button_Teclado_Esquina2.setBackgroundResource(R.color.fondo_oscuro);
					
					//Mostrar solo el botón del campo enfocado....
					button_Teclado_Calle.setVisibility(View.INVISIBLE);
					button_Teclado_Esquina.setVisibility(View.VISIBLE);
					button_Teclado_Esquina2.setVisibility(View.INVISIBLE);
					
				}
			}
 		});
 		
	}
 	
	/**
	 * tieneUnViajeReciente
	 *
	 */
	public class tieneUnViajeReciente extends AsyncTask<String, Void, Respuesta> 
	{
		/**
		 * Runs the recent-trip query when the activity starts. When there is no trip it stays
		 * silent, so the user just remains on the form.
		 */
		ProgressDialog pd = new ProgressDialog(MainActivityEsquina.this);	

		String _Area;
		
		@Override
		protected void onPreExecute()
		{
	
			//Mostrar información modal al usuario de AGUARDE POR FAVOR Obteniendo VIAJE...
			pd.setMessage(getString(R.string._diag_aguardeViajeReciente));
			pd.show();
			pd.setCancelable(false);
			super.onPreExecute();
		}
		@Override
		protected Respuesta doInBackground(String...params)
		{
			conexionServicioWebSOAP conexion = new conexionServicioWebSOAP(MainActivityEsquina.this);
			
			_Area = params[0] + "";			
			
			// params[0] is the area and params[1] is the phone, as passed by
			// verificarSiTieneViajePedido.
			return conexion.Obtener_viaje_reciente(""+params[0],""+params[1]);
		}
		
		@Override
		protected void onPostExecute(Respuesta respuesta)
		{
			
			//Detener PROGRESS
			if(pd.isShowing() || pd!=null){
				pd.dismiss();
			}
			
			AlertDialog alertDialog = new AlertDialog.Builder(MainActivityEsquina.this).create();
			
			//Cerrar
			alertDialog.setButton(MainActivityEsquina.this.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//Cerrar....
					dialog.dismiss();
				}
			});
			
			
			
			// A trip counts only if its number is above zero and it is neither already taken nor
			// negative. Example: number 7 with getYaOcupado true leaves the user on the form
			// without any message.
			if(respuesta.getNroViaje()<=0 ||  
			   respuesta.getYaOcupado()   || 
			   respuesta.getNegativo())
			{
			 
				//No tiene ningun viaje...
				
			 
			}else{
				
				
				//Enviar la autenticación
				Intent intent = new Intent(MainActivityEsquina.this, ConViajeActivity.class);
				
				//Envio los datos de entrda
				intent.putExtra("mensaje", respuesta.getTexto());
				intent.putExtra("telefono", _pref_telefono);
				intent.putExtra("area", _pref_area);
				
				// The "vinoAutomatico" extra lets ConViajeActivity tell an opening made by this
				// startup check apart from the one made after a new request, which does not set
				// it.
				intent.putExtra("vinoAutomatico", true);
				
				//Envío de información para llamado
				if(respuesta.getTieneMovil())
				{
					intent.putExtra("movil", respuesta.getMovil());
				}
				
				// Only CLEAR_TOP is set here, and this activity is not finished, so it stays below
				// the trip screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				//Inicar actividad...
				startActivity(intent);
							
			}
			
			

			super.onPostExecute(respuesta);
		}
	}
	
	

	/**
	 * obtenerViajeReciente
	 *
	 */
	public class obtenerViajeReciente extends AsyncTask<String, Void, Respuesta> 
	{
		/**
		 * Sends the same query as tieneUnViajeReciente, but this task reports each case where
		 * there is no trip in an error dialog instead of staying silent.
		 */
		ProgressDialog pd = new ProgressDialog(MainActivityEsquina.this);
		
		String _Area;
		
		@Override
		protected void onPreExecute()
		{
		
			//Mostrar información modal al usuario de AGUARDE POR FAVOR Obteniendo VIAJE...
			pd.setMessage(getString(R.string._diag_aguardeViajeReciente));
			pd.show();
			pd.setCancelable(false);
			super.onPreExecute();
		}
		@Override
		protected Respuesta doInBackground(String...params)
		{ 
			conexionServicioWebSOAP conexion = new conexionServicioWebSOAP(MainActivityEsquina.this);
			
			_Area = params[0] + "";			
			
			return conexion.Obtener_viaje_reciente(""+params[0],""+params[1]);
		}
		
		@Override
		protected void onPostExecute(Respuesta respuesta)
		{
			
			//Detener progress
			if(pd.isShowing() || pd!=null){
				pd.dismiss();
			}
			
			//Alert
			AlertDialog alertDialog = new AlertDialog.Builder(MainActivityEsquina.this).create();
			
			alertDialog.setButton(MainActivityEsquina.this.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//Cerrar....
					dialog.dismiss();
				}
			});
			
			//si no tiene pedido?
			if(respuesta.getNoHayPedidoRealizado()){
				
				//Mostrar mensaje de que no hay viaje Pedido/asignado...
				alertDialog.setTitle(R.string._error);				
				alertDialog.setCancelable(false);
				alertDialog.setMessage(MainActivityEsquina.this.getResources().getString(R.string._vr_No_hay_viaje));
				alertDialog.show();	
				
	
			}else{
			
				if(respuesta.getNegativo()){
					
					//Mostrar mensajes de que es negativo...
					alertDialog.setTitle(R.string._error);				
					alertDialog.setCancelable(false);
					alertDialog.setMessage(MainActivityEsquina.this.getResources().getString(R.string._vr_ViajeNegativo));
					alertDialog.show();
					
				}else{
					
					if(respuesta.getYaOcupado()){
						
						//Mostrar mensajes de que ya está ocupado...
						alertDialog.setTitle(R.string._error);				
						alertDialog.setCancelable(false);
						alertDialog.setMessage(MainActivityEsquina.this.getResources().getString(R.string._vr_ViajeOcupado));
						alertDialog.show();
						
					}else{
						
						// Only a positive trip number opens the trip screen. Zero or a negative
						// number falls through to the "no trip" message.
						if(respuesta.getNroViaje()>0){
							
							//Enviar la autenticación
							Intent intent = new Intent(MainActivityEsquina.this, ConViajeActivity.class);
							
							//Envio los datos de entrda
							intent.putExtra("mensaje", respuesta.getTexto());
							intent.putExtra("telefono", _pref_telefono);
							intent.putExtra("area", _pref_area);
							
							intent.putExtra("vinoAutomatico", true);
							
							//Envío de información para llamado
							if(respuesta.getTieneMovil())
							{
								intent.putExtra("movil", respuesta.getMovil());
							}
							
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							
							//Inicar actividad...
							startActivity(intent);
							
						}else{

							//Mostrar mensaje de que no hay viaje Pedido/asignado...
							alertDialog.setTitle(R.string._error);				
							alertDialog.setCancelable(false);
							alertDialog.setMessage(MainActivityEsquina.this.getResources().getString(R.string._vr_No_hay_viaje));
							alertDialog.show();
							
						}
						
					}
					
				}
				
			}
			
			
			// Every branch above either shows its dialog or starts ConViajeActivity before this
			// call. This activity stays open in both cases.
			super.onPostExecute(respuesta);
		}
	}
	
	
}
