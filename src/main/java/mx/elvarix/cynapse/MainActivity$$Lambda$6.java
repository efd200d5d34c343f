package mx.elvarix.cynapse;

import android.view.View;

/**
 * Click listener that holds a MainActivity and passes it, along with the clicked View, to
 * MainActivity.atras.
 */
final class MainActivity$$Lambda$6 implements View.OnClickListener {
   private final MainActivity activity;

   private MainActivity$$Lambda$6(MainActivity activity) {
      this.activity = activity;
   }

   public static View.OnClickListener lambdaFactory$(MainActivity activity) {
      return new MainActivity$$Lambda$6(activity);
   }

   public void onClick(View view) {
      MainActivity.atras(this.activity, view);
   }
}
