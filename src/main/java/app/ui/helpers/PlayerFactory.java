/*
 * Supplies players to the PlayerProvider base. Each createPlayer call builds a new PlayerInstance
 * from a fresh PlayerBuilder set to PlayerDefaults.DEFAULT, and the activity argument plays no
 * part in building.
 */
package app.ui.helpers;

import com.evision.xtream.EvisionActivity;

public final class PlayerFactory extends engine.PlayerProvider {
    public PlayerFactory(EvisionActivity activity) {
        super(activity);
    }
    @Override
    public final audio.PlayerInstance createPlayer(EvisionActivity evisionActivity) {
        audio.PlayerBuilder builder = new audio.PlayerBuilder();
        builder.defaults = audio.PlayerDefaults.DEFAULT;
        return builder.build();
    }
}
