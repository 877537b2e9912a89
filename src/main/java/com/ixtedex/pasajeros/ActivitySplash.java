/*
 * Shows the splash layout for 3000 ms using a Timer, then opens RegistrationActivity and finishes
 * itself, so back never returns to the splash.
 */
package com.ixtedex.pasajeros;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

public class ActivitySplash extends Activity {

	Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		TimerTask task = new TimerTask() { 
			@Override
			public void run() {               
				// This runs on the Timer's own thread, not the UI thread.
				Intent mainIntent = new Intent().setClass(ActivitySplash.this, RegistrationActivity.class);                
				startActivity(mainIntent);                
				finish();    
				}
			};
	             
	    timer = new Timer();            
	    timer.schedule(task, 3000L); 
	}

	/** Leaving the splash before the 3 s cancels the next screen. */
	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}
}
