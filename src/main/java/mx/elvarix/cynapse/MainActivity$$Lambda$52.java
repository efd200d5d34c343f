package mx.elvarix.cynapse;

/**
 * Wraps a MainActivity and an Exception in a Runnable whose run passes both to
 * MainActivity.avisarErrorDeSync, so the failure can be handled wherever the Runnable is
 * executed.
 */
final class MainActivity$$Lambda$52 implements Runnable {
   private final MainActivity activity;
   private final Exception error;

   private MainActivity$$Lambda$52(MainActivity activity, Exception error) {
      this.activity = activity;
      this.error = error;
   }

   public static Runnable lambdaFactory$(MainActivity activity, Exception error) {
      return new MainActivity$$Lambda$52(activity, error);
   }

   public void run() {
      MainActivity.avisarErrorDeSync(this.activity, this.error);
   }
}
