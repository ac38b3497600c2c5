/*
 * Builds MainActivity and then SettingsActivity through Robolectric's full create, start and
 * resume setup. draw sizes each decor view to exactly 480x800, lays it out and drains the main
 * looper, then renders it into a bitmap of the same size. It writes that bitmap as a PNG and
 * returns the file's absolute path, which the test prints.
 */
package valvadex.ai_xenom_apps.SpeechToText;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import valvadex.ai_xenom_apps.SpeechToText.settings.SettingsActivity;

/**
 * Starts the app in its host, Robolectric, as Android starts it, and writes what the main screen
 * and the settings screen draw to target/screens. Run: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println(draw(Robolectric.buildActivity(MainActivity.class).setup().get(), "main"));
        System.out.println(draw(Robolectric.buildActivity(SettingsActivity.class).setup().get(), "settings"));
    }

    private static String draw(Activity activity, String name) throws Exception {
        View window = activity.getWindow().getDecorView();
        // EXACTLY specs force the window to 480x800 whatever its content wants, matching the
        // bitmap created below, so nothing is cropped or left blank.
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);
        // Runs tasks posted during setup and layout so their effects are on screen before drawing.
        ShadowLooper.idleMainLooper();
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens on the first run; on later runs mkdirs just returns false.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }
}
