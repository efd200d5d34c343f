/*
 * Self-updates: reads the published android.json, tells whether its version is newer than the
 * installed one (BuildConfigLite), downloads the APK it names into the app's cache and hands it to
 * the system installer through a PackageInstaller session. Failures come back as exceptions whose
 * message tells the user why.
 */
package mx.elvarix.cynapse;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/** Actualizaciones publicadas en descargas.example (actualizaciones/android.json). */
final class Actualizador {
    static final String INFO = "https://descargas.example/actualizaciones/android.json";

    private Actualizador() {}

    /** Lo publicado en android.json: versión, dirección del APK y notas. */
    static final class Version {
        final String version, url, notas;

        Version(JSONObject j) {
            version = j.optString("version");
            url = j.optString("url");
            notas = j.optString("notas");
        }
    }

    /** Devuelve la versión publicada si es más nueva que la instalada; null si ya está al día. */
    static Version buscar(Context c) throws Exception {
        JSONObject j;
        try {
            j = new JSONObject(Sync.leerTodo(abrir(INFO)));
        } catch (org.json.JSONException e) {
            throw new Exception("El archivo android.json no es válido.");
        }
        Version v = new Version(j);
        if (v.version.isEmpty() || v.url.isEmpty()) throw new Exception("El archivo android.json no dice la versión o el APK.");
        return esMasNueva(v.version, BuildConfigLite.version(c)) ? v : null;
    }

    /** Compara versiones por partes numéricas: "0.10.0" es más nueva que "0.9.3". */
    static boolean esMasNueva(String publicada, String instalada) {
        String[] a = publicada.split("\\."), b = instalada.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? numero(a[i]) : 0, y = i < b.length ? numero(b[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    private static int numero(String parte) {
        try { return Integer.parseInt(parte.replaceAll("\\D.*", "")); } catch (NumberFormatException e) { return 0; }
    }

    private static InputStream abrir(String direccion) throws Exception {
        URL url = new URL(direccion);
        try {
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(15000);
            con.setReadTimeout(60000);
            int code = con.getResponseCode();
            if (code != 200) throw new Exception("El servidor de actualizaciones respondió " + code + ".");
            return con.getInputStream();
        } catch (IOException e) {
            throw new Exception("No se pudo conectar con " + url.getHost() + " (" + e + ").");
        }
    }

    /** Descarga el APK a la caché de la app. */
    static File descargar(Context c, Version v) throws Exception {
        File f = new File(c.getCacheDir(), "cynapse-" + v.version + ".apk");
        try (InputStream in = abrir(v.url); OutputStream out = new FileOutputStream(f)) {
            copiar(in, out);
        }
        return f;
    }

    private static void copiar(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[16384];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
    }

    /** Abre una sesión de instalación con el APK; el sistema pide la confirmación a la persona. */
    static void instalar(Context c, File apk) throws Exception {
        PackageInstaller pi = c.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams p = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        p.setAppPackageName(c.getPackageName());
        int id = pi.createSession(p);
        try (PackageInstaller.Session s = pi.openSession(id)) {
            try (InputStream in = new FileInputStream(apk); OutputStream out = s.openWrite("cynapse.apk", 0, apk.length())) {
                copiar(in, out);
            }
            // El estado vuelve a MainActivity, que abre la confirmación del sistema.
            Intent estado = new Intent(c, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            s.commit(PendingIntent.getActivity(c, id, estado,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE).getIntentSender());
        }
    }
}
