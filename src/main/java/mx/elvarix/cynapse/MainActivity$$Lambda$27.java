/*
 * Wraps a MainActivity in a Runnable whose run calls the activity's revisarActualizacion method
 * directly.
 */
package mx.elvarix.cynapse;

final class MainActivity$$Lambda$27 implements Runnable {
  private final MainActivity activity;

  private MainActivity$$Lambda$27(MainActivity activity) {
    this.activity = activity;
  }

  public static Runnable lambdaFactory$(MainActivity activity) {
    return new MainActivity$$Lambda$27(activity);
  }

  @Override
  public void run() {
    activity.revisarActualizacion();
  }
}
