/*
 * UI-thread result of a stream list load. Mode 1 takes live channels for the current live request:
 * they are listed, the last played channel is found again by id, and its row is focused and its
 * no-signal preview shown. Mode 0 lists the items of the current catalog category.
 */
package results;

import app.ui.helpers.ActivityTask;
import app.ui.helpers.CategoryItem;
import com.evision.xtream.EvisionActivity;

import java.util.ArrayList;

public final class StreamsLoadedTask implements Runnable {
    public final EvisionActivity activity;
    public final int requestId;
    public final ArrayList<CategoryItem> items;
    public final int mode;

    public StreamsLoadedTask(EvisionActivity activity, int requestId, ArrayList<CategoryItem> items, int mode) {
        this.activity = activity;
        this.requestId = requestId;
        this.items = items;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 1: {
                if (requestId != activity.requestGen) return;
                activity.liveChannels = items;
                activity.showCatalog(items);
                for (CategoryItem channel : items) {
                    if (channel.id.equals(activity.lastLiveChannel)) activity.lastChannel = channel;
                }
                activity.handler.post(new ActivityTask(activity, 7));
                activity.handler.post(new ActivityTask(activity, 5));
                break;
            }
            default: {
                if (requestId != activity.navGeneration) return;
                activity.showCatalog(items);
            }
        }
    }
}
