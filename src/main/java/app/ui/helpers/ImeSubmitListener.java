/*
 * Turns the keyboard's Done action (EditorInfo.IME_ACTION_DONE) into a click on the submit
 * button, consuming only that action and returning false so other actions get default handling.
 */
package app.ui.helpers;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

public final class ImeSubmitListener implements TextView.OnEditorActionListener {
    public final Button submitButton;

    public ImeSubmitListener(Button submitButton) {
        this.submitButton = submitButton;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId != EditorInfo.IME_ACTION_DONE) return false;
        submitButton.performClick();
        return true;
    }
}
