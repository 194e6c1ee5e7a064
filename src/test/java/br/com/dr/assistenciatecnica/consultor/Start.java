/*
 * A single test used as a launcher: its only outcome is the screenshot file and the console
 * output, and the stub is stopped however the run ends.
 */
package br.com.dr.assistenciatecnica.consultor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import apistub.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the API replacement (port -Dapi.port, default 8802), points the
 * app's settings at it, launches the manifest's launcher activity, saves a screenshot to
 * target/screen.png and prints the texts on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Integer.getInteger reads the system property api.port and falls back to 8802 when the
        // property is absent or not a number.
        ApiServer api = AppHost.api(Integer.getInteger("api.port", 8802));
        try {
            Activity activity = AppHost.launch().get();
            View screen = activity.getWindow().getDecorView();
            // Sized to the laid-out decor view; a zero width or height makes createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and the target folder must already
            // exist or the stream fails to open.
            File file = new File("target/screen.png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("API: http://127.0.0.1:" + api.getPort() + "/index.php");
            System.out.println("Screen: " + activity.getClass().getSimpleName() + ", saved to " + file.getAbsolutePath());
            print(screen);
        } finally {
            api.stop();
        }
    }

    /**
     * Walks the view tree depth first. Buttons and edit fields count as TextViews; an empty one
     * prints its hint in brackets, or [null] when it has no hint.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            System.out.println("  " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
