/*
 * UI-thread result of CategoryLoadTask mode 0. A stale request is dropped; otherwise the categories
 * that are not hidden for the type become the activity's list, shown as the live list for LIVE and
 * as the catalog for any other type.
 */
package app.ui.helpers;

import com.evision.xtream.EvisionActivity;

import java.util.ArrayList;
import java.util.HashSet;

public final class CategoriesLoaded implements Runnable {
    public final EvisionActivity activity;
    public final int requestId;
    public final ArrayList categories;
    public final String type;

    public CategoriesLoaded(EvisionActivity activity, int requestId, ArrayList categories, String type) {
        this.activity = activity;
        this.requestId = requestId;
        this.categories = categories;
        this.type = type;
    }

    @Override
    public final void run() {
        if (requestId != activity.requestGen) return;
        HashSet hidden = activity.hiddenCategoryIds(type);
        ArrayList<CategoryItem> shown = new ArrayList<CategoryItem>();
        for (Object category : categories) {
            if (!hidden.contains(((CategoryItem) category).id)) shown.add((CategoryItem) category);
        }
        activity.categories = shown;
        if (type.equals("LIVE")) activity.showLiveCategories();
        else activity.showCatalogCategories();
    }
}
