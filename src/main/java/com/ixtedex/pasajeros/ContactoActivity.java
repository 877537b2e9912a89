/*
 * Lets the user write feedback and send it through the SOAP service, with one of two buttons
 * choosing the destination code. The text must be at least 20 characters after trimming, and a
 * yes/no dialog is shown before sending. The request runs in enviarComentarios, which shows a
 * progress dialog and then a result message. Only a successful send closes the screen.
 */
package com.ixtedex.pasajeros;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixtedex.soap.conexionServicioWebSOAP;

public class ContactoActivity extends Activity {
	
	EditText editText_texto;
	Button button_Agencia;
	Button button_Maker;
	Button button_Volver;
	String _NroTelefono, _Area;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacto);

		// Phone and area are read only when a phone extra exists; otherwise both stay null and
		// reach the service as "null" through the concatenation in doInBackground.
		if (getIntent() != null && getIntent().getExtras() != null 
				&& getIntent().getExtras().getString("telefono") != null) {
			_NroTelefono = getIntent().getExtras().getString("telefono");
			_Area = getIntent().getExtras().getString("area");
		}
		
		findViews();
		createEvents();
		// Focus goes to the text box so the user can type at once.
		editText_texto.requestFocus();
	}

	private void findViews(){
		editText_texto = (EditText) findViewById(R.id.editText_ct_aEnviar);
		button_Maker = (Button) findViewById(R.id.ct_button_desarrollo);
		button_Agencia = (Button) findViewById(R.id.ct_button_enviar);
		button_Volver = (Button) findViewById(R.id.button_volverCtc);
	}
	
	private void createEvents(){
		button_Agencia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!controlaTexto())
					return;
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ContactoActivity.this);
				alertDialogBuilder.setTitle(getString(R.string.title_activity_contacto));
				alertDialogBuilder.setMessage(getString(R.string._ct_enviar_comentarios)).setCancelable(false).setPositiveButton(getString(R.string._si), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Parameter order is area, trimmed text, destination code, phone; this
						// button sends destination "0".
						new enviarComentarios().execute(_Area, editText_texto.getText().toString().trim(), "0", _NroTelefono);
					}
				}).setNegativeButton(getString(R.string._no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		});
		
		button_Maker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!controlaTexto())
					return;
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ContactoActivity.this);
				alertDialogBuilder.setTitle(getString(R.string.title_activity_contacto));
				alertDialogBuilder.setMessage(getString(R.string._ct_enviar_comentarios)).setCancelable(false).setPositiveButton(getString(R.string._si), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Same request as the other button except for destination "1".
						new enviarComentarios().execute(_Area, editText_texto.getText().toString().trim(), "1", _NroTelefono);
					}
				}).setNegativeButton(getString(R.string._no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		});
		
		button_Volver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Too short a text makes both send buttons return without any message, e.g. 19 characters
	 * after trimming give false and 20 give true.
	 */
	private boolean controlaTexto(){
		// The length check counts the trimmed text, as it is sent.
		if(editText_texto.getText().toString().trim().length() < 20)
			return false;
		else
			return true;
	}
	
	
	/**
	 * Sends the comment in the background and reports the Boolean result from Enviar_comentarios
	 * in a dialog.
	 */
	public class enviarComentarios extends AsyncTask<String, Void, Boolean>{
		 ProgressDialog pd = new ProgressDialog(ContactoActivity.this);
		 
         @Override
         protected void onPreExecute() {
             pd.setMessage(getString(R.string._ct_enviando_comentarios));
             pd.setCancelable(false);
             pd.show();
             super.onPreExecute();
         }

		@Override
		protected Boolean doInBackground(String... params) {
			 conexionServicioWebSOAP cws = new conexionServicioWebSOAP(ContactoActivity.this);
		     
		     // Appending "" turns each null parameter into the text "null" before the call.
		     return cws.Enviar_comentarios(params[0]+"", params[1]+"", params[2]+"", params[3]+"");
		}
		
		@Override
		protected void onPostExecute(final Boolean resultado) {
			
			if(pd.isShowing() || pd != null){ pd.dismiss(); }
		    
		    AlertDialog alertDialog = new AlertDialog.Builder(ContactoActivity.this).create();
			alertDialog.setCancelable(false);
			alertDialog.setTitle(R.string._comentario);
		    if(resultado)
		    	alertDialog.setMessage(getResources().getString(R.string._ct_enviado_ok));
		    else
		    	alertDialog.setMessage(getResources().getString(R.string._ct_enviado_no));
		    
		    alertDialog.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Only success closes the screen; after a failure the text stays so the user
					// can send it again.
					if(resultado)
						finish();
				}
			});
		    alertDialog.show();
		    
			super.onPostExecute(resultado);
		}
		
	}
}
