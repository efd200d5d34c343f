package mx.elvarix.cynapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sustitutos.ServidorPrueba;

@RunWith(RobolectricTestRunner.class)
public class ActualizacionesTest extends Pruebas {

    @Before
    public void servidor() throws Exception { ServidorPrueba.iniciar(); }

    @After
    public void publicacionOriginal() { System.clearProperty("stubs.actualizaciones"); }

    /** Publica en el servidor sustituto android.json con esa versión y su APK. */
    private static void publicar(String version) throws Exception {
        Path d = Files.createTempDirectory("actualizaciones");
        Files.writeString(d.resolve("android.json"), "{\"version\":\"" + version
                + "\",\"url\":\"https://descargas.example/actualizaciones/cynapse-" + version + ".apk\"}");
        Files.write(d.resolve("cynapse-" + version + ".apk"), new byte[]{'P', 'K', 3, 4});
        System.setProperty("stubs.actualizaciones", d.toString());
    }

    @Test
    public void versionNuevaOfreceInstalarYLaInstala() throws Exception {
        publicar("0.3.0");
        MainActivity a = abrir();
        esperar(() -> seVe(raiz(a), "CINAPSE 0.3.0 está lista para instalarse."));
        tocar(raiz(a), "Instalar");
        PackageInstaller pi = a.getPackageManager().getPackageInstaller();
        assertEquals(1, pi.getAllSessions().size());
        shadowOf(pi).setSessionSucceeds(pi.getAllSessions().get(0).getSessionId());
        idle();
        Intent estado = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // El sistema avisa el final de la sesión a MainActivity, a quien se entregó el commit.
        assertEquals(MainActivity.class.getName(), estado.getComponent().getClassName());
    }

    @Test
    public void mismaVersionNoDiceNada() throws Exception {
        publicar("0.2.0");
        MainActivity a = abrir();
        assertEquals("0.2.0", Datos.de(a).pref("novedades_vistas", null));
        assertNull(dialogo());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Thread.sleep(2000);
        idle();
        assertFalse(seVe(raiz(a), "Instalar"));
        assertFalse(seVe(raiz(a), "CINAPSE"));
    }

    @Test
    public void ajustesGuardaLlaveEInicioYDiceLasFallas() throws Exception {
        MainActivity a = abrir();
        menu(a, "Ajustes");
        AjustesActivity j = siguiente(a, AjustesActivity.class);
        View r = raiz(j);
        assertTrue(seVe(r, "Aún no hay una llave guardada."));
        todas(r, EditText.class).get(0).setText(" sk-ant-mia ");
        tocar(r, "Guardar llave");
        assertEquals("sk-ant-mia", Datos.de(j).llaveClaude());
        assertTrue(seVe(r, "Hay una llave guardada en este teléfono."));
        assertFalse(seVe(r, "sk-ant-mia"));
        tocar(r, "Guardar llave");
        assertTrue(Datos.de(j).llaveClaude() == null);

        todas(r, EditText.class).get(1).setText("mi-sitio.example/inicio");
        tocar(r, "Guardar página de inicio");
        tocar(raiz(a), "Inicio");
        assertEquals("https://mi-sitio.example/inicio", web(a).getUrl());

        tocar(r, "Ver novedades");
        assertTrue(shadowOf(dialogo()).getTitle().toString().startsWith("Novedades de CINAPSE 0.2.0"));

        HttpServer s = (HttpServer) System.getProperties().remove("sustitutos.servidor");
        s.stop(0);
        try {
            tocar(r, "Buscar actualizaciones");
            esperar(() -> seVe(r, "No se pudo revisar: No se pudo conectar con descargas.example"));
        } finally {
            ServidorPrueba.iniciar();
        }
        publicar("0.2.0");
        tocar(r, "Buscar actualizaciones");
        esperar(() -> seVe(r, "Ya tienes la versión más reciente."));
    }
}
