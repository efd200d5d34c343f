/*
 * Wraps a MainActivity and a TextView in a Runnable whose run passes both to
 * MainActivity.terminarTurno. Instances come only from lambdaFactory$, because the
 * constructor is private.
 */
package mx.elvarix.cynapse;

import android.widget.TextView;

final class MainActivity$$Lambda$42 implements Runnable {
   private final MainActivity activity;
   private final TextView view;

   private MainActivity$$Lambda$42(MainActivity activity, TextView view) {
      this.activity = activity;
      this.view = view;
   }

   public static Runnable lambdaFactory$(MainActivity activity, TextView view) {
      return new MainActivity$$Lambda$42(activity, view);
   }

   public void run() {
      MainActivity.terminarTurno(this.activity, this.view);
   }
}
