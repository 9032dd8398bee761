/*
 * Drives each screen of ActivityMain end to end. Before each test a fresh activity syncs the
 * sample mandant DEMO from a StubServer. The tests then click views, build rows through the lists'
 * own adapters, and check texts, colours, visibility and the intents the activity starts. Tests
 * that need other data change the JSONObject the server was given and press refresh, so they rely
 * on the server serving later changes to that object. The German locale qualifier fixes the
 * weekday names and formats the expected strings use.
 */
package de.galvevo.notyz.neu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** Jobs 4 to 15: the screens, driven through ActivityMain with the sample mandant DEMO synced. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE")
public class ScreensTest {
    /**
     * The sample data the server serves. Tests change it in place, and each test gets a fresh copy
     * from setup.
     */
    private JSONObject data;
    /**
     * Stopped after every test so the next setup can bind the same port again.
     */
    private StubServer server;
    /**
     * The activity under test, started anew for each test.
     */
    private ActivityMain main;

    @Before
    public void startWithDemo() throws Exception {
        data = StubServer.readSampleData();
        server = AppDriver.startServer(data);
        main = AppDriver.start();
        AppDriver.addMandant(main, "DEMO");
        // Adding DEMO leaves the detail of a notification open, so each test starts on the menu.
        AppDriver.back(main); // from the notification
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The cast throws ClassCastException if the background is not a ColorDrawable.
     */
    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private ListView list(int id) {
        return main.findViewById(id);
    }

    /**
     * Robolectric records started activities instead of launching them. Each call takes the next
     * recorded intent off the queue.
     */
    private Intent nextStarted() {
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Reads the HTML last passed to loadDataWithBaseURL, as recorded by the WebView's shadow.
     */
    private String webData(int id) {
        return shadowOf((WebView) main.findViewById(id)).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Area 1 holds three entries. The first row of a category carries its header, and later rows
     * of the same category hide it.
     */
    @Test
    public void infoAreaListsEntriesUnderCategoryHeaders() {
        AppDriver.click(main, R.id.menu_button_1);
        assertEquals(Enums.Screens.LIST, main.currentScreen);
        assertEquals(3, list(R.id.list_list).getAdapter().getCount());

        // This row shows its header in its category's colours at 30 px, an image 200 px high, and
        // a tinted row background.
        View premium = AppDriver.row(main, R.id.list_list, "Hauptsponsor des Stadtfests");
        assertEquals("Neuigkeiten", text(premium, R.id.listitem_section));
        assertEquals(0xff2e7d32, background(premium.findViewById(R.id.listitem_section)));
        assertEquals(0xffffffff, ((TextView) premium.findViewById(R.id.listitem_section)).getCurrentTextColor());
        assertEquals(30f, ((TextView) premium.findViewById(R.id.listitem_section)).getTextSize(), 0.1);
        assertEquals(View.VISIBLE, premium.findViewById(R.id.listitem_image).getVisibility());
        assertEquals(200, premium.findViewById(R.id.listitem_image).getLayoutParams().height);
        assertEquals(0xffffebee, background(premium.findViewById(R.id.listitem_row)));

        // This row hides the header, shows a thumbnail instead of the large image, and keeps a
        // white background.
        View sameCategory = AppDriver.row(main, R.id.list_list, "Neue Öffnungszeiten im Bürgerbüro");
        assertEquals(View.GONE, sameCategory.findViewById(R.id.listitem_section).getVisibility());
        assertEquals(View.VISIBLE, sameCategory.findViewById(R.id.listitem_thumbnail).getVisibility());
        assertEquals(View.GONE, sameCategory.findViewById(R.id.listitem_image).getVisibility());
        assertEquals(0xffffffff, background(sameCategory.findViewById(R.id.listitem_row)));

        View nextCategory = AppDriver.row(main, R.id.list_list, "Sperrmüll anmelden");
        assertEquals("Bürgerservice", text(nextCategory, R.id.listitem_section));
        assertEquals(0xffc62828, background(nextCategory.findViewById(R.id.listitem_section)));
        // This header is 18 px, not 30 px, so the header size depends on the entry and is not
        // fixed for the list.
        assertEquals(18f, ((TextView) nextCategory.findViewById(R.id.listitem_section)).getTextSize(), 0.1);
    }

    @Test
    public void entryWithoutCategoryIsFollowedByTheNextCategorysHeader() throws Exception {
        // Entry 41 loses its category, and its LastUpdate is set to now, before the refresh.
        AppDriver.entry(data, 41).put("Category", JSONObject.NULL).put("LastUpdate", AppDriver.date(0));
        AppDriver.click(main, R.id.menu_button_refresh);
        AppDriver.waitForSync(main);
        AppDriver.click(main, R.id.menu_button_1);

        // The entry without a category is now first, and the row after it still shows the
        // 'Neuigkeiten' header.
        assertEquals("Neue Öffnungszeiten im Bürgerbüro", ((Entry) list(R.id.list_list).getAdapter().getItem(0)).Title);
        View next = AppDriver.row(main, R.id.list_list, "Hauptsponsor des Stadtfests");
        assertEquals("Neuigkeiten", text(next, R.id.listitem_section));
    }

    @Test
    public void appointmentAreaListsEventsWithADayHeader() {
        AppDriver.click(main, R.id.menu_button_3);
        // Appointment areas use a different adapter from the info area, with date headers instead
        // of category headers.
        assertTrue(list(R.id.list_list).getAdapter() instanceof ArrayAdapterEvent);

        View early = AppDriver.row(main, R.id.list_list, "Flohmarkt");
        assertEquals("20.06.2030 - Donnerstag", text(early, R.id.listitem_section));
        // The time cell is start and end on two lines, with a single space for a missing part. A
        // start-only event gives "08:00\n " and a date-only event gives " \n ".
        assertEquals("08:00\n ", text(early, R.id.listitem_time));
        View sameDay = AppDriver.row(main, R.id.list_list, "Stadtfest");
        // A second event on the same day as the row above shows no date header.
        assertEquals(View.GONE, sameDay.findViewById(R.id.listitem_section).getVisibility());
        assertEquals("14:00\n22:00", text(sameDay, R.id.listitem_time));
        View dateOnly = AppDriver.row(main, R.id.list_list, "Weihnachtsmarkt");
        assertEquals("01.12.2030 - Sonntag", text(dateOnly, R.id.listitem_section));
        assertEquals(" \n ", text(dateOnly, R.id.listitem_time));
    }

    @Test
    public void offerAreaListsTheSharedOffers() {
        AppDriver.click(main, R.id.menu_button_6);
        // Exactly two rows. row() throws AssertionError when a title is missing, so the two calls
        // below are the checks.
        assertEquals(2, list(R.id.list_list).getAdapter().getCount());
        AppDriver.row(main, R.id.list_list, "10 % Rabatt im Café am Markt");
        AppDriver.row(main, R.id.list_list, "Angebote der Nachbargemeinde");
    }

    @Test
    public void layoutShowsFourSixOrEightAreaButtons() throws Exception {
        // The sample branding shows three button rows and hides the fourth.
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_row_3).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.menu_row_4).getVisibility());

        // Setting layout "8" shows the fourth row after a refresh.
        data.getJSONArray("mandants").getJSONObject(0).getJSONObject("Branding").put("layout", "8");
        AppDriver.click(main, R.id.menu_button_refresh);
        AppDriver.waitForSync(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_row_4).getVisibility());
        AppDriver.click(main, R.id.menu_button_1);
        AppDriver.back(main); // the menu's view, and its area buttons, are made anew
        AppDriver.click(main, R.id.menu_button_8);
        // Button 8 sets the current area to 8, which the buttons from the first menu view could
        // not be trusted to do.
        assertEquals(8, main.currentArea);

        data.getJSONArray("mandants").getJSONObject(0).getJSONObject("Branding").put("layout", "4");
        // Leaves area 8 so that the menu's refresh button can be clicked next.
        AppDriver.back(main);
        AppDriver.click(main, R.id.menu_button_refresh);
        AppDriver.waitForSync(main);
        // Layout "4" hides both the third and the fourth row.
        assertEquals(View.GONE, main.findViewById(R.id.menu_row_3).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.menu_row_4).getVisibility());
    }

    @Test
    public void directUrlAreaOpensItsEntryOrTheBrowser() {
        // Area 4 goes straight to an entry's detail without a list screen.
        AppDriver.click(main, R.id.menu_button_4);
        assertEquals(Enums.Screens.DETAIL, main.currentScreen);
        assertEquals("Über Musterstadt", text(R.id.detail_title));
        AppDriver.back(main);
        assertEquals(Enums.Screens.MENU, main.currentScreen);

        // Area 5 starts a VIEW intent for its URL, and the app stays on the menu.
        AppDriver.click(main, R.id.menu_button_5);
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.org/", browser.getDataString());
        assertEquals(Enums.Screens.MENU, main.currentScreen);
    }

    @Test
    public void filterKeepsMatchingEntriesUntilClosed() {
        AppDriver.click(main, R.id.menu_button_1);
        AppDriver.click(main, R.id.list_button_search);
        assertEquals(View.VISIBLE, main.findViewById(R.id.list_search_area).getVisibility());

        ((EditText) main.findViewById(R.id.list_search_text)).setText("SPERR");
        AppDriver.idleUntil(() -> list(R.id.list_list).getAdapter().getCount() == 1);
        ((EditText) main.findViewById(R.id.list_search_text)).setText("samstags"); // description
        AppDriver.idleUntil(() -> list(R.id.list_list).getAdapter().getCount() == 1
                && ((Entry) list(R.id.list_list).getAdapter().getItem(0)).Id == 41);
        ((EditText) main.findViewById(R.id.list_search_text)).setText("neuigkeiten"); // category
        AppDriver.idleUntil(() -> list(R.id.list_list).getAdapter().getCount() == 2);

        // A second click on the search button closes the search area and restores all three rows.
        AppDriver.click(main, R.id.list_button_search);
        AppDriver.idleUntil(() -> list(R.id.list_list).getAdapter().getCount() == 3);
        assertEquals(View.GONE, main.findViewById(R.id.list_search_area).getVisibility());
    }

    @Test
    public void entryDetailShowsTheEntryAndBackReturnsToTheList() {
        AppDriver.click(main, R.id.menu_button_1);
        AppDriver.tapRow(main, R.id.list_list, "Sperrmüll anmelden");

        assertEquals(Enums.Screens.DETAIL, main.currentScreen);
        // The head joins two names with " - ". The address lines are joined with newlines, and an
        // entry without a date hides the date block.
        assertEquals("Aktuelles - Bürgerservice", text(R.id.detail_head));
        assertEquals("Sperrmüll anmelden", text(R.id.detail_title));
        assertEquals("Marktplatz 1\n12345 Musterstadt\nDeutschland", text(R.id.detail_location_left));
        assertEquals(View.GONE, main.findViewById(R.id.detail_datetime_cont).getVisibility());
        assertTrue(webData(R.id.detail_webview).contains("zweimal im Jahr"));

        // Back from a detail opened from a list returns to that list, with the area still 1.
        AppDriver.back(main);
        assertEquals(Enums.Screens.LIST, main.currentScreen);
        assertEquals(1, main.currentArea);
    }

    @Test
    public void appointmentDetailShowsDateTimeImageAndLocation() {
        AppDriver.click(main, R.id.menu_button_3);
        AppDriver.tapRow(main, R.id.list_list, "Stadtfest");

        // The date reads weekday first here, while the list header puts the date first.
        assertEquals("Donnerstag 20.06.2030", text(R.id.detail_date));
        assertEquals("14:00 - 22:00", text(R.id.detail_time));
        assertEquals("Marktplatz", text(R.id.detail_location_right));
        assertEquals(View.VISIBLE, main.findViewById(R.id.detail_image).getVisibility());
        // The button that opens a mandant stays hidden for this entry.
        assertEquals(View.GONE, main.findViewById(R.id.detail_button_mandant_open).getVisibility());
    }

    @Test
    public void calendarButtonStartsAnEvent() {
        AppDriver.click(main, R.id.menu_button_3);
        AppDriver.tapRow(main, R.id.list_list, "Stadtfest");
        AppDriver.click(main, R.id.detail_button_calendar);

        Intent event = nextStarted();
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals("vnd.android.cursor.item/event", event.getType());
        assertEquals("Stadtfest", event.getStringExtra("title"));
        // Begin and end come from the entry's From and To. No allDay extra is set when the times
        // are known.
        assertEquals(main.currentEntry.From.getTime(), event.getLongExtra("beginTime", 0));
        assertEquals(main.currentEntry.To.getTime(), event.getLongExtra("endTime", 0));
        assertFalse(event.hasExtra("allDay"));
        // The location is expected with a trailing ", " exactly as the intent carries it.
        assertEquals("Marktplatz, ", event.getStringExtra("location"));
    }

    @Test
    public void calendarEventWithoutEndLastsOneSecondAndDateOnlyIsAllDay() {
        AppDriver.click(main, R.id.menu_button_3);
        AppDriver.tapRow(main, R.id.list_list, "Weihnachtsmarkt");
        AppDriver.click(main, R.id.detail_button_calendar);

        Intent event = nextStarted();
        // With no end time, the event lasts 1000 ms from its start. A date-only entry is marked
        // all-day.
        assertEquals(event.getLongExtra("beginTime", 0) + 1000, event.getLongExtra("endTime", 0));
        assertTrue(event.getBooleanExtra("allDay", false));
    }

    @Test
    public void mapButtonOpensTheMapsSearch() {
        AppDriver.click(main, R.id.menu_button_2);
        AppDriver.tapRow(main, R.id.list_list, "Standesamt");
        AppDriver.click(main, R.id.detail_button_map);

        Intent maps = nextStarted();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The map button opens a maps search for the entry's place name, with spaces encoded as
        // '+'.
        assertEquals("https://www.google.com/maps/search/?api=1&q=Rathaus+Musterstadt", maps.getDataString());
    }

    @Test
    public void entryWithoutLocationHidesMapAndCalendarButtons() {
        AppDriver.click(main, R.id.menu_button_1);
        AppDriver.tapRow(main, R.id.list_list, "Neue Öffnungszeiten im Bürgerbüro");
        // INVISIBLE rather than GONE, so the buttons keep their place in the layout. The empty
        // location block is GONE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.detail_button_map).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.detail_button_calendar).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.detail_location_cont).getVisibility());
    }

    @Test
    public void mapScreenPutsTheMarkerAtTheEntryAndBackReturnsToTheDetail() {
        Entry entry = main.dbHelper.GetEntryForId(44);
        // Opens the map screen directly, then flushes the fragment transaction, because NavigateTo
        // alone does not apply it before the asserts.
        main.NavigateTo(Enums.Screens.MAPDETAIL, 2, entry);
        main.getFragmentManager().executePendingTransactions();

        assertEquals(Enums.Screens.MAPDETAIL, main.currentScreen);
        assertEquals("Standesamt", text(R.id.map_title));
        // The map view is read as text. Its text lists the marker with its coordinates and the
        // camera position and zoom.
        String map = text(R.id.map_map);
        assertTrue(map, map.contains("Marker: Rathaus Musterstadt @ 52.0606,8.3621"));
        assertTrue(map, map.contains("Kamera: 52.0606,8.3621 Zoom 15.0"));

        // Back from the map returns to the same entry's detail, not to the list.
        AppDriver.click(main, R.id.map_button_back);
        assertEquals(Enums.Screens.DETAIL, main.currentScreen);
        assertEquals("Standesamt", text(R.id.detail_title));
    }

    @Test
    public void mapScreenGeocodesAnAddressInTheBackgroundAndFallsBackWhenItFails() throws Exception {
        // Entry 45 loses its coordinates, so the map screen has to find the place from the
        // address.
        AppDriver.entry(data, 45).put("Latitude", JSONObject.NULL).put("Longitude", JSONObject.NULL).put("LastUpdate", AppDriver.date(0));
        AppDriver.click(main, R.id.menu_button_refresh);
        AppDriver.waitForSync(main);

        long start = System.currentTimeMillis();
        main.NavigateTo(Enums.Screens.MAPDETAIL, 3, main.dbHelper.GetEntryForId(45));
        main.getFragmentManager().executePendingTransactions();
        // The geocoder has no service here: it fails only after its 15 s timeout.
        assertTrue(System.currentTimeMillis() - start < 5000);
        // Waits for the camera line that is written once the geocoding attempt has ended.
        AppDriver.idleUntil(() -> text(R.id.map_map).contains("Kamera"));
        String map = text(R.id.map_map);
        // The expected marker and the own-location line after the geocoding fails.
        assertTrue(map, map.contains("Marker: Marktplatz @ 52.060627,8.362121"));
        assertTrue(map, map.contains("Eigener Standort an"));
    }

    /**
     * Sets the query in the global search field. The tests read the result list right after this
     * call, without polling.
     */
    private void search(String text) {
        ((EditText) main.findViewById(R.id.list_search_search_text)).setText(text);
    }

    /**
     * Each title is followed by ';', so an empty list gives "" and the order of matches is kept.
     */
    private String titles(int listId) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list(listId).getAdapter().getCount(); i++)
            titles.append(((Entry) list(listId).getAdapter().getItem(i)).Title).append(';');
        return titles.toString();
    }

    @Test
    public void globalSearchListsMatchesPremiumFirstAndOpensTheDetail() {
        AppDriver.click(main, R.id.menu_button_search);
        assertEquals("Globale Suche", text(R.id.search_title));
        search("stadt");
        // The order of the titles is asserted, premium entry first, across areas.
        assertEquals("Hauptsponsor des Stadtfests;Stadtfest;Webseite der Stadt;Über Musterstadt;",
                titles(R.id.list_search_list));
        search("markt");
        assertEquals("10 % Rabatt im Café am Markt;Flohmarkt;Weihnachtsmarkt;", titles(R.id.list_search_list));

        AppDriver.tapRow(main, R.id.list_search_list, "Flohmarkt");
        assertEquals(Enums.Screens.DETAIL, main.currentScreen);
        // The detail head shows the area and category of the match, not of the search screen.
        assertEquals("Veranstaltungen - Märkte", text(R.id.detail_head));
        AppDriver.back(main);
        // Back returns to the search screen with the query still in place.
        assertEquals(Enums.Screens.SEARCH, main.currentScreen);
        assertEquals("markt", ((EditText) main.findViewById(R.id.list_search_search_text)).getText().toString());
    }

    @Test
    public void searchLeavesOffersOutWhenTheBrandingHasNoOfferArea() throws Exception {
        // Setting type6 to "2" takes away the offer area, and after the refresh the offers drop
        // out of the search results.
        data.getJSONArray("mandants").getJSONObject(0).getJSONObject("Branding").put("type6", "2");
        AppDriver.click(main, R.id.menu_button_refresh);
        AppDriver.waitForSync(main);
        AppDriver.click(main, R.id.menu_button_search);
        search("markt");
        assertEquals("Flohmarkt;Weihnachtsmarkt;", titles(R.id.list_search_list));
    }

    @Test
    public void topTenListsTheNewestEntries() throws Exception {
        // Entry 47 is made the newest, so it is expected to head the list.
        AppDriver.entry(data, 47).put("LastUpdate", AppDriver.date(0));
        AppDriver.click(main, R.id.menu_button_refresh);
        AppDriver.waitForSync(main);
        AppDriver.click(main, R.id.menu_button_top10);

        assertEquals("TOP 10", text(R.id.search_title));
        assertEquals(View.GONE, main.findViewById(R.id.search_text_row).getVisibility());
        // The query row is hidden and the list is capped at exactly ten entries.
        assertEquals(10, list(R.id.list_search_list).getAdapter().getCount());
        assertEquals("Weihnachtsmarkt", ((Entry) list(R.id.list_search_list).getAdapter().getItem(0)).Title);
    }

    @Test
    public void helpAndImprintShowInTheMandantColour() throws Exception {
        AppDriver.click(main, R.id.menu_button_help);
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_webview_container).getVisibility());
        assertEquals("Hilfe", text(R.id.menu_webview_title));
        String help = webData(R.id.menu_webview);
        // The help HTML carries the mandant colour in its header style.
        assertTrue(help.contains(".header{background-color: #37474f;"));
        for (String picture : new String[] {"impressum", "help", "key", "search", "refresh", "top10", "map"}) {
            assertTrue(help.contains("src=\"help_" + picture + ".png\""));
            // open() throws IOException when the asset is absent, so every picture the HTML names
            // must exist.
            main.getAssets().open("help_" + picture + ".png").close();
        }
        AppDriver.back(main);
        // Back hides the web view container with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.menu_webview_container).getVisibility());

        AppDriver.click(main, R.id.menu_button_impressum);
        assertEquals("Impressum", text(R.id.menu_webview_title));
        String imprint = webData(R.id.menu_webview);
        // The imprint holds the contact block and a border in the same mandant colour.
        assertTrue(imprint.contains("<!--contact_start-->Stadt Musterstadt<br>Marktplatz 1"));
        assertTrue(imprint.contains("border:2px solid #37474f;"));
        // The view's own back button closes it the same way as the system back.
        AppDriver.click(main, R.id.menu_webview_button_back);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.menu_webview_container).getVisibility());
    }

    /**
     * Like AppDriver.row, but it matches a Mandant by Name and throws AssertionError if none
     * matches.
     */
    private View mandantRow(String name) {
        ListView rows = list(R.id.list_mandant_list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((Mandant) rows.getAdapter().getItem(i)).Name.equals(name))
                return rows.getAdapter().getView(i, null, rows);
        }
        throw new AssertionError("no mandant " + name);
    }

    @Test
    public void switchMandantFromTheList() {
        AppDriver.addMandant(main, "NACHBAR");
        // Adding a second code makes its mandant, id 8, current.
        assertEquals(8, main.CurrentMandant);
        AppDriver.click(main, R.id.menu_button_login);

        View current = mandantRow("Nachbargemeinde");
        assertEquals(View.VISIBLE, current.findViewById(R.id.listitem_mandant_current).getVisibility());
        assertEquals(View.GONE, current.findViewById(R.id.listitem_mandant_delete).getVisibility());
        // The current mandant's row shows the marker, hides delete, and has no click listener, so
        // it cannot be chosen again.
        assertFalse(current.findViewById(R.id.listitem_mandant_row).hasOnClickListeners());
        View other = mandantRow("Musterstadt");
        assertEquals(View.GONE, other.findViewById(R.id.listitem_mandant_current).getVisibility());
        assertEquals(View.VISIBLE, other.findViewById(R.id.listitem_mandant_delete).getVisibility());
        assertEquals("DEMO", text(other, R.id.listitem_mandant_code));

        // Choosing the other row switches to mandant 7, returns to the menu and starts a sync at
        // once.
        other.findViewById(R.id.listitem_mandant_row).performClick();
        main.getFragmentManager().executePendingTransactions();
        assertEquals(7, main.CurrentMandant);
        assertEquals(Enums.Screens.MENU, main.currentScreen);
        assertEquals("Musterstadt", text(R.id.menu_mandant_name));
        assertTrue(main.IsDataRefreshing);
        // Lets that sync finish before stopServer stops the server.
        AppDriver.waitForSync(main);
    }

    @Test
    public void deleteMandantAsksFirst() {
        AppDriver.addMandant(main, "NACHBAR");
        // The mandant's last sync is kept in the activity preferences, with the mandant id at the
        // end of the key.
        assertTrue(main.getPreferences(0).contains("LastUpdateV2_7"));
        AppDriver.click(main, R.id.menu_button_login);

        mandantRow("Musterstadt").findViewById(R.id.listitem_mandant_delete).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.list_mandant_confirm_delete).getVisibility());
        assertEquals("Wollen Sie die App 'Musterstadt' wirklich löschen?", text(R.id.list_mandant_confirm_delete_mandant_name));
        AppDriver.click(main, R.id.list_mandant_confirm_delete_cancel);
        assertEquals(View.GONE, main.findViewById(R.id.list_mandant_confirm_delete).getVisibility());
        mandantRow("Musterstadt").findViewById(R.id.listitem_mandant_delete).performClick();
        // With the confirmation open, back closes it without deleting, just as cancel does.
        AppDriver.back(main);
        assertEquals(View.GONE, main.findViewById(R.id.list_mandant_confirm_delete).getVisibility());
        assertEquals(2, list(R.id.list_mandant_list).getAdapter().getCount());

        mandantRow("Musterstadt").findViewById(R.id.listitem_mandant_delete).performClick();
        AppDriver.click(main, R.id.list_mandant_confirm_delete_delete);
        // Confirming removes the row, the mandant, its entries, its branding name and its
        // preference key.
        assertEquals(1, list(R.id.list_mandant_list).getAdapter().getCount());
        assertNull(main.dbHelper.GetMandant(7));
        assertNull(main.dbHelper.GetEntryForId(43));
        // Shared offers are not tied to the deleted mandant and must survive.
        assertTrue(main.dbHelper.GetEntryForId(51) != null); // shared offers stay
        assertFalse(main.dbHelper.GetBrandingForMandant(7).GetTextFor("textMandant").equals("Musterstadt"));
        assertFalse(main.getPreferences(0).contains("LastUpdateV2_7"));
    }
}
