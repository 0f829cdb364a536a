// Stand-in for the Bukkit API of a Minecraft server, written for the Vistazo plug-in.
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * A boss bar prints "[bossbar] TITLE (shown|hidden) COLOR STYLE" each time what its players see
 * changes.
 */
public class BossBar {

    private final List<Player> players = new ArrayList<>();
    private String title;
    private BarColor color;
    private BarStyle style;
    private boolean visible = true;
    private String lastPrinted;

    public BossBar(String title, BarColor color, BarStyle style) {
        this.title = title;
        this.color = color;
        this.style = style;
    }

    public void setTitle(String title) {
        this.title = title;
        printIfChanged();
    }

    public void setColor(BarColor color) {
        this.color = color;
        printIfChanged();
    }

    public void setStyle(BarStyle style) {
        this.style = style;
        printIfChanged();
    }

    /** The printed line shows no progress, so there is nothing to keep. */
    public void setProgress(double progress) {
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        printIfChanged();
    }

    public void addPlayer(Player player) {
        players.add(player);
        printIfChanged();
    }

    public void removeAll() {
        players.clear();
        printIfChanged();
    }

    private void printIfChanged() {
        // Nothing shows until a player is added, and a bar nobody ever saw is never printed.
        if (lastPrinted == null && players.isEmpty()) return;
        String line = "[bossbar] " + title + (visible && !players.isEmpty() ? " (shown) " : " (hidden) ") + color + " " + style;
        if (!line.equals(lastPrinted)) {
            lastPrinted = line;
            Bukkit.getServer().print(line);
        }
    }
}
