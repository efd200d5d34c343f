/*
 * Turns a MainActivity into a View.OnClickListener that hands every click, with the clicked view
 * unchanged, to the activity's own mostrarMenu method.
 */
package mx.elvarix.cynapse;

import android.view.View;

final class MainActivity$$Lambda$15 implements View.OnClickListener {
  private final MainActivity activity;

  private MainActivity$$Lambda$15(MainActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener lambdaFactory$(MainActivity activity) {
    return new MainActivity$$Lambda$15(activity);
  }

  @Override
  public void onClick(View view) {
    activity.mostrarMenu(view);
  }
}
