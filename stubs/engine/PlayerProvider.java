/*
 * Stand-in for the player library's provider base (the library is not served here): it keeps the
 * activity and leaves building the player to its subclass.
 */
package engine;

import com.evision.xtream.EvisionActivity;

public abstract class PlayerProvider {
    public final EvisionActivity activity;

    public PlayerProvider(EvisionActivity activity) {
        this.activity = activity;
    }

    public abstract audio.PlayerInstance createPlayer(EvisionActivity activity);
}
