/*
 * Robolectric tests that drive ActivityMain through AppDriver against a local StubServer and then
 * check the app's database, stored files, current screen and toasts. Each test reads the sample
 * data anew and starts its own server before running, and stops it afterwards. Several tests edit
 * `data` in place between syncs and expect the next sync to see the edits, so they rely on the
 * server reading this same object. The server only sends an entry when its "LastUpdate" is after
 * the app's last sync, so each edit that should arrive also sets "LastUpdate" to now.
 */
package de.galvevo.notyz.neu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Jobs 2, 3, 16 and 17: adding a mandant, refreshing, notifications and offers of another mandant. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * Holds the arrays "mandants", "entries" and "deleted" that StubServer answers from; tests
     * change these to stand for changes on the server.
     */
    private JSONObject data;
    /**
     * Not final because serverDownShowsItsErrorAndTheNextRefreshRuns replaces it with a restarted
     * server, which stopServer must then stop.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Read again for each test so that edits made by one test cannot leak into another.
        data = StubServer.readSampleData();
        server = AppDriver.startServer(data);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Resolves a path under the app's files directory; keep "Bilder" and "bilder" as written,
     * because on a case-sensitive file system they are different folders.
     */
    private static File file(String path) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), path);
    }

    @Test
    public void addsMandantByCode() {
        ActivityMain main = AppDriver.start();
        AppDriver.click(main, R.id.main_mandant_info_ok);
        ((TextView) main.findViewById(R.id.list_mandant_add_code)).setText("DEMO");
        AppDriver.click(main, R.id.list_mandant_add_code_enter);
        AppDriver.waitForSync(main);
        AppDriver.back(main); // from the notification that the sync opened

        // The server answers DEMO with mandant id 7, and no row may be left under -1 once the add
        // has succeeded.
        assertEquals(7, main.CurrentMandant);
        assertNull(main.dbHelper.GetMandant(-1));
        assertEquals("Musterstadt", main.dbHelper.GetMandantName(7));
        Branding stored = main.dbHelper.GetBrandingForMandant(7);
        assertEquals("Veranstaltungen", stored.GetTextFor("text3"));
        assertEquals(6, stored.GetLayout());
        assertTrue(file("bilder/branding/7/bg6.jpg").exists());
        assertTrue(file("bilder/branding/7/icon1.png").exists());
        assertTrue(file("bilder/branding/7/bgMandant.jpg").exists());
        // Entry images are stored under their zero-padded id split into three folders, so id 42
        // becomes 000/000/042.jpg.
        assertEquals(3, main.dbHelper.GetEntriesForArea(1).size());
        assertTrue(file("Bilder/b/000/000/042.jpg").exists());
        assertEquals(Enums.Screens.MENU, main.currentScreen);
        assertEquals("Musterstadt", ((TextView) main.findViewById(R.id.menu_mandant_name)).getText().toString());
        assertEquals(0xff37474f, ((ColorDrawable) main.findViewById(R.id.list_buttons).getBackground()).getColor());
    }

    @Test
    public void unknownCodeIsRemovedAndThePreviousMandantComesBack() {
        ActivityMain main = AppDriver.start();
        AppDriver.addMandant(main, "DEMO");
        AppDriver.back(main);
        AppDriver.addMandant(main, "FALSCH");

        // StubServer answers an unknown code with MandantId 0, which the app reports with this
        // toast; the earlier DEMO add lets the test check that mandant 7 becomes current again.
        assertTrue(ShadowToast.showedToast("GetBranding-ERROR: Ungültiger Mandant"));
        assertNull(main.dbHelper.GetMandant(-1));
        assertEquals(1, main.dbHelper.GetMandanten().size());
        assertEquals(7, main.CurrentMandant);
        assertEquals("Musterstadt", main.currentBranding.GetTextFor("textMandant"));
    }

    @Test
    public void addWithoutConnectionShowsTheNotice() {
        ActivityMain main = AppDriver.start();
        AppDriver.click(main, R.id.menu_button_login);
        // The network is removed only after the app has started and the login screen is open, so
        // only the add button runs offline.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        AppDriver.click(main, R.id.list_mandant_button_add);

        assertEquals(View.VISIBLE, main.findViewById(R.id.list_mandant_info_no_internet).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.list_mandant_add_area).getVisibility());
    }

    @Test
    public void refreshWritesOnlyWhatChanged() throws Exception {
        ActivityMain main = AppDriver.start();
        AppDriver.addMandant(main, "DEMO");
        AppDriver.back(main);
        // Checks that the image exists before the refresh, so that the later assertFalse shows the
        // refresh deleted it.
        assertTrue(file("Bilder/i/000/000/041.jpg").exists());

        // Any LastUpdate of now is later than the first sync, so StubServer's "LastUpdate > since"
        // filter sends these entries again.
        String now = AppDriver.date(0);
        AppDriver.entry(data, 42).put("Title", "Neuer Sponsor").put("LastUpdate", now);
        AppDriver.entry(data, 44).put("To", AppDriver.date(-2)).put("LastUpdate", now);  // ended
        AppDriver.entry(data, 46).put("From", AppDriver.date(-2)).put("LastUpdate", now); // past appointment
        // The copy goes through toString() and is parsed anew, so the put calls change only the
        // new entry 70 and leave entry 43 untouched.
        data.getJSONArray("entries").put(new JSONObject(AppDriver.entry(data, 43).toString())
                .put("Id", 70).put("Title", "Neu").put("LastUpdate", now));
        data.getJSONArray("entries").put(new JSONObject(AppDriver.entry(data, 43).toString())
                .put("Id", 71).put("Title", "Morgen").put("From", AppDriver.date(2)).put("LastUpdate", now));
        // The title changes but LastUpdate does not, so the server filters the entry out and the
        // stored title stays "Sperrmüll anmelden".
        AppDriver.entry(data, 43).put("Title", "nicht neu geschrieben"); // unchanged LastUpdate
        // A deleted record for mandant 7 with a current time makes the server list id 41 under
        // "Deleted"; the app then drops the row and its image files under i and t.
        data.getJSONArray("deleted").put(new JSONObject().put("Id", 41).put("Mandant", 7).put("Deleted", now));

        AppDriver.click(main, R.id.menu_button_refresh);
        AppDriver.waitForSync(main);

        assertEquals("Neuer Sponsor", main.dbHelper.GetEntryForId(42).Title);
        assertEquals("Neu", main.dbHelper.GetEntryForId(70).Title);
        assertEquals("Sperrmüll anmelden", main.dbHelper.GetEntryForId(43).Title);
        // Entry 71 starts two days from now, so the app does not store it yet.
        assertNull(main.dbHelper.GetEntryForId(71));  // hidden until it starts
        assertNull(main.dbHelper.GetEntryForId(41));
        assertFalse(file("Bilder/i/000/000/041.jpg").exists());
        assertFalse(file("Bilder/t/000/000/041.jpg").exists());
        assertNull(main.dbHelper.GetEntryForId(44));
        assertNull(main.dbHelper.GetEntryForId(46));
        assertNotNull(main.dbHelper.GetEntryForId(45));
    }

    @Test
    public void timerSyncsAfterTheFirstDelayAndThenEveryInterval() throws Exception {
        // A first activity adds DEMO and stores the mandant. The entry is changed only afterwards,
        // so just the timer of the second activity can bring in the new title.
        AppDriver.addMandant(AppDriver.start(), "DEMO");
        AppDriver.entry(data, 43).put("Title", "Beim Start").put("LastUpdate", AppDriver.date(0));

        ActivityMain main = AppDriver.start();
        // Advances the main looper's clock by the configured first delay so that the scheduled
        // sync fires; reading the value from resources keeps the test in step with the
        // configuration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(main.getResources().getInteger(R.integer.delay_first_update)));
        AppDriver.waitForSync(main);
        assertEquals("Beim Start", main.dbHelper.GetEntryForId(43).Title);

        AppDriver.entry(data, 43).put("Title", "Nach dem Intervall").put("LastUpdate", AppDriver.date(0));
        // A second change followed by one interval shows that the timer repeats and does not fire
        // only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(main.getResources().getInteger(R.integer.update_interval)));
        AppDriver.waitForSync(main);
        assertEquals("Nach dem Intervall", main.dbHelper.GetEntryForId(43).Title);
    }

    @Test
    public void timerStopsWithTheActivity() {
        // Built through a controller, which AppDriver.start does not return, so the test can run
        // pause, stop and destroy.
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        AppDriver.addMandant(controller.get(), "DEMO");
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(controller.get().getResources().getInteger(R.integer.delay_first_update)));
        // After destroy, moving past the first delay must not leave a sync running.
        assertFalse(controller.get().IsDataRefreshing);
    }

    @Test
    public void refreshWhileOneRunsOnlyTellsSo() {
        ActivityMain main = AppDriver.start();
        AppDriver.addMandant(main, "DEMO");
        AppDriver.back(main);
        AppDriver.click(main, R.id.menu_button_refresh);
        // The second click comes while the first sync is still running, so it only shows a toast.
        AppDriver.click(main, R.id.menu_button_refresh);
        assertEquals(main.getString(R.string.running_refresh_data), ShadowToast.getTextOfLatestToast());
        // Lets the running sync finish before the @After method stops the server.
        AppDriver.waitForSync(main);
    }

    @Test
    public void refreshWithoutConnectionTellsSo() {
        ActivityMain main = AppDriver.start();
        AppDriver.addMandant(main, "DEMO");
        AppDriver.back(main);
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        AppDriver.click(main, R.id.menu_button_refresh);
        // Waits until a toast shows rather than asserting right after the click.
        AppDriver.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(main.IsDataRefreshing);
    }

    @Test
    public void serverDownShowsItsErrorAndTheNextRefreshRuns() throws Exception {
        ActivityMain main = AppDriver.start();
        AppDriver.addMandant(main, "DEMO");
        AppDriver.back(main);
        // With the server stopped, the branding request fails first, which is why the toast starts
        // with "GetBranding-ERROR: ".
        server.stop();
        AppDriver.click(main, R.id.menu_button_refresh);
        AppDriver.waitForSync(main);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("GetBranding-ERROR: "));

        // Reassigned so that stopServer stops this new server; it gets the same data object the
        // test edits next.
        server = AppDriver.startServer(data);
        AppDriver.entry(data, 43).put("Title", "Wieder da").put("LastUpdate", AppDriver.date(0));
        AppDriver.click(main, R.id.menu_button_refresh);
        AppDriver.waitForSync(main);
        assertEquals("Wieder da", main.dbHelper.GetEntryForId(43).Title);
    }

    @Test
    public void notificationOpensOnceAndBackGoesToTheMenu() throws Exception {
        ActivityMain main = AppDriver.start();
        AppDriver.addMandant(main, "DEMO");
        // The first sync after an add opens the detail screen of the notification, in area 90.
        assertEquals(Enums.Screens.DETAIL, main.currentScreen);
        assertEquals(90, main.currentArea);
        assertEquals("Straßensperrung am Montag", ((TextView) main.findViewById(R.id.detail_title)).getText().toString());

        AppDriver.back(main);
        assertEquals(Enums.Screens.MENU, main.currentScreen);

        // Entry 50 is sent again with a new LastUpdate, but the screen stays on the menu, so a
        // notice opens only the first time.
        AppDriver.entry(data, 50).put("LastUpdate", AppDriver.date(0));
        AppDriver.click(main, R.id.menu_button_refresh);
        AppDriver.waitForSync(main);
        assertEquals(Enums.Screens.MENU, main.currentScreen);

        // A new id (53) copied from entry 50 counts as a new notice and opens the detail screen.
        data.getJSONArray("entries").put(new JSONObject(AppDriver.entry(data, 50).toString())
                .put("Id", 53).put("Title", "Neuer Hinweis").put("LastUpdate", AppDriver.date(0)));
        AppDriver.click(main, R.id.menu_button_refresh);
        AppDriver.waitForSync(main);
        assertEquals(Enums.Screens.DETAIL, main.currentScreen);
        assertEquals("Neuer Hinweis", ((TextView) main.findViewById(R.id.detail_title)).getText().toString());
    }

    @Test
    public void offerOfAnotherMandantSwitchesToIt() {
        ActivityMain main = AppDriver.start();
        AppDriver.addMandant(main, "DEMO");
        AppDriver.back(main);
        AppDriver.click(main, R.id.menu_button_6);
        // StubServer gives entries with Infotyp "Angebot" to every mandant, so this offer appears
        // in DEMO's list. Tapping it makes the app sync mandant 8 and switch to it.
        AppDriver.tapRow(main, R.id.list_list, "Angebote der Nachbargemeinde");
        AppDriver.waitForSync(main);

        assertEquals(8, main.CurrentMandant);
        assertEquals("Nachbargemeinde", main.dbHelper.GetMandantName(8));
        assertEquals(4, main.currentBranding.GetLayout());
        assertEquals(Enums.Screens.MENU, main.currentScreen);
        assertEquals(View.GONE, main.findViewById(R.id.menu_row_3).getVisibility());
        assertEquals("Willkommen in der Nachbargemeinde", main.dbHelper.GetEntriesForArea(1).get(0).Title);
    }
}
