/*
 * Wraps a MainActivity and an Exception in a Runnable that, when run, passes both to
 * MainActivity._lambda$enviarAClaude$35. Instances come only from lambdaFactory$.
 */
package mx.elvarix.cynapse;

final class MainActivity$$Lambda$43 implements Runnable {
   private final MainActivity arg$1;
   private final Exception arg$2;

   private MainActivity$$Lambda$43(MainActivity activity, Exception error) {
      this.arg$1 = activity;
      this.arg$2 = error;
   }

   public static Runnable lambdaFactory$(MainActivity activity, Exception error) {
      return new MainActivity$$Lambda$43(activity, error);
   }

   public void run() {
      MainActivity._lambda$enviarAClaude$35(this.arg$1, this.arg$2);
   }
}
