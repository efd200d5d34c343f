package mx.elvarix.cynapse;

import android.webkit.WebView;

import java.util.List;

/**
 * Wraps a MainActivity, a raw List, a WebView and a String in a Runnable that forwards them to
 * MainActivity.elegirCuenta.
 */
final class MainActivity$$Lambda$48 implements Runnable {
   private final MainActivity activity;
   private final List logins;
   private final WebView view;
   private final String url;

   private MainActivity$$Lambda$48(MainActivity activity, List logins, WebView view, String url) {
      this.activity = activity;
      this.logins = logins;
      this.view = view;
      this.url = url;
   }

   public static Runnable lambdaFactory$(MainActivity activity, List logins, WebView view, String url) {
      return new MainActivity$$Lambda$48(activity, logins, view, url);
   }

   /**
    * Here the List comes before the WebView, unlike the $49 listener, where the list is last; each
    * order has to match its own target method.
    */
   public void run() {
      MainActivity.elegirCuenta(this.activity, this.logins, this.view, this.url);
   }
}
