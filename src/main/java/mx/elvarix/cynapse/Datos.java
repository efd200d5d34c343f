/*
 * Keeps one in-memory cache of the app's browser data (bookmark tree, systems, visit history,
 * saved logins, keys, desktop settings and local preferences), loaded once from JSON files in the
 * private "datos" folder when the singleton is first requested. Each mutating method edits the
 * cached JSON under the object's monitor and then rewrites the whole matching file through
 * escribir, which writes a .tmp sibling, syncs it and renames it over the target. Getters return
 * the live cached objects, so callers share the same instances that later writes persist.
 * Passwords and key values pass through Cripto before storage and come back in clear only through
 * contrasenaDe, llave and llaveClaude. Parse and write errors are swallowed, so a missing or
 * corrupt file yields empty data rather than an exception.
 */
package mx.elvarix.cynapse;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Respaldo local de la información del navegador en archivos JSON dentro de la carpeta "datos":
 *
 *   ajustes-pc.json     ajustes generales
 *   favoritos.json      árbol bar/other con carpetas e id
 *   sistemas.json       clave, nombre y datos de cada sistema
 *   contrasenas.json    contraseñas cifradas
 *   llaves.json         llaves cifradas
 *   historial.json      hasta 3000 visitas
 *   preferencias.json   preferencias propias de esta plataforma
 *
 * Escritura atómica (archivo temporal + sync + rename) y una caché en memoria con acceso sincronizado.
 */
final class Datos {
    /**
     * Cap enforced when visitar prepends and when guardarHistorial sorts; importarHistorial
     * appends past it until guardarHistorial trims the list.
     */
    private static final int MAX_HIST = 3000;

    /**
     * Lazily created by de and kept for the process lifetime.
     */
    private static Datos yo;

    private final File dir;
    private JSONObject favoritos;
    private JSONArray sistemas, historial, logins, llaves;
    private JSONObject ajustesEscritorio, prefs;

    /**
     * Static synchronized so concurrent first calls build only one instance; the application
     * context is kept so the singleton holds no Activity.
     */
    static synchronized Datos de(Context c) {
        if (yo == null) yo = new Datos(c.getApplicationContext());
        return yo;
    }

    /**
     * Files are read only here; from then on the cached fields are the source of truth and every
     * write overwrites the disk copy with them.
     */
    private Datos(Context c) {
        dir = new File(c.getFilesDir(), "datos");
        dir.mkdirs();
        favoritos = leerObj("favoritos.json");
        // A parsed file lacking "bar" is discarded for a fresh tree with new ids, which reaches
        // disk only on the next bookmark write.
        if (favoritos == null || !favoritos.has("bar")) favoritos = arbolVacio();
        sistemas = leerArr("sistemas.json");
        historial = leerArr("historial.json");
        logins = leerArr("contrasenas.json");
        llaves = leerArr("llaves.json");
        ajustesEscritorio = leerObj("ajustes-pc.json"); if (ajustesEscritorio == null) ajustesEscritorio = new JSONObject();
        prefs = leerObj("preferencias.json"); if (prefs == null) prefs = new JSONObject();
    }

    // ── lectura / escritura atómica ──
    private JSONObject leerObj(String n) { try { return new JSONObject(leer(n)); } catch (Exception e) { return null; } }
    /**
     * Objects fall back to null so the caller picks its own default, while arrays fall back to an
     * empty array directly.
     */
    private JSONArray leerArr(String n) { try { return new JSONArray(leer(n)); } catch (Exception e) { return new JSONArray(); } }
    /**
     * Throws when the file is missing; leerObj and leerArr turn that into their defaults.
     */
    String leer(String n) throws Exception { return new String(Files.readAllBytes(new File(dir, n).toPath()), StandardCharsets.UTF_8); }
    /**
     * Syncing the descriptor before the rename makes the bytes reach storage first, so the target
     * holds either the old or the new full content; any error is dropped and the caller is not
     * told.
     */
    synchronized void escribir(String n, String contenido) {
        try {
            File f = new File(dir, n), tmp = new File(dir, n + ".tmp");
            try (FileOutputStream o = new FileOutputStream(tmp)) {
                o.write(contenido.getBytes(StandardCharsets.UTF_8));
                o.getFD().sync();
            }
            // The temp file sits in the same folder, so the rename replaces the target in one
            // step.
            tmp.renameTo(f);
        } catch (Exception e) { /* ignorado */ }
    }
    void borrar(String n) { new File(dir, n).delete(); }

    // ── preferencias exclusivas de esta plataforma ──
    synchronized String pref(String k, String def) { return prefs.optString(k, def); }
    /**
     * A null value removes the key; the file is rewritten on every call, even when nothing
     * changed.
     */
    synchronized void ponerPref(String k, String v) {
        try { if (v == null) prefs.remove(k); else prefs.put(k, v); } catch (Exception e) { /* ignorado */ }
        escribir("preferencias.json", prefs.toString());
    }

    /**
     * Precedence: the "inicio" preference as stored, then homeUrl from the desktop settings, then
     * a fixed default. The http prefix test applies only to the fallback, so a homeUrl of
     * "example.org" lacks the scheme and gives the default.
     */
    String inicio() {
        String h = pref("inicio", "");
        if (h.isEmpty()) {
            // Explicit lock because inicio itself is not synchronized; pref already locks on its
            // own.
            synchronized (this) { h = ajustesEscritorio.optString("homeUrl", ""); }
            if (!h.startsWith("http")) h = "https://www.google.com";
        }
        return h;
    }

    // ── identificadores ──
    /** 5 bytes aleatorios en hexadecimal. */
    static String nuevoId() {
        // Five bytes give 2^40 possible ids; a new SecureRandom is made on each call.
        byte[] b = new byte[5];
        new SecureRandom().nextBytes(b);
        return Llaves.hex(b);
    }
    /** Clave de sistema: en minúsculas, sin espacios en los extremos, y cada tramo de otros caracteres como guion. */
    static String claveSistema(String n) {
        // Lowercasing and trimming run before the replace, so edge spaces never become hyphens.
        // Example: "  Mi Sistema 2 " gives "mi sistema 2" then "mi-sistema-2"; "Café" gives
        // "caf-"; null gives "null" through String.valueOf.
        return String.valueOf(n).toLowerCase(Locale.ROOT).trim().replaceAll("[^a-z0-9-]+", "-");
    }

    // ── favoritos: árbol bar/other ──
    private static JSONObject carpeta(String t) {
        // JSONException is checked, so it is rethrown unchecked; building a fresh object with
        // literal values is not expected to hit it.
        try { return new JSONObject().put("id", nuevoId()).put("type", "folder").put("title", t).put("children", new JSONArray()); }
        catch (Exception e) { throw new IllegalStateException(e); }
    }
    /**
     * These two titles are the ones recorrer leaves out of folder paths.
     */
    private static JSONObject arbolVacio() {
        try {
            return new JSONObject().put("bar", carpeta("Barra de favoritos")).put("other", carpeta("Otros favoritos"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
    /** Árbol de favoritos con las ramas bar y other. */
    synchronized JSONObject arbolFavoritos() { return favoritos; }

    /**
     * A tree missing either branch is ignored; an accepted one is kept by reference, not copied.
     */
    synchronized void reemplazarFavoritos(JSONObject árbol) {
        if (árbol == null || !árbol.has("bar") || !árbol.has("other")) return;
        favoritos = árbol;
        escribir("favoritos.json", favoritos.toString());
    }

    /** Lista plana de favoritos: [título, url, carpeta, id]. */
    synchronized List<String[]> favoritosPlanos() {
        ArrayList<String[]> out = new ArrayList<>();
        // Items under bar get an empty path and items under other start from "Otros", so the two
        // branches stay distinguishable in the flat list.
        recorrer(favoritos.optJSONObject("bar"), "", out);
        recorrer(favoritos.optJSONObject("other"), "Otros", out);
        return out;
    }
    /**
     * Depth-first walk: url nodes emit a row and stop, folder titles are joined with " › ".
     * Example: bar, folder "Trabajo", folder "Docs", url gives the path "Trabajo › Docs"; the same
     * chain under other gives "Otros › Trabajo › Docs".
     */
    private void recorrer(JSONObject n, String ruta, List<String[]> out) {
        if (n == null) return;
        if ("url".equals(n.optString("type"))) { out.add(new String[] { n.optString("title"), n.optString("url"), ruta, n.optString("id") }); return; }
        JSONArray hijos = n.optJSONArray("children");
        if (hijos == null) return;
        String sub = ruta;
        // Untitled folders and the two root titles add no path segment, so a nested folder named
        // like a root is skipped too.
        if (!n.optString("title").isEmpty() && !"Barra de favoritos".equals(n.optString("title")) && !"Otros favoritos".equals(n.optString("title")))
            sub = ruta.isEmpty() ? n.optString("title") : ruta + " › " + n.optString("title");
        for (int i = 0; i < hijos.length(); i++) recorrer(hijos.optJSONObject(i), sub, out);
    }
    /**
     * Builds the full flat list on each call; the monitor is reentrant, so calling favoritosPlanos
     * while holding it is allowed.
     */
    synchronized boolean esFavorito(String url) {
        for (String[] f : favoritosPlanos()) if (f[1].equals(url)) return true;
        return false;
    }
    /** Alterna el favorito por URL; devuelve true si quedó agregado. Las carpetas se preservan. */
    synchronized boolean alternarFavorito(String url, String titulo) {
        // The non-short-circuit | runs both branches, so every copy of the URL anywhere in the
        // tree is removed; any removal makes this a pure removal that returns false.
        boolean quitado = quitarFavoritoPorUrl(favoritos.optJSONObject("bar"), url)
                | quitarFavoritoPorUrl(favoritos.optJSONObject("other"), url);
        if (quitado) { escribir("favoritos.json", favoritos.toString()); return false; }
        // The new bookmark goes at the end of bar's top level, titled with the URL when no title
        // is given; if bar has no children array the error is dropped, yet the file is written and
        // true returned.
        try { favoritos.getJSONObject("bar").getJSONArray("children").put(new JSONObject()
                .put("id", nuevoId()).put("type", "url").put("title", titulo == null || titulo.isEmpty() ? url : titulo).put("url", url)); }
        catch (Exception e) { /* ignorado */ }
        escribir("favoritos.json", favoritos.toString());
        return true;
    }
    /**
     * Stops at the first node with that id, searching bar before other, and writes only when
     * something was removed.
     */
    synchronized void quitarFavorito(String id) {
        if (quitarPorId(favoritos.optJSONObject("bar"), id) || quitarPorId(favoritos.optJSONObject("other"), id))
            escribir("favoritos.json", favoritos.toString());
    }
    private boolean quitarFavoritoPorUrl(JSONObject nodo, String url) {
        if (nodo == null) return false;
        JSONArray hijos = nodo.optJSONArray("children");
        if (hijos == null) return false;
        boolean quitado = false;
        // Backward iteration keeps indices of unvisited children valid after a removal.
        for (int i = hijos.length() - 1; i >= 0; i--) {
            JSONObject hijo = hijos.optJSONObject(i);
            if (hijo == null) continue;
            if ("url".equals(hijo.optString("type")) && url.equals(hijo.optString("url"))) { hijos.remove(i); quitado = true; }
            else if ("folder".equals(hijo.optString("type"))) quitado |= quitarFavoritoPorUrl(hijo, url);
        }
        return quitado;
    }
    private boolean quitarPorId(JSONObject nodo, String id) {
        if (nodo == null) return false;
        JSONArray hijos = nodo.optJSONArray("children");
        if (hijos == null) return false;
        // Forward iteration is fine here because the method returns right after its single
        // removal.
        for (int i = 0; i < hijos.length(); i++) {
            JSONObject hijo = hijos.optJSONObject(i); if (hijo == null) continue;
            if (id.equals(hijo.optString("id"))) { hijos.remove(i); return true; }
            if ("folder".equals(hijo.optString("type")) && quitarPorId(hijo, id)) return true;
        }
        return false;
    }

    // ── sistemas (llave + secuencia de inicio de sesión) ──
    synchronized JSONArray sistemas() { return sistemas; }
    synchronized void guardarSistema(JSONObject s) {
        try {
            // Key comes from "key", else "name", then normalized; a name like "!!!" becomes "-"
            // and is rejected along with empty keys. The caller's object gets the normalized key
            // written into it.
            String k = claveSistema(s.optString("key", s.optString("name", "")));
            if (k.isEmpty() || k.equals("-")) return;
            s.put("key", k);
            for (int i = 0; i < sistemas.length(); i++) {
                JSONObject e = sistemas.getJSONObject(i);
                if (k.equals(e.optString("key"))) {
                    // fusión con el registro existente
                    for (Iterator<String> it = s.keys(); it.hasNext();) { String c = it.next(); e.put(c, s.get(c)); }
                    escribir("sistemas.json", sistemas.toString()); return;
                }
            }
            // A new system is appended by reference, so later edits to the caller's object change
            // the cache.
            sistemas.put(s);
            escribir("sistemas.json", sistemas.toString());
        } catch (Exception e) { /* ignorado */ }
    }
    synchronized void quitarSistema(String key) {
        // Removes every entry with that key and rewrites the file even when none matched.
        for (int i = sistemas.length() - 1; i >= 0; i--) { JSONObject s = sistemas.optJSONObject(i); if (s != null && key.equals(s.optString("key"))) sistemas.remove(i); }
        escribir("sistemas.json", sistemas.toString());
    }

    // ── historial de visitas ──
    synchronized JSONArray historial() { return historial; }
    /** Registra una visita y conserva sólo las 3000 más recientes para no crecer sin fin. */
    synchronized void visitar(String url, String titulo) {
        // Only http and https URLs, any case, are recorded.
        if (url == null || !url.matches("(?i)^https?:.*")) return;
        try {
            long ahora = System.currentTimeMillis();
            for (int i = 0; i < historial.length(); i++) {
                JSONObject h = historial.getJSONObject(i);
                if (url.equals(h.optString("url"))) {
                    // A missing visit count counts as 1, so the first repeat makes it 2; the title
                    // changes only when a non-empty one is given.
                    h.put("visits", h.optLong("visits", 1) + 1).put("last", ahora);
                    if (titulo != null && !titulo.isEmpty()) h.put("title", titulo);
                    moverPrimero(h);
                    escribir("historial.json", historial.toString()); return;
                }
            }
            JSONArray nuevo = new JSONArray();
            nuevo.put(new JSONObject().put("url", url).put("title", titulo == null ? "" : titulo).put("visits", 1).put("last", ahora));
            // The new entry is first, so at most 2999 older ones follow and the oldest entries at
            // the tail are dropped.
            for (int i = 0; i < historial.length() && nuevo.length() < MAX_HIST; i++) nuevo.put(historial.get(i));
            historial = nuevo;
            escribir("historial.json", historial.toString());
        } catch (Exception e) { /* ignorado */ }
    }
    private void moverPrimero(JSONObject entrada) throws Exception {
        JSONArray nuevo = new JSONArray(); nuevo.put(entrada);
        // Skips by identity, not equality, so only the moved entry itself leaves its old slot.
        for (int i = 0; i < historial.length(); i++) { Object c = historial.get(i); if (c != entrada) nuevo.put(c); }
        historial = nuevo;
    }
    synchronized void tituloHistorial(String url, String titulo) {
        for (int i = 0; i < historial.length(); i++) {
            JSONObject h = historial.optJSONObject(i);
            // Updates only the first entry with that URL and writes nothing when the URL is
            // absent.
            if (h != null && url.equals(h.optString("url"))) { try { h.put("title", titulo); } catch (Exception e) { /* */ } escribir("historial.json", historial.toString()); return; }
        }
    }
    /** Importa un registro; si la URL ya existe combina visitas, fecha y título sin duplicarla. */
    synchronized void importarHistorial(JSONObject h) {
        String url = h.optString("url");
        if (!url.matches("(?i)^https?:.*")) return;
        try {
            for (int i = 0; i < historial.length(); i++) {
                JSONObject e = historial.getJSONObject(i);
                if (url.equals(e.optString("url"))) {
                    // Counts and times combine by maximum, not sum: stored 3 visits at 100 plus
                    // imported 5 at 50 gives 5 visits at 100. Imports change memory only;
                    // guardarHistorial persists them.
                    e.put("visits", Math.max(e.optLong("visits", 1), h.optLong("visits", 1)));
                    e.put("last", Math.max(e.optLong("last", 0), h.optLong("last", 0)));
                    if (e.optString("title").isEmpty()) e.put("title", h.optString("title"));
                    return;
                }
            }
            // Unmatched records are appended, with the import time standing in for a missing last.
            historial.put(new JSONObject().put("url", url).put("title", h.optString("title"))
                    .put("visits", h.optLong("visits", 1)).put("last", h.optLong("last", System.currentTimeMillis())));
        } catch (Exception e) { /* ignorado */ }
    }
    synchronized void guardarHistorial() {
        try {
            List<JSONObject> lista = new ArrayList<>();
            for (int i = 0; i < historial.length(); i++) lista.add(historial.getJSONObject(i));
            // Newest first by last; entries without last sort as 0 and are the first cut by the
            // 3000 cap.
            lista.sort((a, b) -> Long.compare(b.optLong("last"), a.optLong("last")));
            JSONArray nuevo = new JSONArray();
            for (int i = 0; i < lista.size() && i < MAX_HIST; i++) nuevo.put(lista.get(i));
            historial = nuevo;
        } catch (Exception e) { /* ignorado */ }
        // Written even if sorting failed, in which case the unsorted cache is saved as is.
        escribir("historial.json", historial.toString());
    }
    synchronized void borrarHistorial() { historial = new JSONArray(); escribir("historial.json", "[]"); }

    // ── contraseñas (cifradas) ──
    /** Normaliza a origen: esquema://host[:puerto]. */
    static String origen(String url) {
        try {
            Uri u = Uri.parse(url);
            if (u.getScheme() == null || u.getHost() == null) return url;
            String o = u.getScheme().toLowerCase(Locale.ROOT) + "://" + u.getHost().toLowerCase(Locale.ROOT);
            return u.getPort() > 0 ? o + ":" + u.getPort() : o;
        } catch (Exception e) { return url; }
    }
    synchronized JSONArray logins() { return logins; }
    /** Recordar una contraseña: mismo registro si es el mismo origen y usuario. */
    synchronized void guardarLogin(String nombre, String url, String usuario, String contrasena) {
        try {
            String o = origen(url);
            if (usuario == null) usuario = "";
            for (int i = 0; i < logins.length(); i++) {
                JSONObject e = logins.getJSONObject(i);
                // A record is identified by origin plus username, with null usernames stored as
                // empty, so one site can hold several users.
                if (o.equals(e.optString("origin")) && usuario.equals(e.optString("username"))) {
                    e.put("password", Cripto.cifrar(contrasena));
                    if (nombre != null && !nombre.isEmpty()) e.put("name", nombre);
                    escribir("contrasenas.json", logins.toString()); return;
                }
            }
            // Without a display name, the host of the normalized origin is used.
            if (nombre == null || nombre.isEmpty()) nombre = Uri.parse(o).getHost();
            logins.put(new JSONObject().put("name", nombre).put("origin", o).put("username", usuario)
                    .put("password", Cripto.cifrar(contrasena)));
            escribir("contrasenas.json", logins.toString());
        } catch (Exception e) { /* ignorado */ }
    }
    synchronized void quitarLogin(String id) {
        for (int i = logins.length() - 1; i >= 0; i--) {
            JSONObject e = logins.optJSONObject(i);
            // The id is origin and username joined by "|"; every matching record is removed.
            if (e != null && id.equals(e.optString("origin") + "|" + e.optString("username"))) logins.remove(i);
        }
        escribir("contrasenas.json", logins.toString());
    }
    /** Entradas guardadas para un host: el mismo host o un subdominio, sólo en sitios HTTPS/locales. */
    synchronized List<JSONObject> loginsPara(String url) {
        List<JSONObject> res = new ArrayList<>();
        try {
            Uri u = Uri.parse(url);
            String host = u.getHost() == null ? "" : u.getHost().toLowerCase(Locale.ROOT);
            // Only HTTPS pages or local hosts on any scheme get suggestions. A stored host matches
            // the page host or any subdomain: page host a.b.c matches stored b.c, not the reverse;
            // stored scheme and port are ignored.
            boolean http = "https".equalsIgnoreCase(u.getScheme()) || host.equals("localhost") || host.equals("127.0.0.1");
            if (!http || host.isEmpty()) return res;
            for (int i = 0; i < logins.length(); i++) {
                JSONObject e = logins.getJSONObject(i);
                String h = Uri.parse(e.optString("origin")).getHost();
                if (h == null) continue;
                h = h.toLowerCase(Locale.ROOT);
                if (host.equals(h) || host.endsWith("." + h)) res.add(e);
            }
        } catch (Exception e) { /* lista vacía */ }
        return res;
    }
    /** Contraseña en texto claro de un registro. */
    static String contrasenaDe(JSONObject l) { return Cripto.descifrar(l.optString("password")); }

    // ── llaves (cifradas) ──
    synchronized JSONArray llaves() { return llaves; }
    synchronized void guardarLlave(JSONObject l) {
        try {
            String nombre = l.optString("name");
            if (nombre.isEmpty()) return;
            // Removing older entries of the same name first keeps a single entry per name.
            for (int i = llaves.length() - 1; i >= 0; i--)
                if (nombre.equals(llaves.getJSONObject(i).optString("name"))) llaves.remove(i); // una entrada por nombre
            // A copy is stored so the caller's object keeps its clear value; all other fields
            // carry over.
            JSONObject copia = new JSONObject(l.toString());
            copia.put("value", Cripto.cifrar(l.optString("value")));
            llaves.put(copia);
            escribir("llaves.json", llaves.toString());
        } catch (Exception e) { /* ignorado */ }
    }
    synchronized void quitarLlave(String nombre) {
        // Removes every entry with that name and rewrites the file even when none matched.
        for (int i = llaves.length() - 1; i >= 0; i--) if (nombre.equals(llaves.optJSONObject(i).optString("name"))) llaves.remove(i);
        escribir("llaves.json", llaves.toString());
    }
    /** Busca una llave y la descifra en claro respetando allowedHosts. */
    synchronized String llave(String nombre, String hostPeticion) {
        for (int i = 0; i < llaves.length(); i++) {
            JSONObject l = llaves.optJSONObject(i);
            if (l == null || !nombre.equals(l.optString("name"))) continue;
            // The first entry with the name decides; a null request host skips the check. A
            // "*.x.y" pattern admits x.y itself and any host ending in ".x.y"; other patterns need
            // an exact match.
            if (hostPeticion != null) {
                boolean permitido = false;
                JSONArray hosts = l.optJSONArray("allowedHosts");
                for (int j = 0; hosts != null && j < hosts.length(); j++) {
                    String h = hosts.optString(j).toLowerCase(Locale.ROOT);
                    if (h.startsWith("*.") ? hostPeticion.endsWith(h.substring(1)) || hostPeticion.equals(h.substring(2)) : hostPeticion.equals(h)) permitido = true;
                }
                if (!permitido) return null;
            }
            String v = Cripto.descifrar(l.optString("value"));
            // An empty decrypted value is reported as null, the same as a missing or denied key.
            return v.isEmpty() ? null : v;
        }
        return null;
    }
    /** Llave de Claude: la guardada en esta plataforma (cifrada) o, mientras no haya, una llave
     *  permitida para `api.anthropic.com`. */
    String llaveClaude() {
        // The key stored in the claude_llave preference wins; otherwise the two named keys are
        // tried in order, each restricted to that host.
        String propia = Cripto.descifrar(pref("claude_llave", ""));
        if (!propia.isEmpty()) return propia;
        String l = llave("ANTHROPIC_API_KEY", "api.anthropic.com");
        return l != null ? l : llave("CLAUDE_API_KEY", "api.anthropic.com");
    }

    // ── ajustes generales ──
    synchronized JSONObject ajustesEscritorio() { return ajustesEscritorio; }
    synchronized void guardarAjustesEscritorio(JSONObject a) {
        // Null resets to an empty object; an accepted object is kept by reference.
        ajustesEscritorio = a == null ? new JSONObject() : a;
        escribir("ajustes-pc.json", ajustesEscritorio.toString());
    }
}
