package mx.elvarix.cynapse;

import java.io.File;

/**
 * Wraps a MainActivity, an Actualizador.Version and a File in a Runnable that hands all three to
 * MainActivity.avisarActualizacion.
 */
final class MainActivity$$Lambda$46 implements Runnable {
   private final MainActivity activity;
   private final Actualizador.Version version;
   private final File file;

   private MainActivity$$Lambda$46(MainActivity activity, Actualizador.Version version, File file) {
      this.activity = activity;
      this.version = version;
      this.file = file;
   }

   public static Runnable lambdaFactory$(MainActivity activity, Actualizador.Version version, File file) {
      return new MainActivity$$Lambda$46(activity, version, file);
   }

   /**
    * The arguments are forwarded in the same order lambdaFactory$ received them, so the target
    * method must take the activity, then the version, then the file.
    */
   public void run() {
      MainActivity.avisarActualizacion(this.activity, this.version, this.file);
   }
}
