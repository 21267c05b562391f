/*
 * Stand-in for the media player (a renderer and device whose library is not served here). prepare()
 * opens the item's URL off the UI thread and reports the reply to the listeners on the UI thread:
 * audio or video gives one track group and a decoder, another content type a codec error, a failed
 * request a playback error. play() opens an AudioTrack, and release() hands it to UiUpdateTask's
 * release mode on Player.executor. The position runs with the clock while playing.
 */
package audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.ui.helpers.UiUpdateTask;
import com.google.common.collect.ImmutableList;
import engine.PlayerError;
import listeners.AudioSinkListener;
import media.PlaybackItem;
import playback.Completion;
import playback.PlaybackListener;
import playback.TrackFormat;
import playback.TrackGroup;
import playback.TrackGroupInfo;
import playback.TrackGroups;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Executors;

public final class PlayerInstance {
    public PlaybackItem mediaItem;
    public boolean playing;
    private final ArrayList<PlaybackListener> listeners = new ArrayList<>();
    private final ArrayList<AudioSinkListener> audioListeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AudioTrack track;
    private long position;
    private long startedAt;

    public void addListener(PlaybackListener listener) {
        listeners.add(listener);
    }

    public void addAudioListener(AudioSinkListener listener) {
        audioListeners.add(listener);
    }

    public void setMediaItem(PlaybackItem item) {
        mediaItem = item;
        seekTo(0);
    }

    public void seekTo(long ms) {
        position = ms;
        startedAt = SystemClock.uptimeMillis();
    }

    public long getCurrentPosition() {
        return position + (playing ? SystemClock.uptimeMillis() - startedAt : 0);
    }

    public void prepare() {
        final PlaybackItem item = mediaItem;
        new Thread(() -> {
            int code;
            String type = "";
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(item.uri.toString()).openConnection();
                code = connection.getResponseCode() == 200 ? 0 : 2004;
                type = String.valueOf(connection.getContentType());
                connection.disconnect();
            } catch (IOException e) {
                code = 2001;
            }
            final int result = code;
            final String mimeType = type;
            handler.post(() -> report(result, mimeType));
        }).start();
    }

    private void report(int code, String mimeType) {
        if (code == 0 && (mimeType.startsWith("audio/") || mimeType.startsWith("video/"))) {
            TrackGroup group = new TrackGroup(1, new TrackFormat[]{new TrackFormat(mimeType, null, -1, -1)});
            TrackGroups groups = new TrackGroups(ImmutableList.of(new TrackGroupInfo(group, new int[]{4}, new boolean[]{true})));
            for (PlaybackListener listener : listeners) listener.onTracksChanged(groups);
            for (AudioSinkListener listener : audioListeners) listener.onDecoderInitialized("stand-in " + mimeType);
            return;
        }
        PlayerError error = new PlayerError(code == 0 ? 4001 : code);
        if (code == 0) for (AudioSinkListener listener : audioListeners) listener.onCodecError(error);
        for (PlaybackListener listener : listeners) listener.onPlaybackError(error);
    }

    public void play() {
        if (!playing) startedAt = SystemClock.uptimeMillis();
        playing = true;
        if (track != null) return;
        try {
            track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT, 4096, AudioTrack.MODE_STREAM);
            synchronized (Player.instanceLock) {
                if (Player.refCount++ == 0) Player.executor = Executors.newSingleThreadExecutor();
            }
        } catch (RuntimeException e) {
            for (AudioSinkListener listener : audioListeners) listener.onSinkError(e);
        }
    }

    public void release() {
        position = getCurrentPosition();
        playing = false;
        if (track == null) return;
        Player.executor.execute(new UiUpdateTask(track, null, handler, new Completion(), 3));
        track = null;
    }
}
