/*
 * Holds a MainActivity, a CountDownLatch, a code string and an AtomicReference so that run passes
 * all four to MainActivity.evaluarEnUi.
 */
package mx.elvarix.cynapse;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

final class MainActivity$$Lambda$39 implements Runnable {
  private final MainActivity activity;

  private final CountDownLatch latch;

  private final String code;

  private final AtomicReference result;

  /**
   * The parameter order activity, latch, code, result is also the order used in the call inside
   * run; keep them matched.
   */
  private MainActivity$$Lambda$39(MainActivity activity, CountDownLatch latch, String code,
      AtomicReference result) {
    this.activity = activity;
    this.latch = latch;
    this.code = code;
    this.result = result;
  }

  public static Runnable lambdaFactory$(MainActivity activity, CountDownLatch latch, String code,
      AtomicReference result) {
    return new MainActivity$$Lambda$39(activity, latch, code, result);
  }

  @Override
  public void run() {
    MainActivity.evaluarEnUi(activity, latch, code, result);
  }
}
