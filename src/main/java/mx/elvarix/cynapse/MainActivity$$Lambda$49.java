package mx.elvarix.cynapse;

import android.content.DialogInterface;
import android.webkit.WebView;

import java.util.List;

/**
 * Acts as a dialog click listener that holds a MainActivity, a WebView, a String and a raw List
 * captured when the listener was built.
 */
final class MainActivity$$Lambda$49 implements DialogInterface.OnClickListener {
   private final MainActivity arg$1;
   private final WebView arg$2;
   private final String arg$3;
   private final List arg$4;

   private MainActivity$$Lambda$49(MainActivity activity, WebView view, String text, List list) {
      this.arg$1 = activity;
      this.arg$2 = view;
      this.arg$3 = text;
      this.arg$4 = list;
   }

   public static DialogInterface.OnClickListener lambdaFactory$(MainActivity activity, WebView view, String text, List list) {
      return new MainActivity$$Lambda$49(activity, view, text, list);
   }

   /**
    * The four captured values go first, followed by the dialog that was clicked and the which
    * value Android supplies for the pressed button or chosen item, all passed to
    * MainActivity._lambda$ofrecerRellenar$24.
    */
   public void onClick(DialogInterface dialog, int which) {
      MainActivity._lambda$ofrecerRellenar$24(this.arg$1, this.arg$2, this.arg$3, this.arg$4, dialog, which);
   }
}
