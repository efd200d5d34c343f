/*
 * Turns a MainActivity into a PopupMenu item-click listener that passes the activity and the
 * chosen MenuItem to MainActivity.elegirDelMenu.
 */
package mx.elvarix.cynapse;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class MainActivity$$Lambda$24 implements PopupMenu.OnMenuItemClickListener {
  private final MainActivity activity;

  private MainActivity$$Lambda$24(MainActivity activity) {
    this.activity = activity;
  }

  public static PopupMenu.OnMenuItemClickListener lambdaFactory$(MainActivity activity) {
    return new MainActivity$$Lambda$24(activity);
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    // The boolean is handed back to PopupMenu, where true marks the click as handled.
    return MainActivity.elegirDelMenu(activity, item);
  }
}
