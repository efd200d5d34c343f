package mx.elvarix.cynapse;

import android.content.DialogInterface;
import android.webkit.WebView;

import java.util.List;

/**
 * Acts as a dialog click listener that holds a MainActivity, a WebView, a String and a raw List
 * captured when the listener was built.
 */
final class MainActivity$$Lambda$49 implements DialogInterface.OnClickListener {
   private final MainActivity activity;
   private final WebView view;
   private final String url;
   private final List logins;

   private MainActivity$$Lambda$49(MainActivity activity, WebView view, String url, List logins) {
      this.activity = activity;
      this.view = view;
      this.url = url;
      this.logins = logins;
   }

   public static DialogInterface.OnClickListener lambdaFactory$(MainActivity activity, WebView view, String url, List logins) {
      return new MainActivity$$Lambda$49(activity, view, url, logins);
   }

   /**
    * The four captured values go first, followed by the dialog that was clicked and the which
    * value Android supplies for the pressed button or chosen item, all passed to
    * MainActivity.rellenarConLaElegida.
    */
   public void onClick(DialogInterface dialog, int which) {
      MainActivity.rellenarConLaElegida(this.activity, this.view, this.url, this.logins, dialog, which);
   }
}
