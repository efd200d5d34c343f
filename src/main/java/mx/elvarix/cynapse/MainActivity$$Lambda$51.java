package mx.elvarix.cynapse;

/**
 * Wraps a MainActivity and one String in a Runnable whose run passes both to
 * MainActivity._lambda$revisarCaptura$21. Instances come only from lambdaFactory$.
 */
final class MainActivity$$Lambda$51 implements Runnable {
   private final MainActivity arg$1;
   private final String arg$2;

   private MainActivity$$Lambda$51(MainActivity activity, String text) {
      this.arg$1 = activity;
      this.arg$2 = text;
   }

   public static Runnable lambdaFactory$(MainActivity activity, String text) {
      return new MainActivity$$Lambda$51(activity, text);
   }

   public void run() {
      MainActivity._lambda$revisarCaptura$21(this.arg$1, this.arg$2);
   }
}
