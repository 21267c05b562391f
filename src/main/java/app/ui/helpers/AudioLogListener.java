/*
 * A diagnostic playback listener that writes audio track details and playback error codes to the
 * log under one tag.
 */
package app.ui.helpers;

import android.util.Log;

public final class AudioLogListener implements playback.PlaybackListener {
    @Override
    public final void onTracksChanged(playback.TrackGroups trackGroups) {
        com.google.common.collect.UnmodifiableListIterator<playback.TrackGroupInfo> listIterator = trackGroups.groups.listIterator(0);
        while (listIterator.hasNext()) {
            playback.TrackGroupInfo trackGroup = listIterator.next();
            // Only groups of type 1 are logged. The shared index i keeps each format aligned with
            // its entries in the support and selected arrays.
            if (trackGroup.group.type != 1) continue;
            for (int i = 0; i < trackGroup.length; ++i) {
                playback.TrackFormat format = trackGroup.group.formats[i];
                Log.i("EvisionAudioTest", "audio mime=" + format.mimeType + " codecs=" + format.codecs + " channels=" + format.channelCount + " rate=" + format.sampleRate + " support=" + trackGroup.support[i] + " selected=" + trackGroup.selected[i]);
            }
        }
    }

    @Override
    public final void onPlaybackError(engine.PlayerError error) {
        Log.e("EvisionAudioTest", "playback error code=" + error.code);
    }
}
