/*
 * Wraps a MainActivity in a Runnable whose run calls the activity's revisarActualizacion method
 * directly.
 */
package mx.elvarix.cynapse;

final class MainActivity$$Lambda$25 implements Runnable {
  private final MainActivity activity;

  private MainActivity$$Lambda$25(MainActivity activity) {
    this.activity = activity;
  }

  public static Runnable lambdaFactory$(MainActivity activity) {
    return new MainActivity$$Lambda$25(activity);
  }

  @Override
  public void run() {
    activity.revisarActualizacion();
  }
}
