/*
 * Wraps a MainActivity and an Exception in a Runnable that, when run, passes both to
 * MainActivity.mostrarError. Instances come only from lambdaFactory$.
 */
package mx.elvarix.cynapse;

final class MainActivity$$Lambda$43 implements Runnable {
   private final MainActivity activity;
   private final Exception error;

   private MainActivity$$Lambda$43(MainActivity activity, Exception error) {
      this.activity = activity;
      this.error = error;
   }

   public static Runnable lambdaFactory$(MainActivity activity, Exception error) {
      return new MainActivity$$Lambda$43(activity, error);
   }

   public void run() {
      MainActivity.mostrarError(this.activity, this.error);
   }
}
