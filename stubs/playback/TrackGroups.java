/*
 * Stand-in for the player library's list of track groups of the current item.
 */
package playback;

import com.google.common.collect.ImmutableList;

public final class TrackGroups {
    public final ImmutableList<TrackGroupInfo> groups;

    public TrackGroups(ImmutableList<TrackGroupInfo> groups) {
        this.groups = groups;
    }
}
