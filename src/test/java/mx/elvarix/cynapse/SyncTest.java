package mx.elvarix.cynapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sustitutos.ServidorPrueba;

@RunWith(RobolectricTestRunner.class)
public class SyncTest extends Pruebas {

    private final String correo = "ana" + System.nanoTime() + "@example.com";
    private String telefono = "uno";

    @Before
    public void servidor() throws Exception { ServidorPrueba.iniciar(); }

    /** Guarda los datos de este teléfono y pasa a los de otro (vacío si es nuevo). */
    private void cambiarA(String otro) throws Exception {
        File base = RuntimeEnvironment.getApplication().getFilesDir();
        new File(base, "datos").renameTo(new File(base, "datos-" + telefono));
        new File(base, "datos-" + otro).renameTo(new File(base, "datos"));
        telefono = otro;
        estadoLimpio();
    }

    /** Desde el menú, entra o crea la cuenta y espera el panel conectado. */
    private CuentaActivity entrar(MainActivity a, String clave, boolean crear, String espera) throws Exception {
        menu(a, "Cuenta CINAPSE");
        CuentaActivity c = siguiente(a, CuentaActivity.class);
        List<EditText> campos = todas(raiz(c), EditText.class);
        campos.get(0).setText(correo);
        campos.get(1).setText(clave);
        tocar(raiz(c), crear ? "Crear cuenta" : "Iniciar sesión");
        if (crear) aceptar();
        esperar(() -> seVe(raiz(c), espera));
        return c;
    }

    @Test
    public void losDatosYUnBorradoViajanAOtroTelefono() throws Exception {
        MainActivity a = abrir();
        web(a);
        tocar(raiz(a), "Favorito");
        Datos.de(a).guardarLogin(null, "https://banco.example/entrar", "ana", "clave-del-banco");
        Datos.de(a).guardarSistema(new JSONObject().put("name", "Tienda").put("site", "https://tienda.example"));
        entrar(a, "una clave larga", true, "Estado: conectado");

        cambiarA("dos");
        a = abrir();
        TextView estrella = texto(raiz(a), "Favorito");
        assertEquals(R.drawable.ic_estrella_vacia, shadowOf(estrella.getCompoundDrawables()[1]).getCreatedFromResId());
        entrar(a, "una clave larga", false, "Estado: conectado");
        idle();
        assertEquals(R.drawable.ic_estrella, shadowOf(estrella.getCompoundDrawables()[1]).getCreatedFromResId());
        Datos d = Datos.de(a);
        assertEquals("clave-del-banco", Datos.contrasenaDe(d.loginsPara("https://banco.example/").get(0)));
        assertEquals("https://tienda.example", d.sistemas().getJSONObject(0).optString("site"));

        Sync s = Sync.de(a);
        esperar(() -> !"sincronizando".equals(s.estado));
        d.quitarSistema("tienda");
        Sync.de(a).sincronizar();
        cambiarA("uno");
        a = abrir();
        assertEquals(1, Datos.de(a).sistemas().length());
        Sync.de(a).sincronizar();
        assertEquals(0, Datos.de(a).sistemas().length());
        assertTrue(Datos.de(a).esFavorito("https://www.google.com"));
    }

    @Test
    public void claveEquivocadaSalirYSesionVencida() throws Exception {
        MainActivity a = abrir();
        menu(a, "Sincronizar ahora");
        assertEquals(CuentaActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        entrar(a, "corta", false, "Usa una contraseña de al menos 10 caracteres.");
        CuentaActivity c = entrar(a, "una clave larga", true, "Estado: conectado");
        Path datos = RuntimeEnvironment.getApplication().getFilesDir().toPath().resolve("datos");
        Path copia = Files.copy(datos.resolve("sync.json"), datos.resolve("copia.json"));

        tocar(raiz(c), "Cerrar sesión en este teléfono");
        aceptar();
        esperar(() -> seVe(raiz(c), "Iniciar sesión"));
        entrar(a, "otra clave larga", false, "Correo o contraseña incorrectos.");

        // El teléfono que conservó la sesión cerrada ya no puede sincronizar y lo dice.
        Files.move(copia, datos.resolve("sync.json"));
        estadoLimpio();
        a = abrir();
        View r = raiz(a);
        menu(a, "Sincronizar ahora");
        esperar(() -> seVe(r, "No se pudo sincronizar: Sesión no válida."));
        assertFalse(Sync.de(a).conectado() && "conectado".equals(Sync.de(a).estado));
    }
}
