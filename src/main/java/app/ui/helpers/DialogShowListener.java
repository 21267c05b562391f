/*
 * Sizes a dialog once it is shown, then moves focus to the given view. Mode 0 makes the window 620
 * dp wide and any other mode 600 dp, both with height WRAP_CONTENT so the height fits the content.
 */
package app.ui.helpers;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.evision.xtream.EvisionActivity;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final EvisionActivity activity;
    public final Dialog dialog;
    public final TextView focusView;
    public final int mode;

    public DialogShowListener(EvisionActivity activity, Dialog dialog, TextView focusView, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.dialog = dialog;
        this.focusView = focusView;
    }
    @Override
    public final void onShow(DialogInterface dialogInterface) {
        switch (mode) {
            case 0:
                Window window = dialog.getWindow();
                // A null window only skips the resize; focus is still requested below.
                if (window != null) window.setLayout(activity.dp(620.0f), ViewGroup.LayoutParams.WRAP_CONTENT);
                focusView.requestFocus();
                return;
            default:
                Window window2 = dialog.getWindow();
                if (window2 != null) window2.setLayout(activity.dp(600.0f), ViewGroup.LayoutParams.WRAP_CONTENT);
                focusView.requestFocus();
        }
    }
}
