/*
 * A deferred action on two objects chosen by mode: 19 hides the view b at the end of its fade and
 * restores its alpha for the next show; 24 tells the PlayerListener a that the audio track behind
 * the Completion b was released.
 */
package tasks;

import android.view.View;

public final class DelayedPost implements Runnable {
    public final Object a;
    public final Object b;
    public final int mode;

    public DelayedPost(Object a, Object b, int mode) {
        this.a = a;
        this.b = b;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 19:
                ((View) b).setVisibility(View.GONE);
                ((View) b).setAlpha(1f);
                break;
            default:
                ((audio.PlayerListener) a).onTrackReleased((playback.Completion) b);
        }
    }
}
