// Stand-in for the Bukkit API of a Minecraft server, written for the Vistazo plug-in.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Fired before the player's sneaking state changes; isSneaking is the new state. */
public class PlayerToggleSneakEvent extends PlayerEvent {

    private final boolean sneaking;

    public PlayerToggleSneakEvent(Player player, boolean sneaking) {
        super(player);
        this.sneaking = sneaking;
    }

    public boolean isSneaking() {
        return sneaking;
    }
}
