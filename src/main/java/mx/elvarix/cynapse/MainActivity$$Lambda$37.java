/*
 * Implements MainActivity.EnUi so that hacer returns whatever
 * MainActivity.regresar returns for the stored activity. Any Throwable from that
 * call, checked or not, reaches hacer's caller unchanged.
 */
package mx.elvarix.cynapse;

final class MainActivity$$Lambda$37 implements MainActivity.EnUi {
  private final MainActivity activity;

  private MainActivity$$Lambda$37(MainActivity activity) {
    this.activity = activity;
  }

  public static MainActivity.EnUi lambdaFactory$(MainActivity activity) {
    return new MainActivity$$Lambda$37(activity);
  }

  @Override
  public Object hacer() {
    try {
      return MainActivity.regresar(activity);
    } catch (Throwable error) {
      // rethrow never returns normally, so this throw is never reached; it only lets the catch
      // block end without a return value.
      throw rethrow(error);
    }
  }

  // Rethrows any throwable, checked or not, without declaring it.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
