/*
 * Stand-in for the subtitle library's cue text state (the library is not served here): the size
 * type, the size and the text.
 */
package cues;

public final class TextSpanState {
    public int sizeType;
    public float size;
    public CharSequence text;
}
