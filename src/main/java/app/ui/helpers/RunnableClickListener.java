/*
 * A click handler that runs its stored task on each click; both branches run it the same way, so
 * mode never changes the behaviour.
 */
package app.ui.helpers;

import android.view.View;

public final class RunnableClickListener implements View.OnClickListener {
    public final Runnable task;
    public final int mode;

    public RunnableClickListener(Runnable task, int mode) {
        this.mode = mode;
        this.task = task;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                task.run();
                return;
            default:
                task.run();
        }
    }
}
