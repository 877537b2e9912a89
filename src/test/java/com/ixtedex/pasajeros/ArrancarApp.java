/*
 * Follows the app's own chain of screens from the launcher intent, opening each activity the
 * previous one started until one opens nothing new. It then reports that last screen's visible
 * texts and draws its window into a PNG.
 */
package com.ixtedex.pasajeros;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as Android does: the manifest's LAUNCHER activity, then each screen it opens in
 * turn, with the service stand-in from stubs/ running. Prints the screen it reaches and saves a
 * screenshot of it to target/pantalla.png. Not one of the tests: the README's start command runs it,
 * with -Dpasajero=AREA-NUMERO to start as a registered and enabled user.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArrancarApp extends Prueba {

    @Test
    public void arrancar() throws Exception {
        String pasajero = System.getProperty("pasajero");
        if (pasajero != null)
            registrado(pasajero.split("-")[0], pasajero.split("-")[1]);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity pantalla = null;
        while (intent != null) {
            pantalla = abrir(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            intent = null;
            // Each screen gets up to 5 seconds, polled every 50 ms, to start another; pending
            // tasks run on each pass so background work can finish and open it.
            for (long limite = System.currentTimeMillis() + 5000; intent == null && System.currentTimeMillis() < limite; Thread.sleep(50)) {
                esperarTareas();
                Intent abierta = shadowOf(app).getNextStartedActivity();
                // Only starts inside this package count, so an intent to a browser or another app
                // does not continue the chain.
                if (abierta != null && abierta.getComponent() != null && abierta.getComponent().getPackageName().equals(app.getPackageName()))
                    intent = abierta;
            }
        }
        System.out.println("Pantalla: " + pantalla.getClass().getSimpleName() + " \"" + pantalla.getTitle() + "\"");
        View raiz = pantalla.getWindow().getDecorView();
        imprimirTextos(raiz);
        // Needs a laid-out decor view, since createBitmap rejects a zero width or height.
        Bitmap imagen = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagen));
        try (FileOutputStream png = new FileOutputStream("target/pantalla.png")) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Captura: target/pantalla.png");
    }

    private static void imprimirTextos(View v) {
        // A hidden or gone view is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty field prints its hint in brackets instead, for example [null] when it has
            // no hint.
            System.out.println("  " + (t.length() > 0 ? t.getText() : "[" + t.getHint() + "]"));
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                imprimirTextos(((ViewGroup) v).getChildAt(i));
    }
}
