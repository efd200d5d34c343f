/*
 * Keeps local collections in step with a remote store, sealing every record with a key derived
 * from the account password. entrar derives the keys, logs in or registers, stores the token and
 * key encrypted in sync.json and syncs at once; salir logs out and deletes that file. A sync pulls
 * pages after a saved cursor, weighs each remote record against a per-collection base of last
 * agreed fingerprints and a snapshot of local records, applies what is safe to apply, then pushes
 * local edits and deletions in batches of 400. One shared instance reports every state change
 * through avisar.
 */
package mx.elvarix.cynapse;

import android.content.Context;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sincronización cifrada con el servidor (sync.php): descarga, descifra y fusiona
 * los registros remotos y luego sube los cambios locales.
 */
final class Sync {
    static final String SERVIDOR = "https://cynapse.example/servidor";

    /**
     * Colecciones sincronizables: nombre, etiqueta y "1" si los cambios locales se suben
     * ("0": solo se descargan).
     */
    static final String[][] COLECCIONES = {
            {"logins", "Contraseñas", "1"},
            {"bookmarks", "Favoritos", "1"},
            {"systems", "Mis sistemas", "1"},
            {"history", "Historial", "1"},
            {"secrets", "Llaves de API", "0"},
            {"settings", "Ajustes de la PC", "0"}
    };

    /**
     * Built on the application context so no activity is held; synchronized so two first calls
     * still share one instance.
     */
    static synchronized Sync de(Context ctx) {
        if (yo == null) yo = new Sync(ctx.getApplicationContext());
        return yo;
    }

    private static Sync yo;

    private final Context ctx;
    private final Datos datos;
    /** {server, email, token (cifrado), key (cifrada), cursor, base, enabled:{coleccion:bool}, lastSync}. */
    private JSONObject st;

    /**
     * Shown to the user; after construction only avisar changes it.
     */
    String estado = "sin cuenta";    // sin cuenta · conectado · sincronizando · error · sesión vencida
    String error = null;
    /**
     * Checked and set under the lock, so a call from another thread sees a run in progress and
     * sincronizar returns 0 instead of starting a second run.
     */
    private volatile boolean corriendo;

    interface Oyente { void cambio(String estado); }

    /**
     * Called from avisar on whichever thread changed the state, often the syncing thread.
     */
    Oyente oyente;
    /** Se llama en el hilo que sincroniza cuando se aplicaron cambios descargados. */
    Runnable alAplicar;

    private Sync(Context ctx) {
        this.ctx = ctx;
        this.datos = Datos.de(ctx);
        try {
            // A missing or unreadable sync.json leaves st null, which every accessor treats as no
            // account.
            st = new JSONObject(datos.leer("sync.json"));
            if (!st.optString("token").isEmpty()) estado = "conectado";
        } catch (Exception e) {
            st = null;
        }
    }

    boolean conectado() {
        return st != null && !st.optString("token").isEmpty();
    }

    String correo() {
        return st == null ? null : st.optString("email");
    }

    String servidor() {
        // Falls back to SERVIDOR when there is no account or no stored server.
        return st == null ? SERVIDOR : st.optString("server", SERVIDOR);
    }

    String ultima() {
        return st != null ? st.optString("lastSync", null) : null;
    }

    boolean activa(String coleccion) {
        JSONObject e = st == null ? null : st.optJSONObject("enabled");
        // Collections default to enabled: with no account, no enabled map or no entry for the
        // name, the answer is true.
        return e == null || e.optBoolean(coleccion, true);
    }

    synchronized void activar(String coleccion, boolean on) {
        // With no account there is nowhere to store the choice, so it is dropped; JSON errors are
        // also ignored.
        if (st == null) return;
        try {
            JSONObject e = st.optJSONObject("enabled");
            if (e == null) st.put("enabled", e = new JSONObject());
            e.put(coleccion, on);
            // A running sync changes st without the lock and saves it, the choice included, at
            // its end; saving now would serialize st while it changes.
            if (!corriendo) guardar();
        } catch (Exception ignored) {
        }
    }

    private void guardar() {
        datos.escribir("sync.json", st.toString());
    }

    private void avisar(String estado) {
        this.estado = estado;
        // The listener is read once, so a listener swapped meanwhile cannot be checked and then
        // called as null.
        Oyente o = oyente;
        if (o != null) o.cambio(estado);
    }

    // ── Cliente HTTP mínimo (HttpURLConnection, sin dependencias) ──────────────
    static final class ErrorServidor extends Exception {
        /**
         * HTTP status of the failed call; 401 makes sincronizar report "sesión vencida".
         */
        final int code;

        ErrorServidor(int code, String mensaje) {
            super(mensaje);
            this.code = code;
        }
    }

    static JSONObject api(String server, String action, JSONObject body, String token) throws Exception {
        URL url = new URL(server.replaceAll("/+$", "") + "/sync.php?action=" + action);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setConnectTimeout(20000);
        c.setReadTimeout(60000);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("User-Agent", "CYNAPSE-Android");
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream out = c.getOutputStream()) {
            out.write((body == null ? "{}" : body.toString()).getBytes(StandardCharsets.UTF_8));
        }
        int code = c.getResponseCode();
        // Error statuses are read from the error stream, which can be null; leerTodo then returns
        // an empty string.
        String txt = leerTodo(code >= 400 ? c.getErrorStream() : c.getInputStream());
        JSONObject j;
        try {
            j = new JSONObject(txt);
        } catch (Exception e) {
            j = new JSONObject();
        }
        if (code >= 400) throw new ErrorServidor(code, j.optString("error", "El servidor respondió " + code));
        return j;
    }

    static String leerTodo(InputStream in) throws Exception {
        if (in == null) return "";
        try (InputStream s = in; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] b = new byte[16384];
            // Stops at end of stream, when read returns -1.
            for (int n; (n = s.read(b)) > 0; ) out.write(b, 0, n);
            return out.toString("UTF-8");
        }
    }

    // ── Enlace: deriva las llaves de autenticación y de cifrado a partir de la contraseña ──
    void entrar(String servidor, String email, String password, boolean registro) throws Exception {
        String srv = servidor.trim().replaceAll("/+$", "");
        if (!srv.matches("(?i)^https://.+"))
            throw new Exception("La dirección del servidor debe empezar con https://");
        if (password.length() < 10) throw new Exception("Usa una contraseña de al menos 10 caracteres.");
        // The request carries only d.auth; d.enc is stored encrypted below and is not part of this
        // request.
        Llaves.Derivadas d = Llaves.derivar(email, password);
        JSONObject r = api(srv, registro ? "register" : "login", new JSONObject()
                .put("email", email.trim())
                .put("auth", d.auth)
                .put("device", "Android " + Build.MANUFACTURER + " " + Build.MODEL), null);

        // A new login enables every collection, replacing any earlier choices.
        JSONObject enabled = new JSONObject();
        for (String[] co : COLECCIONES) enabled.put(co[0], true);
        synchronized (this) {
            // Cursor 0 and an empty base make the first sync pull everything and push every local
            // record as new.
            st = new JSONObject()
                    .put("server", srv)
                    .put("email", Llaves.normalizarCorreo(email))
                    .put("token", Cripto.cifrar(r.getString("token")))
                    .put("key", Cripto.cifrar(Base64.getEncoder().encodeToString(d.enc)))
                    .put("cursor", 0)
                    .put("base", new JSONObject())
                    .put("enabled", enabled);
            guardar();
        }
        error = null;
        avisar("conectado");
        // The sync runs on the calling thread, so entrar waits on the network and sync errors
        // reach its caller.
        sincronizar();
    }

    void salir() {
        JSONObject s = st;
        if (s == null) return;
        // Server logout is best effort: any failure, including no network, still clears the local
        // account.
        try {
            api(s.optString("server"), "logout", null, Cripto.descifrar(s.optString("token")));
        } catch (Exception ignored) {
        }
        // Under the lock, so a running hacer sees st replaced and skips its final save.
        synchronized (this) {
            st = null;
            datos.borrar("sync.json");
        }
        error = null;
        avisar("sin cuenta");
    }

    // ── Adaptador: registros JSON de cada colección ──

    /** Cada entrada: [llave local del registro, datos (JSONObject)]. */
    private List<Object[]> listar(String coleccion) throws Exception {
        // Each data object is a new JSONObject built from a copy, so snapshot data never aliases
        // stored objects; an unknown collection yields an empty list.
        List<Object[]> out = new ArrayList<>();
        switch (coleccion) {
            case "settings": {
                JSONObject b = datos.ajustesEscritorio();
                // Settings become one record, and only when non-empty.
                if (b.length() > 0) out.add(new Object[]{"settings", new JSONObject(b.toString())});
                break;
            }
            case "systems": {
                JSONArray a = datos.sistemas();
                for (int i = 0; i < a.length(); i++) {
                    JSONObject o = a.getJSONObject(i);
                    out.add(new Object[]{o.optString("key"), new JSONObject(o.toString())});
                }
                break;
            }
            case "bookmarks": {
                // The whole bookmark tree travels as a single record keyed "tree".
                out.add(new Object[]{"tree", new JSONObject(datos.arbolFavoritos().toString())});
                break;
            }
            case "logins": {
                JSONArray a = datos.logins();
                for (int i = 0; i < a.length(); i++) {
                    JSONObject o = a.getJSONObject(i);
                    // La llave es origin|username.
                    out.add(new Object[]{o.optString("origin") + "|" + o.optString("username"),
                            new JSONObject().put("name", o.optString("name"))
                                    .put("origin", o.optString("origin"))
                                    .put("username", o.optString("username"))
                                    .put("password", Datos.contrasenaDe(o))});
                }
                break;
            }
            case "secrets": {
                JSONArray a = datos.llaves();
                for (int i = 0; i < a.length(); i++) {
                    JSONObject o = new JSONObject(a.getJSONObject(i).toString());
                    o.put("value", Cripto.descifrar(o.optString("value"))); // se sincroniza el valor descifrado
                    out.add(new Object[]{o.optString("name"), o});
                }
                break;
            }
            case "history": {
                // url → {url, title, visits, last}.
                JSONArray a = datos.historial();
                for (int i = 0; i < a.length(); i++) {
                    JSONObject o = a.getJSONObject(i);
                    out.add(new Object[]{o.optString("url"), new JSONObject()
                            .put("url", o.optString("url")).put("title", o.optString("title"))
                            .put("visits", o.optLong("visits", 1)).put("last", o.optLong("last"))});
                }
                break;
            }
        }
        return out;
    }

    /**
     * Writes one decoded record into local storage; any exception from the Datos call goes to
     * hacer, which ignores it.
     */
    private void aplicar(String coleccion, JSONObject data) {
        switch (coleccion) {
            case "settings":
                datos.guardarAjustesEscritorio(data);
                break;
            case "systems":
                datos.guardarSistema(data);
                break;
            case "bookmarks":
                datos.reemplazarFavoritos(data);
                break;
            case "logins":
                datos.guardarLogin(data.optString("name"), data.optString("origin"),
                        data.optString("username"), data.optString("password"));
                break;
            case "secrets":
                datos.guardarLlave(data);
                break;
            case "history":
                datos.importarHistorial(data);
                break;
        }
    }

    /**
     * Only systems, logins and secrets can be removed locally; a remote deletion in the other
     * collections leaves local data untouched while still dropping the base entry.
     */
    private void quitar(String coleccion, String key) {
        switch (coleccion) {
            case "systems":
                datos.quitarSistema(key);
                break;
            case "logins":
                datos.quitarLogin(key);
                break;
            case "secrets":
                datos.quitarLlave(key);
                break;
        }
    }

    /**
     * A snapshot entry: local key, data and its fingerprint h, taken once at construction and
     * compared with base and remote fingerprints.
     */
    private static final class Item {
        final String id;
        final Object data;
        final String h;

        Item(String id, Object data) {
            this.id = id;
            this.data = data;
            this.h = Llaves.huella(data);
        }
    }

    /**
     * Keys records by what rid returns for the key, collection and local key; that is the id sent
     * to and matched from the server and used in base, while Item.id keeps the local key for
     * quitar and the sealed payload.
     */
    private Map<String, Item> foto(String coleccion, byte[] claveEnc) throws Exception {
        Map<String, Item> m = new LinkedHashMap<>();
        for (Object[] e : listar(coleccion))
            m.put(Llaves.rid(claveEnc, coleccion, (String) e[0]), new Item((String) e[0], e[1]));
        return m;
    }

    // ── Ciclo completo (descargar → fusionar → subir) ────
    int sincronizar() throws Exception {
        // Returns the number of remote changes applied locally. Errors set error and the state,
        // 401 giving "sesión vencida", and are rethrown; corriendo is cleared in every case.
        if (!conectado()) throw new Exception("Inicia sesión en tu cuenta CINAPSE primero.");
        synchronized (this) {
            if (corriendo) return 0;
            corriendo = true;
        }
        avisar("sincronizando");
        try {
            int aplicados = hacer();
            error = null;
            avisar("conectado");
            // alAplicar runs only when something was applied, after the state is back to
            // "conectado".
            if (aplicados > 0 && alAplicar != null) alAplicar.run();
            return aplicados;
        } catch (ErrorServidor e) {
            error = e.getMessage();
            avisar(e.code == 401 ? "sesión vencida" : "error");
            throw e;
        } catch (Exception e) {
            // Some exceptions carry no message, so their toString is used.
            error = e.getMessage() == null ? e.toString() : e.getMessage();
            avisar("error");
            throw e;
        } finally {
            corriendo = false;
        }
    }

    private int hacer() throws Exception {
        JSONObject s;
        // st is read once under the lock and the run works on that object; a logout meanwhile
        // replaces st, and the final save is then skipped.
        synchronized (this) {
            s = st;
        }
        String server = s.getString("server");
        String token = Cripto.descifrar(s.optString("token"));
        byte[] clave = Base64.getDecoder().decode(Cripto.descifrar(s.optString("key")));
        // An empty token or a key other than 32 bytes is reported as 401, so the user is asked to
        // sign in again.
        if (token.isEmpty() || clave.length != 32)
            throw new ErrorServidor(401, "Vuelve a iniciar sesión en tu cuenta CINAPSE.");

        JSONObject base = s.optJSONObject("base");
        // An account stored without base gets an empty one, so every local record counts as new.
        if (base == null) s.put("base", base = new JSONObject());
        List<String> cols = new ArrayList<>();
        Map<String, Boolean> merge = new HashMap<>();
        // Only enabled collections are pulled or pushed; merge holds whether local changes of each
        // one are uploaded.
        for (String[] co : COLECCIONES)
            if (activa(co[0])) {
                cols.add(co[0]);
                merge.put(co[0], "1".equals(co[2]));
            }

        Map<String, Map<String, Item>> locales = new HashMap<>();
        // Snapshots are taken before pulling, so local changes are judged on data as it was before
        // any remote record is applied.
        for (String co : cols) locales.put(co, foto(co, clave));

        // 1) Descarga en páginas y fusiona.
        int aplicados = 0;
        long desde = s.optLong("cursor", 0);
        JSONObject p;
        do {
            p = api(server, "pull", new JSONObject().put("since", desde), token);
            JSONArray lote = p.optJSONArray("records");
            for (int i = 0; lote != null && i < lote.length(); i++) {
                JSONObject rec = lote.getJSONObject(i);
                String col = rec.optString("c");
                // Records of disabled or unknown collections are skipped, but the cursor still
                // moves past them.
                if (!cols.contains(col)) continue;
                String id = rec.optString("id");
                JSONObject colBase = base.optJSONObject(col);
                if (colBase == null) base.put(col, colBase = new JSONObject());
                Item locAhora = locales.get(col).get(id);
                JSONObject baseEntry = colBase.optJSONObject(id);
                // A local change needs the record to exist locally, to be in base, and to differ
                // from its base fingerprint; a record never synced never counts as changed.
                boolean cambioLocal = locAhora != null && baseEntry != null
                        && !locAhora.h.equals(baseEntry.optString("h"));

                if (rec.optBoolean("deleted")) {
                    // A deletion is applied only to a known record unchanged locally; an edited
                    // local copy survives and, with its base entry removed, is pushed as new.
                    if (baseEntry != null && !cambioLocal) {
                        // The base entry's id is the local key, which is what quitar expects.
                        quitar(col, baseEntry.optString("id")); // la local sigue igual: aplica el borrado
                        locales.get(col).remove(id);
                        aplicados++;
                    }
                    colBase.remove(id);
                    continue;
                }
                JSONObject plano;
                try {
                    // Records are opened with clave; a failure skips the record without touching
                    // base.
                    plano = new JSONObject(Llaves.abrir(clave, rec.optString("blob")));
                } catch (Exception e) {
                    continue; // registro que no se puede abrir con esta llave: se salta
                }
                Object data = plano.opt("data");
                String hRemota = Llaves.huella(data);
                // Same content on both sides: only base is brought up to date.
                if (locAhora != null && locAhora.h.equals(hRemota)) {
                    colBase.put(id, new JSONObject().put("id", plano.optString("id")).put("h", hRemota));
                } else if (cambioLocal) {
                    // El cambio local sin subir gana: no se pisa; el push lo enviará.
                } else {
                    // Only JSON-object data goes to aplicar; failures there are ignored and not
                    // counted.
                    if (data instanceof JSONObject) {
                        try {
                            aplicar(col, (JSONObject) data);
                            aplicados++;
                        } catch (Exception ignored) {
                        }
                    }
                    colBase.put(id, new JSONObject().put("id", plano.optString("id")).put("h", hRemota));
                }
            }
            // The cursor moves after every page but reaches disk only with the final save.
            desde = p.optLong("cursor", desde);
            s.put("cursor", desde);
        } while (p.optBoolean("more"));
        if (aplicados > 0) datos.guardarHistorial(); // guarda en disco el historial fusionado

        // 2) Sube cambios locales (y borrados); tras el OK, la base se actualiza
        //    exactamente con lo enviado.
        List<JSONObject> sobres = new ArrayList<>();
        List<Object[]> siguienteBase = new ArrayList<>();
        long ahora = System.currentTimeMillis();
        for (String col : cols) {
            // After remote changes were applied the snapshot is retaken, so pushed data and
            // fingerprints reflect the merged state.
            Map<String, Item> loc = aplicados > 0 ? foto(col, clave) : locales.get(col);
            JSONObject colBase = base.optJSONObject(col);
            if (colBase == null) base.put(col, colBase = new JSONObject());
            if (!merge.get(col)) {
                // Solo descargar: no sube. Mantiene al día la huella de la base,
                // para que no cuente como cambio local pendiente.
                for (Map.Entry<String, Item> e : loc.entrySet()) {
                    JSONObject be = colBase.optJSONObject(e.getKey());
                    // Only records already in base get the new fingerprint; new ones stay out of
                    // base.
                    if (be != null) be.put("h", e.getValue().h);
                }
                continue;
            }
            for (Map.Entry<String, Item> e : loc.entrySet()) {
                JSONObject be = colBase.optJSONObject(e.getKey());
                if (be != null && e.getValue().h.equals(be.optString("h"))) continue; // sin cambios
                // Sealed as {id: local key, data}, the shape the pull side reads back into plano.
                String env = Llaves.sellar(clave, new JSONObject()
                        .put("id", e.getValue().id).put("data", e.getValue().data).toString());
                // updatedAt is the same for every record sent in one run.
                sobres.add(new JSONObject().put("c", col).put("id", e.getKey())
                        .put("updatedAt", ahora).put("deleted", false).put("blob", env));
                // siguienteBase runs index for index with sobres, so each pushed batch commits
                // exactly its own entries to base.
                siguienteBase.add(new Object[]{col, e.getKey(),
                        new JSONObject().put("id", e.getValue().id).put("h", e.getValue().h)});
            }
            // A base key with no local record was deleted locally; a tombstone goes without blob.
            List<String> borrados = new ArrayList<>();
            Iterator<String> it = colBase.keys();
            while (it.hasNext()) {
                String k = it.next();
                if (!loc.containsKey(k)) borrados.add(k);
            }
            for (String k : borrados) {
                sobres.add(new JSONObject().put("c", col).put("id", k).put("updatedAt", ahora).put("deleted", true));
                siguienteBase.add(new Object[]{col, k, null});
            }
        }
        // Batches of 400: 1000 records go as 400, 400 and 200. Base changes only after a batch is
        // accepted, so a failure leaves the rest pending for the next run.
        for (int i = 0; i < sobres.size(); i += 400) {
            JSONArray lote = new JSONArray();
            int fin = Math.min(sobres.size(), i + 400);
            for (int j = i; j < fin; j++) lote.put(sobres.get(j));
            api(server, "push", new JSONObject().put("records", lote), token);
            for (int k = i; k < fin; k++) {
                Object[] pendiente = siguienteBase.get(k);
                JSONObject colBase = base.getJSONObject((String) pendiente[0]);
                // A null entry marks a deletion, so the key leaves base.
                if (pendiente[2] == null) colBase.remove((String) pendiente[1]);
                else colBase.put((String) pendiente[1], pendiente[2]);
            }
        }

        // Times are written in UTC, with a literal Z at the end.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT) {{
            setTimeZone(TimeZone.getTimeZone("UTC"));
        }};
        s.put("lastSync", f.format(new Date()));
        synchronized (this) {
            if (st == s) guardar(); // si el usuario se salió a media sincronización, no se vuelve a guardar la cuenta
        }
        return aplicados;
    }
}
