/*
 * Test stand-in for the Messages API at POST /v1/messages as Claude.llamar calls it (not the real
 * service, no model behind it). Checks the x-api-key (System property "stubs.claude.llave") and
 * builds each answer from the last message: tool results are echoed back as text, and a question
 * in simple Spanish ("abre ...", "lee la página", "haz clic en ...", ...) becomes a tool_use
 * block for one of the offered tools; anything else gets a text answer quoting the question.
 */
package sustitutos;

import com.sun.net.httpserver.HttpExchange;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

final class ClaudeApi {
    private static final AtomicInteger N = new AtomicInteger();
    /** Herramienta, patrón sobre el primer párrafo y nombres de los grupos capturados, en orden de prioridad. */
    private static final String[][] PEDIDOS = {
            {"abrir_pagina", "\\babre\\s+(\\S+)", "url"},
            {"leer_pagina", "\\blee la p[aá]gina\\b"},
            {"hacer_clic", "\\bhaz clic en\\s+(.+)", "texto"},
            {"escribir", "\\bescribe\\s+(.+?)\\s+en\\s+(.+)", "texto", "campo"},
            {"atras", "\\b(?:regresa|atr[aá]s)\\b"},
            {"mis_sistemas", "\\bmis sistemas\\b"},
            {"buscar_favoritos", "\\bbusca en favoritos\\s+(.+)", "consulta"},
    };

    static void atender(HttpExchange ex) throws Exception {
        String txt = ServidorPrueba.leer(ex);
        if (!System.getProperty("stubs.claude.llave", "sk-prueba-cynapse").equals(ex.getRequestHeaders().getFirst("x-api-key"))) {
            ServidorPrueba.json(ex, 401, error("authentication_error", "invalid x-api-key"));
            return;
        }
        JSONObject b, ult;
        JSONArray msgs;
        try {
            b = new JSONObject(txt);
            msgs = b.getJSONArray("messages");
            b.getString("model");
            ult = msgs.getJSONObject(msgs.length() - 1);
        } catch (Exception e) {
            ServidorPrueba.json(ex, 400, error("invalid_request_error", "Faltan model o messages: " + e.getMessage()));
            return;
        }
        int n = N.incrementAndGet();
        JSONArray content = new JSONArray();
        String stop = "end_turn";
        Object c = ult.opt("content");
        StringBuilder res = new StringBuilder();
        int resultados = 0;
        for (int i = 0; "user".equals(ult.optString("role")) && c instanceof JSONArray && i < ((JSONArray) c).length(); i++) {
            JSONObject r = ((JSONArray) c).optJSONObject(i);
            if (r == null || !"tool_result".equals(r.optString("type"))) continue;
            if (resultados++ > 0) res.append('\n');
            res.append(r.optBoolean("is_error") ? "(error) " : "").append(texto(r.opt("content")));
        }
        if (resultados > 0) {
            content.put(bloque("Resultado de la herramienta: " + res));
        } else {
            String q = texto(c).split("\n\n", 2)[0].trim();
            Set<String> ofrecidas = new HashSet<>();
            JSONArray tools = b.optJSONArray("tools");
            for (int i = 0; tools != null && i < tools.length(); i++) ofrecidas.add(tools.optJSONObject(i).optString("name"));
            for (String[] p : PEDIDOS) {
                Matcher m = Pattern.compile("(?iU)" + p[1]).matcher(q);
                if (!ofrecidas.contains(p[0]) || !m.find()) continue;
                JSONObject in = new JSONObject();
                for (int i = 2; i < p.length; i++)
                    in.put(p[i], m.group(i - 1).replaceAll("^[«\"“']+|[»\"”'.!?]+$", "").trim());
                if (p[0].equals("escribir")) in.put("enviar", false);
                content.put(bloque("Enseguida uso la herramienta " + p[0] + "."));
                content.put(new JSONObject().put("type", "tool_use").put("id", "toolu_" + n).put("name", p[0]).put("input", in));
                stop = "tool_use";
                break;
            }
            if (content.length() == 0) content.put(bloque("Recibí tu pregunta: «" + q + "»."));
        }
        ServidorPrueba.json(ex, 200, new JSONObject().put("id", "msg_" + n).put("type", "message")
                .put("role", "assistant").put("model", b.getString("model")).put("content", content)
                .put("stop_reason", stop).put("usage", new JSONObject().put("input_tokens", txt.length() / 4)
                        .put("output_tokens", Math.max(1, content.toString().length() / 4))));
    }

    /** Texto de un contenido: cadena o arreglo de bloques de texto (unidos con una línea en blanco). */
    private static String texto(Object c) {
        if (!(c instanceof JSONArray)) return c == null ? "" : String.valueOf(c);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < ((JSONArray) c).length(); i++) {
            JSONObject x = ((JSONArray) c).optJSONObject(i);
            if (x == null || !"text".equals(x.optString("type"))) continue;
            if (s.length() > 0) s.append("\n\n");
            s.append(x.optString("text"));
        }
        return s.toString();
    }

    private static JSONObject bloque(String t) throws Exception {
        return new JSONObject().put("type", "text").put("text", t);
    }

    private static JSONObject error(String tipo, String m) throws Exception {
        return new JSONObject().put("type", "error").put("error", new JSONObject().put("type", tipo).put("message", m));
    }
}
