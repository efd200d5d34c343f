package mx.elvarix.cynapse;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Editor-action listener that holds a MainActivity and delegates each action to
 * MainActivity.irADireccion.
 */
final class MainActivity$$Lambda$7 implements TextView.OnEditorActionListener {
   private final MainActivity activity;

   private MainActivity$$Lambda$7(MainActivity activity) {
      this.activity = activity;
   }

   public static TextView.OnEditorActionListener lambdaFactory$(MainActivity activity) {
      return new MainActivity$$Lambda$7(activity);
   }

   /**
    * The boolean from the target goes straight back to the TextView. True tells Android the action
    * was consumed, and false lets default handling run.
    */
   public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
      return MainActivity.irADireccion(this.activity, view, actionId, event);
   }
}
