/*
 * Wraps a MainActivity in a Runnable whose run passes that activity to the static
 * MainActivity.instalarActualizacion and does nothing else.
 */
package mx.elvarix.cynapse;

final class MainActivity$$Lambda$28 implements Runnable {
  private final MainActivity activity;

  private MainActivity$$Lambda$28(MainActivity activity) {
    this.activity = activity;
  }

  public static Runnable lambdaFactory$(MainActivity activity) {
    return new MainActivity$$Lambda$28(activity);
  }

  @Override
  public void run() {
    MainActivity.instalarActualizacion(activity);
  }
}
