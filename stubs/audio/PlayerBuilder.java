/*
 * Stand-in for the player library's builder: build() gives a new stand-in player.
 */
package audio;

public final class PlayerBuilder {
    public PlayerDefaults defaults;

    public PlayerInstance build() {
        return new PlayerInstance();
    }
}
