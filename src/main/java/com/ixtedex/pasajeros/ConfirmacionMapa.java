/*
 * Shows the address MapActivity resolved and its delay, offers one or two ways to name the street,
 * and on confirm checks the network and sends the order through conexionServicioWebSOAP in a
 * background task. All order data travel as strings held in fields set once in onCreate, which the
 * task then reads. The reply's flags are checked in a fixed order. A confirmed order shows a
 * dialog whose OK opens ConViajeActivity, and a recent trip opens it at once. Known refusals and
 * connection failures show an error dialog.
 */
package com.ixtedex.pasajeros;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtedex.funciones.Funciones;
import com.ixtedex.soap.conexionServicioWebSOAP;

import java.util.ArrayList;

/**
 * Confirms an order from the map. MapActivity passes the address the service found at the map
 * centre; the user picks how the street is told to the movil and sends the order.
 */
public class ConfirmacionMapa extends Activity {

	Button button_confirmar;
	TextView textView_direccion, textView_demora;
	Spinner spinnerCalles;
	CheckBox chkFactura, chkCambio;
	String _Area, _NroTelefono, _latitud, _longitud, _idLocalidad, _localidad, _calle, _altura, _desde, _hasta,
			_demora, _zona, _version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirmacion_mapa);

		// Every value is read as a string; an extra the caller did not put stays null and is later
		// joined as the text null.
		Bundle extras = getIntent().getExtras();
		_Area = extras.getString("area");
		_NroTelefono = extras.getString("telefono");
		_latitud = extras.getString("latitud");
		_longitud = extras.getString("longitud");
		_idLocalidad = extras.getString("idlocalidad");
		_localidad = extras.getString("localidad");
		_calle = extras.getString("calle");
		_altura = extras.getString("altura");
		_desde = extras.getString("desde");
		_hasta = extras.getString("hasta");
		_demora = extras.getString("demora");
		_zona = extras.getString("zona");

		try {
			// Concatenating with the empty string turns a null versionName into the text null, so
			// the service is always given a String.
			_version = "" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Toast.makeText(this, R.string._err_obtenerVersion, Toast.LENGTH_LONG).show();
			finish();
		}

		// Views must be looked up before event_create, which registers a listener on
		// button_confirmar.
		finds_views();
		event_create();
	}

	private void finds_views() {
		textView_direccion = (TextView) findViewById(R.id.cnf_textView_direccion);
		textView_demora = (TextView) findViewById(R.id.textView_demora);
		spinnerCalles = (Spinner) findViewById(R.id.spinnerCallesMapa);
		chkFactura = (CheckBox) findViewById(R.id.checkBoxFactura);
		chkCambio = (CheckBox) findViewById(R.id.checkBoxCambio);
		button_confirmar = (Button) findViewById(R.id.conf_buttonConfirmar);

		textView_direccion.setText(_calle + " " + _altura + " - " + _localidad);
		textView_demora.setText(getString(R.string._demora, _demora));

		// The street with its height, and the street between its cross streets when the service
		// gave them.
		ArrayList<String> calles = new ArrayList<String>();
		calles.add(_calle + " " + _altura);
		// With MITRE, 100, BELGRANO and ALSINA the spinner offers MITRE 100 and MITRE e/ BELGRANO
		// y ALSINA; a missing or empty cross street leaves only the first entry.
		if (_desde != null && _desde.length() > 0 && _hasta != null && _hasta.length() > 0)
			calles.add(_calle + " e/ " + _desde + " y " + _hasta);
		spinnerCalles.setAdapter(new ArrayAdapter<String>(this, R.layout.layout_spinner, calles));
	}

	private void event_create() {
		button_confirmar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The network check runs on the UI thread before any task starts, so without a
				// connection no call is made and only the error dialog shows.
				if (!Funciones.hayInternet(getApplicationContext()))
					mostrarError(R.string._err_sin_internet);
				else
					new confirmarPedidoMapa().execute(chkFactura.isChecked() ? "true" : "false",
							chkCambio.isChecked() ? "true" : "false", "" + spinnerCalles.getSelectedItem());
			}
		});
	}

	private void mostrarError(int mensaje) {
		// Not cancelable, so only the OK button closes it; the screen stays open for another try.
		AlertDialog alertDialog = new AlertDialog.Builder(ConfirmacionMapa.this).create();
		alertDialog.setTitle(R.string._error);
		alertDialog.setCancelable(false);
		alertDialog.setMessage(getResources().getString(mensaje));
		alertDialog.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}

	/**
	 * params are the invoice check, the change check and the chosen street text, in that order.
	 */
	public class confirmarPedidoMapa extends AsyncTask<String, Void, Respuesta> {
		ProgressDialog pd = new ProgressDialog(ConfirmacionMapa.this);
		/**
		 * Set in doInBackground and read in abrirViaje; AsyncTask makes the background write
		 * visible to onPostExecute on the UI thread.
		 */
		String _calleElegida;

		@Override
		protected void onPreExecute() {
			pd.setMessage(getString(R.string._conf_confirmado_pedido_aguarde));
			pd.show();
			pd.setCancelable(false);
			super.onPreExecute();
		}

		@Override
		protected Respuesta doInBackground(String... params) {
			_calleElegida = params[2];
			// Runs off the UI thread with a fresh client for each order; every value except the
			// chosen street and the two checks comes from the activity's fields.
			return new conexionServicioWebSOAP(ConfirmacionMapa.this).Confirmar_pedido_mapa(_Area, _NroTelefono,
					_latitud, _longitud, _idLocalidad, _localidad, _calleElegida, params[0], params[1], "false",
					_zona, _version);
		}

		@Override
		protected void onPostExecute(Respuesta respuesta) {
			if (pd.isShowing() || pd != null)
				pd.dismiss();

			// Only the first true flag acts, so a reply carrying several is handled by the
			// earliest branch. When none is true, the progress dialog closes and nothing else
			// happens.
			if (respuesta.getPedidoConfirmado()) {
				AlertDialog alertDialog = new AlertDialog.Builder(ConfirmacionMapa.this).create();
				alertDialog.setTitle(R.string._conf_titulo_viaje_confirmado);
				alertDialog.setCancelable(false);
				alertDialog.setMessage(getResources().getString(R.string._conf_viaje_confirmado));
				alertDialog.setButton(getResources().getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								abrirViaje();
							}
						});
				alertDialog.show();
			} else if (respuesta.getViajeReciente())
				abrirViaje();
			else if (respuesta.getOtraAgencia())
				mostrarError(R.string._viaje_en_otra_agencia);
			else if (respuesta.getNoPuedeSolicitar())
				mostrarError(R.string._cliente_suspendido);
			else if (respuesta.getError_conexion())
				mostrarError(R.string._errorConexionWS);
			else if (respuesta.getErrorConexionAgencia())
				mostrarError(R.string._errorConexionAgencia);
			super.onPostExecute(respuesta);
		}

		private void abrirViaje() {
			// CLEAR_TOP closes any screens above an existing ConViajeActivity, and finish removes
			// this confirmation so Back does not return to it.
			Intent i = new Intent(ConfirmacionMapa.this, ConViajeActivity.class);
			i.putExtra("esmapa", "1");
			i.putExtra("mensaje", _calleElegida);
			i.putExtra("telefono", _NroTelefono);
			i.putExtra("area", _Area);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}
	}
}
