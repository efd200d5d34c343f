package mx.elvarix.cynapse;

/**
 * Wraps a MainActivity.Puente in a Runnable whose run calls the static
 * MainActivity.Puente._lambda$revisar$0 with it.
 */
final class MainActivity$Puente$$Lambda$1 implements Runnable {
   private final MainActivity.Puente arg$1;

   private MainActivity$Puente$$Lambda$1(MainActivity.Puente puente) {
      this.arg$1 = puente;
   }

   public static Runnable lambdaFactory$(MainActivity.Puente puente) {
      return new MainActivity$Puente$$Lambda$1(puente);
   }

   public void run() {
      MainActivity.Puente._lambda$revisar$0(this.arg$1);
   }
}
