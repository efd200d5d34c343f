/*
 * Shows one of four lists (favorites, history, saved passwords or my systems), chosen by the
 * "modo" intent extra, with a search box that rebuilds the rows on every edit. onCreate builds the
 * bar and a scrolling column, then llenar reads the matching collection from Datos, filters it
 * through coincide and adds one row per entry through fila. Tapping or long-pressing a row either
 * hands a URL back to the caller through abrir, which ends the screen, or opens a dialog. Edits
 * made in a dialog write to Datos, refill the list and start a background sync through
 * avisarCambio. Revealing or copying a password first waits for the device lock confirmation, with
 * the pending action held in trasConfirmar between conBloqueo and onActivityResult.
 */
package mx.elvarix.cynapse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Ventana completa con las listas: favoritos, historial,
 * contraseñas guardadas y mis sistemas.
 */
public class ListaActivity extends Activity {

    /**
     * Shared storage obtained in onCreate; every list read and every add, edit or delete goes
     * through it.
     */
    private Datos datos;
    /**
     * Which list is shown; set once in onCreate and then checked by the bar setup, by llenar's
     * switch and by the add button's handler.
     */
    private String modo;
    /**
     * Column inside the scroll view that llenar empties and refills; fila appends each row here.
     */
    private LinearLayout lista;
    /**
     * Search field; its trimmed, lower-cased text is the filter llenar applies, and each change
     * triggers a full refill.
     */
    private EditText buscar;

    /**
     * Request code for the device-credential screen; onActivityResult uses it to tell that result
     * apart from any other.
     */
    private static final int CONFIRMAR = 12;
    /** lo que hay que correr cuando se confirmó quién es. */
    private Runnable trasConfirmar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        datos = Datos.de(this);
        modo = getIntent().getStringExtra("modo");
        // A missing extra falls back to favorites. Any other unknown value gets the Favoritos
        // title from the default branch but matches no case in llenar, so only the empty-list
        // message appears.
        if (modo == null) modo = "favoritos";

        String titulo;
        switch (modo) {
            case "historial": titulo = "Historial"; break;
            case "contrasenas": titulo = "Contraseñas"; break;
            case "sistemas": titulo = "Mis sistemas"; break;
            default: titulo = "Favoritos"; break;
        }

        LinearLayout raiz = Ui.columna(this);
        raiz.setBackgroundColor(0xFFF4F6FA);
        raiz.addView(Ui.encabezado(this, titulo));

        // Barra: buscar + acción propia de la lista.
        LinearLayout barra = Ui.fila(this);
        barra.setPadding(Ui.dp(this, 12), 0, Ui.dp(this, 12), Ui.dp(this, 6));
        buscar = Ui.campo(this, "Buscar", 0);
        buscar.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int c, int d) {}
            public void onTextChanged(CharSequence s, int a, int c, int d) {}
            // Every edit, deletions included, rebuilds the whole list from Datos instead of
            // filtering the rows already shown.
            public void afterTextChanged(Editable s) { llenar(); }
        });
        // Width 0 with weight 1 lets the search field take whatever space the optional button
        // leaves.
        barra.addView(buscar, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
        // Only the password and systems lists get an Agregar button; one handler serves both and
        // picks the dialog by mode.
        if (modo.equals("contrasenas") || modo.equals("sistemas")) {
            TextView agregar = Ui.boton(this, "Agregar", true);
            agregar.setOnClickListener(v -> {
                if (modo.equals("sistemas")) editarSistema(null);
                else agregarContrasena();
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            lp.leftMargin = Ui.dp(this, 8);
            barra.addView(agregar, lp);
        }
        // History gets a clear-all button instead, guarded by a confirmation dialog that refills
        // the list after clearing.
        if (modo.equals("historial")) {
            TextView borrar = Ui.boton(this, "Borrar todo", false);
            borrar.setOnClickListener(v -> new AlertDialog.Builder(this)
                    .setMessage("¿Borrar todo el historial de este teléfono?")
                    .setPositiveButton("Borrar", (d, i) -> { datos.borrarHistorial(); llenar(); })
                    .setNegativeButton("Cancelar", null).show());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            lp.leftMargin = Ui.dp(this, 8);
            barra.addView(borrar, lp);
        }
        raiz.addView(barra);

        ScrollView sc = new ScrollView(this);
        lista = Ui.columna(this);
        lista.setPadding(Ui.dp(this, 10), 0, Ui.dp(this, 10), Ui.dp(this, 16));
        sc.addView(lista);
        // Height 0 with weight 1 makes the scroll area fill everything below the header and bar.
        raiz.addView(sc, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));

        setContentView(raiz);
        // The first fill runs with an empty query, so all entries of the chosen list are shown.
        llenar();
    }

    // ---------- renderizar la lista ----------

    private void llenar() {
        // Rows are always rebuilt from scratch; nothing from the previous pass is reused.
        lista.removeAllViews();
        // The query is lower-cased with the root locale, so matching does not depend on the device
        // language; coincide lowers each field the same way.
        String q = buscar.getText().toString().toLowerCase(Locale.ROOT).trim();
        // Counts rows actually added; it caps history and decides whether the empty message is
        // shown.
        int hechos = 0;
        // Any exception, such as a malformed JSON entry, ends the fill silently; rows already
        // added stay and hechos keeps their count.
        try {
            switch (modo) {
                case "favoritos":
                    for (String[] f : datos.favoritosPlanos()) {
                        if (!coincide(q, f[0], f[1], f[2])) continue;
                        fila(f[0], (f[2].isEmpty() ? "" : f[2] + " · ") + f[1],
                                v -> abrir(f[1], false),
                                v -> opcionesUrl(f[1], () -> { datos.quitarFavorito(f[3]); llenar(); }));
                        hechos++;
                    }
                    break;
                case "historial":
                    JSONArray h = datos.historial();
                    // History stops after 400 matching rows; entries that fail the filter do not
                    // count toward that limit.
                    for (int i = 0; i < h.length() && hechos < 400; i++) {
                        JSONObject o = h.getJSONObject(i);
                        if (!coincide(q, o.optString("title"), o.optString("url"))) continue;
                        String url = o.optString("url");
                        // An entry with an empty title shows its URL as both title and subtitle.
                        // Passing null to opcionesUrl leaves out the remove option.
                        fila(o.optString("title").isEmpty() ? url : o.optString("title"), url,
                                v -> abrir(url, false),
                                v -> opcionesUrl(url, null));
                        hechos++;
                    }
                    break;
                case "contrasenas":
                    JSONArray logins = datos.logins();
                    for (int i = 0; i < logins.length(); i++) {
                        JSONObject o = logins.getJSONObject(i);
                        if (!coincide(q, o.optString("name"), o.optString("origin"), o.optString("username"))) continue;
                        // For a login, a tap and a long press open the same options menu.
                        fila(o.optString("name"), o.optString("username") + " · " + o.optString("origin"),
                                v -> opcionesContrasena(o),
                                v -> opcionesContrasena(o));
                        hechos++;
                    }
                    break;
                case "sistemas":
                    JSONArray sistemas = datos.sistemas();
                    for (int i = 0; i < sistemas.length(); i++) {
                        JSONObject o = sistemas.getJSONObject(i);
                        if (!coincide(q, o.optString("name"), o.optString("site"), o.optString("notes"))) continue;
                        String sub = o.optString("site").isEmpty() ? "Sin dirección todavía" : o.optString("site");
                        fila(o.optString("name"), sub,
                                v -> {
                                    if (!o.optString("site").isEmpty()) abrir(o.optString("site"), false);
                                    else editarSistema(o);
                                },
                                v -> opcionesSistema(o));
                        hechos++;
                    }
                    break;
            }
        } catch (Exception ignore) {}

        // With no rows the message depends on the query: an empty query means the list itself is
        // empty, otherwise nothing matched.
        if (hechos == 0) {
            TextView vacio = Ui.texto(this,
                    q.isEmpty()
                            ? "Aún no hay nada aquí. Si ya usas CINAPSE en tu PC, inicia sesión en Cuenta CINAPSE para traerlo."
                            : "Sin resultados.", 14, 0xFF64748B, false);
            vacio.setPadding(Ui.dp(this, 8), Ui.dp(this, 24), Ui.dp(this, 8), 0);
            lista.addView(vacio);
        }
    }

    /** buscar: basta con que algún campo contenga el texto (sin mayúsculas). */
    private static boolean coincide(String q, String... campos) {
        // An empty query matches everything. Otherwise one field containing it is enough, so "git"
        // matches a name "GitHub". Null fields are skipped rather than failing.
        if (q.isEmpty()) return true;
        for (String c : campos) {
            if (c != null && c.toLowerCase(Locale.ROOT).contains(q)) return true;
        }
        return false;
    }

    private void fila(String titulo, String sub, View.OnClickListener alTocar,
                      View.OnClickListener alAguantar) {
        LinearLayout f = Ui.columna(this);
        f.setBackground(Ui.fondo(0xFFFFFFFF, 12, 0xFFE2E8F0, this));
        f.setPadding(Ui.dp(this, 14), Ui.dp(this, 10), Ui.dp(this, 14), Ui.dp(this, 10));
        TextView t = Ui.texto(this, titulo, 15, 0xFF0E1B33, true);
        t.setSingleLine(true);
        t.setEllipsize(TextUtils.TruncateAt.END);
        TextView s = Ui.texto(this, sub, 12, 0xFF64748B, false);
        s.setSingleLine(true);
        s.setEllipsize(TextUtils.TruncateAt.END);
        f.addView(t);
        f.addView(s);
        f.setOnClickListener(alTocar);
        // Returning true consumes the long press, so the ordinary click listener does not also
        // fire.
        f.setOnLongClickListener(v -> { alAguantar.onClick(v); return true; });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        lp.setMargins(0, Ui.dp(this, 4), 0, Ui.dp(this, 4));
        lista.addView(f, lp);
    }

    // ---------- abrir y copiar ----------

    /** Devuelve la dirección como resultado y cierra la ventana. */
    private void abrir(String url, boolean nuevaPestana) {
        // The caller receives the URL in "url" and the new-tab choice in "nueva"; finish then
        // closes this screen, which delivers that result.
        setResult(RESULT_OK, new Intent().putExtra("url", url).putExtra("nueva", nuevaPestana));
        finish();
    }

    private void copiar(String quien, String texto) {
        ClipboardManager c = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The same label names the clip and starts the toast text.
        c.setPrimaryClip(ClipData.newPlainText(quien, texto));
        Toast.makeText(this, quien + " copiado", Toast.LENGTH_SHORT).show();
    }

    private void opcionesUrl(String url, Runnable borrar) {
        List<String> op = new ArrayList<>();
        op.add("Abrir en pestaña nueva");
        op.add("Copiar dirección");
        // The remove entry exists only when a removal action is passed, so index 2 can only be
        // chosen in that case; history rows pass null.
        if (borrar != null) op.add("Quitar de favoritos");
        new AlertDialog.Builder(this).setTitle(url)
                .setItems(op.toArray(new String[0]), (d, i) -> {
                    // Indexes follow the order in which the items were added above.
                    if (i == 0) abrir(url, true);
                    else if (i == 1) copiar("Dirección", url);
                    else if (borrar != null) { borrar.run(); avisarCambio(); }
                }).show();
    }

    /** Confirma que el usuario es el dueño antes de mostrar/copiar una contraseña. */
    private void conBloqueo(Runnable paso) {
        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // With no keyguard service or no screen lock set, the action runs at once without any
        // prompt.
        if (km == null || !km.isDeviceSecure()) { paso.run(); return; }
        Intent candado = km.createConfirmDeviceCredentialIntent("CINAPSE",
                "Confirma que eres tú para ver la contraseña");
        // A null intent from the keyguard service also runs the action directly.
        if (candado == null) { paso.run(); return; }
        // Only one pending action is kept; it waits here until onActivityResult receives the
        // credential screen's answer.
        trasConfirmar = paso;
        startActivityForResult(candado, CONFIRMAR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CONFIRMAR) {
            // The field is cleared before running so the action cannot run twice; a cancelled or
            // failed confirmation simply drops it.
            Runnable paso = trasConfirmar; trasConfirmar = null;
            if (resultCode == RESULT_OK && paso != null) paso.run();
            return;
        }
        // Other request codes go to the default handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // ---------- contraseñas ----------

    private void opcionesContrasena(JSONObject o) {
        // Item order fixes the indexes handled in the switch below.
        final String[] op = {"Ver contraseña", "Copiar contraseña", "Copiar usuario", "Abrir sitio", "Borrar"};
        new AlertDialog.Builder(this).setTitle(o.optString("name"))
                .setItems(op, (d, i) -> {
                    switch (i) {
                        case 0:
                            // Viewing and copying the password go through conBloqueo; copying the
                            // user name and opening the site do not.
                            conBloqueo(() -> new AlertDialog.Builder(this)
                                    .setTitle(o.optString("username"))
                                    .setMessage(Datos.contrasenaDe(o))
                                    .setPositiveButton("Cerrar", null).show());
                            break;
                        case 1: conBloqueo(() -> copiar("Contraseña", Datos.contrasenaDe(o))); break;
                        case 2: copiar("Usuario", o.optString("username")); break;
                        case 3: abrir(o.optString("origin"), false); break;
                        case 4:
                            new AlertDialog.Builder(this)
                                    .setMessage("¿Borrar esta contraseña? También se borra en tus otros equipos.")
                                    .setPositiveButton("Borrar", (d2, i2) -> {
                                        datos.quitarLogin(o.optString("origin") + "|" + o.optString("username"));
                                        // After a delete the list is refilled and, if an account
                                        // is connected, a sync is started.
                                        llenar(); avisarCambio();
                                    })
                                    .setNegativeButton("Cancelar", null).show();
                            break;
                    }
                }).show();
    }

    private void agregarContrasena() {
        LinearLayout col = Ui.columna(this);
        col.setPadding(Ui.dp(this, 20), Ui.dp(this, 8), Ui.dp(this, 20), 0);
        EditText sitio = Ui.campo(this, "Sitio (https://…)", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        EditText usuario = Ui.campo(this, "Usuario o correo", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        EditText clave = Ui.campo(this, "Contraseña",
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        for (View v : new View[]{sitio, usuario, clave}) col.addView(v, Ui.lpm(this, MATCH_PARENT, WRAP_CONTENT, 4));

        new AlertDialog.Builder(this).setTitle("Agregar contraseña").setView(col)
                .setPositiveButton("Guardar", (d, i) -> {
                    // The site is normalized by MainActivity.aUrl before the https check, so the
                    // check applies to its output rather than to the typed text.
                    String origen = MainActivity.aUrl(sitio.getText().toString());
                    String user = usuario.getText().toString().trim();
                    String pass = clave.getText().toString();
                    // Saving needs an https site and a non-empty password; the user name may be
                    // empty. Returning here only skips saving, because the builder's button
                    // dismisses the dialog either way.
                    if (!origen.startsWith("https://") || pass.length() == 0) {
                        Toast.makeText(this, "Escribe un sitio https y la contraseña.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    datos.guardarLogin(null, origen, user, pass);
                    llenar(); avisarCambio();
                })
                .setNegativeButton("Cancelar", null).show();
    }

    // ---------- sistemas ----------

    private void opcionesSistema(JSONObject o) {
        // Labels and actions are built in step, so the chosen index i picks the matching action in
        // acc.
        List<String> op = new ArrayList<>();
        List<Runnable> acc = new ArrayList<>();
        // Open actions for site, admin panel and repository appear only when that field is not
        // empty; Editar and Borrar are always present.
        if (!o.optString("site").isEmpty()) { op.add("Abrir sitio"); acc.add(() -> abrir(o.optString("site"), false)); }
        if (!o.optString("admin").isEmpty()) { op.add("Abrir panel de administración"); acc.add(() -> abrir(o.optString("admin"), false)); }
        // The repository field is appended to the GitHub address, so it holds only the path after
        // the host.
        if (!o.optString("repo").isEmpty()) { op.add("Abrir repositorio"); acc.add(() -> abrir("https://github.com/" + o.optString("repo"), false)); }
        op.add("Editar"); acc.add(() -> editarSistema(o));
        // Deleting asks first, then removes the system by its key field.
        op.add("Borrar"); acc.add(() -> new AlertDialog.Builder(this)
                .setMessage("¿Borrar " + o.optString("name") + " de Mis sistemas?")
                .setPositiveButton("Borrar", (d, i) -> { datos.quitarSistema(o.optString("key")); llenar(); avisarCambio(); })
                .setNegativeButton("Cancelar", null).show());
        new AlertDialog.Builder(this).setTitle(o.optString("name"))
                .setItems(op.toArray(new String[0]), (d, i) -> acc.get(i).run()).show();
    }

    private void editarSistema(JSONObject original) {
        LinearLayout col = Ui.columna(this);
        col.setPadding(Ui.dp(this, 20), Ui.dp(this, 8), Ui.dp(this, 20), 0);
        EditText nombre = Ui.campo(this, "Nombre", 0);
        EditText web = Ui.campo(this, "Sitio (https://…)", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        EditText panel = Ui.campo(this, "Panel de administración", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        EditText notas = Ui.campo(this, "Notas", 0);
        // When editing, the fields start with the stored values and the name is locked, since an
        // existing system keeps its key.
        if (original != null) {
            nombre.setText(original.optString("name")); nombre.setEnabled(false);
            web.setText(original.optString("site"));
            panel.setText(original.optString("admin"));
            notas.setText(original.optString("notes"));
        }
        for (View v : new View[]{nombre, web, panel, notas}) col.addView(v, Ui.lpm(this, MATCH_PARENT, WRAP_CONTENT, 4));

        new AlertDialog.Builder(this)
                .setTitle(original == null ? "Agregar sistema" : "Editar sistema")
                .setView(col)
                .setPositiveButton("Guardar", (d, i) -> {
                    // Any exception while building the object is ignored, so nothing is saved in
                    // that case.
                    try {
                        JSONObject o = new JSONObject();
                        // Un sistema nuevo saca su clave del nombre; uno editado conserva la suya.
                        o.put("key", original == null ? Datos.claveSistema(nombre.getText().toString()) : original.optString("key"));
                        // The name is trimmed here, but the key for a new system is derived from
                        // the untrimmed text.
                        o.put("name", nombre.getText().toString().trim());
                        String s = web.getText().toString().trim();
                        String p = panel.getText().toString().trim();
                        // Blank addresses stay empty instead of going through aUrl, so an optional
                        // field is never turned into an address.
                        o.put("site", s.isEmpty() ? "" : MainActivity.aUrl(s));
                        o.put("admin", p.isEmpty() ? "" : MainActivity.aUrl(p));
                        o.put("notes", notas.getText().toString().trim());
                        // Only a new system gets empty repo and connector fields; an edited one is
                        // saved with an object that lacks those fields.
                        if (original == null) { o.put("repo", ""); o.put("connector", ""); }
                        // An empty name saves nothing and shows no message; the dialog still
                        // closes.
                        if (!o.optString("name").isEmpty()) { datos.guardarSistema(o); llenar(); avisarCambio(); }
                    } catch (Exception ignore) {}
                })
                .setNegativeButton("Cancelar", null).show();
    }

    /** Si hay cuenta conectada, sincroniza en segundo plano. */
    private void avisarCambio() {
        Sync s = Sync.de(this);
        // Sync runs on a new thread so the interface is not blocked; its errors are swallowed and
        // nothing reports back to this screen.
        if (s.conectado()) new Thread(() -> { try { s.sincronizar(); } catch (Exception ignore) {} }).start();
    }
}
