/*
 * Checks the first start with no mandant and no server. The first test covers the menu fragment,
 * the default branding with layout 6 and the mandant colour, and the first-start notice, whose OK
 * button opens the mandant list. The second test removes the active network before the start and
 * expects the no-internet notice instead of the mandant notice. The two notices are exclusive in
 * both cases.
 */
package de.galvevo.notyz.neu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void opensMenuWithDefaultBrandingAndMandantNotice() {
        // Runs the whole activity lifecycle with no StubServer, so no mandant data is available.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();

        assertTrue(main.getFragmentManager().findFragmentById(R.id.main_main) instanceof FragmentMenu);
        // Layout 6 is the one that shows the third button row and hides the fourth.
        assertEquals(6, main.currentBranding.GetLayout());
        assertEquals(0xff596dc0, ((ColorDrawable) main.findViewById(R.id.list_buttons).getBackground()).getColor());
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_row_3).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.menu_row_4).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_mandant_info).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_no_mandant_and_no_internet).getVisibility());

        main.findViewById(R.id.main_mandant_info_ok).performClick();
        // performClick only queues the fragment change. Executing it makes the mandant list
        // current before the asserts.
        main.getFragmentManager().executePendingTransactions();

        assertEquals(View.GONE, main.findViewById(R.id.main_mandant_info).getVisibility());
        assertEquals(Enums.Screens.MANDANTLIST, main.currentScreen);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.main_main) instanceof FragmentMandantList);
    }

    @Test
    public void withoutConnectionShowsTheOtherNotice() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Makes getActiveNetworkInfo return null, so the device counts as offline from the start.
        shadowOf(cm).setActiveNetworkInfo(null);

        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();

        assertEquals(View.VISIBLE, main.findViewById(R.id.main_no_mandant_and_no_internet).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_mandant_info).getVisibility());
    }
}
