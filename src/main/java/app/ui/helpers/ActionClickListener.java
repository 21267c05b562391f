/*
 * A dialog button handler whose action code picks the response: 0 starts login in the background
 * and any other value finishes the activity. The button index passed to onClick is not consulted.
 */
package app.ui.helpers;

import android.content.DialogInterface;

import com.evision.xtream.EvisionActivity;

public final class ActionClickListener implements DialogInterface.OnClickListener {
    public final EvisionActivity activity;
    public final int action;

    public ActionClickListener(EvisionActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            case 0:
                activity.loginInBackground();
                return;
            default:
                activity.finish();
                return;
        }
    }
}
