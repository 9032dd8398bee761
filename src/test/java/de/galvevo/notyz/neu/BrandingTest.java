/*
 * Checks how Branding turns colour codes into ARGB ints and that a code it cannot read falls back
 * to one mandant colour. The first test breaks codes in the sample data, runs the full sync
 * against the StubServer and reads the colours off the list screen's views. The second calls the
 * parser directly on an activity started without any mandant or server.
 */
package de.galvevo.notyz.neu;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BrandingTest {
    /**
     * The colour expected wherever a code is malformed or a key is missing.
     */
    private static final int MANDANT_COLOUR = 0xff596dc0;

    /**
     * The cast throws ClassCastException if the background is not a ColorDrawable.
     */
    private static int colour(ActivityMain main, int viewId) {
        return ((ColorDrawable) main.findViewById(viewId).getBackground()).getColor();
    }

    @Test
    public void colourThatDoesNotParseFallsBackToTheMandantColour() throws Exception {
        JSONObject data = StubServer.readSampleData();
        // Five hex digits fit neither the three-digit nor the six-digit form accepted below.
        data.getJSONArray("mandants").getJSONObject(0).getJSONObject("Branding").put("color1", "#12345");
        // Only two components, so this category background cannot be parsed either.
        AppDriver.entry(data, 43).put("CategoryColorBackground", "rgb(1,2)");
        StubServer server = AppDriver.startServer(data);
        try {
            ActivityMain main = AppDriver.start();
            AppDriver.addMandant(main, "DEMO");
            AppDriver.back(main);
            AppDriver.click(main, R.id.menu_button_1);

            assertEquals(MANDANT_COLOUR, colour(main, R.id.list_buttons));
            // The row's section header must fall back too, not only the button bar.
            assertEquals(MANDANT_COLOUR, ((ColorDrawable) AppDriver.row(main, R.id.list_list, "Sperrmüll anmelden")
                    .findViewById(R.id.listitem_section).getBackground()).getColor());
        } finally {
            server.stop();
        }
    }

    @Test
    public void colourCodeRules() {
        Branding branding = AppDriver.start().currentBranding;

        // Each digit of the short form is doubled (a to aa) and an opaque alpha is added, giving
        // 0xffaabbcc.
        assertEquals(0xffaabbcc, branding.GetColorForColorCode("#abc"));
        assertEquals(0xffa1b2c3, branding.GetColorForColorCode("#a1b2c3"));
        assertEquals(Color.rgb(118, 201, 36), branding.GetColorForColorCode("rgb(118,201,36)"));
        // Alpha 0.5 is expected as 127, so 0.5 × 255 = 127.5 ends up truncated.
        assertEquals(Color.argb(127, 118, 201, 36), branding.GetColorForColorCode("rgba(118,201,36,0.5)"));
        assertEquals(MANDANT_COLOUR, branding.GetColorForColorCode("rgb(256,0,0)"));
        assertEquals(MANDANT_COLOUR, branding.GetColorForColorCode("rgba(1,2,3,1.5)"));
        assertEquals(MANDANT_COLOUR, branding.GetColorForColorCode("rgb(1,2,3"));
        assertEquals(MANDANT_COLOUR, branding.GetColorForColorCode("#1234"));

        // GetColorFor looks keys up in the static Content map; spaces around and inside the value
        // must still parse.
        Branding.Content.put("color7", " rgb(118, 201, 36) ");
        assertEquals(Color.rgb(118, 201, 36), branding.GetColorFor("color7"));
        assertEquals(MANDANT_COLOUR, branding.GetColorFor("fehlt"));
    }
}
