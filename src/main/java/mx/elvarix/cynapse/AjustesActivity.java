/*
 * Settings screen in CuentaActivity's style: a header and a scrolling column of cards. Claude: the
 * API key, stored encrypted with Cripto in the "claude_llave" preference that Datos.llaveClaude
 * reads (never shown back). Página de inicio: the "inicio" preference that Datos.inicio reads.
 * Actualizaciones: the installed version, a check against the published android.json that tells
 * its result or why it failed, installing a newer version, and the notes of this version.
 */
package mx.elvarix.cynapse;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/** Ajustes: Claude, página de inicio y actualizaciones. */
public class AjustesActivity extends Activity {

    private final Handler ui = new Handler(Looper.getMainLooper());
    private Datos datos;
    private LinearLayout cuerpo;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        datos = Datos.de(this);
        LinearLayout raiz = Ui.columna(this);
        raiz.setBackgroundColor(0xFFF4F6FA);
        raiz.addView(Ui.encabezado(this, "Ajustes"));
        ScrollView sc = new ScrollView(this);
        cuerpo = Ui.columna(this);
        cuerpo.setPadding(Ui.dp(this, 14), Ui.dp(this, 4), Ui.dp(this, 14), Ui.dp(this, 24));
        sc.addView(cuerpo);
        raiz.addView(sc, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f));
        setContentView(raiz);
        claude();
        inicio();
        actualizaciones();
    }

    private LinearLayout tarjeta(String titulo) {
        LinearLayout t = Ui.tarjeta(this);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        p.setMargins(0, Ui.dp(this, 6), 0, Ui.dp(this, 6));
        cuerpo.addView(t, p);
        t.addView(Ui.texto(this, titulo, 18f, 0xFF0E1B33, true));
        return t;
    }

    private String estadoLlave() {
        String k = datos.llaveClaude();
        return k == null || k.isEmpty() ? "Aún no hay una llave guardada." : "Hay una llave guardada en este teléfono.";
    }

    private void claude() {
        LinearLayout t = tarjeta("Claude");
        TextView estado = Ui.texto(this, estadoLlave(), 13f, 0xFF64748B, false);
        t.addView(estado, Ui.lpm(this, MATCH_PARENT, WRAP_CONTENT, 4));
        EditText llave = Ui.campo(this, "Llave de la API de Claude (sk-ant-…)",
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        t.addView(llave, Ui.lpm(this, MATCH_PARENT, WRAP_CONTENT, 10));
        Button guardar = Ui.boton(this, "Guardar llave", true);
        // Un campo vacío borra la llave guardada.
        guardar.setOnClickListener(v -> {
            String k = llave.getText().toString().trim();
            datos.ponerPref("claude_llave", k.isEmpty() ? null : Cripto.cifrar(k));
            llave.setText("");
            estado.setText(estadoLlave());
        });
        t.addView(guardar, Ui.lpm(this, MATCH_PARENT, WRAP_CONTENT, 8));
    }

    private void inicio() {
        LinearLayout t = tarjeta("Página de inicio");
        TextView estado = Ui.texto(this, "Ahora: " + datos.inicio(), 13f, 0xFF64748B, false);
        t.addView(estado, Ui.lpm(this, MATCH_PARENT, WRAP_CONTENT, 4));
        EditText pagina = Ui.campo(this, "Dirección (vacío: la de tu PC o Google)",
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        pagina.setText(datos.pref("inicio", ""));
        t.addView(pagina, Ui.lpm(this, MATCH_PARENT, WRAP_CONTENT, 10));
        Button guardar = Ui.boton(this, "Guardar página de inicio", true);
        guardar.setOnClickListener(v -> {
            String p = pagina.getText().toString().trim();
            datos.ponerPref("inicio", p.isEmpty() ? null : MainActivity.aUrl(p));
            pagina.setText(datos.pref("inicio", ""));
            estado.setText("Ahora: " + datos.inicio());
        });
        t.addView(guardar, Ui.lpm(this, MATCH_PARENT, WRAP_CONTENT, 8));
    }

    private void actualizaciones() {
        LinearLayout t = tarjeta("Actualizaciones");
        String version = BuildConfigLite.version(this);
        t.addView(Ui.texto(this, "Versión instalada: " + version, 13f, 0xFF64748B, false), Ui.lpm(this, MATCH_PARENT, WRAP_CONTENT, 4));
        TextView estado = Ui.texto(this, "", 13f, 0xFF0E1B33, false);
        t.addView(estado, Ui.lpm(this, MATCH_PARENT, WRAP_CONTENT, 8));
        Button buscar = Ui.boton(this, "Buscar actualizaciones", true);
        Button instalar = Ui.boton(this, "Instalar", true);
        instalar.setVisibility(View.GONE);
        buscar.setOnClickListener(v -> {
            buscar.setEnabled(false);
            estado.setText("Revisando…");
            new Thread(() -> {
                String texto;
                File apk = null;
                try {
                    Actualizador.Version nueva = Actualizador.buscar(this);
                    if (nueva == null) texto = "Ya tienes la versión más reciente.";
                    else {
                        apk = Actualizador.descargar(this, nueva);
                        texto = "CINAPSE " + nueva.version + " está lista para instalarse.";
                    }
                } catch (Exception e) {
                    texto = "No se pudo revisar: " + e.getMessage();
                }
                String fin = texto;
                File listo = apk;
                ui.post(() -> {
                    estado.setText(fin);
                    buscar.setEnabled(true);
                    if (listo == null) return;
                    instalar.setVisibility(View.VISIBLE);
                    instalar.setOnClickListener(w -> {
                        try { Actualizador.instalar(this, listo); }
                        catch (Exception e) { estado.setText("No se pudo instalar: " + e.getMessage()); }
                    });
                });
            }).start();
        });
        t.addView(buscar, Ui.lpm(this, MATCH_PARENT, WRAP_CONTENT, 10));
        t.addView(instalar, Ui.lpm(this, MATCH_PARENT, WRAP_CONTENT, 8));
        Button novedades = Ui.boton(this, "Ver novedades", false);
        novedades.setOnClickListener(v -> Novedades.mostrar(this, version));
        t.addView(novedades, Ui.lpm(this, MATCH_PARENT, WRAP_CONTENT, 8));
    }
}
