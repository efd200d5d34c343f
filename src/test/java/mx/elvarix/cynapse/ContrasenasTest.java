package mx.elvarix.cynapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContrasenasTest extends Pruebas {

    /** Contesta la última evaluación como lo haría la página (valor en JSON). */
    static void responder(WebView w, String valor) {
        shadowOf(w).getLastEvaluatedJavascriptCallback().onReceiveValue(valor);
        idle();
    }

    static String ultimo(WebView w) { return shadowOf(w).getLastEvaluatedJavascript(); }

    /** Lo que TOMAR devuelve tras un envío de acceso. */
    static String captura(String u, String p) throws Exception {
        return JSONObject.quote(new JSONObject().put("u", u).put("p", p).toString());
    }

    /** La página avisa por el puente que se envió un acceso. */
    static void enviarAcceso(WebView w, String u, String p) throws Exception {
        ((MainActivity.Puente) shadowOf(w).getJavascriptInterface("CYNAPSE_NATIVO")).revisar();
        idle();
        assertEquals(Js.TOMAR, ultimo(w));
        responder(w, captura(u, p));
    }

    @Test
    public void capturaOfreceGuardarYActualizar() throws Exception {
        MainActivity a = abrir();
        WebView w = web(a);
        w.loadUrl("https://example.com/entrar");
        idle();
        responder(w, "\"\"");
        assertFalse(seVe(raiz(a), "¿"));

        enviarAcceso(w, "ana", "secreta1");
        tocar(fila(raiz(a), "¿Guardar la contraseña de ana para example.com?"), "Guardar");
        List<JSONObject> l = Datos.de(a).loginsPara("https://example.com/");
        assertEquals(1, l.size());
        assertEquals("secreta1", Datos.contrasenaDe(l.get(0)));

        enviarAcceso(w, "ana", "secreta1");
        assertFalse(seVe(raiz(a), "¿"));

        enviarAcceso(w, "ana", "otra");
        tocar(fila(raiz(a), "¿Actualizar la contraseña guardada de ana en example.com?"), "Actualizar");
        assertEquals(1, Datos.de(a).logins().length());
        assertEquals("otra", Datos.contrasenaDe(Datos.de(a).logins().optJSONObject(0)));
    }

    @Test
    public void rellenaAlOfrecerYAPedido() {
        MainActivity a = abrir();
        WebView w = web(a);
        Datos d = Datos.de(a);
        tocar(raiz(a), "Rellenar");
        assertTrue(seVe(raiz(a), "No hay contraseñas guardadas para este sitio."));

        d.guardarLogin(null, "https://example.com", "ana", "secreta1");
        w.loadUrl("http://example.com/entrar");
        idle();
        assertEquals(Js.TOMAR, ultimo(w));
        w.loadUrl("https://example.com/entrar");
        idle();
        assertEquals(Js.HAY_LOGIN, ultimo(w));
        ValueCallback<String> hay = shadowOf(w).getLastEvaluatedJavascriptCallback();
        tocar(raiz(a), "Rellenar");
        assertEquals(Js.rellenar("ana", "secreta1"), ultimo(w));
        hay.onReceiveValue("false");
        idle();
        assertFalse(seVe(raiz(a), "Hay una"));
        hay.onReceiveValue("true");
        idle();
        // La oferta ya no rellena si la pestaña se fue a otra página.
        w.loadUrl("https://example.com/otra");
        idle();
        tocar(fila(raiz(a), "Hay una contraseña guardada"), "Rellenar");
        assertEquals(Js.HAY_LOGIN, ultimo(w));
        responder(w, "true");
        tocar(fila(raiz(a), "Hay una contraseña guardada"), "Rellenar");
        assertEquals(Js.rellenar("ana", "secreta1"), ultimo(w));

        d.guardarLogin(null, "https://example.com", "bea", "clave2");
        w.loadUrl("https://example.com/entrar");
        idle();
        responder(w, "true");
        tocar(fila(raiz(a), "Hay 2 contraseñas guardadas"), "Rellenar");
        shadowOf(dialogo()).clickOnItem(1);
        assertEquals(Js.rellenar("bea", "clave2"), ultimo(w));
        tocar(raiz(a), "Rellenar");
        shadowOf(dialogo()).clickOnItem(0);
        assertEquals(Js.rellenar("ana", "secreta1"), ultimo(w));
    }

    @Test
    public void loginsParaSoloElSitioYSusSubdominiosEnHttps() {
        Datos d = Datos.de(abrir());
        d.guardarLogin(null, "https://example.com/entrar", "ana", "x");
        d.guardarLogin(null, "http://localhost:8080", "yo", "y");
        assertEquals(1, d.loginsPara("https://cuentas.Example.com/").size());
        assertEquals(0, d.loginsPara("https://otroexample.com/").size());
        assertEquals(0, d.loginsPara("http://example.com/").size());
        assertEquals(1, d.loginsPara("http://localhost:8080/").size());
        d.guardarLogin(null, "https://cuentas.example.com", "bea", "z");
        assertEquals(1, d.loginsPara("https://example.com/").size());
    }

    @Test
    public void listaAgregaMuestraTrasElBloqueoAbreYBorra() {
        MainActivity a = abrir();
        WebView w = web(a);
        menu(a, "Contraseñas");
        ListaActivity l = siguiente(a, ListaActivity.class);
        agregar(l, "http://example.com", "ana", "secreta1");
        agregar(l, "example.com", "ana", "");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Escribe un sitio https y la contraseña.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Datos.de(a).logins().length());
        agregar(l, "example.com", "ana", "secreta1");
        assertTrue(seVe(raiz(l), "ana · https://example.com"));

        // Sin bloqueo en el teléfono copia de una vez.
        fila(raiz(l), "ana · ").performClick();
        shadowOf(dialogo()).clickOnItem(1);
        ClipboardManager c = l.getSystemService(ClipboardManager.class);
        assertEquals("secreta1", c.getPrimaryClip().getItemAt(0).getText().toString());

        shadowOf(l.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        for (int r : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            fila(raiz(l), "ana · ").performClick();
            AlertDialog opciones = dialogo();
            shadowOf(opciones).clickOnItem(0);
            Intent candado = shadowOf(l).getNextStartedActivityForResult().intent;
            assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, candado.getAction());
            shadowOf(l).receiveResult(candado, r, null);
            idle();
            if (r == Activity.RESULT_CANCELED) assertSame(opciones, dialogo());
        }
        assertEquals("secreta1", shadowOf(dialogo()).getMessage().toString());

        fila(raiz(l), "ana · ").performClick();
        shadowOf(dialogo()).clickOnItem(3);
        regresar(a, l);
        assertEquals("https://example.com", w.getUrl());

        menu(a, "Contraseñas");
        l = siguiente(a, ListaActivity.class);
        fila(raiz(l), "ana · ").performClick();
        shadowOf(dialogo()).clickOnItem(4);
        aceptar();
        assertTrue(seVe(raiz(l), "Aún no hay nada aquí"));
        assertEquals(0, Datos.de(a).logins().length());
    }
}
