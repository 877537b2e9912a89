/*
 * Reads the update address from the extra, shows it as text and opens it when the download button
 * is pressed.
 */
package com.ixtedex.pasajeros;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Shown when the service says this version is obsolete and the update is mandatory. The extra
 * "direccion" is where the update is, and the button opens it.
 */
public class Activity_version_obsoleta extends Activity {

	/**
	 * Kept in a field so the click listener, which runs later, opens the same address that was
	 * shown.
	 */
	String _direccion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version_obsoleta);

		_direccion = getIntent().getStringExtra("direccion");
		((TextView) findViewById(R.id.textView_direccion_version)).setText(_direccion);

		findViewById(R.id.button_descargar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_VIEW lets the system pick an app that handles the address's scheme.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_direccion)));
			}
		});
	}
}
