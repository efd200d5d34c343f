/*
 * Reads the installed version name from the package manager, so the version lives in one place:
 * the manifest's versionName.
 */
package mx.elvarix.cynapse;

import android.content.Context;

final class BuildConfigLite {
    private BuildConfigLite() {}

    /** Versión instalada (versionName del manifiesto); "0" si no se puede leer. */
    static String version(Context c) {
        try {
            String v = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
            return v == null ? "0" : v;
        } catch (Exception e) {
            return "0";
        }
    }
}
