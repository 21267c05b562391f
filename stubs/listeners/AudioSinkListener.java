/*
 * Stand-in for the player library's audio sink listener: sink and codec errors, decoder start.
 */
package listeners;

public interface AudioSinkListener {
    void onSinkError(Exception exception);

    void onDecoderInitialized(String decoderName);

    void onCodecError(Exception exception);
}
