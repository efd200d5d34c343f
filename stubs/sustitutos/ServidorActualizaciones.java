/*
 * Test stand-in for the update server (not the real download site): serves
 * GET /actualizaciones/<archivo> from the folder in System property "stubs.actualizaciones"
 * (read on each request; default stubs/actualizaciones), 404 when the file is missing.
 */
package sustitutos;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.nio.file.Files;

final class ServidorActualizaciones {
    static void atender(HttpExchange ex) throws Exception {
        String nombre = ex.getRequestURI().getPath().substring("/actualizaciones/".length());
        File f = new File(System.getProperty("stubs.actualizaciones",
                System.getProperty("stubs.dir", "stubs") + "/actualizaciones"), nombre);
        if (nombre.isEmpty() || nombre.contains("/") || nombre.contains("..") || !f.isFile()) {
            ServidorPrueba.responder(ex, 404, "text/plain; charset=utf-8", "No existe.".getBytes("UTF-8"));
            return;
        }
        String tipo = nombre.endsWith(".json") ? "application/json; charset=utf-8"
                : nombre.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        ServidorPrueba.responder(ex, 200, tipo, Files.readAllBytes(f.toPath()));
    }
}
