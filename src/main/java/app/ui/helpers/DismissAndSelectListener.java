/*
 * A click handler that dismisses its dialog and then asks the activity to play from the stored
 * position in milliseconds, so the dialog is already dismissed when playFrom runs.
 */
package app.ui.helpers;

import android.app.Dialog;
import android.view.View;

import com.evision.xtream.EvisionActivity;

public final class DismissAndSelectListener implements View.OnClickListener {
    public final EvisionActivity activity;
    public final Dialog dialog;
    public final long position;

    public DismissAndSelectListener(EvisionActivity activity, Dialog dialog, long position) {
        this.activity = activity;
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        activity.playFrom(position);
    }
}
