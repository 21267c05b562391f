/*
 * A click handler whose action code decides what payload is: 0 clears the resume state, dismisses
 * the payload dialog and plays from 0; 1 dismisses it and finishes the activity; any other code
 * plays payload as a CategoryItem episode.
 */
package app.ui.helpers;

import android.app.Dialog;
import android.view.View;

import com.evision.xtream.EvisionActivity;

public final class DialogActionListener implements View.OnClickListener {
    public final EvisionActivity activity;
    public final Object payload;
    public final int action;

    public DialogActionListener(EvisionActivity activity, Object payload, int action) {
        this.action = action;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                activity.clearResume();
                ((Dialog) payload).dismiss();
                activity.playFrom(0L);
                return;
            case 1:
                ((Dialog) payload).dismiss();
                activity.finish();
                return;
            default:
                // A payload of the wrong type for its code fails here or in the dialog casts with
                // ClassCastException.
                activity.playEpisode((CategoryItem) payload);
                return;
        }
    }
}
