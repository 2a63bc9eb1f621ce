// Stand-in for the app maker's licence/activation and update server (Accesos.BASE), for tests only.
// It refuses every code and token, and offers version 1.1 with a small generated download.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ServidorAccesos {

    static final String VERSION = "1.1";
    static final int CODIGO = 2; // the installed app is versionCode 1
    static final String NOTAS = "Guía más rápida y arreglos de estabilidad.";
    static final String RUTA_APK = "/descargas/canales.apk";

    /** Path and query of every request, in arrival order. */
    public static final List<String> peticiones = Collections.synchronizedList(new ArrayList<>());

    private static final byte[] APK = apk();
    private static String base;

    private ServidorAccesos() {}

    /** Starts once on 127.0.0.1 (ephemeral port), sets canales.accesos to its URL and returns it. */
    public static synchronized String arrancar() {
        if (base == null) base = PanelXtream.servir("ServidorAccesos", ServidorAccesos::atender);
        System.setProperty("canales.accesos", base);
        return base;
    }

    private static void atender(HttpExchange ex) throws IOException {
        try (ex) {
            peticiones.add(ex.getRequestURI().toString());
            ex.getRequestBody().readAllBytes();
            String ruta = ex.getRequestURI().getPath();
            String metodo = ex.getRequestMethod();
            if (metodo.equals("POST") && ruta.equals("/api/activar")) {
                responder(ex, 200, "application/json; charset=utf-8", "{\"ok\":false,\"error\":\"Código no válido.\"}");
            } else if (metodo.equals("POST") && ruta.equals("/api/estado")) {
                responder(ex, 200, "application/json; charset=utf-8", "{\"ok\":false,\"error\":\"revocado\"}");
            } else if (metodo.equals("GET") && ruta.equals("/api/version")) {
                responder(ex, 200, "application/json; charset=utf-8", "{\"version\":\"" + VERSION + "\",\"codigo\":"
                        + CODIGO + ",\"notas\":\"" + NOTAS + "\",\"apk\":\"" + base + RUTA_APK + "\"}");
            } else if (metodo.equals("GET") && ruta.equals(RUTA_APK)) {
                responder(ex, 200, "application/vnd.android.package-archive", APK);
            } else {
                responder(ex, 404, "text/plain", "No existe");
            }
        }
    }

    /** A valid ZIP of a few KB (stored, not compressed); it is not an installable app. */
    private static byte[] apk() {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(b)) {
            zip.setLevel(0);
            zip.putNextEntry(new ZipEntry("LEEME.txt"));
            zip.write("Descarga de prueba, no es una app.\n".repeat(120).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return b.toByteArray();
    }

    private static void responder(HttpExchange ex, int codigo, String tipo, Object cuerpo) throws IOException {
        byte[] b = cuerpo instanceof byte[] bytes ? bytes : cuerpo.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(codigo, b.length); // fixed length, so Content-Length is sent
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}
