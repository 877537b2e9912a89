/*
 * Adapts a list of Direccion objects to ListView rows showing address and comment, and tracks one
 * tapped row as the selection. Rows reuse a viewHolder stored in the view tag. Tapping a row
 * stores that address in direccion and its id in _idSeleccion, which the favourites screen reads
 * when its buttons are pressed. The highlight is redrawn on every bind by comparing each row's id
 * with _idSeleccion.
 */
package com.ixtedex.pasajeros;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class Adaptador extends BaseAdapter{
	
	/**
	 * _idSeleccion starts at -5 and direccion starts as an empty Direccion, so until a tap no row
	 * is highlighted unless its id is -5.
	 */
	TextView textView_Espacios; LinearLayout layoutConversacion; Direccion direccion = new Direccion(); private int _idSeleccion = -5;
	ArrayList<Direccion> direcciones; Context contexto;

	public Adaptador(ArrayList<Direccion> _direcciones, Context _contexto){
		this.direcciones = _direcciones;
		this.contexto = _contexto;
	}

	class viewHolder{
		TextView direccion;
		TextView comentario;
		RelativeLayout RelativeLayout_Fila;
		LinearLayout listView_direcciones;
		int idFavorita;
		Direccion objDireccionSeleccionada;
	}

	/** RETORNAR LA CANTIDAD **/
	@Override
	public int getCount(){
		return direcciones.size();
	}// End method //

	@Override
	public Direccion getItem(int position){
		return this.direcciones.get(position);
	}// End method //

	@Override
	public long getItemId(int position){
		// Every row reports id 0, so callers must not use item ids to tell rows apart.
		return 0;
	}// End method //


	/* MÉTODO QUE CARGA LA VISTA QUE SERA MOSTRADA POR CADA FILA */
	@Override
	public View getView(int position, View vistaReciclada, final ViewGroup _vistaGrupo){
		final Direccion item = getItem(position);

		final viewHolder _vistaFila_contenedora;
		// A new row view is inflated only when the ListView has none to recycle; otherwise the
		// holder saved in the tag is reused.
		if(vistaReciclada == null){
			final LayoutInflater layoutInflater = (LayoutInflater)contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vistaReciclada = layoutInflater.inflate(R.layout.activity_renglon_favoritas, _vistaGrupo, false);

			_vistaFila_contenedora = new viewHolder();
			_vistaFila_contenedora.direccion = (TextView)vistaReciclada.findViewById(R.id.fav_textViewDireccion);
			_vistaFila_contenedora.comentario = (TextView)vistaReciclada.findViewById(R.id.fav_textViewComentario);
			_vistaFila_contenedora.RelativeLayout_Fila = (RelativeLayout)vistaReciclada.findViewById(R.id.fav_relativeLayoutRenglon);
			_vistaFila_contenedora.listView_direcciones = (LinearLayout)vistaReciclada.findViewById(R.id.fav_linearLayoutListado);
			
			// The background is set on every bind, because a recycled view may still carry the
			// highlight of the row it showed before.
			if(_idSeleccion != item.getIdFavorita()){
				_vistaFila_contenedora.RelativeLayout_Fila.setBackgroundResource(R.drawable.dac_gris_sin_borde);
			} else {
				_vistaFila_contenedora.RelativeLayout_Fila.setBackgroundResource(R.drawable.dac_seleccion_favoritos);
			}
			vistaReciclada.setTag(_vistaFila_contenedora);

		}// End if (vistaReciclada == null) //
		else{ // Significa que se está reutilizando la vista //
			_vistaFila_contenedora = (viewHolder)vistaReciclada.getTag();
			if(this._idSeleccion != item.getIdFavorita()){
				_vistaFila_contenedora.RelativeLayout_Fila.setBackgroundResource(R.drawable.dac_gris_sin_borde);
			} else {
				_vistaFila_contenedora.RelativeLayout_Fila.setBackgroundResource(R.drawable.dac_seleccion_favoritos);
			}
		}

		// The holder fields are rewritten on each bind, so the click listener below always reads
		// the item currently shown, not the one the view was created for.
		_vistaFila_contenedora.direccion.setText(item.getDireccion());
		_vistaFila_contenedora.idFavorita = item.getIdFavorita();
		_vistaFila_contenedora.comentario.setText(item.getComentario());
		_vistaFila_contenedora.objDireccionSeleccionada = item;
		
		// The listener is reinstalled on every bind and replaces the one from the view's previous
		// use.
		_vistaFila_contenedora.RelativeLayout_Fila.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The tapped address and its id become the adapter's selection, replacing any
				// earlier one.
				direccion = _vistaFila_contenedora.objDireccionSeleccionada;
				_idSeleccion = _vistaFila_contenedora.idFavorita;
				
				// This repaints every visible child of the list with the plain background, then
				// highlights only the tapped row.
				for(int x = 0; x < _vistaGrupo.getChildCount(); x++){
					_vistaGrupo.getChildAt(x).setBackgroundResource(R.drawable.dac_gris_sin_borde);
				}

				_vistaFila_contenedora.RelativeLayout_Fila.setBackgroundResource(R.drawable.dac_seleccion_favoritos);

			}// End method //
		});

		return vistaReciclada;
	}// MÉTODO QUE CARGA LA VISTA QUE SERA MOSTRADA POR CADA FILA //

}// End Class //
