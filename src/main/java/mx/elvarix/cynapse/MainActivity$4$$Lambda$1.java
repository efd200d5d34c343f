package mx.elvarix.cynapse;

/**
 * Wraps a MainActivity$4 and a String in a Runnable whose run passes both to
 * MainActivity$4.mostrarTexto, which shows the text as a bubble.
 */
final class MainActivity$4$$Lambda$1 implements Runnable {
   private final MainActivity$4 avance;
   private final String text;

   private MainActivity$4$$Lambda$1(MainActivity$4 avance, String text) {
      this.avance = avance;
      this.text = text;
   }

   public static Runnable lambdaFactory$(MainActivity$4 avance, String text) {
      return new MainActivity$4$$Lambda$1(avance, text);
   }

   public void run() {
      MainActivity$4.mostrarTexto(this.avance, this.text);
   }
}
