/*
 * Turns a MainActivity into a View.OnClickListener, so each click calls the static
 * MainActivity.cerrarChat with the stored activity and the clicked view.
 */
package mx.elvarix.cynapse;

import android.view.View;

final class MainActivity$$Lambda$31 implements View.OnClickListener {
  private final MainActivity activity;

  private MainActivity$$Lambda$31(MainActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener lambdaFactory$(MainActivity activity) {
    return new MainActivity$$Lambda$31(activity);
  }

  @Override
  public void onClick(View view) {
    MainActivity.cerrarChat(activity, view);
  }
}
