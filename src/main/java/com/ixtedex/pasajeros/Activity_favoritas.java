/*
 * Lists the saved favourite addresses from the local database so the user can pick or delete one.
 * Selection lives in the Adaptador, which records the tapped row. Choosing an address sends its
 * fields, together with the phone and area received on entry, to MainActivity. Deleting asks for
 * confirmation, removes the row from the database and rebuilds the list.
 */
package com.ixtedex.pasajeros;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

public class Activity_favoritas extends Activity {

	// Variables //
	BaseDeDatos bdd;
	/**
	 * These hold the phone and area received on entry and are forwarded unchanged to MainActivity;
	 * they stay null when no phone was passed.
	 */
	String _NroTelefono, _Area;
	
	// Controles //
	ListView listView;
	Button button_Seleccionar, button_Eliminar;
	/**
	 * This adapter is replaced on every refresh, and the click handlers read this field at click
	 * time, so they always see the current list and selection.
	 */
	Adaptador adaptador;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favoritas);
		
		// getExtras() must not be null here, so the caller has to start this activity with extras;
		// area is read only when a phone is present.
		if(getIntent().getExtras().getString( "telefono" ) != null ){
			this._NroTelefono = getIntent().getExtras().getString( "telefono" );
			this._Area = getIntent().getExtras().getString( "area" );
		}
		
		this.findViews(); // Busca los controles //
		// The database version comes from a string resource and must parse as an integer, or
		// Integer.parseInt throws.
		bdd = new BaseDeDatos(getApplicationContext(), getResources().getString(R.string.DB_nombre), null, Integer.parseInt(getResources().getString(R.string.DB_version)));
		// This must run after findViews and after bdd is created, because the adapter is built
		// from the database and attached to listView.
		this.setAdapter();// Metodo llamado para saber obtener las direcciones guardadas //
		this.setEvents();// Metodo encargado de los eventos //
		
	}

	private void findViews() {
		listView = (ListView) findViewById(R.id.fav_listView_direcciones);
		button_Seleccionar = (Button) findViewById(R.id.fav_button_Seleccionar);
		button_Eliminar = (Button) findViewById(R.id.fav_button_Eliminar);
	}
	
	private void setEvents(){
		
		// Al presionar el boton seleccionar
		button_Seleccionar.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// A selection counts only once the adapter's direccion has a non-null street; the
				// adapter sets it when a row is tapped.
				if(adaptador.direccion.getCalle() != null){ // Abre AUTOCOMPLETAR //
					// Creo un intent //
					Intent autocompletar = new Intent(Activity_favoritas.this, MainActivity.class);
					autocompletar.putExtra("calle", adaptador.direccion.getCalle());
					autocompletar.putExtra("altura", adaptador.direccion.getAltura()+"");
					// esquina, comentario and localidad are dereferenced with toString, so each
					// must be non-null on the chosen address.
					autocompletar.putExtra("esquina", adaptador.direccion.getEsquina().toString());
					autocompletar.putExtra("comentario", adaptador.direccion.getComentario().toString());
					autocompletar.putExtra("localidad", adaptador.direccion.getLocalidad().toString());
					autocompletar.putExtra("idLocalidad", adaptador.direccion.getIdLocalidad()+"");
					autocompletar.putExtra("telefono", _NroTelefono);
					autocompletar.putExtra("area", _Area);
					autocompletar.putExtra("verificaViaje", "false");
					// CLEAR_TOP reuses an existing MainActivity in the task and closes the screens
					// above it, instead of stacking a new copy.
					autocompletar.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Abro el intent y finalizo esta Activity //
					startActivity(autocompletar);
					finish();
				
				} else { // MUESTRA UN MENSAJE //
					// Mostrar un mensaje //
					AlertDialog dialog = new AlertDialog.Builder(Activity_favoritas.this).create();
					dialog.setTitle(R.string._error);
					dialog.setCancelable(false);
					dialog.setMessage(getResources().getString(R.string._fav_dlg_sin_seleccionar));
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Confirming the error message also closes this screen, not just the
							// dialog.
							finish();
						}
					});
					dialog.show();
				}
				
			}
		});
		
		/**** Al presionar el boton eliminar hara esto... ****/
		button_Eliminar.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(adaptador.direccion.getCalle() != null){ // Borra de FAVORITOS //
					
					// Pide una confirmacion antes de borrar una direccion (dialog con 2 botones: Si/No) //
					AlertDialog.Builder alert = new AlertDialog.Builder(Activity_favoritas.this);
					alert.setTitle(getString(R.string.title_activity_favoritas));
					alert.setMessage(getString(R.string._dlg_sino_eliminarFavorita))
						.setCancelable(false)
						.setPositiveButton(getString(R.string._si), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The row is deleted by its favourite id, then setAdapter builds a
								// new adapter, which also clears the current selection.
								bdd.Eliminar_direccion(adaptador.direccion.getIdFavorita());
								setAdapter(); // Referesco la lista //
							}
						}).setNegativeButton(getString(R.string._no), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
					alert.create().show();
					
				} else { // MUESTRA UN MENSAJE //
					// Mostrar un mensaje //
					AlertDialog dialog = new AlertDialog.Builder(Activity_favoritas.this).create();
					dialog.setTitle(R.string._error);
					dialog.setCancelable(false);
					dialog.setMessage(getResources().getString(R.string._fav_dlg_sin_seleccionar));
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
					dialog.show();
				}
			}// </> END methodo //
		});
	}

	/** CONVIERTE DE PIXELES A DIP/DP **/
	public float convertFromDp(int input){
		// This divides (input minus 0.5) by the screen density; for example, 100 at density 2.0
		// gives 49.75.
		return (input - 0.5f) / getResources().getDisplayMetrics().density;
	}   // </> End Method //
	
	private void setAdapter() {
		/** Logica del Adaptador **/
		adaptador = new Adaptador(this.bdd.Obtener_Direcciones(), this);
		listView.setAdapter(adaptador);
	}
}
