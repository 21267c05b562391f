/*
 * Stand-in for the player library's track group: its track type (1 is audio) and formats.
 */
package playback;

public final class TrackGroup {
    public final int type;
    public final TrackFormat[] formats;

    public TrackGroup(int type, TrackFormat[] formats) {
        this.type = type;
        this.formats = formats;
    }
}
