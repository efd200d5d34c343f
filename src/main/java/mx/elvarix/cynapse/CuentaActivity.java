/*
 * Builds a screen that shows either a sign-in form or the signed-in account panel, choosing
 * between them from sync.conectado() each time pintar rebuilds the scrolling body. Calls to Sync's
 * entrar, sincronizar and salir run on new background threads. Every view change they trigger is
 * posted back through the main-looper handler ui. The signed-in panel sets sync.oyente so the
 * status text refreshes when Sync reports, and onDestroy clears it so views of a destroyed
 * activity are no longer touched.
 */
package mx.elvarix.cynapse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/** Cuenta CINAPSE y sincronización cifrada. */
public class CuentaActivity extends Activity {

    /**
     * Bound to the main looper so background threads can hand view updates back to the UI thread.
     */
    private final Handler ui = new Handler(Looper.getMainLooper());
    private Sync sync;
    /**
     * Container that pintar empties and refills; tarjeta attaches cards to it.
     */
    private LinearLayout cuerpo;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        sync = Sync.de(this);
        LinearLayout raiz = Ui.columna(this);
        raiz.setBackgroundColor(0xFFF4F6FA);
        raiz.addView(Ui.encabezado(this, "Cuenta CINAPSE"));
        ScrollView sc = new ScrollView(this);
        cuerpo = Ui.columna(this);
        cuerpo.setPadding(Ui.dp(this, 14), Ui.dp(this, 4), Ui.dp(this, 14), Ui.dp(this, 24));
        sc.addView(cuerpo);
        // Height 0 with weight 1 lets the scroll view fill the space left under the header.
        raiz.addView(sc, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f));
        setContentView(raiz);
        pintar();
    }

    @Override
    protected void onDestroy() { sync.oyente = null; super.onDestroy(); }

    /**
     * Runs on creation and after sign-in or sign-out completes; clearing first keeps the two
     * layouts from stacking.
     */
    final void pintar() {
        cuerpo.removeAllViews();
        if (sync.conectado()) conectado(); else entrar();
    }

    /**
     * Creates a full-width, wrap-height card with 6 dp above and below, already attached to
     * cuerpo.
     */
    private LinearLayout tarjeta() {
        LinearLayout t = Ui.tarjeta(this);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        p.setMargins(0, Ui.dp(this, 6), 0, Ui.dp(this, 6));
        cuerpo.addView(t, p);
        return t;
    }

    /**
     * Full-width, wrap-height params with only a top margin, used to space items inside a card.
     */
    private static LinearLayout.LayoutParams arriba(Activity ctx, int dp) {
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        p.topMargin = Ui.dp(ctx, dp);
        return p;
    }

    // ---- Sin sesión: entrar o registrarse ----
    private void entrar() {
        LinearLayout t = tarjeta();
        t.addView(Ui.texto(this, "Tu cuenta CINAPSE", 18f, 0xFF0E1B33, true));
        t.addView(Ui.texto(this, "Usa la misma cuenta que en tu PC para tener aquí tus "
                + "favoritos, contraseñas, Mis sistemas e historial. Todo viaja cifrado con "
                + "tu contraseña: el servidor no puede leer nada.", 13f, 0xFF64748B, false),
                arriba(this, 4));

        EditText correo = Ui.campo(this, "Correo", InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        EditText clave = Ui.campo(this, "Contraseña (mínimo 10 caracteres)", InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        EditText servidor = Ui.campo(this, "Servidor", InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_URI);
        // Prefilled so users who never open the hidden field still send the current server.
        servidor.setText(sync.servidor());
        t.addView(correo, arriba(this, 12));
        t.addView(clave, arriba(this, 8));

        TextView ver = Ui.texto(this, "Servidor de la cuenta ▾", 13f, 0xFF6D28D9, false);
        ver.setPadding(0, Ui.dp(this, 10), 0, Ui.dp(this, 4));
        servidor.setVisibility(View.GONE);
        // Tapping the label toggles the server field between GONE and VISIBLE; it starts hidden.
        ver.setOnClickListener(v -> servidor.setVisibility(
                servidor.getVisibility() == View.GONE ? View.VISIBLE : View.GONE));
        t.addView(ver);
        t.addView(servidor, arriba(this, 4));

        TextView estado = Ui.texto(this, "", 13f, 0xFFDC2626, false);
        t.addView(estado, arriba(this, 8));

        Button entrarBtn = Ui.boton(this, "Iniciar sesión", true);
        Button crear = Ui.boton(this, "Crear cuenta", false);
        t.addView(entrarBtn, arriba(this, 10));
        t.addView(crear, arriba(this, 8));

        // One listener serves both buttons; comparing the clicked view with crear decides between
        // creating an account and signing in.
        View.OnClickListener accion = v -> {
            final boolean esCrear = (v == crear);
            final String em = correo.getText().toString().trim();
            final String pw = clave.getText().toString();
            final String srv = servidor.getText().toString().trim();
            // An empty email or password stops here with a message and no request; an empty server
            // is passed through.
            if (em.isEmpty() || pw.isEmpty()) { estado.setText("Escribe tu correo y tu contraseña."); return; }
            Runnable hacer = () -> {
                // Both buttons stay disabled while the thread runs, blocking a second request;
                // only the failure path re-enables them, because success rebuilds the whole
                // screen.
                entrarBtn.setEnabled(false); crear.setEnabled(false);
                estado.setTextColor(0xFF64748B);
                estado.setText(esCrear ? "Creando tu cuenta… (unos segundos)"
                        : "Entrando y trayendo tus datos… (unos segundos)");
                new Thread(() -> {
                    try {
                        sync.entrar(srv, em, pw, esCrear);
                        // The session is now connected, so pintar on the UI thread switches to the
                        // signed-in panel.
                        ui.post(this::pintar);
                    } catch (Exception e) {
                        ui.post(() -> {
                            estado.setTextColor(0xFFDC2626);
                            estado.setText(e.getMessage());
                            entrarBtn.setEnabled(true); crear.setEnabled(true);
                        });
                    }
                }).start();
            };
            // Creating requires confirming the warning dialog first, and Cancelar sends nothing;
            // sign-in proceeds at once.
            if (esCrear) {
                new AlertDialog.Builder(this)
                        .setTitle("Antes de crear la cuenta")
                        .setMessage("Tu contraseña cifra todos tus datos y no se puede recuperar. "
                                + "Si la olvidas, tendrás que crear otra cuenta. Guárdala en un "
                                + "lugar seguro.")
                        .setPositiveButton("Entendido, crear", (d, w) -> hacer.run())
                        .setNegativeButton("Cancelar", null).show();
            } else {
                hacer.run();
            }
        };
        entrarBtn.setOnClickListener(accion);
        crear.setOnClickListener(accion);
    }

    // ---- Con sesión: estado, qué sincronizar, acciones ----
    private void conectado() {
        LinearLayout t = tarjeta();
        t.addView(Ui.texto(this, sync.correo(), 18f, 0xFF0E1B33, true));
        TextView estado = Ui.texto(this, textoEstado(), 13f, 0xFF64748B, false);
        t.addView(estado, arriba(this, 4));
        // The message argument is ignored; the status line is rebuilt from Sync's fields on the UI
        // thread.
        sync.oyente = msg -> ui.post(() -> estado.setText(textoEstado()));

        Button sincronizarBtn = Ui.boton(this, "Sincronizar ahora", true);
        sincronizarBtn.setOnClickListener(v -> new Thread(() -> {
            // A failed sync is swallowed here, but the status text built next still appends
            // sync.error if Sync set it.
            try { sync.sincronizar(); } catch (Exception ignored) { }
            ui.post(() -> estado.setText(textoEstado()));
        }).start());
        t.addView(sincronizarBtn, arriba(this, 12));

        LinearLayout opc = tarjeta();
        opc.addView(Ui.texto(this, "Qué se sincroniza", 16f, 0xFF0E1B33, true));
        // Each entry holds a key at index 0, a label at index 1 and, at index 2, "0" for
        // collections only received from the PC.
        for (String[] c : Sync.COLECCIONES) {
            CheckBox cb = new CheckBox(this);
            cb.setText(c[1] + ("0".equals(c[2]) ? " (solo se reciben de la PC)" : ""));
            cb.setTextColor(0xFF0E1B33);
            cb.setButtonTintList(ColorStateList.valueOf(0xFF6D28D9));
            cb.setChecked(sync.activa(c[0]));
            // Each toggle immediately calls sync.activar with that collection's key; there is no
            // separate save step.
            cb.setOnCheckedChangeListener((bt, on) -> sync.activar(c[0], on));
            opc.addView(cb);
        }

        Button salir = Ui.boton(this, "Cerrar sesión en este teléfono", false);
        salir.setOnClickListener(v -> new AlertDialog.Builder(this)
                .setMessage("Se cierra la sesión solo en este teléfono. Tus datos se quedan aquí y en la nube.")
                .setPositiveButton("Cerrar sesión", (d, w) -> new Thread(() -> {
                    // Sign-out runs off the UI thread, then pintar shows the sign-in form again.
                    sync.salir(); ui.post(this::pintar); }).start())
                .setNegativeButton("Cancelar", null).show());
        // Added straight to cuerpo, so the button sits below the cards rather than inside one.
        cuerpo.addView(salir, arriba(this, 12));
    }

    private String textoEstado() {
        String s = "Estado: " + sync.estado;
        // Turns an ISO-style timestamp with a T between date and time and a trailing Z into a
        // space-separated one ending in " UTC".
        if (sync.ultima() != null) s += "\nÚltima sincronización: " + sync.ultima()
                .replace('T', ' ').replace("Z", " UTC");
        // A stored error message is appended on its own line.
        if (sync.error != null) s += "\n" + sync.error;
        return s;
    }
}
