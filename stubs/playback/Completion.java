/*
 * Stand-in for the player library's token of a finished audio track release.
 */
package playback;

public final class Completion {
}
