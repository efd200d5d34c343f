/*
 * The browser screen: a two-row bar (address, star, menu; back, forward, home, reload, Rellenar,
 * tabs, Claude), the notice bar, the page area with one WebView per tab and the hidden Claude chat
 * panel. Listeners and posted work go through the MainActivity$$Lambda$N classes, each calling a
 * static method here named for what it does; the Claude agent runs on its own thread and reaches
 * the page through usarHerramienta, enUi and evaluar, which hop to the UI thread and wait for the
 * answer.
 */
package mx.elvarix.cynapse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/** Navegador de CINAPSE con pestañas, avisos y el agente de Claude. */
public class MainActivity extends Activity {

    /** Trabajo que el agente pide hacer en el hilo de la pantalla. */
    interface EnUi { Object hacer() throws Exception; }

    private static final int LISTA = 7;
    /** Cada cuánto se sincroniza en segundo plano mientras la app está al frente. */
    private static final long CADA = 5 * 60 * 1000L;
    private static final String[] MENU = {"Nueva pestaña", "Favoritos", "Historial", "Contraseñas",
            "Mis sistemas", "Cuenta CINAPSE", "Sincronizar ahora", "Ajustes"};
    private static final String[] MODOS = {null, "favoritos", "historial", "contrasenas", "sistemas"};

    final Handler ui = new Handler(Looper.getMainLooper());
    private final Runnable sincronizarCada = MainActivity$$Lambda$1.lambdaFactory$(this);
    private final Claude claude = new Claude();
    private final List<WebView> pestanas = new ArrayList<>();
    private Datos datos;
    private Sync sync;

    private WebView web;
    private FrameLayout marco;
    private EditText direccion;
    private TextView estrella, pestanasBtn, avisoTexto, enviarBtn;
    private LinearLayout avisoBarra, chat, burbujas;
    private TextView avisoBoton;
    private ScrollView chatScroll;
    private EditText pregunta;
    /** Hay un turno de Claude en curso: el botón de enviar detiene. */
    private boolean pensando;
    /** La pestaña actual terminó de cargar (lo marca onPageFinished). */
    private boolean cargada;
    private Actualizador.Version nueva;
    private File apk;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        datos = Datos.de(this);
        sync = Sync.de(this);
        sync.alAplicar = MainActivity$$Lambda$2.lambdaFactory$(this);
        construir();
        nuevaPestana(datos.inicio());
        ui.post(MainActivity$$Lambda$4.lambdaFactory$(this));
        ui.postDelayed(MainActivity$$Lambda$3.lambdaFactory$(this), 3000);
    }

    static void refrescarEstrellaEnUi(MainActivity a) { a.ui.post(MainActivity$$Lambda$53.lambdaFactory$(a)); }

    static void mostrarNovedades(MainActivity a) { Novedades.siHaceFalta(a, a.datos); }

    @Override
    protected void onResume() {
        super.onResume();
        refrescarEstrella();
        ui.removeCallbacks(sincronizarCada);
        ui.postDelayed(sincronizarCada, 1000);
    }

    @Override
    protected void onPause() {
        ui.removeCallbacks(sincronizarCada);
        super.onPause();
    }

    static void sincronizarPeriodicamente(MainActivity a) {
        if (a.sync.conectado()) a.sincronizarAhora(false);
        a.ui.postDelayed(a.sincronizarCada, CADA);
    }

    /** Sincroniza en segundo plano; con avisar, lleva a la cuenta si no hay y muestra los errores. */
    void sincronizarAhora(boolean avisar) {
        if (!sync.conectado()) {
            if (avisar) startActivity(new Intent(this, CuentaActivity.class));
            return;
        }
        if (avisar) Toast.makeText(this, "Sincronizando…", Toast.LENGTH_SHORT).show();
        new Thread(MainActivity$$Lambda$5.lambdaFactory$(this, avisar)).start();
    }

    static void sincronizarEnHilo(MainActivity a, boolean avisar) {
        try {
            a.sync.sincronizar();
        } catch (Exception e) {
            if (avisar) a.ui.post(MainActivity$$Lambda$52.lambdaFactory$(a, e));
        }
    }

    static void avisarErrorDeSync(MainActivity a, Exception e) {
        a.aviso("No se pudo sincronizar: " + e.getMessage(), null, null);
    }

    /** Un cambio local viaja a la cuenta si hay una conectada. */
    private void avisarCambio() { if (sync.conectado()) sincronizarAhora(false); }

    // ---------- pantalla ----------

    private TextView icono(int dibujo, String palabra, View.OnClickListener al) {
        TextView t = Ui.texto(this, palabra, 10, 0xFF0E1B33, false);
        t.setCompoundDrawablesWithIntrinsicBounds(0, dibujo, 0, 0);
        t.setGravity(Gravity.CENTER);
        t.setPadding(Ui.dp(this, 2), Ui.dp(this, 4), Ui.dp(this, 2), Ui.dp(this, 4));
        t.setOnClickListener(al);
        return t;
    }

    private void construir() {
        LinearLayout raiz = Ui.columna(this);
        raiz.setBackgroundColor(0xFFF4F6FA);

        LinearLayout arriba = Ui.fila(this);
        arriba.setPadding(Ui.dp(this, 8), Ui.dp(this, 6), Ui.dp(this, 4), 0);
        direccion = Ui.campo(this, "Busca o escribe una dirección",
                android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_URI);
        direccion.setImeOptions(EditorInfo.IME_ACTION_GO);
        direccion.setSelectAllOnFocus(true);
        direccion.setOnEditorActionListener(MainActivity$$Lambda$7.lambdaFactory$(this));
        arriba.addView(direccion, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
        estrella = icono(R.drawable.ic_estrella_vacia, "Favorito", MainActivity$$Lambda$11.lambdaFactory$(this));
        arriba.addView(estrella, new LinearLayout.LayoutParams(Ui.dp(this, 56), WRAP_CONTENT));
        arriba.addView(icono(R.drawable.ic_menu, "Menú", MainActivity$$Lambda$15.lambdaFactory$(this)),
                new LinearLayout.LayoutParams(Ui.dp(this, 48), WRAP_CONTENT));
        raiz.addView(arriba);

        LinearLayout abajo = Ui.fila(this);
        abajo.addView(icono(R.drawable.ic_atras, "Atrás", MainActivity$$Lambda$6.lambdaFactory$(this)), new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
        abajo.addView(icono(R.drawable.ic_adelante, "Adelante", MainActivity$$Lambda$8.lambdaFactory$(this)), new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
        abajo.addView(icono(R.drawable.ic_inicio, "Inicio", MainActivity$$Lambda$9.lambdaFactory$(this)), new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
        abajo.addView(icono(R.drawable.ic_recargar, "Recargar", MainActivity$$Lambda$10.lambdaFactory$(this)), new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
        abajo.addView(icono(R.drawable.ic_candado, "Rellenar", MainActivity$$Lambda$12.lambdaFactory$(this)), new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
        pestanasBtn = icono(0, "Pestañas", MainActivity$$Lambda$13.lambdaFactory$(this));
        abajo.addView(pestanasBtn, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
        abajo.addView(icono(R.drawable.ic_claude, "Claude", MainActivity$$Lambda$14.lambdaFactory$(this)), new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
        raiz.addView(abajo);

        avisoBarra = Ui.fila(this);
        avisoBarra.setBackgroundColor(0xFFEDE9FE);
        avisoBarra.setPadding(Ui.dp(this, 12), Ui.dp(this, 4), Ui.dp(this, 4), Ui.dp(this, 4));
        avisoTexto = Ui.texto(this, "", 13, 0xFF0E1B33, false);
        avisoBarra.addView(avisoTexto, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
        avisoBoton = Ui.boton(this, "", true);
        avisoBarra.addView(avisoBoton);
        TextView cerrarAviso = icono(R.drawable.ic_cerrar, "Cerrar", null);
        cerrarAviso.setTag("cerrar");
        avisoBarra.addView(cerrarAviso, new LinearLayout.LayoutParams(Ui.dp(this, 48), WRAP_CONTENT));
        avisoBarra.setVisibility(View.GONE);
        raiz.addView(avisoBarra);

        marco = new FrameLayout(this);
        marco.setBackgroundColor(0xFFFFFFFF);
        raiz.addView(marco, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));
        construirChat();
        raiz.addView(chat, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));
        setContentView(raiz);
    }

    static void atras(MainActivity a, View v) { if (a.web.canGoBack()) a.web.goBack(); }

    static boolean irADireccion(MainActivity a, TextView v, int accion, KeyEvent e) {
        String url = aUrl(v.getText().toString());
        if (url.isEmpty()) return true;
        a.web.loadUrl(url);
        a.direccion.setText(url);
        a.direccion.clearFocus();
        InputMethodManager im = (InputMethodManager) a.getSystemService(INPUT_METHOD_SERVICE);
        if (im != null) im.hideSoftInputFromWindow(v.getWindowToken(), 0);
        return true;
    }

    static void adelante(MainActivity a, View v) { if (a.web.canGoForward()) a.web.goForward(); }

    static void irAInicio(MainActivity a, View v) { a.web.loadUrl(a.datos.inicio()); }

    static void recargar(MainActivity a, View v) { a.web.reload(); }

    static void alternarFavorito(MainActivity a, View v) {
        String url = a.web.getUrl();
        if (url == null) return;
        boolean agregado = a.datos.alternarFavorito(url, a.web.getTitle());
        a.refrescarEstrella();
        a.aviso(agregado ? "Agregado a favoritos." : "Quitado de favoritos.", null, null);
        a.avisarCambio();
    }

    /** Rellenar a pedido: una cuenta rellena de una vez, varias abren la lista. */
    static void rellenarAPedido(MainActivity a, View v) {
        String url = a.web.getUrl();
        List<JSONObject> logins = url == null ? new ArrayList<>() : a.datos.loginsPara(url);
        if (logins.isEmpty()) a.aviso("No hay contraseñas guardadas para este sitio.", null, null);
        else if (logins.size() == 1) rellenar(a, a.web, url, logins.get(0));
        else elegirCuenta(a, logins, a.web, url);
    }

    static void abrirPestanas(MainActivity a, View v) { a.mostrarPestanas(); }

    static void alternarChat(MainActivity a, View v) {
        a.chat.setVisibility(a.chat.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        if (a.chat.getVisibility() == View.VISIBLE) a.pregunta.requestFocus();
    }

    /** Convierte lo escrito en la barra en una dirección: URL completa, dominio o búsqueda. */
    static String aUrl(String texto) {
        String t = texto == null ? "" : texto.trim();
        if (t.isEmpty()) return "";
        if (t.matches("(?i)^(https?|file|about|data):.*")) return t;
        if (!t.contains(" ") && t.matches("^[^/\\s]+\\.[^/\\s]+.*")) return "https://" + t;
        return "https://www.google.com/search?q=" + Uri.encode(t);
    }

    void mostrarMenu(View v) {
        PopupMenu m = new PopupMenu(this, v);
        for (int i = 0; i < MENU.length; i++) m.getMenu().add(0, i, i, MENU[i]);
        m.setOnMenuItemClickListener(MainActivity$$Lambda$24.lambdaFactory$(this));
        m.show();
    }

    static boolean elegirDelMenu(MainActivity a, MenuItem item) {
        int i = item.getItemId();
        if (i == 0) a.nuevaPestana(a.datos.inicio());
        else if (i < MODOS.length) a.startActivityForResult(new Intent(a, ListaActivity.class).putExtra("modo", MODOS[i]), LISTA);
        else if (i == 5) a.startActivity(new Intent(a, CuentaActivity.class));
        else if (i == 6) a.sincronizarAhora(true);
        else a.startActivity(new Intent(a, AjustesActivity.class));
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LISTA) { super.onActivityResult(requestCode, resultCode, data); return; }
        if (resultCode != RESULT_OK || data == null || data.getStringExtra("url") == null) return;
        if (data.getBooleanExtra("nueva", false)) nuevaPestana(data.getStringExtra("url"));
        else web.loadUrl(data.getStringExtra("url"));
    }

    /** Respuesta del instalador: si el sistema pide confirmación, se abre su pantalla. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Intent confirmar = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE) == PackageInstaller.STATUS_PENDING_USER_ACTION && confirmar != null)
            startActivity(confirmar);
    }

    @Override
    public void onBackPressed() {
        if (chat.getVisibility() == View.VISIBLE) chat.setVisibility(View.GONE);
        else if (web.canGoBack()) web.goBack();
        else super.onBackPressed();
    }

    // ---------- barra de avisos ----------

    /** Muestra un aviso; con botón, tocarlo lo oculta y corre la acción. */
    void aviso(String texto, String boton, Runnable accion) {
        avisoTexto.setText(texto);
        avisoBoton.setVisibility(boton == null ? View.GONE : View.VISIBLE);
        if (boton != null) {
            avisoBoton.setText(boton);
            avisoBoton.setOnClickListener(MainActivity$$Lambda$16.lambdaFactory$(this, accion));
        }
        avisoBarra.findViewWithTag("cerrar").setOnClickListener(MainActivity$$Lambda$17.lambdaFactory$(this));
        avisoBarra.setVisibility(View.VISIBLE);
    }

    static void correrAccionDelAviso(MainActivity a, Runnable accion, View v) {
        a.avisoBarra.setVisibility(View.GONE);
        accion.run();
    }

    static void ocultarAviso(MainActivity a, View v) { a.avisoBarra.setVisibility(View.GONE); }

    // ---------- pestañas ----------

    private void nuevaPestana(String url) {
        WebView w = crearWeb();
        pestanas.add(w);
        marco.addView(w, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        w.loadUrl(url);
        mostrar(w);
    }

    private void mostrar(WebView w) {
        web = w;
        for (WebView p : pestanas) p.setVisibility(p == w ? View.VISIBLE : View.GONE);
        direccion.setText(w.getUrl());
        pestanasBtn.setText(pestanas.size() + "\nPestañas");
        refrescarEstrella();
    }

    private void cerrarPestana(int i) {
        WebView w = pestanas.remove(i);
        marco.removeView(w);
        w.destroy();
        if (pestanas.isEmpty()) nuevaPestana(datos.inicio());
        else mostrar(w == web ? pestanas.get(Math.min(i, pestanas.size() - 1)) : web);
    }

    private static String titulo(WebView w) {
        String t = w.getTitle();
        return t == null || t.isEmpty() ? String.valueOf(w.getUrl()) : t;
    }

    void mostrarPestanas() {
        AlertDialog[] dialogo = new AlertDialog[1];
        LinearLayout col = Ui.columna(this);
        col.setPadding(Ui.dp(this, 16), Ui.dp(this, 8), Ui.dp(this, 8), 0);
        for (int i = 0; i < pestanas.size(); i++) {
            WebView w = pestanas.get(i);
            LinearLayout f = Ui.fila(this);
            TextView t = Ui.texto(this, titulo(w), 15, w == web ? 0xFF6D28D9 : 0xFF0E1B33, w == web);
            t.setSingleLine(true);
            t.setPadding(0, Ui.dp(this, 10), 0, Ui.dp(this, 10));
            t.setOnClickListener(MainActivity$$Lambda$18.lambdaFactory$(this, i, dialogo));
            f.addView(t, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
            f.addView(icono(R.drawable.ic_cerrar, "Cerrar", MainActivity$$Lambda$19.lambdaFactory$(this, i, dialogo)));
            col.addView(f);
        }
        ScrollView sc = new ScrollView(this);
        sc.addView(col);
        dialogo[0] = new AlertDialog.Builder(this).setTitle("Pestañas").setView(sc)
                .setPositiveButton("Nueva pestaña", MainActivity$$Lambda$20.lambdaFactory$(this))
                .setNegativeButton("Cerrar", null).show();
    }

    static void elegirPestana(MainActivity a, int i, AlertDialog[] dialogo, View v) {
        dialogo[0].dismiss();
        a.mostrar(a.pestanas.get(i));
    }

    static void quitarPestana(MainActivity a, int i, AlertDialog[] dialogo, View v) {
        dialogo[0].dismiss();
        a.cerrarPestana(i);
    }

    static void abrirNuevaPestana(MainActivity a, DialogInterface d, int which) { a.nuevaPestana(a.datos.inicio()); }

    // ---------- la página ----------

    private WebView crearWeb() {
        WebView w = new WebView(this);
        WebSettings s = w.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        w.addJavascriptInterface(new Puente(this, w), "CYNAPSE_NATIVO");
        w.setDownloadListener(MainActivity$$Lambda$21.lambdaFactory$(this));
        w.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView v, String url, Bitmap icono) {
                if (v != web) return;
                cargada = false;
                direccion.setText(url);
                refrescarEstrella();
            }

            @Override
            public void onPageFinished(WebView v, String url) {
                datos.visitar(url, v.getTitle());
                if (v == web) {
                    cargada = true;
                    if (!direccion.hasFocus()) direccion.setText(url);
                    refrescarEstrella();
                }
                v.evaluateJavascript(Js.VIGILAR, null);
                revisarCaptura(v);
                ofrecerRellenar(v, url);
            }
        });
        w.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView v, String t) {
                if (v.getUrl() != null && t != null && !t.isEmpty()) datos.tituloHistorial(v.getUrl(), t);
            }
        });
        return w;
    }

    static void descargar(MainActivity a, String url, String agente, String disposicion, String tipo, long largo) {
        String nombre = URLUtil.guessFileName(url, disposicion, tipo);
        try {
            DownloadManager.Request r = new DownloadManager.Request(Uri.parse(url))
                    .setMimeType(tipo)
                    .addRequestHeader("User-Agent", agente)
                    .setTitle(nombre)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, nombre);
            String galletas = CookieManager.getInstance().getCookie(url);
            if (galletas != null) r.addRequestHeader("Cookie", galletas);
            ((DownloadManager) a.getSystemService(DOWNLOAD_SERVICE)).enqueue(r);
            a.aviso("Descargando " + nombre + " en Descargas.", null, null);
        } catch (Exception e) {
            a.aviso("No se pudo descargar " + nombre + ": " + e.getMessage(), null, null);
        }
    }

    void refrescarEstrella() {
        String url = web == null ? null : web.getUrl();
        boolean fav = url != null && datos.esFavorito(url);
        estrella.setCompoundDrawablesWithIntrinsicBounds(0, fav ? R.drawable.ic_estrella : R.drawable.ic_estrella_vacia, 0, 0);
    }

    /** Valor de evaluateJavascript (JSON) ya decodificado: texto, número, booleano, objeto o null. */
    static Object decodificar(String valor) {
        try {
            Object o = new JSONTokener(valor).nextValue();
            return o == JSONObject.NULL ? null : o;
        } catch (Exception e) {
            return valor;
        }
    }

    // ---------- contraseñas ----------

    /** Toma el acceso que VIGILAR capturó en la página (si hay) y ofrece guardarlo. */
    void revisarCaptura(WebView w) {
        w.evaluateJavascript(Js.TOMAR, MainActivity$$Lambda$22.lambdaFactory$(this, w.getUrl()));
    }

    static void ofrecerGuardar(MainActivity a, String url, String valor) {
        Object v = decodificar(valor);
        if (url == null || !(v instanceof String) || ((String) v).isEmpty()) return;
        try {
            JSONObject d = new JSONObject((String) v);
            String usuario = d.optString("u"), clave = d.optString("p");
            if (clave.isEmpty()) return;
            String origen = Datos.origen(url), sitio = Uri.parse(origen).getHost();
            boolean existe = false;
            JSONArray logins = a.datos.logins();
            for (int i = 0; i < logins.length(); i++) {
                JSONObject l = logins.getJSONObject(i);
                if (!origen.equals(l.optString("origin")) || !usuario.equals(l.optString("username"))) continue;
                if (clave.equals(Datos.contrasenaDe(l))) return;
                existe = true;
            }
            String quien = usuario.isEmpty() ? "" : " de " + usuario;
            String texto = existe ? "¿Actualizar la contraseña guardada" + quien + " en " + sitio + "?"
                    : "¿Guardar la contraseña" + quien + " para " + sitio + "?";
            a.aviso(texto, existe ? "Actualizar" : "Guardar",
                    MainActivity$$Lambda$50.lambdaFactory$(a, sitio, url, usuario, clave));
            a.ui.postDelayed(MainActivity$$Lambda$51.lambdaFactory$(a, texto), 30000);
        } catch (Exception ignored) {
            // lo capturado no era {u,p}
        }
    }

    static void guardarLogin(MainActivity a, String nombre, String url, String usuario, String clave) {
        a.datos.guardarLogin(nombre, url, usuario, clave);
        a.aviso("Contraseña guardada.", null, null);
        a.avisarCambio();
    }

    /** Pasado un rato, la oferta de guardar se retira si sigue a la vista. */
    static void retirarOferta(MainActivity a, String texto) {
        if (texto.equals(a.avisoTexto.getText().toString())) a.avisoBarra.setVisibility(View.GONE);
    }

    /** Si hay cuentas guardadas para el sitio y la página pide contraseña, ofrece rellenar. */
    void ofrecerRellenar(WebView w, String url) {
        List<JSONObject> logins = datos.loginsPara(url);
        if (logins.isEmpty()) return;
        w.evaluateJavascript(Js.HAY_LOGIN, MainActivity$$Lambda$23.lambdaFactory$(this, w, url, logins));
    }

    static void avisarRellenar(MainActivity a, WebView w, String url, List logins, String valor) {
        if (!Boolean.TRUE.equals(decodificar(valor))) return;
        Runnable rellenar = logins.size() == 1
                ? MainActivity$$Lambda$47.lambdaFactory$(a, w, url, (JSONObject) logins.get(0))
                : MainActivity$$Lambda$48.lambdaFactory$(a, logins, w, url);
        a.aviso(logins.size() == 1 ? "Hay una contraseña guardada para este sitio."
                : "Hay " + logins.size() + " contraseñas guardadas para este sitio.", "Rellenar", rellenar);
    }

    static void rellenar(MainActivity a, WebView w, String url, JSONObject login) {
        if (!url.equals(w.getUrl())) return;
        w.evaluateJavascript(Js.rellenar(login.optString("username"), Datos.contrasenaDe(login)), null);
    }

    static void elegirCuenta(MainActivity a, List logins, WebView w, String url) {
        String[] cuentas = new String[logins.size()];
        for (int i = 0; i < cuentas.length; i++) {
            JSONObject l = (JSONObject) logins.get(i);
            cuentas[i] = l.optString("username").isEmpty() ? l.optString("name") : l.optString("username");
        }
        new AlertDialog.Builder(a).setTitle("¿Con qué cuenta?")
                .setItems(cuentas, MainActivity$$Lambda$49.lambdaFactory$(a, w, url, logins)).show();
    }

    static void rellenarConLaElegida(MainActivity a, WebView w, String url, List logins, DialogInterface d, int which) {
        rellenar(a, w, url, (JSONObject) logins.get(which));
    }

    /** Puente con la página: VIGILAR avisa aquí cuando se envía un acceso. */
    static final class Puente {
        final MainActivity actividad;
        final WebView web;

        Puente(MainActivity actividad, WebView web) {
            this.actividad = actividad;
            this.web = web;
        }

        @JavascriptInterface
        public void revisar() { actividad.ui.post(MainActivity$Puente$$Lambda$1.lambdaFactory$(this)); }

        static void revisarEnUi(Puente p) { p.actividad.revisarCaptura(p.web); }
    }

    // ---------- actualizaciones ----------

    void revisarActualizacion() { new Thread(MainActivity$$Lambda$26.lambdaFactory$(this)).start(); }

    static void buscarActualizacion(MainActivity a) {
        try {
            Actualizador.Version v = Actualizador.buscar(a);
            if (v == null) {
                a.ui.postDelayed(MainActivity$$Lambda$25.lambdaFactory$(a), 12 * 60 * 60 * 1000L);
                return;
            }
            a.ui.post(MainActivity$$Lambda$46.lambdaFactory$(a, v, Actualizador.descargar(a, v)));
        } catch (Exception e) {
            a.ui.postDelayed(MainActivity$$Lambda$27.lambdaFactory$(a), 60 * 60 * 1000L);
        }
    }

    static void avisarActualizacion(MainActivity a, Actualizador.Version v, File f) { a.mostrarActualizacion(v, f); }

    void mostrarActualizacion(Actualizador.Version v, File f) {
        nueva = v;
        apk = f;
        aviso("CINAPSE " + v.version + " está lista para instalarse.", "Instalar", MainActivity$$Lambda$28.lambdaFactory$(this));
    }

    static void instalarActualizacion(MainActivity a) {
        try {
            Actualizador.instalar(a, a.apk);
        } catch (Exception e) {
            a.aviso("No se pudo instalar CINAPSE " + a.nueva.version + ": " + e.getMessage(), null, null);
        }
    }

    // ---------- Claude ----------

    private void construirChat() {
        chat = Ui.columna(this);
        chat.setBackgroundColor(0xFFF4F6FA);
        LinearLayout cab = Ui.fila(this);
        cab.setPadding(Ui.dp(this, 12), Ui.dp(this, 4), Ui.dp(this, 4), 0);
        cab.addView(Ui.texto(this, "Claude", 16, 0xFF0E1B33, true), new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
        TextView otra = Ui.boton(this, "Nueva conversación", false);
        otra.setOnClickListener(MainActivity$$Lambda$30.lambdaFactory$(this));
        cab.addView(otra);
        cab.addView(icono(R.drawable.ic_cerrar, "Cerrar", MainActivity$$Lambda$31.lambdaFactory$(this)),
                new LinearLayout.LayoutParams(Ui.dp(this, 48), WRAP_CONTENT));
        chat.addView(cab);

        burbujas = Ui.columna(this);
        burbujas.setPadding(Ui.dp(this, 10), 0, Ui.dp(this, 10), Ui.dp(this, 6));
        chatScroll = new ScrollView(this);
        chatScroll.addView(burbujas);
        chat.addView(chatScroll, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));

        LinearLayout entrada = Ui.fila(this);
        entrada.setPadding(Ui.dp(this, 8), 0, Ui.dp(this, 4), Ui.dp(this, 6));
        pregunta = Ui.campo(this, "Pregúntale a Claude…", 0);
        entrada.addView(pregunta, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
        enviarBtn = icono(R.drawable.ic_enviar, "Enviar", MainActivity$$Lambda$29.lambdaFactory$(this));
        entrada.addView(enviarBtn, new LinearLayout.LayoutParams(Ui.dp(this, 56), WRAP_CONTENT));
        chat.addView(entrada);
        chat.setVisibility(View.GONE);
    }

    static void enviarODetener(MainActivity a, View v) {
        if (!a.pensando) a.enviarAClaude();
        else { a.claude.cancelar(); a.enviarBtn.setText("Deteniendo"); }
    }

    static void nuevaConversacion(MainActivity a, View v) {
        a.claude.nueva();
        a.burbujas.removeAllViews();
    }

    static void cerrarChat(MainActivity a, View v) { a.chat.setVisibility(View.GONE); }

    /**
     * Agrega una burbuja al chat: 'u' la persona, 'c' Claude, 'a' una acción, 'e' un error y
     * 'p' el aviso de que Claude está pensando.
     */
    TextView burbuja(String texto, char tipo) {
        boolean tuya = tipo == 'u';
        TextView t = Ui.texto(this, texto, tipo == 'a' ? 12 : 14,
                tuya ? 0xFFFFFFFF : tipo == 'e' ? 0xFFDC2626 : tipo == 'c' ? 0xFF0E1B33 : 0xFF64748B, false);
        t.setTextIsSelectable(tipo == 'c');
        if (tipo != 'a') t.setBackground(Ui.fondo(tuya ? 0xFF6D28D9 : 0xFFFFFFFF, 12, tuya ? 0 : 0xFFE2E8F0, this));
        t.setPadding(Ui.dp(this, 12), Ui.dp(this, 8), Ui.dp(this, 12), Ui.dp(this, 8));
        LinearLayout.LayoutParams lp = Ui.lpm(this, WRAP_CONTENT, WRAP_CONTENT, 6);
        lp.gravity = tuya ? Gravity.END : Gravity.START;
        burbujas.addView(t, lp);
        ui.post(MainActivity$$Lambda$32.lambdaFactory$(this));
        return t;
    }

    static void bajarAlFinal(MainActivity a) { a.chatScroll.fullScroll(View.FOCUS_DOWN); }

    void enviarAClaude() {
        String p = pregunta.getText().toString().trim();
        if (p.isEmpty()) return;
        String llave = datos.llaveClaude();
        if (llave == null || llave.isEmpty()) {
            burbuja("Para hablar con Claude escribe tu llave en Ajustes › Claude.", 'e');
            return;
        }
        pregunta.setText("");
        burbuja(p, 'u');
        TextView espera = burbuja("Claude está pensando…", 'p');
        pensando = true;
        enviarBtn.setText("Detener");
        String contexto = "Página actual: " + titulo(web) + "\n" + web.getUrl();
        new Thread(MainActivity$$Lambda$33.lambdaFactory$(this, p, contexto, espera)).start();
    }

    static void preguntarAClaude(MainActivity a, String prompt, String contexto, TextView espera) {
        try {
            a.claude.enviar(a.datos.llaveClaude(), prompt + "\n\n" + contexto,
                    MainActivity$$Lambda$41.lambdaFactory$(a), new MainActivity$4(a));
            a.ui.post(MainActivity$$Lambda$42.lambdaFactory$(a, espera));
        } catch (Exception e) {
            a.ui.post(MainActivity$$Lambda$43.lambdaFactory$(a, e));
            a.ui.post(MainActivity$$Lambda$44.lambdaFactory$(a, espera));
        } catch (Throwable t) {
            a.ui.post(MainActivity$$Lambda$45.lambdaFactory$(a, espera));
            throw t;
        }
    }

    static void mostrarError(MainActivity a, Exception e) {
        a.burbuja(e.getMessage() == null ? e.toString() : e.getMessage(), 'e');
    }

    static void terminarTurno(MainActivity a, TextView espera) {
        a.burbujas.removeView(espera);
        a.pensando = false;
        a.enviarBtn.setText("Enviar");
    }

    /** Corre una herramienta del agente (en el hilo de Claude) y devuelve su resultado en texto. */
    String usarHerramienta(String nombre, JSONObject entrada) throws Exception {
        switch (nombre) {
            case "abrir_pagina": {
                String url = aUrl(entrada.optString("url"));
                if (url.isEmpty()) throw new Exception("Falta la dirección.");
                ui.post(MainActivity$$Lambda$34.lambdaFactory$(this, url));
                long fin = System.currentTimeMillis() + 30000;
                boolean lista;
                while (!(lista = (Boolean) enUi(MainActivity$$Lambda$35.lambdaFactory$(this))) && System.currentTimeMillis() < fin)
                    Thread.sleep(200);
                return (lista ? "Abierta: " : "Sigue cargando: ") + enUi(MainActivity$$Lambda$36.lambdaFactory$(this));
            }
            case "leer_pagina":
                return String.valueOf(evaluar(Js.LEER));
            case "hacer_clic":
                return String.valueOf(evaluar(Js.clic(entrada.optString("texto", null), entrada.optString("selector", null))));
            case "escribir":
                return String.valueOf(evaluar(Js.escribir(entrada.optString("campo"), entrada.optString("texto"), entrada.optBoolean("enviar"))));
            case "atras":
                return String.valueOf(enUi(MainActivity$$Lambda$37.lambdaFactory$(this)));
            case "mis_sistemas": {
                StringBuilder sb = new StringBuilder();
                JSONArray s = datos.sistemas();
                for (int i = 0; i < s.length(); i++) {
                    JSONObject o = s.getJSONObject(i);
                    sb.append("- ").append(o.optString("name")).append(": sitio ").append(o.optString("site"))
                            .append(", panel ").append(o.optString("admin")).append(", notas ").append(o.optString("notes")).append('\n');
                }
                return sb.length() == 0 ? "No hay sistemas en Mis sistemas." : sb.toString().trim();
            }
            case "buscar_favoritos": {
                String q = entrada.optString("consulta").toLowerCase(Locale.ROOT).trim();
                StringBuilder sb = new StringBuilder();
                for (String[] f : datos.favoritosPlanos())
                    if (f[0].toLowerCase(Locale.ROOT).contains(q) || f[1].toLowerCase(Locale.ROOT).contains(q))
                        sb.append("- ").append(f[0]).append(": ").append(f[1]).append('\n');
                return sb.length() == 0 ? "No hay favoritos con «" + q + "»." : sb.toString().trim();
            }
            default:
                throw new Exception("Herramienta desconocida: " + nombre);
        }
    }

    static void abrirPagina(MainActivity a, String url) {
        a.cargada = false;
        a.web.loadUrl(url);
    }

    static Object estaCargada(MainActivity a) { return a.cargada; }

    static Object tituloYDireccion(MainActivity a) { return titulo(a.web) + " — " + a.web.getUrl(); }

    static Object regresar(MainActivity a) {
        if (!a.web.canGoBack()) return "No hay página anterior.";
        a.web.goBack();
        return "Regresé a la página anterior.";
    }

    /** Corre la acción en el hilo de la pantalla y espera su resultado (o su error). */
    Object enUi(EnUi accion) throws Exception {
        AtomicReference<Object> resultado = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        CountDownLatch listo = new CountDownLatch(1);
        ui.post(MainActivity$$Lambda$38.lambdaFactory$(resultado, accion, error, listo));
        if (!listo.await(20, TimeUnit.SECONDS)) throw new Exception("La pantalla no respondió a tiempo.");
        Throwable t = error.get();
        if (t instanceof Exception) throw (Exception) t;
        if (t != null) throw (Error) t;
        return resultado.get();
    }

    static void hacerYAvisar(AtomicReference resultado, EnUi accion, AtomicReference error, CountDownLatch listo) {
        try {
            resultado.set(accion.hacer());
        } catch (Throwable t) {
            error.set(t);
        } finally {
            listo.countDown();
        }
    }

    /** Evalúa JavaScript en la pestaña actual y devuelve el valor ya decodificado. */
    Object evaluar(String js) throws Exception {
        AtomicReference<String> valor = new AtomicReference<>();
        CountDownLatch listo = new CountDownLatch(1);
        ui.post(MainActivity$$Lambda$39.lambdaFactory$(this, listo, js, valor));
        if (!listo.await(20, TimeUnit.SECONDS)) throw new Exception("La página no respondió a tiempo.");
        return decodificar(valor.get());
    }

    static void evaluarEnUi(MainActivity a, CountDownLatch listo, String js, AtomicReference valor) {
        a.web.evaluateJavascript(js, MainActivity$$Lambda$40.lambdaFactory$(valor, listo));
    }

    static void recibirValor(AtomicReference valor, CountDownLatch listo, String v) {
        valor.set(v);
        listo.countDown();
    }
}
