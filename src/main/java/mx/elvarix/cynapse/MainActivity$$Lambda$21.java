/*
 * Turns a MainActivity into a WebView DownloadListener, so each download start forwards the url,
 * user agent, content disposition, mime type and size, in that order, to
 * MainActivity.descargar.
 */
package mx.elvarix.cynapse;

import android.webkit.DownloadListener;

final class MainActivity$$Lambda$21 implements DownloadListener {
  private final MainActivity activity;

  private MainActivity$$Lambda$21(MainActivity activity) {
    this.activity = activity;
  }

  public static DownloadListener lambdaFactory$(MainActivity activity) {
    return new MainActivity$$Lambda$21(activity);
  }

  @Override
  public void onDownloadStart(String url, String useragent,
      String contentdisposition, String mimetype,
      long size) {
    MainActivity.descargar(activity, url, useragent, contentdisposition, mimetype, size);
  }
}
