/*
 * UI-thread callback whose four untyped fields are cast according to mode. Mode 0 stores a loaded
 * series with its info and episodes and shows the details screen, and mode 1 enables or dims the
 * previous and next category buttons. Mode 2 shows account details, and any other mode releases an
 * audio track. Callers must pass objects of exactly the types each mode casts to, or run throws
 * ClassCastException.
 */
package app.ui.helpers;

import android.media.AudioTrack;
import android.os.Handler;
import android.widget.TextView;

import audio.Player;
import audio.PlayerListener;
import com.evision.xtream.EvisionActivity;

import java.util.ArrayList;

import org.json.JSONObject;
import playback.Completion;
import tasks.DelayedPost;

public final class UiUpdateTask implements Runnable {
    public final Object extra;

    public final Object list;

    public final int mode;

    public final Object target;
    public final Object value;

    public UiUpdateTask(Object target, Object value, Object extra, Object list, int mode) {
        this.mode = mode;
        this.target = target;
        this.value = value;
        this.extra = extra;
        this.list = list;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                EvisionActivity activity = (EvisionActivity) target;
                CategoryItem item = (CategoryItem) value;
                activity.currentSeries = item;
                activity.seriesInfo = (JSONObject) extra;
                activity.episodeList = (ArrayList<CategoryItem>) list;
                // Season and episode selection are reset so the new series opens without a choice
                // carried over from the previous one.
                activity.selectedSeason = "";
                activity.selectedEpisodeId = "";
                activity.showSeriesDetails(item, activity.seriesInfo, activity.episodeList);
                break;
            }
            case 1: {
                EvisionActivity activity = (EvisionActivity) target;
                CategoryItem item = (CategoryItem) value;
                // indexOf returns -1 for an item not in categories, which disables both buttons.
                // With three categories, index 0 has previous off and next on, and index 2 the
                // reverse.
                int index = activity.categories.indexOf(item);
                boolean hasPrevious = index > 0;
                boolean hasNext = index >= 0 && index < activity.categories.size() - 1;
                TextView previous = (TextView) extra;
                previous.setEnabled(hasPrevious);
                previous.setFocusable(hasPrevious);
                // Disabled buttons are also made unfocusable so focus cannot land on them, and are
                // drawn at .38 alpha.
                previous.setAlpha(hasPrevious ? 1f : .38f);
                TextView nextCategory = (TextView) list;
                nextCategory.setEnabled(hasNext);
                nextCategory.setFocusable(hasNext);
                nextCategory.setAlpha(hasNext ? 1f : .38f);
                break;
            }
            case 2: {
                EvisionActivity activity = (EvisionActivity) target;
                String account = (String) value;
                String expiration = (String) extra;
                String premium = (String) list;
                activity.showAccount(account, expiration, premium);
                break;
            }
            default: {
                final AudioTrack track = (AudioTrack) target;
                final PlayerListener listener = (PlayerListener) value;
                final Handler notifier = (Handler) extra;
                final Completion completion = (Completion) list;

                // Release the track, notify the listener if its thread is alive, and shut the shared executor down after the last release.
                try {
                    track.flush();
                    track.release();
                } finally {
                    // The finally block runs even if flush or release throws, so the listener post
                    // and the reference count are always handled; the post is skipped when the
                    // handler's thread has died.
                    if (listener != null && notifier.getLooper().getThread().isAlive()) {
                        notifier.post(new DelayedPost(listener, completion, 24));
                    }

                    synchronized (Player.instanceLock) {
                        // The count is decremented under the shared lock; the release that brings
                        // it to zero shuts the executor down and leaves Player.executor null.
                        if (--Player.refCount == 0) {
                            Player.executor.shutdown();
                            Player.executor = null;
                        }
                    }
                }
                break;
            }
        }
    }
}
