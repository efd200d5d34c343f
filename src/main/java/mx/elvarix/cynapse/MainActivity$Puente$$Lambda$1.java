package mx.elvarix.cynapse;

/**
 * Wraps a MainActivity.Puente in a Runnable whose run calls the static
 * MainActivity.Puente.revisarEnUi with it.
 */
final class MainActivity$Puente$$Lambda$1 implements Runnable {
   private final MainActivity.Puente puente;

   private MainActivity$Puente$$Lambda$1(MainActivity.Puente puente) {
      this.puente = puente;
   }

   public static Runnable lambdaFactory$(MainActivity.Puente puente) {
      return new MainActivity$Puente$$Lambda$1(puente);
   }

   public void run() {
      MainActivity.Puente.revisarEnUi(this.puente);
   }
}
