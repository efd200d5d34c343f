/*
 * Holds an AtomicReference and a CountDownLatch so that the value delivered to the callback goes
 * to MainActivity.recibirValor along with both.
 */
package mx.elvarix.cynapse;

import android.webkit.ValueCallback;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

final class MainActivity$$Lambda$40 implements ValueCallback {
  private final AtomicReference result;

  private final CountDownLatch latch;

  private MainActivity$$Lambda$40(AtomicReference result, CountDownLatch latch) {
    this.result = result;
    this.latch = latch;
  }

  public static ValueCallback lambdaFactory$(AtomicReference result, CountDownLatch latch) {
    return new MainActivity$$Lambda$40(result, latch);
  }

  @Override
  public void onReceiveValue(Object value) {
    // A non-String value throws ClassCastException here, while null passes the cast.
    MainActivity.recibirValor(result, latch, (String) value);
  }
}
