/*
 * Wraps a MainActivity and a TextView in a Runnable whose run passes both to
 * MainActivity._lambda$enviarAClaude$36. Instances come only from lambdaFactory$, because the
 * constructor is private.
 */
package mx.elvarix.cynapse;

import android.widget.TextView;

final class MainActivity$$Lambda$42 implements Runnable {
   private final MainActivity arg$1;
   private final TextView arg$2;

   private MainActivity$$Lambda$42(MainActivity activity, TextView view) {
      this.arg$1 = activity;
      this.arg$2 = view;
   }

   public static Runnable lambdaFactory$(MainActivity activity, TextView view) {
      return new MainActivity$$Lambda$42(activity, view);
   }

   public void run() {
      MainActivity._lambda$enviarAClaude$36(this.arg$1, this.arg$2);
   }
}
