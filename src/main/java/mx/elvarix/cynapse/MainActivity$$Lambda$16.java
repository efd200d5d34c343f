/*
 * Builds a View.OnClickListener that holds a MainActivity and a Runnable, and on each click passes
 * both, with the clicked view, to the static MainActivity.correrAccionDelAviso.
 */
package mx.elvarix.cynapse;

import android.view.View;

final class MainActivity$$Lambda$16 implements View.OnClickListener {
  private final MainActivity activity;

  /**
   * Kept only to be passed on at click time; this class never runs it itself.
   */
  private final Runnable runnable;

  private MainActivity$$Lambda$16(MainActivity activity, Runnable runnable) {
    this.activity = activity;
    this.runnable = runnable;
  }

  public static View.OnClickListener lambdaFactory$(MainActivity activity, Runnable runnable) {
    return new MainActivity$$Lambda$16(activity, runnable);
  }

  @Override
  public void onClick(View view) {
    MainActivity.correrAccionDelAviso(activity, runnable, view);
  }
}
