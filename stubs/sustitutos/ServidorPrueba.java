/*
 * Test stand-in HTTPS server (not a real service): one listener on 127.0.0.1:443 with the
 * stubs/servidor.p12 certificate that serves, by path, the sync, update and Messages API
 * stand-ins. stubs/hosts sends the app's host names here. Started once per JVM.
 */
package sustitutos;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public final class ServidorPrueba {
    private static final String CLAVE = "sustitutos.servidor";

    public static synchronized void iniciar() throws Exception {
        // Robolectric carga esta clase en cada sandbox: el servidor vive en las propiedades del JVM.
        synchronized (System.getProperties()) {
            if (System.getProperties().get(CLAVE) != null) return;
            char[] pw = "cynapse".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("stubs.dir", "stubs") + "/servidor.p12")) {
                ks.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.setExecutor(Executors.newCachedThreadPool());
            s.createContext("/", ServidorPrueba::atender);
            s.start();
            System.getProperties().put(CLAVE, s);
        }
    }

    private static void atender(HttpExchange ex) {
        try {
            String p = ex.getRequestURI().getPath();
            if (p.endsWith("/sync.php")) SyncServidor.atender(ex);
            else if (p.startsWith("/actualizaciones/")) ServidorActualizaciones.atender(ex);
            else if (p.equals("/v1/messages")) ClaudeApi.atender(ex);
            else responder(ex, 404, "text/plain; charset=utf-8", "No existe.".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            try {
                responder(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    static String leer(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void json(HttpExchange ex, int code, JSONObject j) throws IOException {
        responder(ex, code, "application/json; charset=utf-8", j.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void responder(HttpExchange ex, int code, String tipo, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    public static void main(String[] a) throws Exception {
        iniciar();
        System.out.println("Sustitutos en https://127.0.0.1:443");
        Thread.currentThread().join();
    }
}
