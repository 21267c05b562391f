/*
 * A click handler that dismisses its dialog and then asks the activity to play from the stored
 * channelId, so the dialog is already dismissed when playFrom runs.
 */
package app.ui.helpers;

import android.app.Dialog;
import android.view.View;

import com.evision.xtream.EvisionActivity;

public final class DismissAndSelectListener implements View.OnClickListener {
    public final EvisionActivity activity;
    public final Dialog dialog;
    public final long channelId;

    public DismissAndSelectListener(EvisionActivity evisionActivity, Dialog dialog, long j) {
        this.activity = evisionActivity;
        this.dialog = dialog;
        this.channelId = j;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        activity.playFrom(channelId);
    }
}
