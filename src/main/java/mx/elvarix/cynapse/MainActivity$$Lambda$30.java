/*
 * Turns a MainActivity into a View.OnClickListener, so each click calls the static
 * MainActivity.nuevaConversacion with the stored activity and the clicked view.
 */
package mx.elvarix.cynapse;

import android.view.View;

final class MainActivity$$Lambda$30 implements View.OnClickListener {
  private final MainActivity activity;

  private MainActivity$$Lambda$30(MainActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener lambdaFactory$(MainActivity activity) {
    return new MainActivity$$Lambda$30(activity);
  }

  @Override
  public void onClick(View view) {
    MainActivity.nuevaConversacion(activity, view);
  }
}
