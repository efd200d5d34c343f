package mx.elvarix.cynapse;

/**
 * Wraps a MainActivity and a boolean in a Runnable whose run passes both to
 * MainActivity._lambda$sincronizarAhora$3. The flag is fixed once lambdaFactory$ has built the
 * Runnable.
 */
final class MainActivity$$Lambda$5 implements Runnable {
   private final MainActivity arg$1;
   private final boolean arg$2;

   private MainActivity$$Lambda$5(MainActivity activity, boolean flag) {
      this.arg$1 = activity;
      this.arg$2 = flag;
   }

   public static Runnable lambdaFactory$(MainActivity activity, boolean flag) {
      return new MainActivity$$Lambda$5(activity, flag);
   }

   public void run() {
      MainActivity._lambda$sincronizarAhora$3(this.arg$1, this.arg$2);
   }
}
