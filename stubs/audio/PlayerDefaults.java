/*
 * Stand-in for the player library's default renderer settings; the stand-in player has none.
 */
package audio;

public final class PlayerDefaults {
    public static final PlayerDefaults DEFAULT = new PlayerDefaults();
}
