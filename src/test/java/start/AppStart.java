/*
 * Follows the chain of activity starts from the launcher intent, building each screen with
 * Robolectric, giving it time, then drawing its decor view into a PNG. The fixed qualifiers and
 * native graphics mode give each screenshot a set size and real drawing.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of starting the program (run by start.sh, not by the test suite): launches the
 * manifest's MAIN/LAUNCHER activity, lets time pass, starts each activity the app asks for, and
 * writes a screenshot of each screen shown to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File dir = new File("target/screens");
        dir.mkdirs();
        int shown = 0;
        // Stops after five screens or when a screen starts nothing, so a cycle of starts cannot
        // loop forever.
        while (intent != null && shown < 5) {
            Class<? extends Activity> cls =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // Thirty rounds of 100 ms of looper time plus 20 ms of real sleep, 3 s simulated and
            // about 0.6 s real, let posted work and background threads finish before drawing.
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            View view = activity.getWindow().getDecorView();
            // At xhdpi's 2x density, the 360 by 640 dp screen gives a decor view, and so a bitmap,
            // of 720 by 1280 pixels.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            // The pre-increment numbers the first file 1, so the names sort in the order the
            // screens were shown.
            File file = new File(dir, (++shown) + "-" + cls.getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("shown: " + cls.getName() + " -> " + file);
            // Reads the application's queue of started activities; it is null when the screen
            // started nothing, which ends the loop.
            intent = shadowOf(app).getNextStartedActivity();
        }
    }
}
