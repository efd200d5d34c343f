package mx.elvarix.cynapse;

import android.webkit.WebView;

import java.util.List;

/**
 * Wraps a MainActivity, a raw List, a WebView and a String in a Runnable that forwards them to
 * MainActivity._lambda$ofrecerRellenar$25.
 */
final class MainActivity$$Lambda$48 implements Runnable {
   private final MainActivity arg$1;
   private final List arg$2;
   private final WebView arg$3;
   private final String arg$4;

   private MainActivity$$Lambda$48(MainActivity activity, List list, WebView view, String text) {
      this.arg$1 = activity;
      this.arg$2 = list;
      this.arg$3 = view;
      this.arg$4 = text;
   }

   public static Runnable lambdaFactory$(MainActivity activity, List list, WebView view, String text) {
      return new MainActivity$$Lambda$48(activity, list, view, text);
   }

   /**
    * Here the List comes before the WebView, unlike the $49 listener, where the list is last; each
    * order has to match its own target method.
    */
   public void run() {
      MainActivity._lambda$ofrecerRellenar$25(this.arg$1, this.arg$2, this.arg$3, this.arg$4);
   }
}
