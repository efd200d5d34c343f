/*
 * Wraps a MainActivity in a Runnable whose run passes that activity to the static
 * MainActivity.bajarAlFinal and does nothing else.
 */
package mx.elvarix.cynapse;

final class MainActivity$$Lambda$32 implements Runnable {
  private final MainActivity activity;

  private MainActivity$$Lambda$32(MainActivity activity) {
    this.activity = activity;
  }

  public static Runnable lambdaFactory$(MainActivity activity) {
    return new MainActivity$$Lambda$32(activity);
  }

  @Override
  public void run() {
    MainActivity.bajarAlFinal(activity);
  }
}
