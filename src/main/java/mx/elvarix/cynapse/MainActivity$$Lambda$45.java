/*
 * Wraps a MainActivity and a TextView in a Runnable whose run calls
 * MainActivity.terminarTurno, the same target used by the $42 and $44 classes.
 */
package mx.elvarix.cynapse;

import android.widget.TextView;

final class MainActivity$$Lambda$45 implements Runnable {
   private final MainActivity activity;
   private final TextView view;

   private MainActivity$$Lambda$45(MainActivity activity, TextView view) {
      this.activity = activity;
      this.view = view;
   }

   public static Runnable lambdaFactory$(MainActivity activity, TextView view) {
      return new MainActivity$$Lambda$45(activity, view);
   }

   public void run() {
      MainActivity.terminarTurno(this.activity, this.view);
   }
}
