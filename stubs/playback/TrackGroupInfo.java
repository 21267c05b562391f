/*
 * Stand-in for the player library's track group entry: the group, and per format its support
 * level and whether it is selected.
 */
package playback;

public final class TrackGroupInfo {
    public final TrackGroup group;
    public final int length;
    public final int[] support;
    public final boolean[] selected;

    public TrackGroupInfo(TrackGroup group, int[] support, boolean[] selected) {
        this.group = group;
        this.length = group.formats.length;
        this.support = support;
        this.selected = selected;
    }
}
