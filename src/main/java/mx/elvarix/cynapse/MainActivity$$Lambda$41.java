/*
 * Implements Claude.Navegador on top of a MainActivity: usar passes the tool name and its
 * JSONObject input to activity.usarHerramienta and returns that call's string.
 */
package mx.elvarix.cynapse;

import org.json.JSONObject;

final class MainActivity$$Lambda$41 implements Claude.Navegador {
  private final MainActivity activity;

  private MainActivity$$Lambda$41(MainActivity activity) {
    this.activity = activity;
  }

  public static Claude.Navegador lambdaFactory$(MainActivity activity) {
    return new MainActivity$$Lambda$41(activity);
  }

  @Override
  public String usar(String name, JSONObject input) {
    try {
      return activity.usarHerramienta(name, input);
    } catch (Throwable error) {
      // Exceptions from usarHerramienta are passed through as they are, not wrapped, so callers of
      // usar see the same type.
      throw rethrow(error);
    }
  }

  // Rethrows any throwable, checked or not, without declaring it.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
