/*
 * Wraps a MainActivity in a Runnable whose run passes that activity to the static
 * MainActivity.refrescarEstrellaEnUi and does nothing else.
 */
package mx.elvarix.cynapse;

final class MainActivity$$Lambda$2 implements Runnable {
  private final MainActivity activity;

  private MainActivity$$Lambda$2(MainActivity activity) {
    this.activity = activity;
  }

  public static Runnable lambdaFactory$(MainActivity activity) {
    return new MainActivity$$Lambda$2(activity);
  }

  @Override
  public void run() {
    MainActivity.refrescarEstrellaEnUi(activity);
  }
}
