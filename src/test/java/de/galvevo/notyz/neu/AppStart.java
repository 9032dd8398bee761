package de.galvevo.notyz.neu;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric, its host here (not part of the test suite): launches
 * ActivityMain, lets its first refresh timer run, writes a screenshot of the window and prints
 * the screen that shows. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(main.getResources().getInteger(R.integer.delay_first_update)));

        View window = main.getWindow().getDecorView();
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Screen: " + main.currentScreen + ", mandant " + main.CurrentMandant + " ("
                + main.currentBranding.GetTextFor("textMandant") + ")");
        if (main.findViewById(R.id.main_mandant_info).getVisibility() == View.VISIBLE)
            System.out.println("Notice: main_mandant_info");
        if (main.findViewById(R.id.main_no_mandant_and_no_internet).getVisibility() == View.VISIBLE)
            System.out.println("Notice: main_no_mandant_and_no_internet");
        System.out.println("Screenshot: target/screenshot.png");
    }
}
