/*
 * Stand-in for the player library's media item: the URI to play.
 */
package media;

import android.net.Uri;

public final class PlaybackItem {
    public final Uri uri;

    private PlaybackItem(Uri uri) {
        this.uri = uri;
    }

    public static PlaybackItem fromUri(Uri uri) {
        return new PlaybackItem(uri);
    }
}
