/*
 * Wraps a MainActivity in a Runnable whose run calls the activity's revisarActualizacion method
 * directly.
 */
package mx.elvarix.cynapse;

final class MainActivity$$Lambda$3 implements Runnable {
  private final MainActivity activity;

  private MainActivity$$Lambda$3(MainActivity activity) {
    this.activity = activity;
  }

  public static Runnable lambdaFactory$(MainActivity activity) {
    return new MainActivity$$Lambda$3(activity);
  }

  @Override
  public void run() {
    activity.revisarActualizacion();
  }
}
