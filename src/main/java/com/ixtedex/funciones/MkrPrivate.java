/*
 * Converts a string into a randomised code. Each character's numeric code is shifted by a random
 * salt, written in decimal and preceded by one random filler character. The result is then wrapped
 * with random padding, a random key, the input length, the salt and a final character.
 */
package com.ixtedex.funciones;

import java.util.Random;

public class MkrPrivate {
	
	///////////////// GENERACION DE CLAVES /////////////////
	static Random RND = new Random();
	
	// Formato: relleno de _xSal digitos + (prefijo + codigo desplazado) por caracter + clave + largo + _xSal + caracter final //
	public static String Encriptar(String xTxt){
		int MAXRND = 65535;
		int MINRND = 1;
		
		int MAXSAL = 16;
		int MINSAL = 10;

		// _xKey ranges from 1 to 65535 and is only appended to the output as decimal text.
		int _xKey = RND.nextInt(MAXRND) + MINRND;
		// _xSal ranges from 10 to 25 and is both the shift added to each character and the number
		// of padding characters in front.
		int _xSal = RND.nextInt(MAXSAL) + MINSAL;
		
		String _Salida = "";
		for(int x = 0; x < xTxt.length(); x++){
			int _Rnd = RND.nextInt(51);
			String _s = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
			// The filler shows the width of the number that follows. For 'A' (65) with salt 10 the
			// value is 75, which has two digits, so a digit from 1 to 9 goes before it. For 'z'
			// (122) the value is 132, which has three digits, so a letter goes before it.
			_Salida += (String.valueOf(xTxt.substring(x, x + 1).charAt(0) + _xSal).length() < 3 ? String.valueOf(RND.nextInt(9) + 1) : _s.substring(_Rnd, _Rnd + 1));
			_Salida += xTxt.substring(x, x + 1).charAt(0) + _xSal;
		}
		
		_Salida += String.valueOf(_xKey);
		
		int _Rnd = RND.nextInt(51);
		String _s = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
		// The final character is a digit for inputs shorter than 10 characters and a letter
		// otherwise.
		String _Final = (xTxt.length() < 10 ? String.valueOf(RND.nextInt(9) + 1) : _s.substring(_Rnd, _Rnd + 1));

		// For an empty input the loop adds nothing, so the result is the padding, the key, "0",
		// the salt and a digit.
		return Generar_Caracteres(_xSal) + _Salida + String.valueOf(xTxt.length()) + String.valueOf(_xSal) + _Final;
	}
	
	private static String Generar_Caracteres(int xCantidad){
		String _Caracteres = "";
		for (int pvx = 0; pvx < xCantidad; pvx++){
			_Caracteres += Generar_Caracter();
		}
		return _Caracteres;
	}
	
	private static String Generar_Caracter(){
		char _Caracter;
		_Caracter = String.valueOf(RND.nextInt(10) + 48).charAt(0);
		return String.valueOf(_Caracter);
	}

}
