/*
 * Focus listener that keeps a list row highlighted while it is focused or while it is the current
 * selection. Gaining focus always paints the highlighted background. On focus loss the highlight
 * stays only if the row's item id matches the selection the activity tracks for that mode. Mode 0
 * paints catalog category rows, mode 1 live category rows, and other modes catalog item layouts.
 */
package app.ui.helpers;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evision.xtream.EvisionActivity;

public final class FocusHighlightListener implements View.OnFocusChangeListener {
    public final EvisionActivity activity;
    public final View view;

    public final CategoryItem item;

    public final int mode;

    public FocusHighlightListener(EvisionActivity activity, View view, CategoryItem item, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.view = view;
        this.item = item;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        View target = this.view;
        boolean highlighted = true;
        switch (mode) {
            case 0: {
                if (!hasFocus) {
                    String currentCategoryId = item.id;
                    // Mode 0 keeps a category highlighted only when neither the favourites nor the
                    // recent tab is active and its id equals currentCategory, so while favourites
                    // are open no ordinary category looks selected.
                    highlighted = !activity.favouritesSelected && !activity.recentlyWatchedSelected && currentCategoryId.equals(activity.currentCategory);
                }

                GradientDrawable background = activity.createItemBackground(highlighted);
                TextView textView = (TextView) target;
                textView.setBackground(background);
                break;
            }
            case 1: {
                if (!hasFocus) {
                    String currentCategoryId = item.id;
                    // Mode 1 checks only the live favourites flag before comparing the id with
                    // currentCategory.
                    highlighted = !activity.liveFavouritesSelected && currentCategoryId.equals(activity.currentCategory);
                }

                GradientDrawable background = activity.createItemBackground(highlighted);
                TextView textView = (TextView) target;
                textView.setBackground(background);
                break;
            }
            default: {
                if (!hasFocus) {
                    String selectedCatalogId = item.id;
                    // Other modes compare against selectedCatalogId and paint a LinearLayout
                    // instead of a TextView; the stored view must have that type or the cast
                    // throws.
                    highlighted = selectedCatalogId.equals(activity.selectedCatalogId);
                }

                GradientDrawable background = activity.createItemBackground(highlighted);
                LinearLayout layout = (LinearLayout) target;
                layout.setBackground(background);
                break;
            }
        }
    }
}
