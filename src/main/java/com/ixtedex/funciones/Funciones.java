/*
 * Two static helpers that ask the given Context's system services: one closes the soft keyboard,
 * the other reports whether a network is connected; neither keeps any state.
 */
package com.ixtedex.funciones;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Helpers shared by the screens.
 */
public class Funciones {

	/** Hides the soft keyboard that the given view opened. */
	public static void ocultarTeclado(Context contexto, View vista) {
		InputMethodManager imm = (InputMethodManager) contexto.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flag 0 hides the keyboard whether it was shown explicitly or implicitly.
		imm.hideSoftInputFromWindow(vista.getWindowToken(), 0);
	}

	/** True when the device has a connected network. */
	public static boolean hayInternet(Context contexto) {
		ConnectivityManager cm = (ConnectivityManager) contexto.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo red = cm.getActiveNetworkInfo();
		// Null means there is no default network; a network that exists but is still connecting
		// also gives false.
		return red != null && red.isConnected();
	}
}
