/*
 * Exercises live TV: the channel list per category, with a preview and banner on the first click.
 * It also covers retry after failed loads, favourites in insertion order, switching by typed
 * digits, and full-screen playback with its NEXT control. Rows read as number, three spaces, name,
 * and streamUrl builds the expected URL from a channel id. Timed steps use idleFor, which advances
 * Robolectric's main looper clock and runs what falls due.
 */
package com.evision.xtream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.Robolectric;
import standin.ProviderServer;

public class LiveTest extends AppHarness {
    private EvisionActivity liveList() {
        EvisionActivity activity = signedIn();
        click(activity, "LIVE TV");
        awaitText(activity, "1   World News");
        return activity;
    }

    private String played(EvisionActivity activity) {
        return activity.player.mediaItem.uri.toString();
    }

    private String streamUrl(String id) {
        // For example, id 101 gives base/live/demo/demo-pass/101.ts.
        return server.base() + "/live/demo/demo-pass/" + id + ".ts";
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void categoriesChannelsPreviewAndBanner() {
        EvisionActivity activity = liveList();
        // The first click previews the channel and shows the banner with the row text. Five idle
        // seconds later the banner is gone, with its alpha back at 1.
        click(activity, "1   World News");
        assertEquals(streamUrl("101"), played(activity));
        assertEquals(View.VISIBLE, activity.signalBanner.getVisibility());
        assertEquals("1   World News", activity.signalBanner.getText().toString());
        idleFor(5);
        assertEquals(View.GONE, activity.signalBanner.getVisibility());
        assertEquals(1f, activity.signalBanner.getAlpha(), 0f);

        click(activity, "Sports");
        awaitText(activity, "2   Tennis Live");
        click(activity, "2   Tennis Live");
        assertEquals(streamUrl("202"), played(activity));

        // Started again, the last category opens with its last channel focused and not playing.
        EvisionActivity again = Robolectric.buildActivity(EvisionActivity.class).setup().get();
        awaitText(again, "LIVE TV");
        click(again, "LIVE TV");
        // The focused row reads Tennis Live with No signal, and child 1, the second row, must hold
        // focus.
        awaitText(again, "Tennis Live\nNo signal");
        assertTrue(again.channelList.getChildAt(1).isFocused());
    }

    @Test
    public void loadFailuresOfferRetry() throws Exception {
        EvisionActivity activity = signedIn();
        // The port is everything after the last colon of the base URL, so a base ending in :8080
        // gives 8080, and the new server comes up where the app already points.
        int port = Integer.parseInt(server.base().replaceAll(".*:", ""));
        server.stop();
        click(activity, "LIVE TV");
        // A failed channel refresh on opening shows an inline error with RETRY, while a later
        // failure on a category only toasts.
        awaitText(activity, "Unable to refresh channels");
        server = new ProviderServer(port);
        click(activity, "RETRY");
        awaitText(activity, "1   World News");

        server.stop();
        click(activity, "Sports");
        await(() -> "Unable to load channels".equals(toast()));
        // A fresh server is left running on the same port when the test ends.
        server = new ProviderServer(port);
    }

    @Test
    public void favouritesKeepTheirOrder() {
        EvisionActivity activity = liveList();
        // Business Today is favourited before World News. FAVOURITES keeps that order and numbers
        // from 1, giving 1 Business Today and 2 World News.
        for (String row : new String[]{"2   Business Today", "1   World News"}) {
            longClick(activity, row);
            click(activity, "Add to favourites");
            assertEquals("Added to favourites", toast());
        }
        click(activity, "FAVOURITES");
        assertEquals(Arrays.asList("1   Business Today", "2   World News"), texts(activity.channelList));

        longClick(activity, "1   Business Today");
        click(activity, "Remove from favourites");
        assertEquals("Removed from favourites", toast());
        // After the removal the remaining favourite is renumbered to 1.
        assertEquals(Arrays.asList("1   World News"), texts(activity.channelList));
    }

    @Test
    public void typedNumberSwitchesChannel() {
        EvisionActivity activity = liveList();
        // A typed digit shows in the number overlay first. After two idle seconds, channel 2
        // (stream 102) plays, the overlay hides and the second row takes focus.
        press(activity, KeyEvent.KEYCODE_2);
        assertEquals("2", activity.channelNumberView.getText().toString());
        idleFor(2);
        assertEquals(streamUrl("102"), played(activity));
        assertEquals(View.GONE, activity.channelNumberView.getVisibility());
        assertTrue(activity.channelList.getChildAt(1).isFocused());

        // Digits typed in a row build one number: 4 then 2 asks for channel 42, which this
        // category lacks, so only a toast follows.
        press(activity, KeyEvent.KEYCODE_4);
        press(activity, KeyEvent.KEYCODE_2);
        idleFor(2);
        assertEquals("Channel 42 is not in this category", toast());
    }

    @Test
    public void fullScreenNextAndBackToPreview() {
        EvisionActivity activity = liveList();
        // A second click on the channel already in preview goes full screen, hiding the category
        // list.
        click(activity, "1   World News");
        click(activity, "1   World News");
        assertEquals("PLAYER", activity.screen);
        assertNull(find(root(activity), "Sports"));
        // DOWN is pressed before NEXT is clicked, and NEXT moves from channel 1 to 2. Typing 3
        // then plays stream 103 after the two-second wait.
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        click(activity, "NEXT");
        assertEquals(streamUrl("102"), played(activity));
        press(activity, KeyEvent.KEYCODE_3);
        idleFor(2);
        assertEquals(streamUrl("103"), played(activity));
        // Six more idle seconds and NEXT has left the screen.
        idleFor(6);
        assertNull(find(root(activity), "NEXT"));

        // BACK returns to LIVE_LIST rather than home, with the third row, the channel last played,
        // focused.
        press(activity, KeyEvent.KEYCODE_BACK);
        awaitText(activity, "Sports");
        assertEquals("LIVE_LIST", activity.screen);
        assertTrue(activity.channelList.getChildAt(2).isFocused());
    }
}
