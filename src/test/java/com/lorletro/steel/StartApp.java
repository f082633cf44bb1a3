package com.lorletro.steel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lorletro.steel.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the launcher (LoginActivity) in Robolectric with the backend stand-in up,
 * prints the texts the screen shows and saves a picture of it to target/start.png.
 * Run with: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends ShopTestBase {

    @Test
    public void start() throws Exception {
        // Printed so the run shows which port the server took.
        System.out.println("backend stand-in at " + server.url());
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A condition that is already true idles the main looper exactly once.
        idleUntil(() -> true);
        // The pause lets replies to requests made during start-up arrive; the second idle delivers
        // them.
        Thread.sleep(500);
        idleUntil(() -> true);
        View root = activity.getWindow().getDecorView();
        System.out.println("screen " + activity.getClass().getSimpleName() + " shows:");
        for (String text : texts(root)) {
            System.out.println("  " + text);
        }
        // The qualifiers give 360 x 640 dp at xhdpi, twice the baseline density, so 720 x 1280
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory. FileOutputStream throws if the target folder does not
        // exist.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so quality 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture saved to " + png.getAbsolutePath());
    }
}
