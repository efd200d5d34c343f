package mx.elvarix.cynapse;

/**
 * Wraps a MainActivity and one String in a Runnable whose run passes both to
 * MainActivity.retirarOferta. Instances come only from lambdaFactory$.
 */
final class MainActivity$$Lambda$51 implements Runnable {
   private final MainActivity activity;
   private final String text;

   private MainActivity$$Lambda$51(MainActivity activity, String text) {
      this.activity = activity;
      this.text = text;
   }

   public static Runnable lambdaFactory$(MainActivity activity, String text) {
      return new MainActivity$$Lambda$51(activity, text);
   }

   public void run() {
      MainActivity.retirarOferta(this.activity, this.text);
   }
}
