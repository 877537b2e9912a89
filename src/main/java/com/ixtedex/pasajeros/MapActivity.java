/*
 * Shows an OpenTopo map centred on the device's last known position and lets the user pan, zoom
 * and rotate it. The map centre is then sent to a SOAP service, which turns it into a street
 * address for a pickup. onCreate runs the setup in a fixed order: configurarMapa, then
 * obtenerPrimeraUbicacion, which starts GPS updates and reads a cached fix, then createViews,
 * crearEventos, an optional recent-trip check and MostrarMapa. The GPS listener and the compass
 * button share the ubicacion field. Two AsyncTasks each show a modal progress dialog, call the web
 * service and branch on the response flags to open other screens. Most setup failures send the
 * user to MainActivity through iniciarActivityClasica.
 */
package com.ixtedex.pasajeros;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtedex.funciones.Funciones;
import com.ixtedex.soap.conexionServicioWebSOAP;

import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * Keeps the map and location objects, the widgets, the phone and area values that are passed
 * between screens, and flags that stop one-time actions from repeating.
 */
@SuppressLint("SimpleDateFormat")
public class MapActivity extends Activity {

	static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;

	MapView map;
	
	ImageButton btnBrujula; 
	ImageButton btnVolver;
	ImageButton btnAbajo;
	ImageButton btnArriba;
	LocationManager locManager;
	LocationListener locationListener;
	TextView txtBuscandoGPS;
	TextView txtPresioneParaVer;
	
	/**
	 * Rotation in degrees applied to the map. The arrow buttons change it in steps of 12 and keep
	 * it within 0 to 359, and MostrarMapa applies it again whenever it recentres.
	 */
	float orientacionMapa = 0;
	RelativeLayout relMap;
	Button btnConfirmar;
	EditText txtAyuda;
	
	/**
	 * Latest known position. It starts as a cached last-known fix, and each GPS update replaces
	 * it; MostrarMapa and the compass button read it.
	 */
	Location ubicacion;

	String proveedorPosicion;
	String proveedorPosicionTMP;

	/**
	 * Phone and area read from the intent extras. They are forwarded to every screen this activity
	 * opens and sent to the recent-trip query, and they stay null when the intent has no extras.
	 */
	String _pref_telefono;
	String _pref_area;
	/**
	 * App versionName, sent with each address request so the server can report an outdated app.
	 */
	String _version;

	/**
	 * Set once the layout listener has centred the map, so later layout passes do not snap the map
	 * back after the user pans.
	 */
	boolean yaCentro;
	/**
	 * Guards the one-time UI switch that the GPS listener makes on its first fix.
	 */
	boolean yaPusoGuia;
	/**
	 * Starts true and becomes false when the intent carries a "verificaViaje" extra; only the
	 * key's presence is checked, not its value.
	 */
	Boolean _VerificarViaje;


	/**
	 * Both callbacks return false, so taps and long presses on markers are not consumed here.
	 */
	ItemizedIconOverlay.OnItemGestureListener<OverlayItem> ListenerClickMarker = new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>()
	{
		@Override
		public boolean onItemSingleTapUp(int index, OverlayItem item) {
			return false;
		}   

		@Override
		public boolean onItemLongPress(int index, OverlayItem item) {
			return false;
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		// The flags are reset on every creation because the listeners below read them.
		yaCentro = false;
		yaPusoGuia = false;
		_VerificarViaje = true;
		// Any exception during setup reaches the final catch, which sends the user to the classic
		// screen.
		try
		{
			// Must run first: it looks up the map and the compass button, which the layout
			// listener, the GPS listener and the code below all use.
			configurarMapa();
			// Leaves ubicacion null when the passive provider has nothing cached; the block below
			// handles that case.
			obtenerPrimeraUbicacion();
			// Records "MAP" as the last screen shown.
			this.Guardar_preferencia_de_pantalla("MAP");
			
			PackageManager manager = this.getPackageManager();
			
			try {
				PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
				// Appending "" turns a null versionName into the text "null" rather than a null
				// reference.
				_version = info.versionName + "";					
			} catch (PackageManager.NameNotFoundException e) {
				Toast.makeText(MapActivity.this, R.string._err_obtenerVersion , Toast.LENGTH_LONG).show();
				// finish() only schedules the close, so the rest of onCreate still runs after this
				// line.
				finish();
			}
			
			if (this.getIntent().getExtras() != null)
			{
				// The area is read only when a phone is present, so it can stay null while the
				// phone is set.
				if (this.getIntent().getExtras().getString("telefono") != null)
				{
					_pref_telefono = this.getIntent().getExtras().getString("telefono");
					_pref_area = this.getIntent().getExtras().getString("area");
				}				

				if (this.getIntent().getExtras().getString("verificaViaje") != null)
				{
					_VerificarViaje = false;
				}
				
				
			}
			


			// The passive provider had no cached fix, so try the network provider's last fix. If
			// that is also missing, the app falls back to the classic screen and stops here.
			if (ubicacion==null) { 
				try
				{
					// Fall back to the network provider when the passive one has no position
					proveedorPosicionTMP = LocationManager.NETWORK_PROVIDER;
					ubicacion= locManager.getLastKnownLocation(proveedorPosicionTMP); 	
					
					if (ubicacion==null) {
						Toast.makeText(MapActivity.this, R.string._suv_error_de_inicio, Toast.LENGTH_SHORT ).show();
						iniciarActivityClasica();
						return;
					}
				}
				catch (SecurityException ex)
				{
					Toast.makeText(MapActivity.this, R.string._suv_error_de_inicio, Toast.LENGTH_SHORT ).show();
					iniciarActivityClasica();
					return;
				}
			}
			


			// The point is fixed now and captured by the listener, so later GPS updates do not
			// change the first centring.
			final GeoPoint geoPoint = new GeoPoint(ubicacion.getLatitude(), ubicacion.getLongitude() );
			// Centring waits for a layout pass. The listener is never removed and runs on every
			// later layout, so yaCentro limits it to one centring.
			map.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					if (!yaCentro)
					{ map.getController().setCenter(geoPoint);
					yaCentro = true;
					} 
				}
			});





			if (this.getIntent().getExtras() != null && this.getIntent().getExtras().getString("telefono") != null)
			{
				_pref_telefono = this.getIntent().getExtras().getString("telefono");
				_pref_area = this.getIntent().getExtras().getString("area");			
			}	

			
			// The compass button stays disabled until the GPS listener gets its first fix and
			// enables it.
			btnBrujula.setEnabled(false);
			
			
			
			
			
			
			// Must run before crearEventos, which attaches listeners to the buttons this method
			// looks up; it also hides the map container until MostrarMapa shows it.
			createViews();

			crearEventos();

			if (_VerificarViaje)
			{
				// Runs in the background; when the reply arrives it may leave this screen for
				// ConViajeActivity.
				verificarSiTieneViajePedido();				
			}

			
			// Shows the map at once, using whatever fix ubicacion held at startup.
			MostrarMapa();
			
		}
		catch (Exception ex)
		{
			iniciarActivityClasica();
		}

		
	}


	public void onBackPressed() {
		// Stops GPS updates before the screen closes.
		locManager.removeUpdates(locationListener);
		finish();
				
		super.onBackPressed();
	}

	/**
	 * However the screen ends, GPS updates stop with it.
	 */
	@Override
	protected void onDestroy() {
		if (locationListener != null)
			locManager.removeUpdates(locationListener);
		super.onDestroy();
	}
	
	
	/**
	 * Asks the web service whether this area and phone have a recent trip. params[0] is the area
	 * and params[1] is the phone, matching the call in verificarSiTieneViajePedido. While it runs,
	 * a non-cancelable dialog blocks the screen.
	 */
	public class tieneUnViajeReciente extends AsyncTask<String, Void, Respuesta> {
		ProgressDialog pd = new ProgressDialog(MapActivity.this);
		@Override
		protected void onPreExecute() {

			pd.setMessage(MapActivity.this.getString(R.string._diag_aguardeViajeReciente));
			pd.show();
			pd.setCancelable(false);	

			super.onPreExecute();
		}


		protected Respuesta doInBackground(String... params) {

			// Appending "" sends a null area or phone as the text "null".
			return new conexionServicioWebSOAP(MapActivity.this).Obtener_viaje_reciente( params[0] + "" ,params[1] +"");
		}


		protected void onPostExecute(Respuesta respuesta) {

			if ((pd.isShowing()) || (pd != null)) {
				pd.dismiss();
			}


			// Both error flags can be set at once, and each one shows its own dialog, so two
			// dialogs can stack.
			if ((respuesta.getError_conexionServidor()) || (respuesta.getErrorConexionAgencia()))
			{

				if (respuesta.getError_conexionServidor())
				{
					AlertDialog dialog = new AlertDialog.Builder(MapActivity.this).create();
					dialog.setTitle(R.string._error);
					dialog.setCancelable(false);
					dialog.setMessage(MapActivity.this.getResources().getString(R.string._errorConexionWS));
					dialog.setButton(MapActivity.this.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {						
						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
						}
					});

					dialog.show();
				}



				if (respuesta.getErrorConexionAgencia())
				{
					AlertDialog dialog = new AlertDialog.Builder(MapActivity.this).create();
					dialog.setTitle(R.string._error);
					dialog.setCancelable(false);
					dialog.setMessage(MapActivity.this.getResources().getString(R.string._errorConexionAgencia));
					dialog.setButton(MapActivity.this.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					dialog.show();
				}
			}
			else
			{
				// The trip screen opens only for a positive trip number that is neither flagged as
				// taken nor as negative; otherwise the map stays up without a message.
				if ((respuesta.getNroViaje() > 0) && !respuesta.getYaOcupado() && !respuesta.getNegativo())
				{

					Intent intent = new Intent(MapActivity.this,ConViajeActivity.class);
					intent.putExtra("esmapa", "1");
					intent.putExtra("mensaje", respuesta.getTexto());
					intent.putExtra("telefono",_pref_telefono);
					intent.putExtra("area",_pref_area);
					intent.putExtra("vinoAutomatico", true);
					// The vehicle extra is added only when the response says it has one.
					if (respuesta.getTieneMovil())
					{
						intent.putExtra("movil",respuesta.getMovil());
					}
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}

			super.onPostExecute(respuesta);
		}

	}










	private void verificarSiTieneViajePedido()
	{
		// Area goes first and phone second, because doInBackground reads them as params[0] and
		// params[1].
		new tieneUnViajeReciente().execute(_pref_area , _pref_telefono  );
	}







	/**
	 * Stores the screen name under "ultimaPantalla" in the private "Preferencias" file. apply()
	 * writes in the background, and any exception is swallowed so a failed save never blocks the
	 * screen.
	 */
	private void Guardar_preferencia_de_pantalla(String tipo_pantalla)
	{
		try
		{
			SharedPreferences preferences = this.getSharedPreferences("Preferencias",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("ultimaPantalla", tipo_pantalla);
			editor.apply();
		}
		catch (Exception ex)
		{}

	}

	/**
	 * Starts the GPS listener, then takes the passive provider's cached fix, which needs no new
	 * reading; the result is null if nothing is cached.
	 */
	private void obtenerPrimeraUbicacion()
	{
		try
		{
			

			iniciarEscuchaGPS();
			
			proveedorPosicion = LocationManager.PASSIVE_PROVIDER;
			ubicacion = locManager.getLastKnownLocation(proveedorPosicion);






		}
		catch (SecurityException ex)
		{
			Toast.makeText(MapActivity.this, R.string._suv_error_de_inicio, Toast.LENGTH_SHORT ).show();
			iniciarActivityClasica();

		}

	}






	/**
	 * Creates the location manager and a listener, then registers the listener for GPS updates.
	 */
	private void iniciarEscuchaGPS()
	{
		try
		{


			
			locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			locationListener = new LocationListener() {

				@Override
				public void onLocationChanged(Location location) {

					// Runs on the first fix only: it enables the compass button, makes its icon
					// green, and swaps the "searching GPS" text for the "press to see" hint.
					if (!yaPusoGuia)
					{
						yaPusoGuia = true;
						btnBrujula.setEnabled(true);
						btnBrujula.setImageDrawable(getResources().getDrawable(R.drawable.gps32verde));

						txtPresioneParaVer.setVisibility(View.VISIBLE);
						txtBuscandoGPS.setVisibility(View.INVISIBLE);

					}					
					// Each fix replaces ubicacion but does not move the map; only the compass
					// button recentres it through MostrarMapa.
					ubicacion = location;
					btnBrujula.setVisibility(View.VISIBLE);
					
				}

				@Override
				public void onProviderDisabled(String provider) {
					// Turning GPS off while this screen is open sends the user to the classic
					// screen.
					Toast.makeText(MapActivity.this, R.string._map_SinPosicionGPS, Toast.LENGTH_SHORT ).show();
					iniciarActivityClasica();

				}

				@Override
				public void onProviderEnabled(String provider) {

				}

				@Override
				public void onStatusChanged(String provider, int status,
						Bundle extras) {

				}
			};


			// Asks for updates every 5000 ms with a minimum distance of 0 m, so updates are
			// limited by time alone. They are delivered on this, the main, thread's looper.
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,5000, 0, locationListener);
		}
		catch (SecurityException ex)
		{
			// Thrown when location permission is missing.
			Toast.makeText(MapActivity.this, R.string._map_ErrorEnGPS, Toast.LENGTH_SHORT ).show();
			finish();
		}
	}


	private void crearEventos()
	{

		btnBrujula.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the hint, then recentres on the latest fix at zoom 18.
				txtPresioneParaVer.setVisibility(View.INVISIBLE);
				MostrarMapa();

			}
		});

		btnAbajo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Wraps at a full turn: from 348, adding 12 gives 360, which is stored as 0.
				orientacionMapa = orientacionMapa + 12;
				if (orientacionMapa >= 360) {orientacionMapa = 0;}
				map.setMapOrientation(orientacionMapa);
				
			}
		});

		btnArriba.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rotates the map the other way. From 0 it goes to -12, which is stored as 348.
				// From 24 it goes to 12.
				orientacionMapa = orientacionMapa - 12;
				if (orientacionMapa < 0) {orientacionMapa = orientacionMapa + 360;}
				map.setMapOrientation(orientacionMapa);
				
			}
		});


		btnVolver.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Stops updates before leaving, as the other exits do.
				locManager.removeUpdates(locationListener);
				iniciarActivityClasica();
			}
		});



		btnConfirmar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Checks connectivity first, so no request starts while offline.
				if (!Funciones.hayInternet(MapActivity.this))
				{
					AlertDialog dialog = new AlertDialog.Builder(MapActivity.this).create();
					dialog.setTitle(R.string._error);
					dialog.setCancelable(false);
					dialog.setMessage(MapActivity.this.getResources().getString(R.string._err_sin_internet));
					dialog.setButton(MapActivity.this.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					dialog.show();


					
				}
				else
				{
					// Sends the map centre, not the device position, so the address matches
					// wherever the user panned. The replace keeps a dot as the decimal separator.
					new resoverDireccion().execute(("" + map.getMapCenter().getLatitude()).replace(",", "."),("" + map.getMapCenter().getLongitude()).replace(",", ".") );   
				}

			}
		});
	}



	/**
	 * Opens MainActivity with CLEAR_TOP, passing phone, area and "false" under "verificaViaje",
	 * then closes this screen.
	 */
	private void iniciarActivityClasica() 
	{
		Intent intent = new Intent(MapActivity.this,MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		intent.putExtra("telefono", _pref_telefono );
		intent.putExtra("area", _pref_area );
		intent.putExtra("verificaViaje", "false" );
		startActivity(intent);
		finish();
	}






	
	/**
	 * Sets OpenTopo tiles, the built-in zoom buttons and pinch gestures on the map, and gets the
	 * location manager.
	 */
	private void configurarMapa() {
		
		btnBrujula = (ImageButton) findViewById(R.id.imageButtonGPSLoca);
		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);



		
		relMap = (RelativeLayout) findViewById(R.id.relMap);
		
		map = (MapView) findViewById(R.id.mapView);

		map.setTileSource(TileSourceFactory.OpenTopo);

		map.setBuiltInZoomControls(true);
		map.setMultiTouchControls(true);

		map.setClickable(true);
		map.setAlwaysDrawnWithCacheEnabled(true);


			

	}




	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Each handled item opens its screen, and screens that need the phone and area receive them.
	 * Handled items then return super's result; unknown ids return true directly.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_acercade:
			Intent intentAcercaDe = new Intent(getApplicationContext(),AcercaDeActivity.class );
			startActivity(intentAcercaDe);
			break;

		case R.id.action_estado:
			Intent intent_estado_servicio = new Intent(getApplicationContext(),Estado_servicio.class );
			intent_estado_servicio.putExtra("telefono", _pref_telefono );
			intent_estado_servicio.putExtra("area", _pref_area );
			startActivity(intent_estado_servicio);
			break;

		case R.id.action_contacto:
			Intent intent_contacto = new Intent(getApplicationContext(),ContactoActivity.class);
			intent_contacto.putExtra("telefono", _pref_telefono );
			intent_contacto.putExtra("area", _pref_area );
			startActivity(intent_contacto);		
			break;

		case R.id.action_ayuda:
			Intent intent_ayuda = new Intent(getApplicationContext(),Activity_help.class );
			startActivity(intent_ayuda);
			break;
		case R.id.action_reservas:
			Intent intent_resevas = new Intent(getApplicationContext(),ReservasActivity.class );
			startActivity(intent_resevas);
			break;
		case R.id.action_ultimoviaje:
			Intent intent_ultviaje = new Intent(getApplicationContext(),DatosUltimoViajeActivity.class );
			intent_ultviaje.putExtra("telefono", _pref_telefono );
			intent_ultviaje.putExtra("area", _pref_area );
			intent_ultviaje.putExtra("deDonde", "map" );
			startActivity(intent_ultviaje);
			break;

		default:
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Hides the map until MostrarMapa runs, shows the "searching GPS" text and hides the "press to
	 * see" hint until the first fix arrives.
	 */
	private void createViews() {

		relMap.setVisibility(View.INVISIBLE);
		btnConfirmar = (Button) findViewById(R.id.button_confirmarMap);
		
		btnVolver = (ImageButton) findViewById(R.id.imageButtonVolverMap);
		btnAbajo = (ImageButton) findViewById(R.id.imageButton_ArrowDown);
		btnArriba = (ImageButton) findViewById(R.id.imageButton_ArrowUp);
		
		
		txtBuscandoGPS = (TextView) findViewById(R.id.txtBuscandoGPS);
		txtBuscandoGPS.setVisibility(View.VISIBLE);
		
		txtPresioneParaVer = (TextView) findViewById(R.id.txtPresioneParaVer);		
		txtPresioneParaVer.setVisibility(View.INVISIBLE);




	}



	/**
	 * Resolves the given latitude and longitude, with the app version, into a street through the
	 * web service. It keeps the coordinate strings so they can be passed on to ConfirmacionMapa.
	 */
	public class resoverDireccion extends AsyncTask<String, Void, CALLE_ALTURA>{

		ProgressDialog pd = new ProgressDialog(MapActivity.this);
		String _latitud;
		String _longitud;
		@Override
		protected void onPreExecute() {

			pd.setMessage(MapActivity.this.getResources().getString(R.string._map_ResolviendoDireccion));
			pd.show();
			pd.setCancelable(false);	

			super.onPreExecute();
		}


		@Override
		protected CALLE_ALTURA doInBackground(String... params) {

			conexionServicioWebSOAP conexion = new conexionServicioWebSOAP(MapActivity.this);
			// Saved on the background thread and read later in onPostExecute, which runs after
			// doInBackground returns.
			_latitud = params[0] + "";
			_longitud = params[1] + "";

			return conexion.ResolverDireccion("" + params[0] + "".replace(",", ".") ,""  + params[1] + "".replace(",", "."),_version);
		}


		@Override
		protected void onPostExecute(CALLE_ALTURA result) {

			if ((pd.isShowing()) || (pd != null)) {
				pd.dismiss();
			}


			// A general error with neither connection flag set only closes the progress dialog and
			// shows no message.
			if ((result.isHayError()) || (result.isErrorConexion()) || (result.isErrorConexionAgencia()))
			{

				if (result.isErrorConexion())
				{
					AlertDialog dialog = new AlertDialog.Builder(MapActivity.this).create();
					dialog.setTitle(R.string._error);
					dialog.setCancelable(false);
					dialog.setMessage(MapActivity.this.getResources().getString(R.string._errorConexionWS));
					dialog.setButton(MapActivity.this.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {						
						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
						}
					});

					dialog.show();
				}



				if (result.isErrorConexionAgencia())
				{
					AlertDialog dialog = new AlertDialog.Builder(MapActivity.this).create();
					dialog.setTitle(R.string._error);
					dialog.setCancelable(false);
					dialog.setMessage(MapActivity.this.getResources().getString(R.string._errorConexionAgencia));
					dialog.setButton(MapActivity.this.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					dialog.show();
				}
			}
			else
			{
				//******************VERIFICAR LA VERSION********************************
				if (result.isVersionIncorrecta())
				{
					//Existe una versión más reciente.
					//Actualizar

					if (result.isActualizacionObligatoria())
					{//DEBE ACTUALIZAR OBLIGATORIAMENTE LA APP

						// A mandatory update opens the obsolete-version screen with the download
						// address and stops here, so no address is used.
						Intent intent = new Intent(MapActivity.this,Activity_version_obsoleta.class);
						intent.putExtra("direccion",result.getURI());
						startActivity(intent);
						finish();
						return;

					}
					else
					{//NO TIENE POR QUE ACTUALIZAR
						// An optional update only shows a centred toast, and the flow goes on.
						Toast toast = Toast.makeText(MapActivity.this, R.string._act_version_antigua , Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER_VERTICAL, 0,  0);
						toast.show();	
					}




				}


				if (result.isServicioOffLine())
				{
					// The status screen opens, but the code below still runs, so the confirmation
					// screen may also start.
					Intent intent = new Intent(MapActivity.this,Estado_servicio.class);
					intent.putExtra("telefono", _pref_telefono );
					intent.putExtra("area",_pref_area );
					startActivity(intent);

				}

				// GPS updates stop on any non-error result, even one where no street was found.
				locManager.removeUpdates(locationListener);
				// Only a non-empty street leads to the confirmation screen; an empty or null
				// street keeps the user here.
				if ((result.getCalle() != null) && (result.getCalle().length() > 0))
				{

					Intent intent = new Intent(MapActivity.this,ConfirmacionMapa.class);
					intent.putExtra("area", _pref_area );
					intent.putExtra("telefono", _pref_telefono );
					intent.putExtra("latitud", _latitud + "");
					intent.putExtra("longitud", _longitud + "");
					intent.putExtra("idlocalidad", result.getIdlocalidad() );
					intent.putExtra("localidad", result.getLocalidad() );
					intent.putExtra("calle", result.getCalle() );
					intent.putExtra("altura", result.getAltura() );
					intent.putExtra("desde", result.getDesde() );
					intent.putExtra("hasta", result.getHasta() );
					intent.putExtra("demora", result.getDemora() );
					intent.putExtra("zona", result.getZona() );

					// CLEAR_TOP with SINGLE_TOP reuses a ConfirmacionMapa already in the stack
					// instead of stacking a new one.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
				}


				// Shows the "no valid position" dialog; the user stays on the map and can pan and
				// try again.
				if (result.isCalleNoEncontrada())
				{
					AlertDialog dialog = new AlertDialog.Builder(MapActivity.this).create();
					dialog.setTitle(R.string._error);
					dialog.setCancelable(false);
					dialog.setMessage(MapActivity.this.getResources().getString(R.string._map_err_sin_posicionvalida));
					dialog.setButton(MapActivity.this.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					dialog.show();

				}

			}
			super.onPostExecute(result);
		}



	}


	/**
	 * With no fix it only shows a toast. Otherwise it applies the saved rotation, centres on
	 * ubicacion at zoom 18 and makes the map container visible.
	 */
	private void MostrarMapa()
	{
		if (ubicacion == null) {
			Toast.makeText(MapActivity.this, getResources().getString(R.string._map_NoHayPosicion), Toast.LENGTH_SHORT).show();
		} else {

			IMapController mapController = map.getController();

			GeoPoint startPoint = new GeoPoint(ubicacion.getLatitude(), ubicacion.getLongitude());
			map.setMapOrientation(orientacionMapa);
			mapController.setCenter(new GeoPoint(ubicacion.getLatitude(), ubicacion.getLongitude()));
			mapController.setZoom(18);
			map.getController().setCenter(startPoint);






			// The container has been hidden since createViews, so this is the point where the map
			// first appears.
			relMap.setVisibility(View.VISIBLE);








		}	

	}


	/**
	 * Draws the drawable into a new ARGB_8888 bitmap at its intrinsic size. A drawable with no
	 * intrinsic size reports -1, which createBitmap rejects.
	 */
	private Drawable toBitmapDrawable(Drawable d)
	{
		Bitmap mutableBitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mutableBitmap);
		d.setBounds(0, 0,d.getIntrinsicWidth(), d.getIntrinsicHeight());
		d.draw(canvas);
		return new BitmapDrawable(getResources(), mutableBitmap);
	}


}
