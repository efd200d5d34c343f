/*
 * Holds a MainActivity, two strings and a TextView so that, when run, possibly on another thread,
 * it passes them to MainActivity.preguntarAClaude.
 */
package mx.elvarix.cynapse;

import android.widget.TextView;

final class MainActivity$$Lambda$33 implements Runnable {
  private final MainActivity activity;

  private final String context;

  private final String prompt;

  private final TextView output;

  /**
   * Takes prompt before context and passes them in that same order; both are strings, so the
   * compiler will not catch a swapped pair.
   */
  private MainActivity$$Lambda$33(MainActivity activity, String prompt, String context,
      TextView output) {
    this.activity = activity;
    this.prompt = prompt;
    this.context = context;
    this.output = output;
  }

  public static Runnable lambdaFactory$(MainActivity activity, String prompt, String context,
      TextView output) {
    return new MainActivity$$Lambda$33(activity, prompt, context, output);
  }

  @Override
  public void run() {
    MainActivity.preguntarAClaude(activity, prompt, context, output);
  }
}
