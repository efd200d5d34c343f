package mx.elvarix.cynapse;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Wraps a MainActivity, a WebView, a String and a JSONObject in a Runnable whose run passes them
 * unchanged to MainActivity.rellenar.
 */
final class MainActivity$$Lambda$47 implements Runnable {
   private final MainActivity activity;
   private final WebView view;
   private final String url;
   private final JSONObject login;

   private MainActivity$$Lambda$47(MainActivity activity, WebView view, String url, JSONObject login) {
      this.activity = activity;
      this.view = view;
      this.url = url;
      this.login = login;
   }

   public static Runnable lambdaFactory$(MainActivity activity, WebView view, String url, JSONObject login) {
      return new MainActivity$$Lambda$47(activity, view, url, login);
   }

   /**
    * The forwarding order matches the factory's parameter order, so reordering either one breaks
    * the call against the target's signature.
    */
   public void run() {
      MainActivity.rellenar(this.activity, this.view, this.url, this.login);
   }
}
