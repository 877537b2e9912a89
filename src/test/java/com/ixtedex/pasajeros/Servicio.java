/*
 * Starts the service as a child java process that lives for the whole JVM. iniciar restarts it
 * only when the requested options differ or the process has died, and returns once it reports
 * listening. A daemon thread copies every output line into salida, which esperarLinea scans and
 * waits on under the same lock, and comando writes to the process's input.
 */
package com.ixtedex.pasajeros;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The agency's service stand-in from stubs/, run as the README starts it, on the port the app's
 * settings name. One process serves all the tests; its standard input takes the fleet's commands
 * and its output is where codes and comments show.
 */
final class Servicio {
    /**
     * Every start gets these options; extra ones passed to iniciar are appended after them.
     */
    static final String[] OPCIONES = {"--admin", "11-40000099"};
    private static Process proceso;
    private static List<String> opciones;
    private static Writer entrada;
    private static final List<String> salida = new ArrayList<>();

    static synchronized void iniciar(String... extra) throws Exception {
        List<String> pedidas = new ArrayList<>(Arrays.asList(OPCIONES));
        pedidas.addAll(Arrays.asList(extra));
        // The same options on a live process mean the process, and what it remembers, carries over
        // to the next test.
        if (proceso != null && proceso.isAlive() && pedidas.equals(opciones))
            return;
        detener();
        synchronized (salida) {
            // Clearing the output keeps lines of the old process from matching a later search.
            salida.clear();
        }
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
                "stubs/servicio/pedidosws/ServicioPedidos.java"));
        cmd.addAll(pedidas);
        // Error output is merged in, so failures also show in salida and in the message of a
        // failed wait.
        proceso = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        opciones = pedidas;
        entrada = new OutputStreamWriter(proceso.getOutputStream(), StandardCharsets.UTF_8);
        // The reader keeps its own reference to this process, so a restart does not redirect it to
        // the new one.
        Process p = proceso;
        Thread lector = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                for (String l; (l = r.readLine()) != null; )
                    synchronized (salida) {
                        salida.add(l);
                        salida.notifyAll();
                    }
            } catch (Exception ignored) {
            }
        });
        lector.setDaemon(true);
        lector.start();
        // Returning only after this line means the port is already accepting calls.
        esperarLinea("escuchando en");
    }

    static synchronized void detener() throws Exception {
        if (proceso != null) {
            proceso.destroy();
            proceso.waitFor();
            proceso = null;
        }
    }

    /** A line typed on the service's standard input, as the driver or the central would. */
    static synchronized void comando(String linea) throws Exception {
        entrada.write(linea + "\n");
        entrada.flush();
    }

    /** How many lines the service has written so far. */
    static int lineas() {
        synchronized (salida) {
            return salida.size();
        }
    }

    static String esperarLinea(String texto) throws InterruptedException {
        return esperarLinea(texto, 0);
    }

    /** The latest output line from line "desde" on that holds the text, waiting for it up to 30 s. */
    static String esperarLinea(String texto, int desde) throws InterruptedException {
        long limite = System.currentTimeMillis() + 30000;
        synchronized (salida) {
            while (true) {
                // Scanning from the end returns the newest match, such as the latest code sent to
                // a number.
                for (int i = salida.size() - 1; i >= desde; i--)
                    if (salida.get(i).contains(texto))
                        return salida.get(i);
                if (System.currentTimeMillis() > limite)
                    throw new AssertionError("el servicio no escribió \"" + texto + "\": " + salida);
                // The wait releases the lock so the reader can add lines, and it wakes every 200
                // ms to check the deadline.
                salida.wait(200);
            }
        }
    }

    static {
        // The process outlives any single test, so it is killed when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (proceso != null)
                proceso.destroy();
        }));
    }
}
