/*
 * Passes the quitting player's UUID to the plugin so it can release any state it keeps for that
 * player.
 */
package com.miberen.vistazo.listener;

import com.miberen.vistazo.VistazPlugin;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerQuitListener implements Listener {

    private final VistazPlugin plugin;

    public PlayerQuitListener(VistazPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        plugin.onPlayerQuit(event.getPlayer().getUniqueId());
    }
}
