package mx.elvarix.cynapse;

final class MainActivity$$Lambda$50 implements Runnable {
   private final MainActivity activity;
   private final String name;
   private final String url;
   private final String username;
   private final String password;

   /**
    * All four text values share the String type, so a swapped argument here or in lambdaFactory$
    * would still compile and would silently mix up their meanings.
    */
   private MainActivity$$Lambda$50(MainActivity activity, String name, String url, String username, String password) {
      this.activity = activity;
      this.name = name;
      this.url = url;
      this.username = username;
      this.password = password;
   }

   public static Runnable lambdaFactory$(MainActivity activity, String name, String url, String username, String password) {
      return new MainActivity$$Lambda$50(activity, name, url, username, password);
   }

   /**
    * Forwards the activity and the four strings, in construction order, to
    * MainActivity.guardarLogin.
    */
   public void run() {
      MainActivity.guardarLogin(this.activity, this.name, this.url, this.username, this.password);
   }
}
