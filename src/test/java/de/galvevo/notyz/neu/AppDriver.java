package de.galvevo.notyz.neu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;

import java.net.URL;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Drives ActivityMain as a user does, with the stand-in server on the port the settings name. */
public final class AppDriver {

    public static StubServer startServer(JSONObject data) throws Exception {
        int port = new URL(String.format(RuntimeEnvironment.getApplication().getString(R.string.image_url), "/")).getPort();
        return new StubServer(port, data, StubServer.IMAGES);
    }

    public static ActivityMain start() {
        return Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    /** Runs the main looper (posted results, toasts) until the condition holds, at most 20 s. */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the sync that is running (branding, then data) has finished. */
    public static void waitForSync(ActivityMain main) {
        idleUntil(() -> !main.IsDataRefreshing);
    }

    public static void click(ActivityMain main, int id) {
        main.findViewById(id).performClick();
        main.getFragmentManager().executePendingTransactions();
    }

    public static void back(ActivityMain main) {
        main.onBackPressed();
        main.getFragmentManager().executePendingTransactions();
    }

    /**
     * Mandant list (through the first-start notice where it shows), add button (unless the form
     * is open), code, enter; then the sync.
     */
    public static void addMandant(ActivityMain main, String code) {
        click(main, main.findViewById(R.id.main_mandant_info).getVisibility() == View.VISIBLE ? R.id.main_mandant_info_ok : R.id.menu_button_login);
        if (main.findViewById(R.id.list_mandant_add_area).getVisibility() != View.VISIBLE)
            click(main, R.id.list_mandant_button_add);
        ((EditText) main.findViewById(R.id.list_mandant_add_code)).setText(code);
        click(main, R.id.list_mandant_add_code_enter);
        waitForSync(main);
    }

    /** The row that the list's own adapter makes for the entry with that title. */
    public static View row(ActivityMain main, int listId, String title) {
        ListView list = main.findViewById(listId);
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (title.equals(((Entry) adapter.getItem(i)).Title))
                return adapter.getView(i, null, list);
        }
        throw new AssertionError("no row " + title);
    }

    public static void tapRow(ActivityMain main, int listId, String title) {
        row(main, listId, title).findViewById(R.id.listitem_row).performClick();
        main.getFragmentManager().executePendingTransactions();
    }

    /** The entry with that id in the server's data. */
    public static JSONObject entry(JSONObject data, long id) throws JSONException {
        JSONArray entries = data.getJSONArray("entries");
        for (int i = 0; i < entries.length(); i++) {
            if (entries.getJSONObject(i).getLong("Id") == id) return entries.getJSONObject(i);
        }
        throw new AssertionError("no entry " + id);
    }

    /** The server's date format, days from now. */
    public static String date(double daysFromNow) {
        return "/Date(" + (System.currentTimeMillis() + (long) (daysFromNow * 86400000L)) + ")/";
    }
}
