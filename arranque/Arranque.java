/*
 * The start: runs CINAPSE under Robolectric (its host here) through MainActivity's real
 * lifecycle, writes a picture of the screen to target/arranque.png and prints the texts it shows.
 * Run it with the README's start command.
 */
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import mx.elvarix.cynapse.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import sustitutos.AlmacenLlaves;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        AlmacenLlaves.instalar();
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        View pantalla = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
        pantalla.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("target/arranque.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("CINAPSE arrancó; pantalla en target/arranque.png. Textos a la vista:");
        textos(pantalla);
    }

    private static void textos(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String s = t.getText().length() > 0 ? t.getText().toString() : String.valueOf(t.getHint());
            System.out.println("  " + s);
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) textos(((ViewGroup) v).getChildAt(i));
    }
}
