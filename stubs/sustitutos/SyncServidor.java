/*
 * Test stand-in for the sync server that Sync.api calls (not the real service):
 * POST .../sync.php?action=register|login|logout|pull|push with JSON bodies. Keeps accounts,
 * session tokens and sealed records in memory; records get an increasing sequence number and
 * pull pages through them.
 */
package sustitutos;

import com.sun.net.httpserver.HttpExchange;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

final class SyncServidor {
    /** correo → auth. */
    private static final Map<String, String> CUENTAS = new HashMap<>();
    /** token → correo. */
    private static final Map<String, String> SESIONES = new HashMap<>();
    /** correo → (seq → registro). */
    private static final Map<String, TreeMap<Long, JSONObject>> REGISTROS = new HashMap<>();
    /** correo\nc\nid → seq. */
    private static final Map<String, Long> INDICE = new HashMap<>();
    private static final SecureRandom AZAR = new SecureRandom();
    private static long seq;

    static void atender(HttpExchange ex) throws Exception {
        String accion = "";
        String q = ex.getRequestURI().getRawQuery();
        for (String par : q == null ? new String[0] : q.split("&"))
            if (par.startsWith("action=")) accion = par.substring(7);
        String token = ex.getRequestHeaders().getFirst("Authorization");
        token = token != null && token.startsWith("Bearer ") ? token.substring(7).trim() : null;
        JSONObject cuerpo;
        try {
            cuerpo = new JSONObject(ServidorPrueba.leer(ex));
        } catch (Exception e) {
            ServidorPrueba.json(ex, 400, error("El cuerpo no es JSON válido."));
            return;
        }
        Object[] r;
        synchronized (SyncServidor.class) {
            r = accion(accion, cuerpo, token);
        }
        ServidorPrueba.json(ex, (Integer) r[0], (JSONObject) r[1]);
    }

    private static Object[] accion(String accion, JSONObject b, String token) throws Exception {
        String correo = b.optString("email").trim().toLowerCase(Locale.ROOT), auth = b.optString("auth");
        switch (accion) {
            case "register":
                if (correo.isEmpty() || auth.isEmpty()) return new Object[]{400, error("Faltan el correo o la llave.")};
                if (CUENTAS.containsKey(correo)) return new Object[]{409, error("Ya existe una cuenta con ese correo.")};
                CUENTAS.put(correo, auth);
                return new Object[]{200, sesion(correo)};
            case "login":
                if (correo.isEmpty() || !auth.equals(CUENTAS.get(correo)))
                    return new Object[]{401, error("Correo o contraseña incorrectos.")};
                return new Object[]{200, sesion(correo)};
            case "logout":
                if (token != null) SESIONES.remove(token);
                return new Object[]{200, new JSONObject()};
            case "pull":
            case "push":
                break;
            default:
                return new Object[]{400, error("Acción desconocida.")};
        }
        String cuenta = token == null ? null : SESIONES.get(token);
        if (cuenta == null) return new Object[]{401, error("Sesión no válida.")};
        TreeMap<Long, JSONObject> suyos = REGISTROS.computeIfAbsent(cuenta, k -> new TreeMap<>());
        if (accion.equals("push")) {
            JSONArray lote = b.optJSONArray("records");
            if (lote == null) return new Object[]{400, error("Faltan los registros.")};
            for (int i = 0; i < lote.length(); i++) {
                JSONObject x = lote.getJSONObject(i);
                boolean borrado = x.optBoolean("deleted");
                JSONObject reg = new JSONObject().put("c", x.optString("c")).put("id", x.optString("id"))
                        .put("updatedAt", x.opt("updatedAt")).put("deleted", borrado)
                        .put("blob", borrado ? null : x.opt("blob"));
                Long viejo = INDICE.put(cuenta + "\n" + reg.getString("c") + "\n" + reg.getString("id"), ++seq);
                if (viejo != null) suyos.remove(viejo);
                suyos.put(seq, reg);
            }
            return new Object[]{200, new JSONObject().put("ok", true).put("cursor", suyos.isEmpty() ? 0 : suyos.lastKey())};
        }
        long desde = b.optLong("since"), cursor = desde;
        JSONArray out = new JSONArray();
        for (Map.Entry<Long, JSONObject> e : suyos.tailMap(desde, false).entrySet()) {
            if (out.length() == 200) break;
            out.put(e.getValue());
            cursor = e.getKey();
        }
        return new Object[]{200, new JSONObject().put("records", out).put("cursor", cursor)
                .put("more", suyos.higherKey(cursor) != null)};
    }

    private static JSONObject sesion(String correo) throws Exception {
        byte[] b = new byte[24];
        AZAR.nextBytes(b);
        String t = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
        SESIONES.put(t, correo);
        return new JSONObject().put("token", t);
    }

    private static JSONObject error(String m) throws Exception {
        return new JSONObject().put("error", m);
    }
}
