/*
 * Runnable that, by mode, either reloads the activity's catalog for a category item or fetches one
 * series' details off the UI thread and hands them back. Modes 0 and 1 both call loadCatalog. Any
 * other mode builds a get_series_info request from the item id and parses its info object and
 * episodes. It then posts a UiUpdateTask in mode 0 on success, or an ActivityTask in mode 2 (an
 * error toast) on any failure.
 */
package app.ui.helpers;

import com.evision.xtream.EvisionActivity;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public final class SeriesLoadTask implements Runnable {
    public final EvisionActivity activity;

    public final CategoryItem item;
    public final int mode;

    public SeriesLoadTask(EvisionActivity activity, CategoryItem item, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                activity.loadCatalog(item);
                break;
            }
            case 1: {
                activity.loadCatalog(item);
                break;
            }
            default: {
                try {
                    // The id is URL-encoded so characters such as & or spaces cannot split or
                    // corrupt the query string appended to the API action.
                    String seriesId = URLEncoder.encode(item.id, "UTF-8");
                    JSONObject root = new JSONObject(activity.fetchApi("get_series_info&series_id=" + seriesId));
                    final JSONObject info = root.optJSONObject("info");
                    final ArrayList<CategoryItem> episodes = activity.parseEpisodes(root.optJSONObject("episodes"));
                    // UI state is only touched through runOnUiThread; when "info" is absent,
                    // optJSONObject yields null and that null is passed on to the UI update
                    // unchanged.
                    activity.runOnUiThread(new UiUpdateTask(activity, item, info, episodes, 0));
                } catch (Exception error) {
                    // Encoding, network and JSON errors all land here, so the user sees one
                    // generic message instead of a partial series screen.
                    activity.runOnUiThread(new ActivityTask(activity, 2));
                }
                break;
            }
        }
    }
}
