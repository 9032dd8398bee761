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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The app's start under Robolectric, its host here (not part of the test suite): starts the
 * stand-in server on the sample data, launches ActivityMain, lets its first refresh timer run,
 * enters the mandant code given as -Dcode=... through the mandant list, writes a screenshot of the
 * window and prints the screen that shows. Run with: mvn -q test -Dtest=AppStart [-Dcode=DEMO]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = AppDriver.startServer(StubServer.readSampleData());
        try {
            run(System.getProperty("code", ""));
        } finally {
            server.stop();
        }
    }

    private void run(String code) throws Exception {
        ActivityMain main = AppDriver.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(main.getResources().getInteger(R.integer.delay_first_update)));
        AppDriver.waitForSync(main);
        if (!code.isEmpty()) {
            AppDriver.addMandant(main, code);
            if (ShadowToast.getTextOfLatestToast() != null)
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            if (main.currentScreen == Enums.Screens.DETAIL) {
                System.out.println("Notification shown: " + main.currentEntry.Title + "; back to the menu");
                AppDriver.back(main);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }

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
