package mx.elvarix.cynapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import sustitutos.AlmacenLlaves;

/** Base de las pruebas: estado limpio de la app y ayudas para tocar la pantalla como una persona. */
abstract class Pruebas {

    @Before
    public void estadoLimpio() throws Exception {
        AlmacenLlaves.instalar();
        // Datos y Sync son únicos por proceso; cada prueba trae carpetas nuevas.
        for (Class<?> c : new Class<?>[]{Datos.class, Sync.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("yo");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** La pantalla principal abierta por la última llamada a abrir. */
    static ActivityController<MainActivity> control;

    static MainActivity abrir() {
        control = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return control.get();
    }

    /** Elige una opción del menú de la barra. */
    static void menu(MainActivity a, String opcion) {
        tocar(raiz(a), "Menú");
        PopupMenu m = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < m.getMenu().size(); i++)
            if (m.getMenu().getItem(i).getTitle().toString().equals(opcion))
                shadowOf(m).getOnMenuItemClickListener().onMenuItemClick(m.getMenu().getItem(i));
        idle();
    }

    /** Abre la pantalla que la principal pidió, como lo hace Android. */
    static <T extends Activity> T siguiente(Activity a, Class<T> tipo) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(tipo.getName(), i.getComponent().getClassName());
        T b = Robolectric.buildActivity(tipo, i).setup().get();
        idle();
        return b;
    }

    /** Devuelve a la principal el resultado con que terminó la lista. */
    static void regresar(MainActivity a, Activity lista) {
        assertTrue(lista.isFinishing());
        shadowOf(a).receiveResult(new Intent(a, lista.getClass()), shadowOf(lista).getResultCode(), shadowOf(lista).getResultIntent());
        idle();
    }

    static AlertDialog dialogo() { return (AlertDialog) ShadowAlertDialog.getLatestDialog(); }

    /** La fila (o control) que contiene el texto dado. */
    static View fila(View raiz, String inicio) { return (View) texto(raiz, inicio).getParent(); }

    /** Escribe en los campos del último diálogo (null deja el campo) y toca su botón principal. */
    static void llenar(String... campos) {
        List<EditText> f = todas(dialogo().getWindow().getDecorView(), EditText.class);
        for (int i = 0; i < campos.length; i++) if (campos[i] != null) f.get(i).setText(campos[i]);
        aceptar();
    }

    /** Toca «Agregar» en la lista y llena el diálogo que abre. */
    static void agregar(Activity l, String... campos) {
        tocar(raiz(l), "Agregar");
        llenar(campos);
    }

    /** Toca el botón principal del último diálogo. */
    static void aceptar() {
        dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Corre la cola de la pantalla hasta que se cumpla la condición (o falla a los 20 s). */
    static void esperar(BooleanSupplier cond) throws Exception {
        long fin = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > fin) throw new AssertionError("no llegó a tiempo");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    static <T extends View> List<T> todas(View v, Class<T> tipo) {
        List<T> out = new ArrayList<>();
        if (tipo.isInstance(v) && v.isShown()) out.add(tipo.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(todas(((ViewGroup) v).getChildAt(i), tipo));
        return out;
    }

    /** El texto visible que empieza con lo dado. */
    static TextView texto(View raiz, String inicio) {
        for (TextView t : todas(raiz, TextView.class))
            if (t.getText().toString().startsWith(inicio)) return t;
        throw new AssertionError("no se ve «" + inicio + "»");
    }

    static boolean seVe(View raiz, String inicio) {
        for (TextView t : todas(raiz, TextView.class)) if (t.getText().toString().startsWith(inicio)) return true;
        return false;
    }

    static void tocar(View raiz, String inicio) { texto(raiz, inicio).performClick(); idle(); }

    static View raiz(Activity a) { return a.getWindow().getDecorView(); }

    /** La pestaña a la vista, con sus llamadas de carga encendidas. */
    static WebView web(Activity a) {
        WebView w = todas(raiz(a), WebView.class).get(0);
        shadowOf(w).performSuccessfulPageLoadClientCallbacks();
        idle();
        return w;
    }
}
