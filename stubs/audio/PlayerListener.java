/*
 * Stand-in for the player library's audio listener, told when an audio track was released.
 */
package audio;

public interface PlayerListener {
    void onTrackReleased(playback.Completion completion);
}
