/*
 * Click handler for a season tab. It marks the season as selected, clears the episode choice, and
 * rebuilds that season's episode list in the episode column. When the list has a first episode,
 * every season tab's down-focus points to it and its up-focus points to the clicked tab, linking
 * D-pad navigation between tabs and episodes.
 */
package app.ui.helpers;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evision.xtream.EvisionActivity;

import java.util.ArrayList;

public final class SeasonTabClickListener implements View.OnClickListener {
    public final EvisionActivity activity;
    public final String season;
    public final LinearLayout episodeColumn;
    public final ArrayList episodes;
    public final ArrayList seasonTabs;
    public final TextView tab;

    public SeasonTabClickListener(EvisionActivity activity, String season, LinearLayout episodeColumn, ArrayList episodes, ArrayList seasonTabs, TextView tab) {
        this.activity = activity;
        this.season = season;
        this.episodeColumn = episodeColumn;
        this.episodes = episodes;
        this.seasonTabs = seasonTabs;
        this.tab = tab;
    }

    @Override
    public final void onClick(View v) {
        activity.selectedSeason = season;
        activity.selectedEpisodeId = "";
        View firstEpisode = activity.buildEpisodeList(episodeColumn, episodes, season);
        // When buildEpisodeList returns null, the previous focus links are left unchanged.
        if (firstEpisode != null) {
            int episodeId = firstEpisode.getId();
            for (TextView seasonTab : (ArrayList<TextView>) seasonTabs) {
                seasonTab.setNextFocusDownId(episodeId);
            }
            firstEpisode.setNextFocusUpId(tab.getId());
        }
    }
}
