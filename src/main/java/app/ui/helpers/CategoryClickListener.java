/*
 * Click handler for a season tab. It marks the season as selected, clears the episode choice, and
 * rebuilds that season's episode list in the given layout. When the list has a first episode,
 * every season tab's down-focus points to it and its up-focus points to allView, linking D-pad
 * navigation between tabs and episodes.
 */
package app.ui.helpers;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evision.xtream.EvisionActivity;

import java.util.ArrayList;

public final class CategoryClickListener implements View.OnClickListener {
    public final EvisionActivity activity;
    public final String key;
    public final LinearLayout layout;
    public final ArrayList items;
    public final ArrayList views;
    public final TextView allView;

    public CategoryClickListener(EvisionActivity activity, String key, LinearLayout layout, ArrayList items, ArrayList views, TextView allView) {
        this.activity = activity;
        this.key = key;
        this.layout = layout;
        this.items = items;
        this.views = views;
        this.allView = allView;
    }

    @Override
    public final void onClick(View v) {
        activity.selectedSeason = key;
        activity.selectedEpisodeId = "";
        View firstEpisode = activity.buildEpisodeList(layout, items, key);
        // When buildEpisodeList returns null, the previous focus links are left unchanged.
        if (firstEpisode != null) {
            int episodeId = firstEpisode.getId();
            for (TextView element : (ArrayList<TextView>) views) {
                element.setNextFocusDownId(episodeId);
            }
            firstEpisode.setNextFocusUpId(allView.getId());
        }
    }
}
