/*
 * Checks that playback diagnostics reach the EvisionAudioTest log tag and that destroying the
 * activity releases its audio track. With the stubbed player, World News answers as video/mp2t and
 * yields one track with support 4. Weather Now yields error 2004, which the stub reports for a
 * reply other than 200. Player.refCount counts open tracks and must drop by one after destroy.
 */
package com.evision.xtream;

import static org.junit.Assert.*;

import audio.Player;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class PlayerTest extends AppHarness {
    private static List<String> audioLog() {
        return ShadowLog.getLogsForTag("EvisionAudioTest").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void diagnosticsFollowPlaybackAndTheTrackIsReleased() {
        ActivityController<EvisionActivity> controller = startWithLogin(server.username(), server.password());
        EvisionActivity activity = controller.get();
        awaitText(activity, "LIVE TV");
        click(activity, "LIVE TV");
        awaitText(activity, "1   World News");
        click(activity, "1   World News");
        await(() -> audioLog().contains("audio decoder=stand-in video/mp2t"));
        assertTrue(audioLog().contains("audio mime=video/mp2t codecs=null channels=-1 rate=-1 support=4 selected=true"));

        click(activity, "3   Weather Now");
        await(() -> audioLog().contains("playback error code=2004"));
        // A playback error must not clear the player's playing flag.
        assertTrue(activity.player.playing);

        int tracks = Player.refCount;
        controller.destroy();
        await(() -> Player.refCount == tracks - 1);
    }
}
