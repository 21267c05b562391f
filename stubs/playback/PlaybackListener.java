/*
 * Stand-in for the player library's playback listener: track changes and playback errors.
 */
package playback;

public interface PlaybackListener {
    void onTracksChanged(TrackGroups trackGroups);

    void onPlaybackError(engine.PlayerError error);
}
