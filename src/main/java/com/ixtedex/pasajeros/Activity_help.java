/*
 * Shows the fixed help layout; it reads no extras and keeps no state, so the screen that opens it
 * need pass nothing.
 */
package com.ixtedex.pasajeros;

import android.app.Activity;
import android.os.Bundle;

/**
 * Help screen, opened from the "ayuda" menu item: how to order by address, by intersection and
 * from the map, favourites and reservations.
 */
public class Activity_help extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
	}
}
