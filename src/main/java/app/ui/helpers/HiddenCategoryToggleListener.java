/*
 * Click handler for one category's checkbox in a hide-categories list. It flips the category id in
 * the hidden set for the given type, saves the set, and updates that row's check mark and the ALL
 * row. The set is fetched from the activity on every click, so the saved set, not this listener,
 * holds the state.
 */
package app.ui.helpers;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evision.xtream.EvisionActivity;

import java.util.ArrayList;
import java.util.HashSet;

public final class HiddenCategoryToggleListener implements View.OnClickListener {
    public final EvisionActivity activity;

    public final CategoryItem category;
    public final TextView checkView;
    public final ArrayList items;
    public final TextView allView;
    public final LinearLayout focusView;
    public final String type;

    public HiddenCategoryToggleListener(EvisionActivity activity, String type, CategoryItem category, TextView checkView, TextView allView, ArrayList items, LinearLayout focusView) {
        this.activity = activity;
        this.type = type;
        this.category = category;
        this.checkView = checkView;
        this.allView = allView;
        this.items = items;
        this.focusView = focusView;
    }

    @Override
    public final void onClick(View view) {
        HashSet hidden = activity.hiddenCategoryIds(type);
        String categoryId = category.id;
        boolean contains = hidden.contains(category.id);
        if (contains) {
            hidden.remove(categoryId);
        } else {
            hidden.add(categoryId);
        }
        activity.saveHiddenCategories(type, hidden);
        // Membership is read after the change, so a category that is now hidden shows the checked
        // box and its matching color.
        boolean nowContained = hidden.contains(categoryId);

        String checkText = nowContained ? "☑" : "☐";
        checkView.setText(checkText);

        int checkColor = nowContained ? EvisionActivity.GOLD : EvisionActivity.ACCENT;
        checkView.setTextColor(checkColor);

        StringBuilder allsb = new StringBuilder();
        // ALL shows checked once every listed id is hidden, and an empty list always shows
        // unchecked. Hidden ids absent from items do not count.
        String allText = (activity.allHidden(hidden, items) && !items.isEmpty()) ? "☑  " : "☐  ";
        allsb.append(allText).append("ALL");

        allView.setText(allsb.toString());

        // Focus is returned to focusView after every toggle.
        focusView.requestFocus();
    }
}
