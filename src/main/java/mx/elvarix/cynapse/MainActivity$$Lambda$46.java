package mx.elvarix.cynapse;

import java.io.File;

/**
 * Wraps a MainActivity, an Actualizador.Version and a File in a Runnable that hands all three to
 * MainActivity._lambda$revisarActualizacion$28.
 */
final class MainActivity$$Lambda$46 implements Runnable {
   private final MainActivity arg$1;
   private final Actualizador.Version arg$2;
   private final File arg$3;

   private MainActivity$$Lambda$46(MainActivity activity, Actualizador.Version version, File file) {
      this.arg$1 = activity;
      this.arg$2 = version;
      this.arg$3 = file;
   }

   public static Runnable lambdaFactory$(MainActivity activity, Actualizador.Version version, File file) {
      return new MainActivity$$Lambda$46(activity, version, file);
   }

   /**
    * The arguments are forwarded in the same order lambdaFactory$ received them, so the target
    * method must take the activity, then the version, then the file.
    */
   public void run() {
      MainActivity._lambda$revisarActualizacion$28(this.arg$1, this.arg$2, this.arg$3);
   }
}
