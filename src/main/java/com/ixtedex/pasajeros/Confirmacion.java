/*
 * Shows the pickup address received from the previous screen and sends the trip order to the web
 * service, either immediately or as a reservation. onCreate reads the extras into fields, then
 * finds the views, opens the local database, stores the streets and wires the listeners, in that
 * order. Tapping confirm checks connectivity, builds the reservation date from the pickers and
 * runs confirmarResultado in the background. Its answer picks one dialog, which moves on to the
 * trip screen or the reservations screen. A blank or null area or phone instead clears the stored
 * phone data and opens registration.
 */
package com.ixtedex.pasajeros;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ixtedex.funciones.Funciones;
import com.ixtedex.soap.conexionServicioWebSOAP;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Confirmacion extends Activity {

	EditText txtComentario, txt_altura;
	Button button_confirmar;
	TextView textView_direccion, textView_altura, textView_cantidad;
	BaseDeDatos bdd;
	/**
	 * Filled from the intent extras; _altura is kept as text but parsed with Integer.parseInt
	 * whenever an address is saved as a favourite.
	 */
	String _localidad, _NroTelefono, _Area, _direccion = "", _altura = "", _calle1, _calle2, _comentario,
			_textoAliasMovil, _abrLocalidad;
	Boolean _agregaAFavoritas = false;
	CheckBox chkHabitual, chkFactura, chkCambio, chkReserva;
	
	
	DatePicker dateReserva;
	TimePicker timeReserva;
	LinearLayout linearLayoutCalendarReserva;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirmacion);

		// Extras are read only when "direccion" is present; otherwise _direccion and _altura stay
		// "" and the other strings stay null.
		if (getIntent() != null && getIntent().getExtras() != null) {
			if (getIntent().getExtras().getString("direccion") != null) {
				_direccion = getIntent().getExtras().getString("direccion");
				_localidad = getIntent().getExtras().getString("localidad");
				_NroTelefono = getIntent().getExtras().getString("telefono");
				_Area = getIntent().getExtras().getString("area");

				_calle1 = getIntent().getExtras().getString("calle1");
				// The text "anyType{}" is treated as an empty value, so it is replaced by "" here
				// and below for altura, comentario and abrLocalidad.
				_calle2 = getIntent().getExtras().getString("calle2").equals("anyType{}") ? "" : getIntent()
						.getExtras().getString("calle2");
				_altura = getIntent().getExtras().getString("altura").equals("anyType{}") ? "" : getIntent()
						.getExtras().getString("altura");

				if (getIntent().getExtras().getString("comentario") != null)
					_comentario = getIntent().getExtras().getString("comentario").equals("anyType{}") ? ""
							: getIntent().getExtras().getString("comentario");
				else
					_comentario = "";

				_textoAliasMovil = getIntent().getExtras().getString("textoAliasMovil");
				// Boolean.parseBoolean is true only for "true" (any case); then the alias gets the
				// locality abbreviation in front, e.g. abbreviation "ABC" and alias "Casa" give
				// "(ABC) Casa", or "() Casa" when the abbreviation was "anyType{}".
				if (Boolean.parseBoolean(getString(R.string.utilizaLocalidad))) {
					_abrLocalidad = !getIntent().getExtras().getString("abrLocalidad").equals("anyType{}") ? getIntent()
							.getExtras().getString("abrLocalidad") : "";
					_textoAliasMovil = "(" + _abrLocalidad + ") " + _textoAliasMovil;
				}
				// An empty height becomes "0" so the later Integer.parseInt calls on _altura get a
				// number.
				if (_altura.length() <= 0)
					_altura = "0";
			}
		}

		// Order matters: Completar_datos writes into textView_direccion and calls bdd, so the
		// views must be found and the database opened first.
		finds_views();
		bdd = new BaseDeDatos(getApplicationContext(), getResources().getString(R.string.DB_nombre), null,
				Integer.parseInt(getResources().getString(R.string.DB_version)));
		Completar_datos();
		event_create();

	}

	@Override
	public void onBackPressed() {
		// Back returns to MainActivity with the phone and area; CLEAR_TOP with SINGLE_TOP reuses
		// an existing MainActivity and drops the screens above it instead of stacking a new one.
		Intent intent = new Intent(Confirmacion.this, MainActivity.class);
		intent.putExtra("telefono", _NroTelefono);
		intent.putExtra("area", _Area);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	private void finds_views() {
		button_confirmar = (Button) findViewById(R.id.conf_buttonConfirmar);
		txtComentario = (EditText) findViewById(R.id.EditText_comentarios);
		txtComentario.setHint(R.string._hint_comentario);

		textView_direccion = (TextView) findViewById(R.id.cnf_textView_direccion);

		textView_altura = (TextView) findViewById(R.id.TextView_comentarioMap);
		// The height label and field are hidden, so the height shown comes only from the extras.
		textView_altura.setVisibility(View.GONE);
		txt_altura = (EditText) findViewById(R.id.editText_AlturaConf);
		txt_altura.setVisibility(View.GONE);

		chkHabitual = (CheckBox) findViewById(R.id.checkBox_habitualConf);
		// The start colour matches the one the change listener sets, so checked and unchecked look
		// the same before and after the first tap.
		chkHabitual.setChecked(_agregaAFavoritas);
		chkHabitual.setTextColor(_agregaAFavoritas ? getResources().getColor(R.color.color_agencia) : getResources()
				.getColor(R.color.blanco));

		chkFactura = (CheckBox) findViewById(R.id.checkBoxFactura);
		chkCambio = (CheckBox) findViewById(R.id.checkBoxCambio);

		linearLayoutCalendarReserva=(LinearLayout) findViewById(R.id.linearLayoutCalendarReserva);
		// The date and time pickers stay hidden until the reservation box is checked.
		linearLayoutCalendarReserva.setVisibility(View.GONE);
		chkReserva=(CheckBox) findViewById(R.id.checkBox_reserva);
		chkReserva.setVisibility(View.VISIBLE);
		dateReserva=(DatePicker) findViewById(R.id.dateReserva);
		timeReserva=(TimePicker) findViewById(R.id.timeReserva);
		timeReserva.setIs24HourView(true);
	}

	/**
	 * Stores the two streets for the locality, but only those longer than 3 characters; the second
	 * street is also skipped when it equals "maker".
	 */
	private void Completar_datos() {
		textView_direccion.setText(_direccion);
		if (_calle1.length() > 3)
			bdd.Guardar_calle(_calle1, _localidad);
		if (_calle2.length() > 3 && _calle2.compareTo("maker") != 0)
			bdd.Guardar_calle(_calle2, _localidad);
		if (_agregaAFavoritas)
			bdd.Guardar_direccion(_calle1, _calle2, Integer.parseInt(_altura), _localidad, _comentario, _textoAliasMovil);
	}

	private void event_create() {

		button_confirmar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no connection only an error dialog is shown; nothing is saved or sent.
				if (!Funciones.hayInternet(getApplicationContext())) {
					AlertDialog alertDialog = new AlertDialog.Builder(Confirmacion.this).create();
					alertDialog.setTitle(R.string._error);
					alertDialog.setCancelable(false);
					alertDialog.setMessage(getResources().getString(R.string._err_sin_internet));
					alertDialog.setButton(getResources().getString(android.R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					alertDialog.show();

				} else {

					// The favourite is saved before the order is sent, so it stays stored even if
					// the request then fails.
					if (chkHabitual.isChecked())
						bdd.Guardar_direccion(_calle1, _calle2, Integer.parseInt(_altura), _localidad, _comentario,
								_textoAliasMovil);
					
					
					Integer dia = dateReserva.getDayOfMonth();
					// DatePicker months are zero-based, so 1 is added to get the calendar month.
					Integer mes = dateReserva.getMonth() +1;
					Integer anio = dateReserva.getYear();
					
					Integer hora = timeReserva.getCurrentHour();
					Integer minuto = timeReserva.getCurrentMinute();
					
					// The fields are not zero-padded, e.g. day 5, month index 2, hour 9, minute 7
					// give "5/3/<year> 9:7"; the "dd/MM/yyyy HH:mm" parser in validaFechaReserva
					// still reads single digits.
					String fechaReserva= dia.toString()+"/" + mes.toString()+"/" + anio.toString() +" " + hora.toString() +":" + minuto.toString();

					
	
					
					if(chkReserva.isChecked())
					{
						// Parameter order is area, phone, locality, invoice flag, change flag,
						// comment, reservation flag, date; a reservation is sent only if it is
						// more than one hour ahead, otherwise a toast is shown, and an immediate
						// order sends "false" and a null date.
						if(validaFechaReserva(fechaReserva))
							new confirmarResultado().execute(_Area, _NroTelefono, _localidad,chkFactura.isChecked() ? "true" : "false", chkCambio.isChecked() ? "true" : "false", txtComentario.getText().toString(), "true",  fechaReserva);

						else
							Toast.makeText(Confirmacion.this, R.string._err_reservaTiempoMinimo, Toast.LENGTH_LONG).show();
					}
					else
						new confirmarResultado().execute(_Area, _NroTelefono, _localidad,chkFactura.isChecked() ? "true" : "false", chkCambio.isChecked() ? "true" : "false", txtComentario.getText().toString(), "false",  null);

				}
			}
		});

		chkHabitual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				chkHabitual.setTextColor(isChecked ? getResources().getColor(R.color.color_agencia) : getResources()
						.getColor(R.color.blanco));
			}
		});

		
		// Showing the pickers also hides the keyboard of whichever view has focus, if any.
		chkReserva.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				chkReserva.setTextColor(isChecked ? getResources().getColor(R.color.color_agencia) : getResources()
						.getColor(R.color.blanco));
				
				if(isChecked)
				{
					linearLayoutCalendarReserva.setVisibility(View.VISIBLE);
					if (getCurrentFocus() != null)
						Funciones.ocultarTeclado(getApplicationContext(),getCurrentFocus());					
				}
				else
					linearLayoutCalendarReserva.setVisibility(View.GONE);
			}
		});
		
		
		chkCambio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				chkCambio.setTextColor(isChecked ? getResources().getColor(R.color.color_agencia) : getResources()
						.getColor(R.color.blanco));
			}
		});

		chkFactura.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				chkFactura.setTextColor(isChecked ? getResources().getColor(R.color.color_agencia) : getResources()
						.getColor(R.color.blanco));
			}
		});

	}

	/**
	 * Runs the order request off the main thread and turns the Respuesta into a dialog; a progress
	 * dialog blocks the screen meanwhile.
	 */
	public class confirmarResultado extends AsyncTask<String, Void, Respuesta> {
		ProgressDialog pd = new ProgressDialog(Confirmacion.this);
		/**
		 * Shadows the activity's _comentario: it holds the text typed in the comment box and is
		 * the one the confirmed-trip message uses.
		 */
		String _comentario;

		@Override
		protected void onPreExecute() {
			pd.setMessage(getString(R.string._conf_confirmado_pedido_aguarde));
			pd.show();
			pd.setCancelable(false);
			super.onPreExecute();
		}

		@Override
		protected Respuesta doInBackground(String... params) {
			conexionServicioWebSOAP cServicioWeb = new conexionServicioWebSOAP(Confirmacion.this);

			// Appending "" turns a null parameter into the text "null" rather than failing.
			_comentario = params[5] + "";

			
			// A blank area or phone sends the user to registration, and no order is sent: the empty
			// answer sets no flag, so no dialog shows.
			if(((params[0]+"").trim().length()<1 ) ||  ((params[1]+ "").trim().length()<1 )  ){
				iniciarErrorTelefono();
				return new Respuesta();
			}
			
			// A null area or phone arrives here as "null" after the concatenation, which contains
			// "n", so it takes the same registration path as a blank one.
			if(((params[1]+ "").contains("n")) ||  ( (params[0]+"").contains("n") )   ){
				iniciarErrorTelefono();
				return new Respuesta();
			}
			
			
			// The last two parameters are passed as they are, so the null date of an immediate
			// order stays null.
			return cServicioWeb.Confirmar_pedido(params[0]+"", params[1]+"", params[2]+"", params[3]+"", params[4]+"",
					params[5]+"", params[6], params[7]);
		}


		@Override
		protected void onPostExecute(final Respuesta respuesta) {

			if (pd.isShowing() || pd != null) {
				pd.dismiss();
			}

			AlertDialog alertDialog = new AlertDialog.Builder(Confirmacion.this).create();

			// The branches are checked in order and only the first true flag shows a dialog; a
			// confirmed order is split by getEsReserva into trip or reservation.
			if (respuesta.getPedidoConfirmado() && !respuesta.getEsReserva()) {
				alertDialog.setTitle(R.string._conf_titulo_viaje_confirmado);
				alertDialog.setCancelable(false);
				alertDialog.setMessage(getResources().getString(R.string._conf_viaje_confirmado));
				alertDialog.setButton(getResources().getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// The trip screen gets the alias and the typed comment on two
								// lines, plus the phone and area; the flags reuse an existing
								// ConViajeActivity and this screen is closed.
								Intent i = new Intent(Confirmacion.this, ConViajeActivity.class);
								i.putExtra("mensaje", _textoAliasMovil + "\n" + _comentario);
								i.putExtra("telefono", _NroTelefono);
								i.putExtra("area", _Area);
								i.putExtra("esmapa", "0");
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(i);
								finish();
							}
						});
				alertDialog.show();
			} else if(respuesta.getPedidoConfirmado() && respuesta.getEsReserva()){
				alertDialog.setTitle(R.string._conf_titulo_viaje_confirmado);
				alertDialog.setCancelable(false);
				alertDialog.setMessage(getResources().getString(R.string._reserva_confirmada));
				alertDialog.setButton(getResources().getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// A confirmed reservation opens the reservations list and closes
								// this screen.
								Intent i = new Intent(Confirmacion.this, ReservasActivity.class);
								startActivity(i);
								finish();
							}
						});
				alertDialog.show();
			}
			
			
			else if (respuesta.getNoHayPedidoRealizado()) {
				alertDialog.setTitle(R.string._conf_no_hay_viaje_realizado);
				alertDialog.setCancelable(false);
				alertDialog.setMessage(getResources().getString(R.string._msg_error_generico_viaje));
				alertDialog.setButton(getResources().getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				alertDialog.show();
			} else if (respuesta.getExcedioTiempoConfirmacion()) {
				alertDialog.setTitle(R.string._error);
				alertDialog.setCancelable(false);
				alertDialog.setMessage(getResources().getString(R.string._conf_error_conexcion));
				alertDialog.setButton(getResources().getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				alertDialog.show();
			} else if (respuesta.getOtraAgencia()) {
				alertDialog.setTitle(R.string._error);
				alertDialog.setCancelable(false);
				alertDialog.setMessage(getResources().getString(R.string._viaje_en_otra_agencia));
				alertDialog.setButton(getResources().getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				alertDialog.show();
			} else if (respuesta.getNoPuedeSolicitar()) {
				alertDialog.setTitle(R.string._error);
				alertDialog.setCancelable(false);
				alertDialog.setMessage(getResources().getString(R.string._cliente_suspendido));
				alertDialog.setButton(getResources().getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				alertDialog.show();
			} else if (respuesta.getError_conexion()) {
				alertDialog.setTitle(R.string._error);
				alertDialog.setCancelable(false);
				alertDialog.setMessage(getResources().getString(R.string._errorConexionWS));
				alertDialog.setButton(getResources().getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				alertDialog.show();
			} else if (respuesta.getErrorConexionAgencia()) {
				alertDialog.setTitle(R.string._error);
				alertDialog.setCancelable(false);
				alertDialog.setMessage(getResources().getString(R.string._errorConexionAgencia));
				alertDialog.setButton(getResources().getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				alertDialog.show();
			} else {
				super.onPostExecute(respuesta);
			}
		}
	}	

	/**
	 * Returns true only when the text parses with "dd/MM/yyyy HH:mm" and is strictly later than
	 * now plus one hour (60 * 60 * 1000 = 3,600,000 ms); a parse failure or any other exception
	 * gives false.
	 */
	private Boolean validaFechaReserva(String fechaPedido){
		Boolean res = false;
		try{
			Date hoyMas1 = new Date();
			
			hoyMas1.setTime(System.currentTimeMillis() + 60 * 60 * 1000);
			
			SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			Date fProg = formatter.parse(fechaPedido);
			if(hoyMas1.before(fProg))
				res = true;
			else
				res = false;
		}catch(Exception e){
			res = false;
		}
		return res;
	}
	
	
	
	/**
	 * Clears the stored phone, area and full phone and sets "habilitado" to false in the
	 * "Preferencias" file, then opens registration with the alias, phone and area and closes this
	 * screen.
	 */
	private void iniciarErrorTelefono(){

		SharedPreferences prefs = getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("telefono", "");
		editor.putString("area", "");
		editor.putString("telefonoCompleto", "");
		editor.putBoolean("habilitado", false);
		// apply writes the preferences asynchronously, so the activity switch below does not wait
		// for the disk write.
		editor.apply();
		
		Intent i = new Intent(Confirmacion.this, RegistrationActivity.class);		
		i.putExtra("mensaje", _textoAliasMovil);		
		i.putExtra("telefono", _NroTelefono);
		i.putExtra("area", _Area);
		i.putExtra("esmapa", "0");
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		startActivity(i);
		finish();
		
	}

	
	
	
	
	
}
