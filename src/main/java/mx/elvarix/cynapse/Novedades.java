/*
 * Shows a "what's new" dialog after the app's version changes. siHaceFalta compares the running
 * version with the one stored under the novedades_vistas preference, saves the current version,
 * and then calls mostrar only for real updates. mostrar picks the LISTA row for that version, or
 * falls back to the first row, and builds a scrollable column of bullet texts inside an
 * AlertDialog.
 */
package mx.elvarix.cynapse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

final class Novedades {
   /**
    * Each row holds a version string at index 0, followed by one bullet text per remaining
    * element. Row 0 is also the fallback when no row matches.
    */
   static final String[][] LISTA = new String[][]{{"0.2.0", "Las actualizaciones ahora se publican en descargas.example (archivo actualizaciones/android.json), sin depender de GitHub. Por eso ya vuelven a aparecer en el teléfono.", "Después de cada actualización se abre esta ventana con las novedades de la versión.", "Ajustes › Actualizaciones tiene el botón «Ver novedades» y explica por qué no se pudo revisar si algo falla."}};

   private Novedades() {
   }

   static void siHaceFalta(Activity activity, Datos datos) {
      String version = BuildConfigLite.version(activity);
      String vista = datos.pref("novedades_vistas", null);
      // The new version is stored before anything is shown, so the dialog appears at most once per
      // version even if it is dismissed or never shown at all.
      if (!version.equals(vista)) {
         datos.ponerPref("novedades_vistas", version);
         boolean mostrar;
         if (vista == null) {
            // Without a stored version, only show it when the app was updated rather than freshly installed.
            try {
               PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
               // Both times are in milliseconds, so the dialog is shown only when the last update
               // came more than one minute after the first install. For example, with
               // firstInstallTime 1000 and lastUpdateTime 1000, the difference is 0 and nothing is
               // shown.
               mostrar = info.lastUpdateTime - info.firstInstallTime > 60000L;
            } catch (Exception e) {
               // If the package info can't be read, the dialog is skipped rather than risking a
               // dialog on a fresh install.
               mostrar = false;
            }
         } else {
            mostrar = true;
         }

         if (mostrar) {
            mostrar(activity, version);
         }
      }

   }

   static void mostrar(Activity activity, String version) {
      // When no row's version matches, the first row's notes are shown, and its version is the one
      // named in the title and the header text.
      String[] entrada = LISTA[0];
      for (String[] candidata : LISTA) {
         if (candidata[0].equals(version)) {
            entrada = candidata;
            break;
         }
      }

      LinearLayout columna = Ui.columna(activity);
      int margen = Ui.dp(activity, 20);
      columna.setPadding(margen, Ui.dp(activity, 8), margen, Ui.dp(activity, 8));
      columna.addView(Ui.texto(activity, "Ya tienes CINAPSE " + entrada[0] + ". Tus datos se conservaron.", 14, 0xFF64748B, false));

      // The loop starts at index 1 because index 0 holds the version, not a bullet.
      for (int i = 1; i < entrada.length; ++i) {
         TextView punto = Ui.texto(activity, "•  " + entrada[i], 15, 0xFF0E1B33, false);
         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
         params.topMargin = Ui.dp(activity, 10);
         columna.addView(punto, params);
      }

      ScrollView scroll = new ScrollView(activity);
      scroll.addView(columna);
      new AlertDialog.Builder(activity).setTitle("Novedades de CINAPSE " + entrada[0]).setView(scroll).setPositiveButton("Entendido", null).show();
   }
}
