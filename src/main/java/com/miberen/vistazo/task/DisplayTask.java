/*
 * Runs on the Bukkit scheduler and, on each run, pushes each eligible online player's HUD render
 * through one channel chosen by display-channel: title, subtitle, chat or, otherwise, the action
 * bar. It then refreshes the boss bar separately. Players who are disabled, dead, asleep,
 * spectating or in a recipe-hold countdown are skipped for that run. Two per-player maps carry
 * state between runs: the fingerprint last shown by title, subtitle or chat, and the time of the
 * last chat line. Title, subtitle and action bar sends also ask the plugin's shouldSendActionBar
 * first, and every send is reported through markActionBarSent.
 */
package com.miberen.vistazo.task;

import com.miberen.vistazo.VistazPlugin;
import com.miberen.vistazo.service.InfoService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Pushes the HUD to every online player through the configured display
 * channel (action bar, title, subtitle or chat) and the boss bar.
 */
public class DisplayTask extends BukkitRunnable {

    private final VistazPlugin plugin;
    /**
     * Only the title, subtitle and chat branches write here; the action bar relies on the plugin's
     * shouldSendActionBar instead.
     */
    private final Map<UUID, String> lastVisualFingerprint = new HashMap<>();
    /**
     * Wall-clock milliseconds of each player's last chat line, used to enforce
     * chat.min-interval-ms.
     */
    private final Map<UUID, Long> lastChatAtMs = new HashMap<>();

    public DisplayTask(VistazPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            if (plugin.isDisabled(player.getUniqueId())) {
                continue;
            }
            if (player.isDead()) {
                continue;
            }
            // Skip while the player is in a bed.
            if (player.isSleeping()) {
                continue;
            }
            // Skip spectators.
            if (player.getGameMode() == GameMode.SPECTATOR) {
                continue;
            }
            // Suppress the HUD while a recipe countdown is in progress.
            if (plugin.getRecipeViewerService() != null
                    && plugin.getRecipeViewerService().hasPending(player.getUniqueId())) {
                continue;
            }

            try {
                InfoService.HudRender render = plugin.getInfoService().getHudRender(player);
                if (render == null) {
                    // With no render, dropping both entries makes the next render count as changed
                    // and lifts the chat interval at once.
                    lastVisualFingerprint.remove(player.getUniqueId());
                    lastChatAtMs.remove(player.getUniqueId());
                    if (plugin.getBossBarService() != null && plugin.getBossBarService().isEnabled()) {
                        plugin.getBossBarService().hide(player);
                    }
                    continue;
                }

                String fingerprint = render.fingerprint();
                // Config is read for every player on every run, so edits apply on the next run.
                boolean actionbarEnabled = plugin.getConfig().getBoolean("actionbar-enabled", true);
                String displayChannel = plugin.getConfig().getString("display-channel", "ACTIONBAR");
                // Channel names match case-insensitively; ACTIONBAR or any other value falls
                // through to the action bar branch.
                boolean useTitle = displayChannel != null && displayChannel.equalsIgnoreCase("TITLE");
                boolean useSubtitle = displayChannel != null && displayChannel.equalsIgnoreCase("SUBTITLE");
                boolean useChat = displayChannel != null && displayChannel.equalsIgnoreCase("CHAT");

                BaseComponent[] output = render.components();
                // Only the action bar gets the separator prefix; title, subtitle, chat and boss
                // bar use render.components() directly.
                if (plugin.getActionBarMode() == VistazPlugin.ActionBarMode.APPEND) {
                    BaseComponent[] prefix = TextComponent.fromLegacyText(
                            ChatColor.DARK_GRAY + plugin.getAppendSeparator() + ChatColor.RESET);
                    output = concat(prefix, output);
                }

                if ((useTitle || useSubtitle) && output.length > 0
                        && plugin.shouldSendActionBar(player.getUniqueId(), fingerprint)) {
                    String titleText = TextComponent.toLegacyText(render.components());
                    // Subtitle mode compacts by default while title mode never does; max-chars is
                    // floored at 16.
                    if (useSubtitle && plugin.getConfig().getBoolean("subtitle.compact", true)) {
                        titleText = compactSubtitle(titleText,
                                Math.max(16, plugin.getConfig().getInt("subtitle.max-chars", 42)));
                    }
                    boolean onlyOnChange = plugin.getConfig().getBoolean("subtitle.only-on-change", true);
                    String last = lastVisualFingerprint.get(player.getUniqueId());
                    boolean changed = !fingerprint.equals(last);
                    // With only-on-change true, the default, an unchanged fingerprint is not
                    // re-sent.
                    if (!onlyOnChange || changed) {
                        // Defaults are 0, 12 and 5 ticks. Negative fades are raised to 0, and stay
                        // is raised to at least 1.
                        int fadeIn = Math.max(0, plugin.getConfig().getInt("subtitle.fade-in-ticks", 0));
                        int stay = Math.max(1, plugin.getConfig().getInt("subtitle.stay-ticks", 12));
                        int fadeOut = Math.max(0, plugin.getConfig().getInt("subtitle.fade-out-ticks", 5));
                        if (useTitle) {
                            player.sendTitle(titleText, "", fadeIn, stay, fadeOut);
                        } else {
                            player.sendTitle("", titleText, fadeIn, stay, fadeOut);
                        }
                        lastVisualFingerprint.put(player.getUniqueId(), fingerprint);
                        plugin.markActionBarSent(player.getUniqueId(), fingerprint);
                    }
                } else if (useChat && output.length > 0) {
                    String chatText = TextComponent.toLegacyText(render.components());
                    if (plugin.getConfig().getBoolean("chat.compact", true)) {
                        chatText = compactSubtitle(chatText,
                                Math.max(18, plugin.getConfig().getInt("chat.max-chars", 64)));
                    }
                    boolean onlyOnChange = plugin.getConfig().getBoolean("chat.only-on-change", true);
                    String last = lastVisualFingerprint.get(player.getUniqueId());
                    boolean changed = !fingerprint.equals(last);
                    long now = System.currentTimeMillis();
                    long minInterval = Math.max(0L, plugin.getConfig().getLong("chat.min-interval-ms", 1500L));
                    long lastAt = lastChatAtMs.getOrDefault(player.getUniqueId(), 0L);
                    // Both the change rule and the interval must pass. With the 1500 ms default, a
                    // change 1000 ms after the last line is held back. Because neither map is
                    // updated, it goes out on a later run once 1500 ms have passed, if the render
                    // still differs.
                    if ((!onlyOnChange || changed) && (now - lastAt >= minInterval)) {
                        player.sendMessage(ChatColor.DARK_GRAY + "[Vistazo] " + ChatColor.RESET + chatText);
                        lastVisualFingerprint.put(player.getUniqueId(), fingerprint);
                        lastChatAtMs.put(player.getUniqueId(), now);
                        plugin.markActionBarSent(player.getUniqueId(), fingerprint);
                    }
                } else if (actionbarEnabled && output.length > 0 && plugin.shouldSendActionBar(player.getUniqueId(), fingerprint)) {
                    player.spigot().sendMessage(ChatMessageType.ACTION_BAR, output);
                    plugin.markActionBarSent(player.getUniqueId(), fingerprint);
                }

                // The boss bar is refreshed every run, whatever the channel and without the dedupe
                // checks, using the unprefixed components.
                if (plugin.getBossBarService() != null && plugin.getBossBarService().isEnabled()) {
                    plugin.getBossBarService().update(player, render.components());
                }
            } catch (Exception ignored) {
                // Never let HUD failures bring the main thread down.
            }
        }
    }

    /**
     * Keeps first's components ahead of second's, so the prefix renders before the HUD.
     */
    private static BaseComponent[] concat(BaseComponent[] first, BaseComponent[] second) {
        List<BaseComponent> merged = new ArrayList<>(first.length + second.length);
        for (BaseComponent c : first) {
            merged.add(c);
        }
        for (BaseComponent c : second) {
            merged.add(c);
        }
        return merged.toArray(new BaseComponent[0]);
    }

    /**
     * Example with maxChars 16: "A │ B │ C" gives "A", while a first fragment of "♥ 20/20" would
     * gain a dark gray " | B". Length counts legacy color codes as characters. A cut keeps
     * maxChars - 1 characters and adds "...", so a 30-character result becomes 15 characters plus
     * the ellipsis.
     */
    private static String compactSubtitle(String text, int maxChars) {
        // Splits on the HUD's fragment separator '│'. Text without one is kept whole, trimmed.
        String[] parts = text.split("│");
        // Text made only of separators splits into no parts and is kept untrimmed.
        String compact = parts.length > 0 ? parts[0].trim() : text;
        // Keep the second fragment too when the first one contains a heart or a slash.
        if ((compact.contains("♥") || compact.contains("/")) && parts.length > 1) {
            compact = compact + ChatColor.DARK_GRAY + " | " + parts[1].trim();
        }
        if (compact.length() <= maxChars) {
            return compact;
        }
        return compact.substring(0, Math.max(0, maxChars - 1)) + "...";
    }
}
