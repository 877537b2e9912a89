/*
 * Supplies street suggestions for an autocomplete field. The filter queries the local database for
 * streets matching the typed text within one locality, only once at least 3 characters are typed.
 * Results replace the adapter's contents on the UI thread, and each row shows the street name with
 * its locality kept in the view tag.
 */
package com.ixtedex.pasajeros;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

public class Autocompletar extends ArrayAdapter<BaseDeDatos.CALLE> implements Filterable{
	private LayoutInflater mInflater; private BaseDeDatos bd;  String _xLocalidad;

	public Autocompletar(Context context, String xLocalidad){
		// -1 means no default layout resource; getView inflates its own row instead.
		super(context, -1);
		this.mInflater = LayoutInflater.from(context);
		// The adapter opens its own BaseDeDatos with the same name and version resources as the
		// rest of the app.
		this.bd = new BaseDeDatos(context.getApplicationContext(), context.getResources().getString(R.string.DB_nombre), null, Integer.parseInt(context.getResources().getString(R.string.DB_version)));
		_xLocalidad = xLocalidad;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		TextView view = null;
	
		if(convertView != null)
			view = (TextView) convertView;
		else
			view = (TextView) mInflater.inflate(R.layout.renglon_autocompletar, parent,false);
	
		view.setText(getItem(position).getNombre());
		// The locality is stored in the tag so code holding only the row view can read it.
		view.setTag(getItem(position).getLocalidad());
		return view;
	}

	@Override
	public Filter getFilter(){
		return new Filter(){
			@Override
			public CharSequence convertResultToString(Object resultValue){
				// The text written into the field on selection is the CALLE's toString, or empty
				// when there is no result.
				if(resultValue == null) return "";
				return resultValue.toString();
			}
			
			@Override
			protected FilterResults performFiltering(CharSequence arg0){
				ArrayList<BaseDeDatos.CALLE> arrayCalles = null;
				// Shorter input skips the query; for example, "Ri" gives an empty list, and so
				// does null input.
				if(arg0 != null && arg0.length() >= 3) arrayCalles = bd.obtenerCallesCombo(arg0.toString(), _xLocalidad);
				// Nunca devuelve una lista nula //
				if(arrayCalles == null) arrayCalles = new ArrayList<BaseDeDatos.CALLE>();
				final FilterResults filterResults = new FilterResults();
				filterResults.values = arrayCalles;
				filterResults.count = arrayCalles.size();
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence oCharSecuence, FilterResults arg1){
				// The adapter is cleared before adding, so each filter pass fully replaces the
				// previous suggestions.
				clear();
				for(BaseDeDatos.CALLE item : (ArrayList<BaseDeDatos.CALLE>) arg1.values){
					add(item);
				}
				// Empty results invalidate the list, which hides the dropdown instead of showing
				// an empty one.
				if(arg1.count > 0) notifyDataSetChanged();
				else notifyDataSetInvalidated();
			}// end method //
		}; // Devuelve un nuevo fitro //
	}
}
