/*
 * Background loader for a catalog's category list (mode 0) or one live category's streams (mode 2
 * and above), with mode 1 as the UI-thread failure handler. Results return through runOnUiThread
 * tagged with requestId. The failure handler does nothing when requestId no longer matches
 * activity.requestGen or the home screen is showing, so errors from stale requests do not cover
 * newer screens.
 */
package app.ui.helpers;

import com.evision.xtream.EvisionActivity;

import handlers.StreamLoadErrorTask;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import results.StreamsLoadedTask;

public final class CategoryLoadTask implements Runnable {
    public final EvisionActivity activity;
    public final int requestId;
    public final String type;
    public final int mode;

    /**
     * The three-argument constructor always builds the mode 1 failure task.
     */
    public CategoryLoadTask(int requestId, EvisionActivity activity, String type) {
        this.mode = 1;
        this.activity = activity;
        this.requestId = requestId;
        this.type = type;
    }

    public CategoryLoadTask(EvisionActivity activity, String type, int requestId, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.type = type;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                try {
                    // LIVE and MOVIES pick their own actions; any other type, such as SERIES,
                    // requests series categories.
                    String action = type.equals("LIVE") ? "get_live_categories"
                            : type.equals("MOVIES") ? "get_vod_categories" : "get_series_categories";
                    ArrayList loadedCategories = EvisionActivity.parseStreams(activity.fetchApi(action), "category_id");
                    // An empty list is treated as a failure so the retry prompt appears instead of
                    // an empty screen.
                    if (loadedCategories.isEmpty()) throw new Exception("No categories");
                    activity.runOnUiThread(new CategoriesLoaded(activity, requestId, loadedCategories, type));
                } catch (Exception error) {
                    activity.runOnUiThread(new CategoryLoadTask(requestId, activity, type));
                }
                break;
            }

            case 1: {

                if (requestId != activity.requestGen || activity.screen.equals("HOME")) break;
                // The message names channels for LIVE and the lower-cased type otherwise, for
                // example movies; retry runs a CategoryLoader in mode 0 with the same type.
                activity.showErrorRetry("Unable to refresh " + (type.equals("LIVE") ? "channels" :
                                type.toLowerCase(Locale.US)),
                        new CategoryLoader(0, activity, type));
                break;
            }


            default: {
                try {


                    // In this mode type holds a category id rather than a catalog type, and it is
                    // URL-encoded for the query.
                    String categoryId = URLEncoder.encode(type, "UTF-8");


                    ArrayList items = EvisionActivity.parseStreams(activity.fetchApi("get_live_streams&category_id=" + categoryId), "stream_id");
                    activity.runOnUiThread(new StreamsLoadedTask(activity, requestId, items, 1));

                } catch (Exception error) {


                    activity.runOnUiThread(new StreamLoadErrorTask(requestId, 2, activity));
                }

            }
        }
    }
}
