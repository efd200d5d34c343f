package mx.elvarix.cynapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavegadorTest extends Pruebas {

    @Test
    public void aUrlDejaLasDireccionesCompletasYBuscaLasFrases() {
        assertEquals("http://a.example/x?y=1", MainActivity.aUrl(" http://a.example/x?y=1 "));
        assertEquals("https://example.com", MainActivity.aUrl("example.com"));
        assertEquals("https://www.google.com/search?q=clima%20en%20puebla", MainActivity.aUrl("clima en puebla"));
        assertEquals("https://www.google.com/search?q=clima", MainActivity.aUrl("clima"));
        assertEquals("", MainActivity.aUrl("   "));
    }

    @Test
    public void navegaConPestanasYDescargas() {
        MainActivity a = abrir();
        WebView w = web(a);
        assertEquals("https://www.google.com", w.getUrl());
        EditText barra = todas(raiz(a), EditText.class).get(0);
        barra.setText("example.com");
        barra.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("https://example.com", w.getUrl());
        barra.setText(" ");
        barra.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("https://example.com", w.getUrl());
        tocar(raiz(a), "Recargar");
        assertEquals(1, shadowOf(w).getReloadInvocations());
        tocar(raiz(a), "Inicio");
        assertEquals("https://www.google.com", w.getUrl());

        // Nueva pestaña desde el diálogo de pestañas.
        tocar(raiz(a), "1\nPestañas");
        aceptar();
        WebView w2 = web(a);
        assertNotSame(w, w2);
        w2.loadUrl("https://example.org/");
        idle();
        tocar(raiz(a), "2\nPestañas");
        tocar(dialogo().getWindow().getDecorView(), "https://www.google.com");
        assertEquals(w, web(a));
        // Cerrar la primera deja la otra; cerrar la última abre el inicio en una nueva.
        tocar(raiz(a), "2\nPestañas");
        tocar(dialogo().getWindow().getDecorView(), "Cerrar");
        assertEquals(w2, web(a));
        assertTrue(shadowOf(w).wasDestroyCalled());
        tocar(raiz(a), "1\nPestañas");
        tocar(dialogo().getWindow().getDecorView(), "Cerrar");
        WebView w3 = web(a);
        assertNotSame(w2, w3);
        assertEquals("https://www.google.com", w3.getUrl());
        assertTrue(seVe(raiz(a), "1\nPestañas"));

        shadowOf(w3).getDownloadListener().onDownloadStart("https://example.com/docs/informe.pdf", "UA",
                "attachment; filename=\"informe.pdf\"", "application/pdf", 10);
        DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertTrue(seVe(raiz(a), "Descargando informe.pdf"));
    }

    @Test
    public void historialRegistraBuscaAbreYBorra() {
        MainActivity a = abrir();
        WebView w = web(a);
        w.loadUrl("https://example.com/uno");
        idle();
        w.loadUrl("https://example.org/dos");
        idle();
        shadowOf(w).getWebChromeClient().onReceivedTitle(w, "Página dos");
        assertEquals("Página dos", Datos.de(a).historial().optJSONObject(0).optString("title"));

        menu(a, "Historial");
        ListaActivity l = siguiente(a, ListaActivity.class);
        assertTrue(seVe(raiz(l), "Página dos"));
        todas(raiz(l), EditText.class).get(0).setText("uno");
        assertFalse(seVe(raiz(l), "Página dos"));
        fila(raiz(l), "https://example.com/uno").performClick();
        regresar(a, l);
        assertEquals("https://example.com/uno", w.getUrl());

        menu(a, "Historial");
        l = siguiente(a, ListaActivity.class);
        fila(raiz(l), "Página dos").performLongClick();
        shadowOf(dialogo()).clickOnItem(1);
        ClipboardManager c = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.org/dos", c.getPrimaryClip().getItemAt(0).getText().toString());
        fila(raiz(l), "Página dos").performLongClick();
        shadowOf(dialogo()).clickOnItem(0);
        regresar(a, l);
        assertTrue(seVe(raiz(a), "2\nPestañas"));
        assertEquals("https://example.org/dos", web(a).getUrl());

        menu(a, "Historial");
        l = siguiente(a, ListaActivity.class);
        tocar(raiz(l), "Borrar todo");
        aceptar();
        assertTrue(seVe(raiz(l), "Aún no hay nada aquí"));
        assertEquals(0, Datos.de(a).historial().length());
    }

    @Test
    public void estrellaAgregaYLaListaQuitaFavoritos() {
        MainActivity a = abrir();
        WebView w = web(a);
        w.loadUrl("https://example.com/receta");
        idle();
        TextView estrella = texto(raiz(a), "Favorito");
        assertEquals(R.drawable.ic_estrella_vacia, shadowOf(estrella.getCompoundDrawables()[1]).getCreatedFromResId());
        estrella.performClick();
        idle();
        assertEquals(R.drawable.ic_estrella, shadowOf(estrella.getCompoundDrawables()[1]).getCreatedFromResId());
        assertTrue(seVe(raiz(a), "Agregado a favoritos."));
        assertTrue(Datos.de(a).esFavorito("https://example.com/receta"));

        menu(a, "Favoritos");
        ListaActivity l = siguiente(a, ListaActivity.class);
        fila(raiz(l), "https://example.com/receta").performLongClick();
        shadowOf(dialogo()).clickOnItem(2);
        idle();
        assertTrue(seVe(raiz(l), "Aún no hay nada aquí"));
        control.pause().resume();
        assertEquals(R.drawable.ic_estrella_vacia, shadowOf(estrella.getCompoundDrawables()[1]).getCreatedFromResId());
    }
}
