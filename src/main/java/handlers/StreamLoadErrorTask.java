/*
 * UI-thread failure of a stream list load: mode 2 for live channels (checked against requestGen),
 * any other mode for a catalog category (checked against navGeneration). Stale failures are quiet.
 */
package handlers;

import com.evision.xtream.EvisionActivity;

public final class StreamLoadErrorTask implements Runnable {
    public final int requestId;
    public final int mode;
    public final EvisionActivity activity;

    public StreamLoadErrorTask(int requestId, int mode, EvisionActivity activity) {
        this.requestId = requestId;
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 2:
                if (requestId == activity.requestGen) activity.showToast("Unable to load channels");
                break;
            default:
                if (requestId == activity.navGeneration) activity.showToast("Unable to load this category");
        }
    }
}
