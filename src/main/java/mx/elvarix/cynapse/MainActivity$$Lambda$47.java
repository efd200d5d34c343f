package mx.elvarix.cynapse;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Wraps a MainActivity, a WebView, a String and a JSONObject in a Runnable whose run passes them
 * unchanged to MainActivity._lambda$ofrecerRellenar$23.
 */
final class MainActivity$$Lambda$47 implements Runnable {
   private final MainActivity arg$1;
   private final WebView arg$2;
   private final String arg$3;
   private final JSONObject arg$4;

   private MainActivity$$Lambda$47(MainActivity activity, WebView view, String text, JSONObject object) {
      this.arg$1 = activity;
      this.arg$2 = view;
      this.arg$3 = text;
      this.arg$4 = object;
   }

   public static Runnable lambdaFactory$(MainActivity activity, WebView view, String text, JSONObject object) {
      return new MainActivity$$Lambda$47(activity, view, text, object);
   }

   /**
    * The forwarding order matches the factory's parameter order, so reordering either one breaks
    * the call against the target's signature.
    */
   public void run() {
      MainActivity._lambda$ofrecerRellenar$23(this.arg$1, this.arg$2, this.arg$3, this.arg$4);
   }
}
