/*
 * Shows the user's reservations in a list, each with address, formatted date and time, and a
 * delete image. Tapping the image starts an AsyncTask that asks the SOAP service to delete that
 * trip in the background, showing a progress dialog. On success it removes the row from the list
 * and refreshes the view. The list passed to the constructor is modified directly.
 */
package com.ixtedex.pasajeros;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtedex.soap.conexionServicioWebSOAP;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class AdaptadorReservas extends BaseAdapter {
	Direccion dire = new Direccion();
	/**
	 * This is the same list instance the caller passed in, so removing a reservation here also
	 * removes it from the caller's list.
	 */
	ArrayList<Direccion> listReservas;
	Context contexto;
	/**
	 * The background task sets this and onPostExecute reads it, so it holds the position of the
	 * most recent deletion request.
	 */
	Integer posicionAEliminar;

	public AdaptadorReservas(ArrayList<Direccion> _listReservas, Context _contexto) {
		this.listReservas = _listReservas;
		this.contexto = _contexto;
	}

	private class viewHolder {
		TextView direccion;
		TextView fechahora;
		ImageView imagen;
		LinearLayout RelativeLayout_Fila;
	}

	/** RETORNAR LA CANTIDAD **/
	@Override
	public int getCount() {
		return listReservas.size();
	}// End method //

	@Override
	public Direccion getItem(int position) {
		return this.listReservas.get(position);
	}// End method //

	@Override
	public long getItemId(int position) {
		return 0;
	}// End method //

	/* MÉTODO QUE CARGA LA VISTA QUE SERA MOSTRADA POR CADA FILA */
	@Override
	public View getView(int position, View vistaReciclada, final ViewGroup group) {

		// This local item is what the delete listener captures, so each row deletes its own trip.
		final Direccion dire = getItem(position);
		
		final viewHolder _vistaFila_contenedora;
		if (vistaReciclada == null) {
			final LayoutInflater layoutInflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vistaReciclada = layoutInflater.inflate(R.layout.fila_listreservas, group, false);

			_vistaFila_contenedora = new viewHolder();
			_vistaFila_contenedora.direccion = (TextView) vistaReciclada.findViewById(R.id.textViewDireccionReserva);
			_vistaFila_contenedora.fechahora = (TextView) vistaReciclada.findViewById(R.id.textViewFechaReserva);
			_vistaFila_contenedora.imagen = (ImageView) vistaReciclada.findViewById(R.id.imageFilaReserva);
			_vistaFila_contenedora.RelativeLayout_Fila = (LinearLayout) vistaReciclada.findViewById(R.id.ad_linealPrincipal);
		
			vistaReciclada.setTag(_vistaFila_contenedora);

		}// End if (vistaReciclada == null) //
		else { // Si entra aqui significa que se está "reciclando" la vista //
			_vistaFila_contenedora = (viewHolder) vistaReciclada.getTag();
		}

		_vistaFila_contenedora.direccion.setText(dire.getDireccion());

		// Shows the day, month and four-digit year, followed by the hour in 24-hour form and the
		// minutes.
		String formato = "dd/MM/yyyy HH:mm";

		SimpleDateFormat sdf = new SimpleDateFormat(formato);
		_vistaFila_contenedora.fechahora.setText(sdf.format(dire.getFechaReserva()));

		// The listener is replaced on every bind so a recycled view deletes the trip it currently
		// shows.
		_vistaFila_contenedora.imagen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Both values are passed as strings; the position is found with indexOf, which
				// relies on Direccion's equals and gives -1 when the item is no longer in the
				// list.
				new eliminarViaje().execute(String.valueOf(dire.getNroViaje()), String.valueOf(listReservas.indexOf(dire)));

			}
		});

		return vistaReciclada;
	}// MÉTODO QUE CARGA LA VISTA QUE SERA MOSTRADA POR CADA FILA //
	
	/**
	 * The task takes the trip number and the list position, runs the service call off the UI
	 * thread and returns whether the service reported the deletion.
	 */
	public class eliminarViaje extends AsyncTask<String, Void, Boolean> {
		/**
		 * The dialog is created with the adapter's context when the task is constructed, before
		 * onPreExecute shows it.
		 */
		ProgressDialog pd = new ProgressDialog(contexto);

		// PreExecuteTask - Show progress control while background-thread is active
		@Override
		protected void onPreExecute() {

			pd.setMessage("Eliminando...");
			pd.show();
			pd.setCancelable(false);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... datos) {

			conexionServicioWebSOAP con = new conexionServicioWebSOAP(contexto);
			// The position is parsed here in the background and kept in the adapter field for
			// onPostExecute.
			posicionAEliminar = Integer.parseInt(datos[1]);
			// The result of the service call decides whether the row is removed from the list.
			return con.EliminarViaje(datos[0]);

		}// End method //

		// Runs on the main thread with the result of the background work
		@Override
		protected void onPostExecute(Boolean eliminado) {

			if (pd.isShowing() || pd != null) {
				pd.dismiss();
			}

			if (eliminado) {
				// intValue() makes this call remove(int), removing by position; passing the
				// Integer would call remove(Object) and search the list for that Integer.
				listReservas.remove(posicionAEliminar.intValue());
				// Without this notification the ListView would keep drawing the removed row.
				AdaptadorReservas.this.notifyDataSetChanged();
				Toast.makeText(contexto, R.string._err_reservaEliminada, Toast.LENGTH_SHORT).show();

			} else {
				// On failure the list stays unchanged and only a message is shown.
				Toast.makeText(contexto, R.string._err_errorEliminarReserva, Toast.LENGTH_SHORT).show();
			}

			super.onPostExecute(eliminado);

		}// End method //

	}// End class //

}// End Class //
