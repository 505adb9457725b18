/*
 * Stand-in for the update server (not available here): a small HTTP server,
 * JDK only, that computes its answers from the folder it serves.
 *   GET /paquete?aplicacion=A&version=V  URL of the newest package A-<version>.zip
 *                                        of paquetes/ newer than V, or a blank answer
 *   GET /fichero?nombre=N&checksum=C     URL of ficheros/N when its MD5 differs from C,
 *                                        or a blank answer
 *   GET /paquetes/..., /ficheros/...     the files themselves (with Range support)
 * Usage: java -cp target/classes servidor.ServidorActualizaciones PORT FOLDER
 */
package servidor;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ServidorActualizaciones {

    private final File carpeta;
    private final HttpServer server;
    /** Requests received, "METHOD /path?query", in order. */
    public final List<String> peticiones = new ArrayList<>();

    public ServidorActualizaciones(int puerto, File carpeta) throws IOException {
        this.carpeta = carpeta;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        server.createContext("/", this::atender);
    }

    public ServidorActualizaciones iniciar() {
        server.start();
        return this;
    }

    public void parar() {
        server.stop(0);
    }

    public int puerto() {
        return server.getAddress().getPort();
    }

    private void atender(HttpExchange ex) throws IOException {
        String ruta = ex.getRequestURI().getPath();
        String consulta = ex.getRequestURI().getRawQuery();
        synchronized (peticiones) {
            peticiones.add(ex.getRequestMethod() + " " + ruta + (consulta == null ? "" : "?" + consulta));
        }
        System.out.println("servidor: " + ex.getRequestMethod() + " " + ex.getRequestURI());
        Map<String, String> p = parametros(consulta);
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        try {
            if (ruta.equals("/paquete")) {
                responder(ex, 200, paquete(p.get("aplicacion"), p.get("version"), base).getBytes(StandardCharsets.UTF_8), null);
            } else if (ruta.equals("/fichero")) {
                responder(ex, 200, fichero(p.get("nombre"), p.get("checksum"), base).getBytes(StandardCharsets.UTF_8), null);
            } else if (ruta.startsWith("/paquetes/") || ruta.startsWith("/ficheros/")) {
                File f = new File(carpeta, ruta.substring(1)).getCanonicalFile();
                if (!f.toPath().startsWith(carpeta.getCanonicalFile().toPath()) || !f.isFile()) {
                    responder(ex, 404, new byte[0], null);
                } else {
                    servir(ex, Files.readAllBytes(f.toPath()));
                }
            } else {
                responder(ex, 404, new byte[0], null);
            }
        } catch (RuntimeException | NoSuchAlgorithmException e) {
            responder(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        }
    }

    /** Newest package of the application newer than the given version; "" when there is none. */
    String paquete(String aplicacion, String version, String base) {
        Pattern nombre = Pattern.compile(Pattern.quote(aplicacion == null ? "" : aplicacion) + "-(\\d+(?:\\.\\d+)*)\\.zip");
        String mejor = null;
        String mejorVersion = version == null ? "" : version;
        File[] paquetes = new File(carpeta, "paquetes").listFiles();
        for (File f : paquetes == null ? new File[0] : paquetes) {
            Matcher m = nombre.matcher(f.getName());
            // names without a numeric version are not packages: they are skipped
            if (m.matches() && comparar(m.group(1), mejorVersion) > 0) {
                mejor = f.getName();
                mejorVersion = m.group(1);
            }
        }
        return mejor == null ? "" : base + "/paquetes/" + mejor;
    }

    /** URL of the served file when its MD5 differs from the given checksum; "" otherwise. */
    String fichero(String nombre, String checksum, String base) throws IOException, NoSuchAlgorithmException {
        File f = new File(new File(carpeta, "ficheros"), nombre == null ? "" : nombre);
        if (nombre == null || nombre.contains("/") || !f.isFile()) {
            return "";
        }
        byte[] md5 = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()));
        StringBuilder hex = new StringBuilder();
        for (byte b : md5) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString().equalsIgnoreCase(checksum) ? "" : base + "/ficheros/" + nombre;
    }

    /** Compares dotted version numbers; a blank or unreadable version is the oldest. */
    static int comparar(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long u = i < x.length ? numero(x[i]) : 0, v = i < y.length ? numero(y[i]) : 0;
            if (u != v) {
                return Long.compare(u, v);
            }
        }
        return 0;
    }

    private static long numero(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static void servir(HttpExchange ex, byte[] datos) throws IOException {
        String rango = ex.getRequestHeaders().getFirst("Range");
        Matcher m = rango == null ? null : Pattern.compile("bytes=(\\d+)-").matcher(rango);
        if (m != null && m.matches()) {
            int desde = Integer.parseInt(m.group(1));
            if (desde >= datos.length) {
                responder(ex, 416, new byte[0], null);
                return;
            }
            byte[] resto = java.util.Arrays.copyOfRange(datos, desde, datos.length);
            responder(ex, 206, resto, "bytes " + desde + "-" + (datos.length - 1) + "/" + datos.length);
        } else {
            responder(ex, 200, datos, null);
        }
    }

    private static void responder(HttpExchange ex, int estado, byte[] cuerpo, String rango) throws IOException {
        if (rango != null) {
            ex.getResponseHeaders().set("Content-Range", rango);
        }
        ex.sendResponseHeaders(estado, cuerpo.length == 0 ? -1 : cuerpo.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(cuerpo);
        }
    }

    private static Map<String, String> parametros(String consulta) {
        Map<String, String> p = new HashMap<>();
        if (consulta != null) {
            for (String par : consulta.split("&")) {
                int i = par.indexOf('=');
                if (i > 0) {
                    p.put(URLDecoder.decode(par.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return p;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: servidor.ServidorActualizaciones PORT FOLDER");
            System.exit(2);
        }
        ServidorActualizaciones s = new ServidorActualizaciones(Integer.parseInt(args[0]), new File(args[1])).iniciar();
        System.out.println("servidor: listening on http://localhost:" + s.puerto() + "/, folder " + args[1]);
    }
}
