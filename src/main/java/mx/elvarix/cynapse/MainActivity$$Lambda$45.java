/*
 * Wraps a MainActivity and a TextView in a Runnable whose run calls
 * MainActivity._lambda$enviarAClaude$36, the same target used by the $42 and $44 classes.
 */
package mx.elvarix.cynapse;

import android.widget.TextView;

final class MainActivity$$Lambda$45 implements Runnable {
   private final MainActivity arg$1;
   private final TextView arg$2;

   private MainActivity$$Lambda$45(MainActivity activity, TextView view) {
      this.arg$1 = activity;
      this.arg$2 = view;
   }

   public static Runnable lambdaFactory$(MainActivity activity, TextView view) {
      return new MainActivity$$Lambda$45(activity, view);
   }

   public void run() {
      MainActivity._lambda$enviarAClaude$36(this.arg$1, this.arg$2);
   }
}
