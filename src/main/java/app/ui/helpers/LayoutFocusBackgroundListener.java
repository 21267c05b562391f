/*
 * Focus listener that repaints a row or panel layout as it gains or loses focus, using the
 * activity's background factories. Modes 0, 1 and 3 use the item background and mode 2 uses the
 * panel background. Any other mode uses the panel background and also raises the layout's
 * elevation by dp(10) while focused.
 */
package app.ui.helpers;

import android.view.View;
import android.widget.LinearLayout;

import com.evision.xtream.EvisionActivity;

public final class LayoutFocusBackgroundListener implements View.OnFocusChangeListener {
    public final EvisionActivity activity;

    public final LinearLayout layout;
    public final int mode;

    public LayoutFocusBackgroundListener(EvisionActivity activity, LinearLayout layout, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (mode) {
            case 0: {
                layout.setBackground(activity.createItemBackground(hasFocus));
                break;
            }
            case 1: {
                layout.setBackground(activity.createItemBackground(hasFocus));
                break;
            }
            case 2: {
                layout.setBackground(activity.createPanelBackground(hasFocus));
                break;
            }
            case 3: {
                layout.setBackground(activity.createItemBackground(hasFocus));
                break;
            }
            default: {
                layout.setBackground(activity.createPanelBackground(hasFocus));
                // Elevation returns to 0 when focus leaves, so only the focused panel stays
                // raised.
                layout.setElevation(hasFocus ? activity.dp(10) : 0f);
                break;
            }
        }
    }
}
