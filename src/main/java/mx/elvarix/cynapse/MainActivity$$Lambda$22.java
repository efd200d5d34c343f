/*
 * Holds a MainActivity and a string so that, when the callback delivers a value, the value and
 * both held items go to MainActivity.ofrecerGuardar.
 */
package mx.elvarix.cynapse;

import android.webkit.ValueCallback;

final class MainActivity$$Lambda$22 implements ValueCallback {
  private final MainActivity activity;

  private final String text;

  private MainActivity$$Lambda$22(MainActivity activity, String text) {
    this.activity = activity;
    this.text = text;
  }

  public static ValueCallback lambdaFactory$(MainActivity activity, String text) {
    return new MainActivity$$Lambda$22(activity, text);
  }

  @Override
  public void onReceiveValue(Object value) {
    // The raw ValueCallback hands over an Object; a non-String value throws ClassCastException
    // here, while null passes the cast.
    MainActivity.ofrecerGuardar(activity, text, (String) value);
  }
}
