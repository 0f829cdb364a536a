/*
 * Shows each player a boss bar whose title is built from chat components, creating the bar the
 * first time that player needs one. Colour, style and the enabled flag come from the config and
 * are read again on reload, which also restyles bars that already exist. Hiding a bar keeps it for
 * reuse; removePlayer and cleanup detach bars from their players and forget them.
 */
package com.miberen.vistazo.service;

import com.miberen.vistazo.VistazPlugin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

public class BossBarService {

    private final VistazPlugin plugin;
    /**
     * One bar per player UUID, kept while hidden so update can show it again.
     */
    private final Map<UUID, BossBar> bars = new HashMap<>();

    private boolean enabled;
    private BarColor color;
    private BarStyle style;

    public BossBarService(VistazPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        this.enabled = plugin.getConfig().getBoolean("bossbar.enabled", false);

        String colorStr = plugin.getConfig().getString("bossbar.color", "GREEN");
        try {
            // Upper-cased first, so a config value such as "green" is accepted; any other unknown
            // name falls back to GREEN with a warning.
            this.color = BarColor.valueOf(colorStr.toUpperCase());
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("[Vistazo] bossbar.color invalido: " + colorStr);
            this.color = BarColor.GREEN;
        }

        String styleStr = plugin.getConfig().getString("bossbar.style", "SOLID");
        try {
            this.style = BarStyle.valueOf(styleStr.toUpperCase());
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("[Vistazo] bossbar.style invalido: " + styleStr);
            this.style = BarStyle.SOLID;
        }

        // Bars created before the reload keep their old look unless they are restyled here.
        for (BossBar bar : bars.values()) {
            bar.setColor(color);
            bar.setStyle(style);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void update(Player player, BaseComponent[] components) {
        if (!enabled) return;

        // The bar is made on first use, shown at full progress and attached to this player only.
        BossBar bar = bars.computeIfAbsent(player.getUniqueId(), uuid -> {
            BossBar newBar = Bukkit.createBossBar("", color, style);
            newBar.setProgress(1.0);
            newBar.addPlayer(player);
            return newBar;
        });

        StringBuilder sb = new StringBuilder();
        for (BaseComponent c : components) {
            sb.append(c.toLegacyText());
        }
        String title = sb.toString();

        // The length includes legacy colour codes. A 70-character title keeps its first 61
        // characters plus "...", giving exactly 64.
        if (title.length() > 64) {
            title = title.substring(0, 61) + "...";
        }

        bar.setTitle(title);
        bar.setVisible(true);
    }

    public void hide(Player player) {
        BossBar bar = bars.get(player.getUniqueId());
        if (bar != null) bar.setVisible(false);
    }

    /**
     * Detaches the bar from every viewer before dropping it, so a player who rejoins gets a new
     * bar.
     */
    public void removePlayer(UUID uuid) {
        BossBar bar = bars.remove(uuid);
        if (bar != null) bar.removeAll();
    }

    public void cleanup() {
        bars.values().forEach(BossBar::removeAll);
        bars.clear();
    }
}
