/*
 * Holds a MainActivity and a tool string so that run passes both to
 * MainActivity._lambda$usarHerramienta$38.
 */
package mx.elvarix.cynapse;

final class MainActivity$$Lambda$34 implements Runnable {
  private final MainActivity activity;

  private final String tool;

  private MainActivity$$Lambda$34(MainActivity activity, String tool) {
    this.activity = activity;
    this.tool = tool;
  }

  public static Runnable lambdaFactory$(MainActivity activity, String tool) {
    return new MainActivity$$Lambda$34(activity, tool);
  }

  @java.lang.Override
  public void run() {
    MainActivity._lambda$usarHerramienta$38(activity, tool);
  }
}
