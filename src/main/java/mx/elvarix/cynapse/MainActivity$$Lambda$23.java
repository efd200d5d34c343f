/*
 * Holds a MainActivity, a WebView, a string and a list so that, when the callback delivers a
 * value, all four plus that value go to MainActivity.avisarRellenar.
 */
package mx.elvarix.cynapse;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.List;

final class MainActivity$$Lambda$23 implements ValueCallback {
  private final MainActivity activity;

  private final WebView webView;

  private final String text;

  /**
   * A raw List; the same list object is kept, so changes made to it before the callback fires are
   * seen.
   */
  private final List items;

  private MainActivity$$Lambda$23(MainActivity activity, WebView webView, String text,
      List items) {
    this.activity = activity;
    this.webView = webView;
    this.text = text;
    this.items = items;
  }

  public static ValueCallback lambdaFactory$(MainActivity activity, WebView webView, String text,
      List items) {
    return new MainActivity$$Lambda$23(activity, webView, text, items);
  }

  @Override
  public void onReceiveValue(Object value) {
    // A non-String value throws ClassCastException here, while null passes the cast.
    MainActivity.avisarRellenar(activity, webView, text, items, (String) value);
  }
}
