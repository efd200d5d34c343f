/*
 * Holds a MainActivity and a url string so that run passes both to
 * MainActivity.abrirPagina.
 */
package mx.elvarix.cynapse;

final class MainActivity$$Lambda$34 implements Runnable {
  private final MainActivity activity;

  private final String url;

  private MainActivity$$Lambda$34(MainActivity activity, String url) {
    this.activity = activity;
    this.url = url;
  }

  public static Runnable lambdaFactory$(MainActivity activity, String url) {
    return new MainActivity$$Lambda$34(activity, url);
  }

  @Override
  public void run() {
    MainActivity.abrirPagina(activity, url);
  }
}
