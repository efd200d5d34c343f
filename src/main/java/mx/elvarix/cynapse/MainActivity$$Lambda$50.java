package mx.elvarix.cynapse;

final class MainActivity$$Lambda$50 implements Runnable {
   private final MainActivity arg$1;
   private final String arg$2;
   private final String arg$3;
   private final String arg$4;
   private final String arg$5;

   /**
    * All four text values share the String type, so a swapped argument here or in lambdaFactory$
    * would still compile and would silently mix up their meanings.
    */
   private MainActivity$$Lambda$50(MainActivity activity, String first, String second, String third, String fourth) {
      this.arg$1 = activity;
      this.arg$2 = first;
      this.arg$3 = second;
      this.arg$4 = third;
      this.arg$5 = fourth;
   }

   public static Runnable lambdaFactory$(MainActivity activity, String first, String second, String third, String fourth) {
      return new MainActivity$$Lambda$50(activity, first, second, third, fourth);
   }

   /**
    * Forwards the activity and the four strings, in construction order, to
    * MainActivity._lambda$revisarCaptura$20.
    */
   public void run() {
      MainActivity._lambda$revisarCaptura$20(this.arg$1, this.arg$2, this.arg$3, this.arg$4, this.arg$5);
   }
}
