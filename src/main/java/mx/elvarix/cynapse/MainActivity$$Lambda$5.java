package mx.elvarix.cynapse;

/**
 * Wraps a MainActivity and a boolean in a Runnable whose run passes both to
 * MainActivity.sincronizarEnHilo. The flag is fixed once lambdaFactory$ has built the
 * Runnable.
 */
final class MainActivity$$Lambda$5 implements Runnable {
   private final MainActivity activity;
   private final boolean notify;

   private MainActivity$$Lambda$5(MainActivity activity, boolean notify) {
      this.activity = activity;
      this.notify = notify;
   }

   public static Runnable lambdaFactory$(MainActivity activity, boolean notify) {
      return new MainActivity$$Lambda$5(activity, notify);
   }

   public void run() {
      MainActivity.sincronizarEnHilo(this.activity, this.notify);
   }
}
