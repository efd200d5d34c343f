package mx.elvarix.cynapse;

import android.view.View;

/**
 * Click listener that holds a MainActivity and passes it, along with the clicked View, to
 * MainActivity._lambda$construir$7.
 */
final class MainActivity$$Lambda$8 implements View.OnClickListener {
   private final MainActivity arg$1;

   private MainActivity$$Lambda$8(MainActivity activity) {
      this.arg$1 = activity;
   }

   public static View.OnClickListener lambdaFactory$(MainActivity activity) {
      return new MainActivity$$Lambda$8(activity);
   }

   public void onClick(View view) {
      MainActivity._lambda$construir$7(this.arg$1, view);
   }
}
