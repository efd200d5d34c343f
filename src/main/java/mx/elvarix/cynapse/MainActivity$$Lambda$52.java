package mx.elvarix.cynapse;

/**
 * Wraps a MainActivity and an Exception in a Runnable whose run passes both to
 * MainActivity._lambda$sincronizarAhora$2, so the failure can be handled wherever the Runnable is
 * executed.
 */
final class MainActivity$$Lambda$52 implements Runnable {
   private final MainActivity arg$1;
   private final Exception arg$2;

   private MainActivity$$Lambda$52(MainActivity activity, Exception error) {
      this.arg$1 = activity;
      this.arg$2 = error;
   }

   public static Runnable lambdaFactory$(MainActivity activity, Exception error) {
      return new MainActivity$$Lambda$52(activity, error);
   }

   public void run() {
      MainActivity._lambda$sincronizarAhora$2(this.arg$1, this.arg$2);
   }
}
