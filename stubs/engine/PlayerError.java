/*
 * Stand-in for the player library's playback error: 2001 no connection, 2004 a bad HTTP status,
 * 4001 content the player can't decode.
 */
package engine;

public final class PlayerError extends Exception {
    public final int code;

    public PlayerError(int code) {
        super("playback error " + code);
        this.code = code;
    }
}
