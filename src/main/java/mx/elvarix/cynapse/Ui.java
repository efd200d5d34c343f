/*
 * Static view helpers shared by the screens, which build their views in code: columns, rows,
 * texts, fields, buttons, cards and rounded backgrounds in the app's colours (page 0xFFF4F6FA,
 * text 0xFF0E1B33, muted 0xFF64748B, accent 0xFF6D28D9, border 0xFFE2E8F0).
 */
package mx.elvarix.cynapse;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Piezas de interfaz hechas en código, con los colores de CINAPSE. */
final class Ui {
    private Ui() {}

    static LinearLayout columna(Context c) {
        LinearLayout l = new LinearLayout(c);
        l.setOrientation(LinearLayout.VERTICAL);
        return l;
    }

    static LinearLayout fila(Context c) {
        LinearLayout l = new LinearLayout(c);
        l.setOrientation(LinearLayout.HORIZONTAL);
        l.setGravity(Gravity.CENTER_VERTICAL);
        return l;
    }

    static int dp(Context c, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, c.getResources().getDisplayMetrics()));
    }

    static TextView texto(Context c, String texto, float sp, int color, boolean negrita) {
        TextView t = new TextView(c);
        t.setText(texto);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        t.setTextColor(color);
        if (negrita) t.setTypeface(Typeface.DEFAULT_BOLD);
        return t;
    }

    /** Fila de título con el control para regresar (cierra la ventana). */
    static LinearLayout encabezado(Activity a, String titulo) {
        LinearLayout f = fila(a);
        f.setPadding(dp(a, 8), dp(a, 10), dp(a, 12), dp(a, 10));
        TextView atras = texto(a, "Atrás", 13, 0xFF6D28D9, false);
        atras.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_atras, 0, 0, 0);
        atras.setCompoundDrawablePadding(dp(a, 4));
        atras.setGravity(Gravity.CENTER_VERTICAL);
        atras.setPadding(dp(a, 4), dp(a, 4), dp(a, 12), dp(a, 4));
        atras.setOnClickListener(v -> a.finish());
        f.addView(atras);
        f.addView(texto(a, titulo, 20, 0xFF0E1B33, true));
        return f;
    }

    /** Campo de texto; tipo 0 es texto simple. */
    static EditText campo(Context c, String pista, int tipo) {
        EditText e = new EditText(c);
        e.setHint(pista);
        e.setInputType(tipo == 0 ? InputType.TYPE_CLASS_TEXT : tipo);
        e.setSingleLine(true);
        e.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        e.setTextColor(0xFF0E1B33);
        e.setHintTextColor(0xFF64748B);
        e.setBackground(fondo(0xFFFFFFFF, 10, 0xFFE2E8F0, c));
        e.setPadding(dp(c, 12), dp(c, 8), dp(c, 12), dp(c, 8));
        return e;
    }

    /** Botón principal (relleno morado) o secundario (blanco con borde); gris cuando está desactivado. */
    static Button boton(Context c, String texto, boolean principal) {
        Button b = new Button(c);
        b.setText(texto);
        b.setAllCaps(false);
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int[][] estados = {{-android.R.attr.state_enabled}, {}};
        b.setTextColor(new ColorStateList(estados, new int[]{0xFF64748B, principal ? 0xFFFFFFFF : 0xFF6D28D9}));
        GradientDrawable g = (GradientDrawable) fondo(0, 10, principal ? 0 : 0xFFE2E8F0, c);
        g.setColor(new ColorStateList(estados, new int[]{0xFFE2E8F0, principal ? 0xFF6D28D9 : 0xFFFFFFFF}));
        b.setBackground(g);
        b.setPadding(dp(c, 14), dp(c, 6), dp(c, 14), dp(c, 6));
        return b;
    }

    static LinearLayout tarjeta(Context c) {
        LinearLayout t = columna(c);
        t.setBackground(fondo(0xFFFFFFFF, 14, 0xFFE2E8F0, c));
        t.setPadding(dp(c, 16), dp(c, 14), dp(c, 16), dp(c, 14));
        return t;
    }

    /** Fondo redondeado; borde 0 es sin borde. */
    static Drawable fondo(int color, int radioDp, int borde, Context c) {
        GradientDrawable g = new GradientDrawable();
        g.setColor(color);
        g.setCornerRadius(dp(c, radioDp));
        if (borde != 0) g.setStroke(dp(c, 1), borde);
        return g;
    }

    static LinearLayout.LayoutParams lpm(Context c, int ancho, int alto, int margenArribaDp) {
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ancho, alto);
        p.topMargin = dp(c, margenArribaDp);
        return p;
    }
}
