/*
 * An audio sink listener that only logs, under the same tag as AudioLogListener: sink and codec
 * errors by exception class name at error level, and the decoder name at info level.
 */
package app.ui.helpers;

import android.util.Log;

public final class AudioErrorLogger implements listeners.AudioSinkListener {
    @Override
    public final void onSinkError(Exception exception) {
        Log.e("EvisionAudioTest", "audio sink error=" + exception.getClass().getSimpleName());
    }

    @Override
    public final void onDecoderInitialized(String decoderName) {
        Log.i("EvisionAudioTest", "audio decoder=" + decoderName);
    }
    @Override
    public final void onCodecError(Exception exception) {
        Log.e("EvisionAudioTest", "audio codec error=" + exception.getClass().getSimpleName());
    }
}
