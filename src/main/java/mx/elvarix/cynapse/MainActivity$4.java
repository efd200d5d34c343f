/*
 * Receives Claude.Avance progress callbacks and turns each one into a chat bubble in the owning
 * MainActivity. Every callback posts its work through the activity's ui field instead of calling
 * burbuja directly.
 */
package mx.elvarix.cynapse;

class MainActivity$4 implements Claude.Avance {
   final MainActivity activity;

   MainActivity$4(MainActivity activity) {
      this.activity = activity;
   }

   static void mostrarTexto(MainActivity$4 avance, String text) {
      avance.activity.burbuja(text, 'c');
   }

   public void texto(String text) {
      this.activity.ui.post(MainActivity$4$$Lambda$1.lambdaFactory$(this, text));
   }

   static void mostrarAccion(MainActivity$4 avance, String text) {
      // Action lines get a middle-dot prefix and the 'a' kind, while plain text uses 'c'.
      avance.activity.burbuja("\u00b7 " + text, 'a');
   }

   public void accion(String text) {
      this.activity.ui.post(MainActivity$4$$Lambda$2.lambdaFactory$(this, text));
   }
}
