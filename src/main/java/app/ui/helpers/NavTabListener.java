/*
 * Click handler for navigation buttons, chosen by mode. Mode 0 opens settings, 1 the home menu, 2
 * series favourites, 3 recently watched items for the current catalog type, and 4 favourite live
 * channels. Any other mode moves the channel by one.
 */
package app.ui.helpers;

import android.view.View;

import com.evision.xtream.EvisionActivity;

public final class NavTabListener implements View.OnClickListener {
    public final EvisionActivity activity;

    public final int mode;

    public NavTabListener(EvisionActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                activity.showSettings();
                break;
            }
            case 1: {
                activity.showHomeMenu();
                break;
            }
            case 2: {
                // The favourites and recent flags are set so exactly one is true;
                // FocusHighlightListener mode 0 reads them to decide which category rows stay
                // highlighted.
                activity.navGeneration++;
                activity.recentlyWatchedSelected = false;
                activity.favouritesSelected = true;
                activity.currentCategory = "SERIES_FAVORITES";
                activity.showCatalog(activity.loadFavouriteSeries());
                break;
            }
            case 3: {
                activity.navGeneration++;
                activity.recentlyWatchedSelected = true;
                activity.favouritesSelected = false;
                // With catalogType MOVIES this category becomes MOVIES_RECENT.
                activity.currentCategory = activity.catalogType + "_RECENT";
                activity.showCatalog(activity.loadRecentItems());
                break;
            }
            case 4: {
                // Unlike modes 2 and 3, this path leaves navGeneration and the series selection
                // flags unchanged.
                activity.liveFavouritesSelected = true;
                activity.currentCategory = "FAVOURITES";
                activity.showCatalog(activity.loadFavouriteChannels());
                break;
            }
            default: {
                activity.moveChannel(1);
                break;
            }
        }
    }
}
