/*
 * Holds an EnUi action, two AtomicReference holders and a CountDownLatch so that run can pass all
 * four to MainActivity.hacerYAvisar.
 */
package mx.elvarix.cynapse;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

final class MainActivity$$Lambda$38 implements Runnable {
  /**
   * The references and the latch are the creator's own objects, not copies, so a thread holding
   * them sees any value set or countdown made during run.
   */
  private final AtomicReference result;

  private final MainActivity.EnUi action;

  private final AtomicReference error;

  private final CountDownLatch latch;

  private MainActivity$$Lambda$38(AtomicReference result, MainActivity.EnUi action,
      AtomicReference error, CountDownLatch latch) {
    this.result = result;
    this.action = action;
    this.error = error;
    this.latch = latch;
  }

  public static Runnable lambdaFactory$(AtomicReference result, MainActivity.EnUi action,
      AtomicReference error, CountDownLatch latch) {
    return new MainActivity$$Lambda$38(result, action, error, latch);
  }

  @Override
  public void run() {
    // Arguments go in the order result, action, error, latch, matching the constructor.
    MainActivity.hacerYAvisar(result, action, error, latch);
  }
}
