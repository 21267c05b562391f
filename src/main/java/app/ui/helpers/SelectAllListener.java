/*
 * Click handler for the ALL row of a hide-categories list. It either clears every hidden id of
 * this type or hides every listed category, then saves the set. It then redraws each row's check
 * mark and the ALL label. viewsById maps category ids to their check TextViews.
 */
package app.ui.helpers;

import android.view.View;
import android.widget.TextView;

import com.evision.xtream.EvisionActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public final class SelectAllListener implements View.OnClickListener {
    public final EvisionActivity activity;

    public final ArrayList items;
    public final HashMap viewsById;
    public final TextView allView;
    public final String type;

    public SelectAllListener(EvisionActivity activity, String type, ArrayList items, HashMap viewsById, TextView allView) {
        this.activity = activity;
        this.type = type;
        this.items = items;
        this.viewsById = viewsById;
        this.allView = allView;
    }

    @Override
    public final void onClick(View view) {
        HashSet hidden = activity.hiddenCategoryIds(type);
        // When every listed id is already hidden, everything is cleared, including ids not in the
        // list; otherwise every listed id is added. An empty items list always takes the clear branch.
        if (activity.allHidden(hidden, items)) {
            hidden.clear();
        } else {
            Iterator entry = items.iterator();
            while (entry.hasNext()) {
                CategoryItem item = (CategoryItem) entry.next();
                String id = item.id;
                hidden.add(id);
            }
        }
        activity.saveHiddenCategories(type, hidden);

        Iterator entry = items.iterator();
        while (entry.hasNext()) {
            CategoryItem item = (CategoryItem) entry.next();
            String id = item.id;
            // viewsById must hold a view for every item id; a missing one makes setText throw
            // after the set is already saved.
            TextView checkView = (TextView) viewsById.get(id);
            boolean hiddenContains = hidden.contains(item.id);

            String checkText = hiddenContains ? "☑" : "☐";
            checkView.setText(checkText);

            int checkColor = hiddenContains ? EvisionActivity.GOLD : EvisionActivity.ACCENT;
            checkView.setTextColor(checkColor);
        }

        StringBuilder allsb = new StringBuilder();
        // As in the single-row toggle, ALL is checked only when every listed id is hidden and the
        // list is not empty.
        String allText = (activity.allHidden(hidden, items) && !items.isEmpty()) ? "☑  " : "☐  ";
        allsb.append(allText).append("ALL");

        allView.setText(allsb.toString());
    }
}
