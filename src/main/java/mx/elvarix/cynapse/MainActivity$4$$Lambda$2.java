package mx.elvarix.cynapse;

/**
 * Wraps a MainActivity$4 and a String in a Runnable whose run passes both to
 * MainActivity$4._lambda$accion$1, which shows the text as an action bubble.
 */
final class MainActivity$4$$Lambda$2 implements Runnable {
   private final MainActivity$4 arg$1;
   private final String arg$2;

   private MainActivity$4$$Lambda$2(MainActivity$4 avance, String text) {
      this.arg$1 = avance;
      this.arg$2 = text;
   }

   public static Runnable lambdaFactory$(MainActivity$4 avance, String text) {
      return new MainActivity$4$$Lambda$2(avance, text);
   }

   public void run() {
      MainActivity$4._lambda$accion$1(this.arg$1, this.arg$2);
   }
}
