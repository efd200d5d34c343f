package mx.elvarix.cynapse;

/**
 * Wraps a MainActivity in a Runnable that simply calls its refrescarEstrella method when run, with
 * no static bridge in between.
 */
final class MainActivity$$Lambda$53 implements Runnable {
   private final MainActivity activity;

   private MainActivity$$Lambda$53(MainActivity activity) {
      this.activity = activity;
   }

   public static Runnable lambdaFactory$(MainActivity activity) {
      return new MainActivity$$Lambda$53(activity);
   }

   public void run() {
      this.activity.refrescarEstrella();
   }
}
