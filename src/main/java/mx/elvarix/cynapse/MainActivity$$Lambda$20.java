/*
 * Turns a MainActivity into a DialogInterface.OnClickListener, so a dialog button press passes the
 * activity, the dialog and the pressed button's which value to
 * MainActivity.abrirNuevaPestana.
 */
package mx.elvarix.cynapse;

import android.content.DialogInterface;

final class MainActivity$$Lambda$20 implements DialogInterface.OnClickListener {
  private final MainActivity activity;

  private MainActivity$$Lambda$20(MainActivity activity) {
    this.activity = activity;
  }

  public static DialogInterface.OnClickListener lambdaFactory$(MainActivity activity) {
    return new MainActivity$$Lambda$20(activity);
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    MainActivity.abrirNuevaPestana(activity, dialog, which);
  }
}
