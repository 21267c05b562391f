/*
 * Checks the home menu and settings. It covers BACK from settings and the exit dialog, choosing
 * which live or movie categories to hide, the failure toast when categories cannot load, and the
 * account page with and without a reachable server. Hidden sets are read and written through
 * hiddenCategoryIds and saveHiddenCategories, which the test also calls directly to prepare or
 * check state.
 */
package com.evision.xtream;

import static org.junit.Assert.*;

import android.view.KeyEvent;
import java.util.Arrays;
import java.util.HashSet;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HomeSettingsTest extends AppHarness {
    @Test
    public void homeMenuAndExitDialog() {
        EvisionActivity activity = signedIn();
        click(activity, "SETTINGS");
        awaitText(activity, "ACCOUNT");
        press(activity, KeyEvent.KEYCODE_BACK);
        awaitText(activity, "LIVE TV");

        // BACK on the home menu opens an exit confirmation instead of closing. CANCEL must dismiss
        // it and keep the activity, while EXIT finishes it.
        press(activity, KeyEvent.KEYCODE_BACK);
        awaitText(activity, "Exit Media Hub?");
        click(activity, "CANCEL");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        press(activity, KeyEvent.KEYCODE_BACK);
        click(activity, "EXIT");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hiddenCategoriesStayOutOfTheirList() {
        EvisionActivity activity = signedIn();
        click(activity, "SETTINGS");
        click(activity, "HIDE LIVE CATEGORIES");
        // Each row starts with ☐ or ☑. ALL stays unticked with only News ticked and shows ☑ once
        // both News and Sports are ticked.
        awaitText(activity, "☐  ALL");
        click(activity, "  News");
        assertNotNull(find(root(activity), "☑"));
        assertNotNull(find(root(activity), "☐  ALL"));
        click(activity, "  Sports");
        awaitText(activity, "☑  ALL");
        // Unticking ALL clears every row and empties the stored LIVE set.
        click(activity, "☑  ALL");
        assertNull(find(root(activity), "☑"));
        assertTrue(activity.hiddenCategoryIds("LIVE").isEmpty());
        // Sports alone is then hidden again, which the live list must honour after BACK.
        click(activity, "  Sports");

        press(activity, KeyEvent.KEYCODE_BACK);
        click(activity, "LIVE TV");
        awaitText(activity, "News");
        assertNull(find(root(activity), "Sports"));
        // Hidden sets are kept per section, so the LIVE choices leave MOVIES empty.
        assertTrue(activity.hiddenCategoryIds("MOVIES").isEmpty());

        // With only ids 90, 91 and 92 stored, ALL still starts unticked, and ticking it must store
        // the listed ids 10, 11 and 12.
        activity.saveHiddenCategories("MOVIES", new HashSet<>(Arrays.asList("90", "91", "92")));
        press(activity, KeyEvent.KEYCODE_BACK);
        click(activity, "SETTINGS");
        click(activity, "HIDE MOVIE CATEGORIES");
        awaitText(activity, "☐  ALL");
        click(activity, "☐  ALL");
        assertNotNull(find(root(activity), "☑  ALL"));
        assertTrue(activity.hiddenCategoryIds("MOVIES").containsAll(Arrays.asList("10", "11", "12")));

        // With the server stopped, a failed category load only shows a toast and the screen stays
        // SETTINGS.
        server.stop();
        press(activity, KeyEvent.KEYCODE_BACK);
        click(activity, "SETTINGS");
        click(activity, "HIDE SERIES CATEGORIES");
        await(() -> "Unable to load categories".equals(toast()));
        assertEquals("SETTINGS", activity.screen);
    }

    @Test
    public void accountShowsTheServersDetailsOrItsFallback() {
        EvisionActivity activity = signedIn();
        click(activity, "SETTINGS");
        click(activity, "ACCOUNT");
        awaitText(activity, "Expires: 01 January 2031");
        assertNotNull(find(root(activity), "Username: demo"));
        assertNotNull(find(root(activity), "Status: Active"));
        assertNotNull(find(root(activity), "VIP"));
        click(activity, "BACK");
        awaitText(activity, "HIDE MOVIE CATEGORIES");

        // Once the server is gone, the expiry falls back to Not available while the username still
        // shows.
        server.stop();
        click(activity, "ACCOUNT");
        awaitText(activity, "Expires: Not available");
        assertNotNull(find(root(activity), "Username: demo"));
    }
}
