/*
 * Shows the about layout; pressing back finishes the activity before the default back handling
 * runs.
 */
package com.ixtedex.pasajeros;

import android.app.Activity;
import android.os.Bundle;

public class AcercaDeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_acerca_de);
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

}
