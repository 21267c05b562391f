/*
 * Repaints a target view's background whenever the watched view gains or loses focus, with the
 * mode chosen at construction deciding the style. The view passed to onFocusChange is not used, so
 * the repainted view can differ from the one whose focus changed.
 */
package app.ui.helpers;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.evision.xtream.EvisionActivity;

public final class FocusBackgroundListener implements View.OnFocusChangeListener {
    public final EvisionActivity activity;
    public final TextView target;
    public final int mode;

    public FocusBackgroundListener(EvisionActivity activity, TextView target, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.target = target;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Modes 0 to 14 use the activity's item background. Because the switch is the method's
        // last statement, break and return behave the same here.
        switch (mode) {
            case 0:
                target.setBackground(activity.createItemBackground(hasFocus));
                break;
            case 1:
                target.setBackground(activity.createItemBackground(hasFocus));
                break;
            case 2:
                target.setBackground(activity.createItemBackground(hasFocus));
                return;
            case 3:
                target.setBackground(activity.createItemBackground(hasFocus));
                return;
            case 4:
                target.setBackground(activity.createItemBackground(hasFocus));
                return;
            case 5:
                target.setBackground(activity.createItemBackground(hasFocus));
                break;
            case 6:
                // Modes 6, 7 and 11 stay highlighted while their activity flag is set, even
                // without focus, so the selected category tab keeps its look after focus leaves.
                target.setBackground(activity.createItemBackground(hasFocus || activity.favouritesSelected));
                return;
            case 7:
                target.setBackground(activity.createItemBackground(hasFocus || activity.recentlyWatchedSelected));
                return;
            case 8:
                target.setBackground(activity.createItemBackground(hasFocus));
                break;
            case 9:
                target.setBackground(activity.createItemBackground(hasFocus));
                break;
            case 10:
                target.setBackground(activity.createItemBackground(hasFocus));
                return;
            case 11:
                target.setBackground(activity.createItemBackground(hasFocus || activity.liveFavouritesSelected));
                return;
            case 12:
                target.setBackground(activity.createItemBackground(hasFocus));
                return;
            case 13:
                target.setBackground(activity.createItemBackground(hasFocus));
                break;
            case 14:
                target.setBackground(activity.createItemBackground(hasFocus));
                return;
            case 15:
                // Mode 15 uses a rounded fill with an 8 radius, and focus thickens the stroke from
                // 1 to 2 dp and switches its colour.
                GradientDrawable background = activity.roundedBackground(-16243907, 8);
                background.setStroke(activity.dp(hasFocus ? 2.0f : 1.0f), hasFocus ? EvisionActivity.ACCENT : -15303741);
                target.setBackground(background);
                return;
            // Any mode above 15 uses a different fill and stroke colours, and focus takes the
            // stroke from 1 to 3 dp.
            default:
                GradientDrawable background2 = activity.roundedBackground(-5693617, 8);
                background2.setStroke(activity.dp(hasFocus ? 3.0f : 1.0f), hasFocus ? -17968 : -3059592);
                target.setBackground(background2);
                return;
        }
    }
}
