/*
 * Stand-in for the agency's SOAP web service (namespace pedidosws.example, SOAP 1.1, .NET style),
 * which can't be had. It answers every operation that conexionServicioWebSOAP calls, with the
 * inputs and reply fields that the client spells, and does the work from its own state:
 * registrations and their codes, the agency's streets (calles.txt), pending orders, trips and
 * their movils (flota.txt), reservations, ratings, comments and whether the service takes orders.
 *
 * Start it from the project's root:  java stubs/servicio/pedidosws/ServicioPedidos.java [options]
 *   --puerto N       port on this machine (8099, as the app's settings say)
 *   --ruta R         path of the service (/pedidosws/Service.asmx)
 *   --datos DIR      folder of calles.txt and flota.txt (stubs/servicio)
 *   --version N      current version of the app; a lower one is told to update (5)
 *   --obligatoria    the update is mandatory
 *   --uri URL        where the update is
 *   --admin AREA-NUMERO   a number that may stop and start the service (repeatable)
 * What a driver or the central does comes in on standard input, one command a line:
 *   ocupado N | negativo N | eliminar N | finalizar N METROS IMPORTE ESPERA VELMAX LUGAR... | viajes
 */
package pedidosws;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

public class ServicioPedidos {
    static final String NS = "pedidosws.example";
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final long MINUTOS_CONFIRMACION = 5;
    static final double RADIO_CALLE_CERCANA = 300;

    static class Localidad { int id; String nombre, abreviatura, partido, zona; }

    static class Calle {
        int idEnAgencia, desde, hasta;
        Localidad loc;
        String prefijo, nombre, esquinaDesde, esquinaHasta;
        double lat1, lon1, lat2, lon2;
    }

    static class Movil { String numero, chofer; double lat, lon; Viaje viaje; }

    static class Registro { String codigo; boolean habilitado; }

    static class Pedido { String texto; long creado; }

    static class Viaje {
        int nro;
        String clave, texto, origen, baul, cambio, mts, importe, espera, velmax, fin;
        Movil movil;
        boolean ocupado, negativo, eliminado, cancelado, finalizado, reserva;
        Date fechaEnviar, fechaFin;
        Integer estrellas;
    }

    int versionActual = 5;
    boolean obligatoria;
    String uri = "https://pasocars.example/descargas/pasocars.apk";
    final Set<String> administradores = new HashSet<>();
    final List<Calle> calles = new ArrayList<>();
    final List<Movil> flota = new ArrayList<>();
    final Map<String, Registro> registros = new HashMap<>();
    final Map<String, Pedido> pendientes = new HashMap<>();
    final List<Viaje> viajes = new ArrayList<>();
    final List<String> comentarios = new ArrayList<>();
    final SecureRandom azar = new SecureRandom();
    boolean detenido;

    public static void main(String[] args) throws Exception {
        ServicioPedidos s = new ServicioPedidos();
        int puerto = 8099;
        String ruta = "/pedidosws/Service.asmx", datos = "stubs/servicio";
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--puerto": puerto = Integer.parseInt(args[++i]); break;
                case "--ruta": ruta = args[++i]; break;
                case "--datos": datos = args[++i]; break;
                case "--version": s.versionActual = Integer.parseInt(args[++i]); break;
                case "--obligatoria": s.obligatoria = true; break;
                case "--uri": s.uri = args[++i]; break;
                case "--admin": s.administradores.add(args[++i]); break;
                default: throw new IllegalArgumentException("opción desconocida: " + args[i]);
            }
        }
        s.cargar(Path.of(datos));
        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", puerto), 0);
        http.createContext(ruta, s::atender);
        http.start();
        System.out.println("Servicio de pedidos escuchando en http://localhost:" + puerto + ruta);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String linea; (linea = in.readLine()) != null; )
            if (!linea.isBlank())
                System.out.println(s.comando(linea.trim()));
    }

    void cargar(Path datos) throws IOException {
        Map<Integer, Localidad> porId = new HashMap<>();
        for (String[] f : filas(datos.resolve("calles.txt"))) {
            if (f[0].equals("L")) {
                Localidad l = new Localidad();
                l.id = Integer.parseInt(f[1]);
                l.nombre = f[2];
                l.abreviatura = f[3];
                l.partido = f[4];
                l.zona = f[5];
                porId.put(l.id, l);
            } else {
                Calle c = new Calle();
                c.idEnAgencia = Integer.parseInt(f[1]);
                c.loc = porId.get(Integer.parseInt(f[2]));
                c.prefijo = f[3];
                c.nombre = f[4];
                c.desde = Integer.parseInt(f[5]);
                c.hasta = Integer.parseInt(f[6]);
                c.esquinaDesde = f[7];
                c.esquinaHasta = f[8];
                c.lat1 = Double.parseDouble(f[9]);
                c.lon1 = Double.parseDouble(f[10]);
                c.lat2 = Double.parseDouble(f[11]);
                c.lon2 = Double.parseDouble(f[12]);
                calles.add(c);
            }
        }
        for (String[] f : filas(datos.resolve("flota.txt"))) {
            Movil m = new Movil();
            m.numero = f[0];
            m.chofer = f[1];
            m.lat = Double.parseDouble(f[2]);
            m.lon = Double.parseDouble(f[3]);
            flota.add(m);
        }
    }

    static List<String[]> filas(Path archivo) throws IOException {
        List<String[]> filas = new ArrayList<>();
        for (String linea : Files.readAllLines(archivo, StandardCharsets.UTF_8))
            if (!linea.isBlank() && !linea.startsWith("#"))
                filas.add(linea.split("\\|", -1));
        return filas;
    }

    // ---------------------------------------------------------------- HTTP and SOAP

    void atender(HttpExchange ex) throws IOException {
        int codigo = 200;
        String cuerpo;
        try {
            Document doc = leerXml(ex);
            Element body = hijo(doc.getDocumentElement(), ENV, "Body");
            Element op = primerHijo(body);
            Map<String, String> p = new HashMap<>();
            for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element)
                    p.put(n.getLocalName(), "true".equals(((Element) n).getAttributeNS(
                            "http://www.w3.org/2001/XMLSchema-instance", "nil")) ? null : n.getTextContent());
            String nombre = op.getLocalName();
            if (nombre.equals("Solicitar_Servicio") || nombre.equals("Confirmar_Codigo_Autorizacion") || nombre.equals("Test"))
                exigirClave(doc);
            String resultado;
            synchronized (this) {
                resultado = operar(nombre, p);
            }
            cuerpo = "<" + nombre + "Response xmlns=\"" + NS + "\"><" + nombre + "Result>" + resultado
                    + "</" + nombre + "Result></" + nombre + "Response>";
        } catch (Exception e) {
            codigo = 500;
            cuerpo = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + xml("" + e.getMessage())
                    + "</faultstring></soap:Fault>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV
                + "\"><soap:Body>" + cuerpo + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(codigo, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    static Document leerXml(HttpExchange ex) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(ex.getRequestBody());
    }

    static Element hijo(Element padre, String ns, String nombre) {
        for (Node n = padre == null ? null : padre.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && nombre.equals(n.getLocalName()) && ns.equals(n.getNamespaceURI()))
                return (Element) n;
        return null;
    }

    static Element primerHijo(Element padre) {
        for (Node n = padre.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                return (Element) n;
        throw new IllegalArgumentException("cuerpo SOAP vacío");
    }

    /** The key travels obfuscated in the Auth header; it must be there, and is not decoded. */
    static void exigirClave(Document doc) {
        Element clave = hijo(hijo(hijo(doc.getDocumentElement(), ENV, "Header"), NS, "Auth"), NS, "ApiKey");
        if (clave == null || clave.getTextContent().isBlank())
            throw new SecurityException("falta la clave de la aplicación (Auth/ApiKey)");
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Text already written as XML: the items of a list reply. */
    record Xml(CharSequence texto) {
        @Override
        public String toString() {
            return texto.toString();
        }
    }

    /** A struct reply: one child a field, in the order they are put. */
    static class Campos {
        final LinkedHashMap<String, Object> valores = new LinkedHashMap<>();

        Campos(String... falsos) {
            for (String f : falsos)
                valores.put(f, false);
        }

        Campos put(String campo, Object valor) {
            valores.put(campo, valor);
            return this;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            valores.forEach((k, v) -> sb.append('<').append(k).append('>').append(v instanceof Campos || v instanceof Xml ? v : xml(v == null ? "" : v.toString()))
                    .append("</").append(k).append('>'));
            return sb.toString();
        }
    }

    // ---------------------------------------------------------------- operations

    String operar(String op, Map<String, String> p) throws Exception {
        // The operations name the area and the number in several ways.
        String clave = primero(p, "_area", "Area") + "-" + primero(p, "_numero", "_telefono", "Numero", "Telefono");
        switch (op) {
            case "Test":
                return "Servicio " + (detenido ? "detenido" : "en línea") + ", " + viajes.size() + " viajes";
            case "Solicitar_Servicio":
                return "" + solicitarCodigo(clave, p.get("MailUsuario"));
            case "Confirmar_Codigo_Autorizacion": {
                Registro r = registros.get(clave);
                boolean ok = r != null && r.codigo.equalsIgnoreCase(("" + p.get("Codigo")).trim());
                if (ok)
                    r.habilitado = true;
                return "" + ok;
            }
            case "Guardar_direccion_completa_y_obtener_rta":
                return guardarDireccion(clave, p).toString();
            case "Confirmar_pedido_realizado_2":
                return confirmarPedido(clave, p).toString();
            case "Pedir_viaje_x_mapa":
                return pedirPorMapa(clave, p).toString();
            case "Obtener_viaje_reciente":
                return viajeReciente(clave).toString();
            case "Cancelar_pedido_realizado_2": {
                Viaje v = viajeVivo(clave);
                if (v != null) {
                    v.cancelado = true;
                    liberar(v);
                }
                return new Campos().put("_pedidoCancelado", v != null).toString();
            }
            case "Obtener_reservas": {
                StringBuilder sb = new StringBuilder();
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                for (Viaje v : viajes)
                    if (v.clave.equals(clave) && v.reserva && !v.cancelado)
                        sb.append("<Reserva>").append(new Campos().put("NroViaje", v.nro).put("TextoAliasMovil", v.texto)
                                .put("FechaHoraEnviar", f.format(v.fechaEnviar))).append("</Reserva>");
                return sb.toString();
            }
            case "Eliminar_Viaje": {
                Viaje v = viaje(p.get("NroViaje"));
                boolean ok = v != null && v.reserva && !v.cancelado;
                if (ok)
                    v.cancelado = true;
                return "" + ok;
            }
            case "Obtener_datos_ultimo_viaje":
                return ultimoViaje(clave).toString();
            case "Calificar_viaje": {
                Viaje v = viaje(p.get("_nroViaje"));
                int estrellas = Integer.parseInt("" + p.get("_estrellas"));
                boolean ok = v != null && v.finalizado && v.estrellas == null && estrellas >= 1 && estrellas <= 5;
                if (ok)
                    v.estrellas = estrellas;
                return "" + ok;
            }
            case "Agregar_comentarios_desarrollador": {
                String c = "Comentario de " + clave + (("1").equals(p.get("_alDesarrollador")) ? " al desarrollador: " : " a la agencia: ")
                        + p.get("_comentario");
                comentarios.add(c);
                System.out.println(c);
                return "true";
            }
            case "Obtener_estado_del_servicio":
                return version(new Campos(), p.get("_version")).put("_esAdmininistrador", administradores.contains(clave))
                        .put("_servicioOffLine", detenido).toString();
            case "Detener_Iniciar":
                detenido = "true".equalsIgnoreCase(p.get("_detener"));
                System.out.println("El servicio " + (detenido ? "no toma" : "vuelve a tomar") + " pedidos");
                return "true";
            case "Obtener_calles":
                return callesParecidas(p.get("_nombre"), p.get("_localidad"));
            case "Obtener_calle_cercana":
                return calleCercana(p).toString();
            default:
                throw new IllegalArgumentException("operación desconocida: " + op);
        }
    }

    static String primero(Map<String, String> p, String... nombres) {
        for (String n : nombres)
            if (p.containsKey(n))
                return p.get(n);
        return null;
    }

    boolean solicitarCodigo(String clave, String mail) {
        if (mail == null || !mail.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            return false;
        String letras = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder codigo = new StringBuilder();
        for (int i = 0; i < 8; i++)
            codigo.append(letras.charAt(azar.nextInt(letras.length())));
        Registro r = registros.computeIfAbsent(clave, k -> new Registro());
        r.codigo = codigo.toString();
        System.out.println("Correo a " + mail.trim() + " para " + clave + ": su código es " + r.codigo);
        return true;
    }

    Campos version(Campos c, String version) {
        boolean vieja;
        try {
            vieja = Integer.parseInt(("" + version).trim()) < versionActual;
        } catch (NumberFormatException e) {
            vieja = true;
        }
        return c.put("_versionIncorrecta", vieja).put("_actualizacionObligatoria", vieja && obligatoria).put("_uri", uri);
    }

    static final String[] CAMPOS_DIRECCION = {"_servicioOffLine", "_callesAlternativas", "_direccionInvalida",
            "_mostrarAyuda", "_noPuedeSolicitar", "_otraAgencia", "_pedirConfirmacion", "_viajeReciente"};

    Campos guardarDireccion(String clave, Map<String, String> p) {
        Campos c = version(new Campos(CAMPOS_DIRECCION), p.get("_version"));
        c.put("_texto", "").put("_direccion", "").put("_abrLocalidad", "").put("_calle", "").put("_esquina", "")
                .put("_errorConexion", false).put("ErrorConexionAgencia", false).put("CallesDuplicadas", false);
        if (vale(c, "_actualizacionObligatoria"))
            return c;
        if (detenido)
            return c.put("_servicioOffLine", true);
        Viaje vivo = viajeVivo(clave);
        if (vivo != null)
            return c.put("_viajeReciente", true).put("_texto", vivo.texto);

        String mensaje = ("" + p.get("_mensaje")).trim(), localidad = "" + p.get("_localidad");
        String calleTexto;
        List<String> esquinas = new ArrayList<>();
        int entre = mensaje.indexOf(" e/ ");
        if (entre >= 0) {
            calleTexto = mensaje.substring(0, entre);
            for (String e : mensaje.substring(entre + 4).split(" y "))
                esquinas.add(e.trim());
        } else {
            String[] partes = mensaje.split(" y ", 2);
            calleTexto = partes[0].trim();
            if (partes.length > 1)
                esquinas.add(partes[1].trim());
        }

        List<Calle> tramos;
        String altura = p.get("_altura");
        if (p.get("_idenagencia") != null && p.get("_idlocalidadenagencia") != null) {
            tramos = new ArrayList<>();
            for (Calle k : calles)
                if (("" + k.idEnAgencia).equals(p.get("_idenagencia")) && ("" + k.loc.id).equals(p.get("_idlocalidadenagencia")))
                    tramos.add(k);
        } else {
            Matcher m = Pattern.compile("(.*\\S)\\s+(\\d+)").matcher(calleTexto);
            tramos = buscar(calleTexto, localidad);
            if (tramos.isEmpty() && m.matches()) {
                calleTexto = m.group(1);
                altura = m.group(2);
                tramos = buscar(calleTexto, localidad);
            }
        }

        if (tramos.isEmpty())
            return calleInexistente(c, calleTexto, localidad);
        // Each corner keeps the sections that meet it, so a street named in two localities is settled by its corners.
        List<String> nombresEsquina = new ArrayList<>();
        for (String e : esquinas) {
            String partido = tramos.get(0).loc.partido;
            List<Calle> esquina = buscar(e, partido), cruzan = new ArrayList<>();
            if (esquina.isEmpty())
                return calleInexistente(c, e, partido);
            for (Calle k : tramos)
                if (esquina.stream().anyMatch(q -> seCruzan(k, q)))
                    cruzan.add(k);
            if (cruzan.isEmpty())
                return c.put("_direccionInvalida", true).put("_texto", esquina.get(0).nombre + " no cruza "
                        + tramos.get(0).nombre + " en " + partido + ".");
            tramos = cruzan;
            nombresEsquina.add(esquina.get(0).nombre);
        }

        Map<String, List<Calle>> porCalle = new LinkedHashMap<>();
        for (Calle k : tramos)
            porCalle.computeIfAbsent(k.loc.id + "/" + k.idEnAgencia, x -> new ArrayList<>()).add(k);
        if (porCalle.size() > 1) {
            StringBuilder sb = new StringBuilder();
            for (List<Calle> t : porCalle.values()) {
                Calle k = t.get(0);
                sb.append("<CalleDuplicada>").append(new Campos().put("_calle", k.nombre).put("IdEnAgencia", k.idEnAgencia)
                        .put("IdLocalidadEnAgencia", k.loc.id).put("_localidad", k.loc.nombre).put("Prefijo", k.prefijo))
                        .append("</CalleDuplicada>");
            }
            return c.put("CallesDuplicadas", true).put("ListDuplicadas", new Xml(sb));
        }

        Calle calle = tramos.get(0);
        if (altura != null && !altura.isBlank()) {
            int a;
            try {
                a = Integer.parseInt(altura.trim());
            } catch (NumberFormatException e) {
                a = -1;
            }
            boolean existe = false;
            for (Calle k : tramos)
                existe |= a >= k.desde && a <= k.hasta;
            if (!existe)
                return c.put("_direccionInvalida", true).put("_texto", "La altura " + altura.trim() + " no existe en "
                        + calle.nombre + " (" + calle.loc.nombre + "): va de " + calle.desde + " a " + calle.hasta + ".");
        }

        String direccion = calle.nombre + (altura == null || altura.isBlank() ? "" : " " + altura.trim());
        if (nombresEsquina.size() == 1)
            direccion += " y " + nombresEsquina.get(0);
        else if (nombresEsquina.size() > 1)
            direccion += " e/ " + nombresEsquina.get(0) + " y " + nombresEsquina.get(1);
        Pedido pedido = new Pedido();
        pedido.texto = direccion + " - " + calle.loc.nombre;
        pedido.creado = System.currentTimeMillis();
        pendientes.put(clave, pedido);
        return c.put("_pedirConfirmacion", true).put("_texto", (calle.prefijo.isEmpty() ? "" : calle.prefijo + " ") + pedido.texto)
                .put("_direccion", direccion).put("_abrLocalidad", calle.loc.abreviatura).put("_calle", calle.nombre)
                .put("_esquina", nombresEsquina.isEmpty() ? "" : nombresEsquina.get(0));
    }

    /** Whether two sections cross or touch, as segments between the coordinates of their ends. */
    static boolean seCruzan(Calle a, Calle b) {
        double d1 = lado(b, a.lat1, a.lon1), d2 = lado(b, a.lat2, a.lon2), d3 = lado(a, b.lat1, b.lon1), d4 = lado(a, b.lat2, b.lon2);
        if (d1 * d2 > 0 || d3 * d4 > 0)
            return false;
        if (d1 != 0 || d2 != 0 || d3 != 0 || d4 != 0)
            return true;
        // On one line: they meet where their spans overlap.
        return Math.max(Math.min(a.lat1, a.lat2), Math.min(b.lat1, b.lat2)) <= Math.min(Math.max(a.lat1, a.lat2), Math.max(b.lat1, b.lat2))
                && Math.max(Math.min(a.lon1, a.lon2), Math.min(b.lon1, b.lon2)) <= Math.min(Math.max(a.lon1, a.lon2), Math.max(b.lon1, b.lon2));
    }

    /** Which side of the section the point is on: the sign of the cross product, 0 on its line. */
    static double lado(Calle k, double lat, double lon) {
        double v = (k.lat2 - k.lat1) * (lon - k.lon1) - (k.lon2 - k.lon1) * (lat - k.lat1);
        return Math.abs(v) < 1e-12 ? 0 : v;
    }

    static boolean vale(Campos c, String campo) {
        return Boolean.TRUE.equals(c.valores.get(campo));
    }

    Campos calleInexistente(Campos c, String nombre, String localidad) {
        List<String> parecidas = parecidas(nombre.length() > 4 ? nombre.substring(0, 4) : nombre, localidad);
        String texto = "No existe la calle " + nombre.toUpperCase() + " en " + localidad + ".";
        if (parecidas.isEmpty())
            return c.put("_direccionInvalida", true).put("_texto", texto);
        return c.put("_callesAlternativas", true).put("_texto", texto + " Calles parecidas: " + String.join(", ", parecidas) + ".");
    }

    static String normal(String s) {
        return Normalizer.normalize(("" + s).trim().toUpperCase(), Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .replaceAll("\\s+", " ");
    }

    /** The app's locality groups the agency's localities of that name or district. */
    static boolean enLocalidad(Calle k, String localidad) {
        return normal(k.loc.partido).equals(normal(localidad)) || normal(k.loc.nombre).equals(normal(localidad));
    }

    List<Calle> buscar(String nombre, String localidad) {
        List<Calle> r = new ArrayList<>();
        for (Calle k : calles)
            if (enLocalidad(k, localidad) && (normal(k.nombre).equals(normal(nombre)) || normal(k.prefijo + " " + k.nombre).equals(normal(nombre))))
                r.add(k);
        return r;
    }

    /** Up to 10 street names of the locality that hold the text, in order. */
    List<String> parecidas(String texto, String localidad) {
        TreeSet<String> nombres = new TreeSet<>();
        for (Calle k : calles)
            if (enLocalidad(k, localidad) && normal(k.nombre).contains(normal(texto)))
                nombres.add(k.nombre);
        return new ArrayList<>(nombres).subList(0, Math.min(10, nombres.size()));
    }

    String callesParecidas(String texto, String localidad) {
        StringBuilder sb = new StringBuilder();
        List<String> nombres = parecidas(texto, localidad);
        for (String n : nombres.isEmpty() ? List.of("Sin similares") : nombres)
            sb.append("<string>").append(xml(n)).append("</string>");
        return sb.toString();
    }

    Campos confirmarPedido(String clave, Map<String, String> p) throws Exception {
        Campos c = new Campos("_errorConexion", "ErrorConexionAgencia", "_otraAgencia", "_noHayPedidoRealizado",
                "_pedidoConfirmado", "EsReserva", "ExcedioTiempoConfirmacion", "_noPuedeSolicitar");
        Registro r = registros.get(clave);
        if (r == null || !r.habilitado)
            return c.put("_noPuedeSolicitar", true);
        if (detenido)
            return c.put("ErrorConexionAgencia", true);
        Pedido pedido = pendientes.remove(clave);
        if (pedido == null)
            return c.put("_noHayPedidoRealizado", true);
        if (System.currentTimeMillis() - pedido.creado > MINUTOS_CONFIRMACION * 60000)
            return c.put("ExcedioTiempoConfirmacion", true);
        String comentario = ("" + p.get("_mensaje")).trim();
        Viaje v = nuevoViaje(clave, pedido.texto + (comentario.isEmpty() ? "" : "\n" + comentario), p);
        v.origen = pedido.texto;
        if ("true".equalsIgnoreCase(p.get("_es_diferido"))) {
            SimpleDateFormat f = new SimpleDateFormat("d/M/yyyy H:m");
            f.setLenient(false);
            v.reserva = true;
            v.fechaEnviar = f.parse(p.get("_fecha_hora_enviar"));
            System.out.println("Reserva " + v.nro + " para " + f.format(v.fechaEnviar) + ": " + v.texto);
            return c.put("_pedidoConfirmado", true).put("EsReserva", true);
        }
        asignar(v);
        return c.put("_pedidoConfirmado", true);
    }

    Campos pedirPorMapa(String clave, Map<String, String> p) {
        Campos c = new Campos("_noPuedeSolicitar", "_pedidoConfirmado", "_errorConexion", "ErrorConexionAgencia",
                "_viajeReciente", "_otraAgencia");
        Registro r = registros.get(clave);
        if (r == null || !r.habilitado)
            return c.put("_noPuedeSolicitar", true);
        if (detenido)
            return c.put("ErrorConexionAgencia", true);
        if (viajeVivo(clave) != null)
            return c.put("_viajeReciente", true);
        Viaje v = nuevoViaje(clave, p.get("_calleynro") + " - " + p.get("_localidad"), p);
        v.origen = v.texto;
        asignar(v);
        return c.put("_pedidoConfirmado", true);
    }

    Viaje nuevoViaje(String clave, String texto, Map<String, String> p) {
        Viaje v = new Viaje();
        v.nro = viajes.size() + 1;
        v.clave = clave;
        v.texto = texto;
        v.baul = p.get("_baul");
        v.cambio = p.get("_cambio");
        viajes.add(v);
        return v;
    }

    /** A new trip takes the first free movil; with none free it waits until one is. */
    void asignar(Viaje v) {
        if (v.movil != null || v.reserva || v.cancelado || v.negativo || v.eliminado)
            return;
        for (Movil m : flota)
            if (m.viaje == null) {
                m.viaje = v;
                v.movil = m;
                System.out.println("Viaje " + v.nro + " (" + v.clave + "): móvil " + m.numero + " a " + v.texto.replace('\n', ' ')
                        + ("true".equals(v.baul) ? ", con factura" : "") + ("true".equals(v.cambio) ? ", necesita cambio" : ""));
                return;
            }
    }

    void liberar(Viaje v) {
        if (v.movil != null)
            v.movil.viaje = null;
        for (Viaje otro : viajes)
            asignar(otro);
    }

    /** The number's latest trip that is neither a reservation nor closed. */
    Viaje viajeAbierto(String clave) {
        for (int i = viajes.size() - 1; i >= 0; i--) {
            Viaje v = viajes.get(i);
            if (v.clave.equals(clave) && !v.reserva && !v.cancelado && !v.finalizado)
                return v;
        }
        return null;
    }

    /** An open trip that still waits for its movil: it keeps the number from ordering again. */
    Viaje viajeVivo(String clave) {
        Viaje v = viajeAbierto(clave);
        return v == null || v.ocupado || v.negativo || v.eliminado ? null : v;
    }

    Campos viajeReciente(String clave) {
        Campos c = new Campos("_noHayPedidoRealizado", "_negativo");
        Viaje v = viajeAbierto(clave);
        if (v == null)
            return c.put("_noHayPedidoRealizado", true).put("_texto", "").put("_tieneMovil", false).put("_yaOcupado", false)
                    .put("_Movil", "").put("_nroViaje", 0).put("_eliminado", false).put("_errorConexion", false)
                    .put("ErrorConexionAgencia", false);
        asignar(v);
        // A refused or deleted trip is told once, then it is closed.
        if (v.negativo || v.eliminado)
            v.cancelado = true;
        return c.put("_negativo", v.negativo).put("_texto", v.texto).put("_tieneMovil", v.movil != null)
                .put("_yaOcupado", v.ocupado).put("_Movil", v.movil == null ? "" : v.movil.numero).put("_nroViaje", v.nro)
                .put("_eliminado", v.eliminado).put("_errorConexion", false).put("ErrorConexionAgencia", false);
    }

    Campos ultimoViaje(String clave) {
        Viaje u = null;
        for (Viaje v : viajes)
            if (v.clave.equals(clave) && v.finalizado && (u == null || v.fechaFin.compareTo(u.fechaFin) >= 0))
                u = v;
        Campos c = new Campos();
        if (u == null) {
            for (String f : new String[]{"Origen", "Movil", "Chofer", "Fecha_hora", "Mts", "Importe", "Espera"})
                c.put(f, "");
            return c.put("Nro_viaje", 0).put("Velmax", "").put("Ubicacion_fin", "");
        }
        return c.put("Origen", u.origen).put("Movil", u.movil.numero).put("Chofer", u.movil.chofer)
                .put("Fecha_hora", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(u.fechaFin)).put("Mts", u.mts)
                .put("Importe", u.importe).put("Espera", u.espera).put("Nro_viaje", u.nro).put("Velmax", u.velmax)
                .put("Ubicacion_fin", u.fin);
    }

    Viaje viaje(String nro) {
        try {
            int n = Integer.parseInt(("" + nro).trim());
            return n >= 1 && n <= viajes.size() ? viajes.get(n - 1) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Metres east and north of (lat0, lon0), close enough for a few kilometres. */
    static double[] metros(double lat0, double lon0, double lat, double lon) {
        return new double[]{(lon - lon0) * 111320 * Math.cos(Math.toRadians(lat0)), (lat - lat0) * 110540};
    }

    Campos calleCercana(Map<String, String> p) {
        double lat = Double.parseDouble(p.get("_latitud")), lon = Double.parseDouble(p.get("_longitud"));
        Campos c = version(new Campos(), p.get("_version")).put("_servicioOffLine", detenido).put("_errorConexion", false)
                .put("_errorConexionAgencia", false);
        Calle mejor = null;
        double distancia = RADIO_CALLE_CERCANA, t = 0;
        for (Calle k : calles) {
            double[] b = metros(k.lat1, k.lon1, k.lat2, k.lon2), q = metros(k.lat1, k.lon1, lat, lon);
            double largo = b[0] * b[0] + b[1] * b[1];
            double s = Math.max(0, Math.min(1, largo == 0 ? 0 : (q[0] * b[0] + q[1] * b[1]) / largo));
            double d = Math.hypot(q[0] - s * b[0], q[1] - s * b[1]);
            if (d <= distancia) {
                mejor = k;
                distancia = d;
                t = s;
            }
        }
        if (mejor == null)
            return c.put("_zona", "0");
        // The wait: the nearest free movil at 25 km/h; with none free, the nearest busy one plus 15 minutes.
        double cercano = Double.MAX_VALUE, demora = 0;
        for (boolean libres : new boolean[]{true, false}) {
            for (Movil m : flota) {
                double[] d = metros(lat, lon, m.lat, m.lon);
                if ((m.viaje == null) == libres)
                    cercano = Math.min(cercano, Math.hypot(d[0], d[1]));
            }
            if (cercano < Double.MAX_VALUE) {
                demora = Math.max(1, Math.round(cercano / 25000 * 60)) + (libres ? 0 : 15);
                break;
            }
        }
        return c.put("_zona", mejor.loc.zona).put("_localidad", mejor.loc.nombre).put("_idlocalidad", mejor.loc.id)
                .put("_altura", mejor.desde + Math.round(t * (mejor.hasta - mejor.desde))).put("_calle", mejor.nombre)
                .put("_desde", mejor.esquinaDesde).put("_hasta", mejor.esquinaHasta).put("_demora", (long) demora);
    }

    // ---------------------------------------------------------------- the fleet's commands

    synchronized String comando(String linea) {
        String[] a = linea.split("\\s+");
        if (a[0].equals("viajes")) {
            StringBuilder sb = new StringBuilder();
            for (Viaje v : viajes)
                sb.append(v.nro).append(' ').append(v.clave).append(v.reserva ? " reserva" : "").append(v.cancelado ? " cerrado" : "")
                        .append(v.finalizado ? " finalizado" : "").append(v.ocupado ? " ocupado" : "")
                        .append(v.movil == null ? "" : " móvil " + v.movil.numero).append(": ").append(v.texto.replace('\n', ' ')).append('\n');
            return sb.length() == 0 ? "No hay viajes" : sb.toString().trim();
        }
        Viaje v = a.length > 1 ? viaje(a[1]) : null;
        if (v == null || v.reserva || v.cancelado || v.finalizado)
            return "Uso: ocupado N | negativo N | eliminar N | finalizar N METROS IMPORTE ESPERA VELMAX LUGAR... | viajes"
                    + (a.length > 1 ? " (no hay un viaje abierto " + a[1] + ")" : "");
        switch (a[0]) {
            case "ocupado":
                if (v.movil == null)
                    return "El viaje " + v.nro + " no tiene móvil";
                v.ocupado = true;
                return "Viaje " + v.nro + ": ocupado por el móvil " + v.movil.numero;
            case "negativo":
                v.negativo = true;
                liberar(v);
                return "Viaje " + v.nro + ": negativo";
            case "eliminar":
                v.eliminado = true;
                liberar(v);
                return "Viaje " + v.nro + ": eliminado";
            case "finalizar":
                if (v.movil == null || a.length < 7)
                    return "finalizar N METROS IMPORTE ESPERA VELMAX LUGAR... (el viaje necesita un móvil)";
                v.mts = a[2];
                v.importe = a[3];
                v.espera = a[4];
                v.velmax = a[5];
                v.fin = String.join(" ", List.of(a).subList(6, a.length));
                v.finalizado = true;
                v.fechaFin = new Date();
                liberar(v);
                return "Viaje " + v.nro + ": finalizado";
            default:
                return "Comando desconocido: " + a[0];
        }
    }
}
