/*
 * Stand-in for the player library's track format; -1 marks a number that is not known.
 */
package playback;

public final class TrackFormat {
    public final String mimeType;
    public final String codecs;
    public final int channelCount;
    public final int sampleRate;

    public TrackFormat(String mimeType, String codecs, int channelCount, int sampleRate) {
        this.mimeType = mimeType;
        this.codecs = codecs;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
    }
}
