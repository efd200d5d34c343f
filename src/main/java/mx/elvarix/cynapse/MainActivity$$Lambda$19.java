/*
 * Builds a View.OnClickListener that holds a MainActivity, an int index and an AlertDialog array,
 * and on click passes all three with the view to MainActivity.quitarPestana.
 */
package mx.elvarix.cynapse;

import android.app.AlertDialog;
import android.view.View;

final class MainActivity$$Lambda$19 implements View.OnClickListener {
  private final MainActivity activity;

  /**
   * The same array object is kept, not a copy, so entries set after the listener is built are seen
   * when it fires.
   */
  private final AlertDialog[] dialogs;

  private final int index;

  private MainActivity$$Lambda$19(MainActivity activity, int index, AlertDialog[] dialogs) {
    this.activity = activity;
    this.index = index;
    this.dialogs = dialogs;
  }

  public static View.OnClickListener lambdaFactory$(MainActivity activity, int index,
      AlertDialog[] dialogs) {
    return new MainActivity$$Lambda$19(activity, index, dialogs);
  }

  @Override
  public void onClick(View view) {
    MainActivity.quitarPestana(activity, index, dialogs, view);
  }
}
