/*
 * Retry action of the category error screen: mode 0 reloads the categories of the type.
 */
package app.ui.helpers;

import com.evision.xtream.EvisionActivity;

public final class CategoryLoader implements Runnable {
    public final int mode;
    public final EvisionActivity activity;
    public final String type;

    public CategoryLoader(int mode, EvisionActivity activity, String type) {
        this.mode = mode;
        this.activity = activity;
        this.type = type;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                activity.refreshCatalog(type);
        }
    }
}
