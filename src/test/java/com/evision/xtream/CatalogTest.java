/*
 * Drives the catalog screens under Robolectric. Each test signs in, opens a tile and awaits its
 * first item's text, then walks through paging, categories, playback, resume and start over,
 * favourites and the recent list. The checks are on visible texts, the player's media URI and
 * stored preferences.
 */
package com.evision.xtream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;

public class CatalogTest extends AppHarness {
    private EvisionActivity catalog(String tile, String firstItem) {
        EvisionActivity activity = signedIn();
        click(activity, tile);
        awaitText(activity, firstItem);
        return activity;
    }

    @Test
    public void moviesPlayResumeAndRecent() {
        EvisionActivity activity = catalog("MOVIES", "Fast Road");
        TextView previous = find(root(activity), "PREVIOUS");
        assertFalse(previous.isEnabled());
        // On the first page PREVIOUS is both disabled and dimmed, and the dimmed alpha is pinned
        // at 0.38.
        assertEquals(0.38f, previous.getAlpha(), 0.001f);
        click(activity, "NEXT");
        awaitText(activity, "Happy Days");
        assertTrue(previous.isEnabled());
        click(activity, "NEXT");
        awaitText(activity, "Long River");
        // Two NEXT clicks reach the last page, where NEXT is disabled just as PREVIOUS was on the
        // first.
        assertFalse(find(root(activity), "NEXT").isEnabled());
        click(activity, "PREVIOUS");
        awaitText(activity, "Happy Days");
        click(activity, "Action");
        awaitText(activity, "Night Chase");

        click(activity, "Night Chase");
        // Movie URLs follow base/movie/username/password/id.extension, so id 1002 with mkv gives
        // base/movie/demo/demo-pass/1002.mkv.
        assertEquals(server.base() + "/movie/demo/demo-pass/1002.mkv", activity.player.mediaItem.uri.toString());
        assertEquals("PLAYER", activity.screen);
        // Advancing the main looper clock by 30 seconds lets the playing item's position pass the
        // 30 000 ms that RESUME is later expected to restore.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        press(activity, KeyEvent.KEYCODE_BACK);
        awaitText(activity, "Night Chase");

        click(activity, "Night Chase");
        click(activity, "RESUME");
        assertTrue(activity.player.getCurrentPosition() >= 30_000);
        press(activity, KeyEvent.KEYCODE_BACK);
        click(activity, "Night Chase");
        // START OVER must both restart below 30 s and leave the stored resume point for id 1002 at
        // 0.
        click(activity, "START OVER");
        assertTrue(activity.player.getCurrentPosition() < 30_000);
        assertEquals(0, activity.getSharedPreferences("resume", 0).getLong("1002", 0));
        press(activity, KeyEvent.KEYCODE_BACK);

        // RECENT lists only what was played, so Night Chase is there and the unplayed Fast Road is
        // not.
        click(activity, "RECENT");
        assertNotNull(find(root(activity), "Night Chase"));
        assertNull(find(root(activity), "Fast Road"));
    }

    @Test
    public void seriesDetailsSeasonsEpisodesAndFavourites() {
        EvisionActivity activity = catalog("SERIES", "Harbour Lights");
        click(activity, "Lost Files");
        // Details for Lost Files fail and only a toast follows, so the wait polls the toast text
        // rather than the screen.
        await(() -> "Unable to load series details".equals(toast()));

        click(activity, "Harbour Lights");
        awaitText(activity, "A detective returns to her coastal town.");
        assertNotNull(find(root(activity), "Fog"));
        assertNotNull(find(root(activity), "Tide"));
        // The Season 2 tab is captured before the click so that its focus link can be checked
        // against the episode row the click creates.
        TextView season2 = find(root(activity), "Season 2");
        click(activity, "Season 2");
        TextView episode = find(root(activity), "The Return");
        assertNull(find(root(activity), "Fog"));
        // Downward focus from the season tab must lead to the new episode row, or D-pad navigation
        // could not reach the episodes.
        assertEquals(episode.getId(), season2.getNextFocusDownId());
        click(activity, "The Return");
        // For episodes the path is base/series/username/password/id.extension, here 5201 with mp4.
        assertEquals(server.base() + "/series/demo/demo-pass/5201.mp4", activity.player.mediaItem.uri.toString());
        press(activity, KeyEvent.KEYCODE_BACK);

        // The favourite label changes from an empty star to a filled star with the state.
        click(activity, "☆ FAVOURITE");
        assertEquals("Added to favourites", toast());
        assertNotNull(find(root(activity), "★ FAVOURITE"));
        press(activity, KeyEvent.KEYCODE_BACK);
        click(activity, "Family");
        awaitText(activity, "Home Team");
        // FAVOURITES holds only Harbour Lights, not Home Team, which was merely listed. RECENT
        // also has Harbour Lights, because one of its episodes was played.
        click(activity, "FAVOURITES");
        assertNotNull(find(root(activity), "Harbour Lights"));
        assertNull(find(root(activity), "Home Team"));
        click(activity, "RECENT");
        assertNotNull(find(root(activity), "Harbour Lights"));
    }
}
