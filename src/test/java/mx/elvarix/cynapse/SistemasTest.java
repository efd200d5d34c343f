package mx.elvarix.cynapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.EditText;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SistemasTest extends Pruebas {

    @Test
    public void agregaEditaBuscaBorraYAbreSistemas() {
        MainActivity a = abrir();
        WebView w = web(a);
        menu(a, "Mis sistemas");
        ListaActivity l = siguiente(a, ListaActivity.class);
        agregar(l, "Mi Tienda", "tienda.example", " ", "ventas en línea");
        agregar(l, "Blog", "", "", "notas");
        agregar(l, "¡¡!!", "x.example", "", "");
        JSONArray s = Datos.de(a).sistemas();
        assertEquals(2, s.length());
        JSONObject t = s.optJSONObject(0);
        assertEquals(Datos.claveSistema("Mi Tienda"), t.optString("key"));
        assertEquals("https://tienda.example", t.optString("site"));
        assertEquals("", t.optString("admin"));

        // Editar conserva la clave; el nombre no se puede cambiar.
        fila(raiz(l), "Mi Tienda").performLongClick();
        shadowOf(dialogo()).clickOnItem(1);
        assertFalse(todas(dialogo().getWindow().getDecorView(), EditText.class).get(0).isEnabled());
        llenar(null, null, "tienda.example/admin", null);
        assertEquals(2, s.length());
        assertEquals("mi-tienda", s.optJSONObject(0).optString("key"));
        assertEquals("https://tienda.example/admin", s.optJSONObject(0).optString("admin"));
        assertTrue(s.optJSONObject(0).has("connector"));

        // Un sistema sin sitio abre su editor.
        fila(raiz(l), "Blog").performClick();
        List<EditText> campos = todas(dialogo().getWindow().getDecorView(), EditText.class);
        assertEquals("Blog", campos.get(0).getText().toString());
        dialogo().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        EditText buscar = todas(raiz(l), EditText.class).get(0);
        for (String q : new String[]{"MI TI", "tienda.ex", "en línea"}) {
            buscar.setText(q);
            assertTrue(seVe(raiz(l), "Mi Tienda"));
            assertFalse(seVe(raiz(l), "Blog"));
        }
        buscar.setText("");

        fila(raiz(l), "Blog").performLongClick();
        shadowOf(dialogo()).clickOnItem(1);
        assertEquals("¿Borrar Blog de Mis sistemas?", shadowOf(dialogo()).getMessage().toString());
        aceptar();
        assertFalse(seVe(raiz(l), "Blog"));
        assertEquals(1, s.length());

        fila(raiz(l), "Mi Tienda").performClick();
        regresar(a, l);
        assertEquals("https://tienda.example", w.getUrl());
    }
}
