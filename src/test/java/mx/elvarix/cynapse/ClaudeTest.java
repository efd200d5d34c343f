package mx.elvarix.cynapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sustitutos.ServidorPrueba;

@RunWith(RobolectricTestRunner.class)
public class ClaudeTest extends Pruebas {

    private MainActivity a;
    private View r;

    @Before
    public void chatAbierto() throws Exception {
        ServidorPrueba.iniciar();
        a = abrir();
        r = raiz(a);
        tocar(r, "Claude");
    }

    private void preguntar(String pregunta) {
        todas(r, EditText.class).get(1).setText(pregunta);
        tocar(r, "Enviar");
    }

    private void conLlave(String llave) { Datos.de(a).ponerPref("claude_llave", Cripto.cifrar(llave)); }

    @Test
    public void usaMisSistemasYFavoritosGuardados() throws Exception {
        conLlave("sk-prueba-cynapse");
        Datos.de(a).guardarSistema(new JSONObject().put("name", "Tienda").put("site", "https://tienda.example")
                .put("admin", "https://tienda.example/admin").put("connector", "secreto-db"));
        Datos.de(a).alternarFavorito("https://recetas.example/mole", "Mole poblano");
        preguntar("¿Qué tengo en mis sistemas?");
        assertTrue(seVe(r, "¿Qué tengo en mis sistemas?"));
        esperar(() -> seVe(r, "Resultado de la herramienta: - Tienda: sitio https://tienda.example, panel https://tienda.example/admin"));
        assertTrue(seVe(r, "· Revisando Mis sistemas"));
        assertFalse(seVe(r, "Claude está pensando"));
        assertFalse(todas(r, android.widget.TextView.class).toString().contains("secreto-db"));

        preguntar("Busca en favoritos mole");
        esperar(() -> seVe(r, "Resultado de la herramienta: - Mole poblano: https://recetas.example/mole"));
        tocar(r, "Nueva conversación");
        assertFalse(seVe(r, "Busca en favoritos"));
    }

    @Test
    public void abrirPaginaCargaEnLaPestanaActual() throws Exception {
        conLlave("sk-prueba-cynapse");
        WebView w = web(a);
        preguntar("Abre example.com/menu por favor");
        esperar(() -> seVe(r, "Resultado de la herramienta: Abierta: https://example.com/menu"));
        assertEquals("https://example.com/menu", w.getUrl());
    }

    @Test
    public void sinLlaveLlaveMalaYPreguntaVacia() throws Exception {
        preguntar("   ");
        assertFalse(seVe(r, "Para hablar con Claude"));
        preguntar("Hola");
        assertTrue(seVe(r, "Para hablar con Claude escribe tu llave en Ajustes › Claude."));
        conLlave("sk-otra");
        preguntar("Hola");
        esperar(() -> seVe(r, "La llave de Claude no es válida. Revísala en Ajustes › Claude."));
        assertFalse(seVe(r, "Claude está pensando"));
        assertTrue(seVe(r, "Enviar"));
    }

    @Test
    public void detenerTerminaElTurno() throws Exception {
        conLlave("sk-prueba-cynapse");
        WebView w = web(a);
        preguntar("Lee la página");
        esperar(() -> Js.LEER.equals(shadowOf(w).getLastEvaluatedJavascript()));
        tocar(r, "Detener");
        shadowOf(w).getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote("{\"titulo\":\"Inicio\"}"));
        esperar(() -> seVe(r, "· (Detenido.)"));
        esperar(() -> seVe(r, "Enviar"));
        assertFalse(seVe(r, "Claude está pensando"));
        assertFalse(seVe(r, "Resultado de la herramienta"));
    }

    @Test
    public void unaRespuestaVaciaOCortadaNoRompeLaConversacion() throws Exception {
        conLlave("sk-prueba-cynapse");
        Deque<String> cola = new LinkedBlockingDeque<>(List.of(
                "{\"content\":[],\"stop_reason\":\"end_turn\"}",
                "{\"content\":[{\"type\":\"text\",\"text\":\"Empiezo a leer\"},{\"type\":\"tool_use\","
                        + "\"id\":\"toolu_1\",\"name\":\"leer_pagina\",\"input\":{}}],\"stop_reason\":\"max_tokens\"}",
                "{\"content\":[{\"type\":\"text\",\"text\":\"Sigo aquí\"}],\"stop_reason\":\"end_turn\"}"));
        HttpsServer s = (HttpsServer) System.getProperties().get("sustitutos.servidor");
        s.createContext("/v1/messages", ex -> {
            try { contestar(ex, cola); } catch (Exception e) { throw new IOException(e); } finally { ex.close(); }
        });
        try {
            for (String pregunta : List.of("Hola", "Lee la página", "¿Sigues ahí?")) {
                int quedan = cola.size();
                preguntar(pregunta);
                esperar(() -> cola.size() < quedan && seVe(r, "Enviar"));
                assertFalse(seVe(r, "Claude respondió 400"));
            }
            assertTrue(seVe(r, "Empiezo a leer"));
            assertTrue(seVe(r, "· (La respuesta se cortó por largo.)"));
            assertTrue(seVe(r, "Sigo aquí"));
        } finally {
            s.removeContext("/v1/messages");
        }
    }

    /** Como la API: rechaza un historial con una respuesta vacía o con un tool_use sin su resultado. */
    private static void contestar(HttpExchange ex, Deque<String> cola) throws Exception {
        JSONArray m = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("messages");
        boolean valido = true;
        for (int i = 0; i < m.length(); i++) {
            Object c = m.getJSONObject(i).get("content");
            if (c instanceof JSONArray && ((JSONArray) c).length() == 0) valido = false;
            for (int j = 0; c instanceof JSONArray && j < ((JSONArray) c).length(); j++) {
                JSONObject b = ((JSONArray) c).getJSONObject(j);
                if ("tool_use".equals(b.optString("type"))
                        && (i + 1 == m.length() || !m.getJSONObject(i + 1).get("content").toString().contains(b.getString("id")))) valido = false;
            }
        }
        byte[] b = (valido ? cola.peek() : "{\"type\":\"error\",\"error\":{\"message\":\"historial no válido\"}}")
                .getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(valido ? 200 : 400, b.length);
        ex.getResponseBody().write(b);
        cola.poll();
    }
}
