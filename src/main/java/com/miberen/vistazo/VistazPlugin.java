/*
 * Runs the plugin's setup and teardown, and holds the per-player state that the command, listeners
 * and display task share. That state is a saved set of players who turned the HUD off, plus a
 * record per player of the last action bar text and when it was sent, used to throttle repeats.
 * onEnable overlays a named profile onto the config, reads the action bar settings from that
 * result, builds the services, then starts the timer and registers the command and listeners, so
 * every getter is non-null by then. reload repeats the profile and settings steps and restarts the
 * timer.
 */
package com.miberen.vistazo;

import com.miberen.vistazo.command.VistazCommand;
import com.miberen.vistazo.listener.PlayerQuitListener;
import com.miberen.vistazo.listener.RecipeGuiListener;
import com.miberen.vistazo.listener.RecipeViewerListener;
import com.miberen.vistazo.service.BossBarService;
import com.miberen.vistazo.service.InfoService;
import com.miberen.vistazo.service.LangService;
import com.miberen.vistazo.service.RecipeViewerService;
import com.miberen.vistazo.task.DisplayTask;
import com.miberen.vistazo.task.UpdateCheckerTask;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class VistazPlugin extends JavaPlugin {

    /**
     * Chooses how buildActionBarMessage and shouldSendActionBar treat text: REPLACE passes it
     * through, APPEND prefixes the dark gray separator, and SILENT_WHEN_BUSY holds back an
     * unchanged text until silentRefreshMs has passed.
     */
    public enum ActionBarMode {
        REPLACE,
        APPEND,
        SILENT_WHEN_BUSY
    }

    /**
     * UUIDs of players who switched the HUD off; written to player-settings.yml under
     * disabled-players on every change and again in onDisable.
     */
    private final Set<UUID> disabledPlayers = new HashSet<>();
    /**
     * Filled by markActionBarSent, read by shouldSendActionBar and emptied per player in
     * onPlayerQuit.
     */
    private final Map<UUID, String> lastActionBarText = new HashMap<>();
    private final Map<UUID, Long> lastActionBarAtMs = new HashMap<>();
    private DisplayTask displayTask;
    private InfoService infoService;
    private LangService langService;
    private BossBarService bossBarService;
    private RecipeViewerService recipeViewerService;
    private File playerSettingsFile;
    private FileConfiguration playerSettings;
    /**
     * These defaults are overwritten by loadRuntimeSettings during onEnable and each reload.
     */
    private ActionBarMode actionBarMode = ActionBarMode.REPLACE;
    private String appendSeparator = " | ";
    private long silentRefreshMs = 1500L;

    @Override
    public void onEnable() {
        // With replace set to false, saveResource leaves language files that already exist in the
        // data folder untouched.
        saveDefaultConfig();
        saveResource("lang/es_ES.yml", false);
        saveResource("lang/en_US.yml", false);

        // A named profile is applied with persist false, so its values live only in memory and
        // config.yml keeps the custom ones; an unknown name is reset to custom and that reset is
        // saved.
        String activeProfile = getConfig().getString("active-profile", "custom");
        if (activeProfile != null && !activeProfile.equalsIgnoreCase("custom")) {
            if (!applyProfileInternal(activeProfile, false)) {
                getLogger().warning("[Vistazo] active-profile invalido ('" + activeProfile + "'), usando custom.");
                getConfig().set("active-profile", "custom");
                saveConfig();
            }
        }

        // loadRuntimeSettings must run after the profile step so it reads the profile's
        // actionbar-mode and silent-refresh-ms.
        loadPlayerSettings();
        loadRuntimeSettings();
        this.langService = new LangService(this);
        this.infoService = new InfoService(this);
        this.bossBarService = new BossBarService(this);
        this.recipeViewerService = new RecipeViewerService(this);
        startTask();
        getCommand("vistazo").setExecutor(new VistazCommand(this));
        getServer().getPluginManager().registerEvents(new PlayerQuitListener(this), this);
        getServer().getPluginManager().registerEvents(new RecipeViewerListener(this), this);
        getServer().getPluginManager().registerEvents(new RecipeGuiListener(this), this);

        if (getConfig().getBoolean("update-checker.enabled", false)) {
            // The update check is scheduled off the main server thread.
            Bukkit.getScheduler().runTaskAsynchronously(this, new UpdateCheckerTask(this));
        }

        getLogger().info("Vistazo v" + getDescription().getVersion() + " activado.");
    }

    @Override
    public void onDisable() {
        // The null checks cover a disable that comes before onEnable assigned these fields; the
        // disabled set is then written to disk.
        if (displayTask != null) displayTask.cancel();
        if (bossBarService != null) bossBarService.cleanup();
        savePlayerSettings();
    }

    /**
     * Order is config, profile, runtime settings, then each service; the old timer is cancelled
     * and a new one started so a changed update-interval-ticks takes effect.
     */
    public void reload() {
        reloadConfig();
        // The file holds the custom values, so a named profile is applied again in memory, as at
        // startup.
        applyProfileInternal(getConfig().getString("active-profile", "custom"), false);
        loadRuntimeSettings();
        langService.reload();
        infoService.reload();
        bossBarService.reload();
        recipeViewerService.reload();
        if (displayTask != null) displayTask.cancel();
        startTask();
    }

    private void startTask() {
        // The interval is clamped to 1..40 ticks: 0 becomes 1 and 100 becomes 40, each with a
        // warning; the timer starts with no delay.
        long rawInterval = getConfig().getLong("update-interval-ticks", 4);
        long interval = Math.max(1L, Math.min(40L, rawInterval));
        if (interval != rawInterval) {
            getLogger().warning("[Vistazo] update-interval-ticks invalido (" + rawInterval + "), usando " + interval + ".");
        }
        displayTask = new DisplayTask(this);
        displayTask.runTaskTimer(this, 0L, interval);
    }

    public InfoService getInfoService() {
        return infoService;
    }

    public BossBarService getBossBarService() {
        return bossBarService;
    }

    public RecipeViewerService getRecipeViewerService() {
        return recipeViewerService;
    }

    public LangService getLangService() {
        return langService;
    }

    public boolean isDisabled(UUID uuid) {
        return disabledPlayers.contains(uuid);
    }

    public void toggle(UUID uuid) {
        setDisabled(uuid, !isDisabled(uuid));
    }

    /**
     * Disabling also clears the player's pending recipe-viewer state, and each change is saved to
     * disk at once.
     */
    public void setDisabled(UUID uuid, boolean disabled) {
        if (disabled) {
            disabledPlayers.add(uuid);
            if (recipeViewerService != null) recipeViewerService.clearPending(uuid);
        } else {
            disabledPlayers.remove(uuid);
        }
        savePlayerSettings();
    }

    /**
     * In APPEND mode with separator " | " and raw "Stone", the result is dark gray " | ", a reset,
     * then "Stone"; null stays null.
     */
    public String buildActionBarMessage(String raw) {
        if (raw == null) return null;
        if (actionBarMode == ActionBarMode.APPEND) {
            return ChatColor.DARK_GRAY + appendSeparator + ChatColor.RESET + raw;
        }
        return raw;
    }

    /**
     * The throttle only knows about sends recorded through markActionBarSent. With 1500 ms, a text
     * recorded at t=0 is held back at t=1000 and allowed at t=1500, while a different text goes
     * through at once.
     */
    public boolean shouldSendActionBar(UUID uuid, String rawMessage) {
        if (rawMessage == null) return false;
        if (actionBarMode != ActionBarMode.SILENT_WHEN_BUSY) return true;
        // In silent mode, an unchanged text is only resent after the refresh interval
        long now = System.currentTimeMillis();
        String lastText = lastActionBarText.get(uuid);
        Long lastAt = lastActionBarAtMs.get(uuid);
        if (!rawMessage.equals(lastText)) return true;
        return lastAt == null || (now - lastAt) >= silentRefreshMs;
    }

    /**
     * A null message is ignored, so the earlier record stays in place.
     */
    public void markActionBarSent(UUID uuid, String rawMessage) {
        if (rawMessage == null) return;
        lastActionBarText.put(uuid, rawMessage);
        lastActionBarAtMs.put(uuid, System.currentTimeMillis());
    }

    /**
     * Only transient state is dropped here; the disabled flag stays because it is persisted.
     */
    public void onPlayerQuit(UUID uuid) {
        lastActionBarText.remove(uuid);
        lastActionBarAtMs.remove(uuid);
        if (infoService != null) {
            infoService.clearPlayerCache(uuid);
        }
        if (bossBarService != null) {
            bossBarService.removePlayer(uuid);
        }
        if (recipeViewerService != null) {
            recipeViewerService.clearPending(uuid);
        }
    }

    /**
     * The profile is saved to config.yml first, because reload re-reads the file and then
     * reapplies the profile from active-profile; an unknown name returns false and changes
     * nothing.
     */
    public boolean applyProfileAndReload(String profileName) {
        if (!applyProfileInternal(profileName, true)) return false;
        reload();
        return true;
    }

    public String getActionBarModeName() {
        return actionBarMode.name().toLowerCase();
    }

    public ActionBarMode getActionBarMode() {
        return actionBarMode;
    }

    public String getAppendSeparator() {
        return appendSeparator;
    }

    public long getSilentRefreshMs() {
        return silentRefreshMs;
    }

    /**
     * A null or blank separator falls back to " | " with a warning.
     */
    private void loadRuntimeSettings() {
        String modeRaw = getConfig().getString("actionbar-mode", "replace");
        actionBarMode = parseMode(modeRaw);

        appendSeparator = getConfig().getString("actionbar-append-separator", " | ");
        if (appendSeparator == null || appendSeparator.isBlank()) {
            appendSeparator = " | ";
            getLogger().warning("[Vistazo] actionbar-append-separator invalido, usando ' | '.");
        }

        long rawRefresh = getConfig().getLong("silent-refresh-ms", 1500);
        // Clamped to 300..10000 ms: 50 becomes 300 and 20000 becomes 10000, each with a warning.
        silentRefreshMs = Math.max(300L, Math.min(10000L, rawRefresh));
        if (silentRefreshMs != rawRefresh) {
            getLogger().warning("[Vistazo] silent-refresh-ms invalido (" + rawRefresh + "), usando " + silentRefreshMs + ".");
        }
    }

    /**
     * Matching ignores case; null gives REPLACE silently, while any other unknown value gives
     * REPLACE with a warning.
     */
    private ActionBarMode parseMode(String raw) {
        if (raw == null) return ActionBarMode.REPLACE;
        return switch (raw.toLowerCase()) {
            case "replace" -> ActionBarMode.REPLACE;
            case "append" -> ActionBarMode.APPEND;
            case "silent-when-busy" -> ActionBarMode.SILENT_WHEN_BUSY;
            default -> {
                getLogger().warning("[Vistazo] actionbar-mode invalido ('" + raw + "'), usando 'replace'.");
                yield ActionBarMode.REPLACE;
            }
        };
    }

    /**
     * Names ignore case, and only lobby, survival and minigames are accepted. An unknown name
     * returns false before any key is written. Otherwise the preset keys are overwritten and the
     * lower-cased name is stored as active-profile; the file is written only when persist is true.
     */
    private boolean applyProfileInternal(String profileName, boolean persist) {
        if (profileName == null) return false;
        String normalized = profileName.toLowerCase();
        switch (normalized) {
            case "lobby" -> {
                getConfig().set("range", 4);
                getConfig().set("update-interval-ticks", 8);
                getConfig().set("actionbar-mode", "silent-when-busy");
                getConfig().set("silent-refresh-ms", 2000);
                getConfig().set("show-block-info", false);
                getConfig().set("show-entity-info", true);
                getConfig().set("show-hardness", false);
                getConfig().set("health-bar", true);
                getConfig().set("health-bar-length", 8);
                getConfig().set("raytrace-hitbox", 0.1);
            }
            case "survival" -> {
                getConfig().set("range", 6);
                getConfig().set("update-interval-ticks", 4);
                getConfig().set("actionbar-mode", "replace");
                getConfig().set("silent-refresh-ms", 1500);
                getConfig().set("show-block-info", true);
                getConfig().set("show-entity-info", true);
                getConfig().set("show-hardness", true);
                getConfig().set("health-bar", true);
                getConfig().set("health-bar-length", 10);
                getConfig().set("raytrace-hitbox", 0.1);
            }
            case "minigames" -> {
                getConfig().set("range", 5);
                getConfig().set("update-interval-ticks", 6);
                getConfig().set("actionbar-mode", "silent-when-busy");
                getConfig().set("silent-refresh-ms", 2200);
                getConfig().set("show-block-info", false);
                getConfig().set("show-entity-info", true);
                getConfig().set("show-hardness", false);
                getConfig().set("health-bar", true);
                getConfig().set("health-bar-length", 10);
                getConfig().set("raytrace-hitbox", 0.08);
            }
            default -> {
                return false;
            }
        }
        getConfig().set("active-profile", normalized);
        if (persist) saveConfig();
        return true;
    }

    /**
     * If the folder or file can't be created, the failure is only logged and loading goes on. The
     * set is cleared first so it matches the file, and entries that are not valid UUIDs are
     * skipped with a warning.
     */
    private void loadPlayerSettings() {
        playerSettingsFile = new File(getDataFolder(), "player-settings.yml");
        if (!playerSettingsFile.exists()) {
            try {
                if (!getDataFolder().exists() && !getDataFolder().mkdirs()) {
                    getLogger().warning("[Vistazo] No se pudo crear data folder para player-settings.yml");
                }
                if (!playerSettingsFile.createNewFile()) {
                    getLogger().warning("[Vistazo] No se pudo crear player-settings.yml");
                }
            } catch (IOException e) {
                getLogger().warning("[Vistazo] Error creando player-settings.yml: " + e.getMessage());
            }
        }
        playerSettings = YamlConfiguration.loadConfiguration(playerSettingsFile);
        List<String> values = playerSettings.getStringList("disabled-players");
        disabledPlayers.clear();
        for (String value : values) {
            try {
                disabledPlayers.add(UUID.fromString(value));
            } catch (IllegalArgumentException ignored) {
                getLogger().warning("[Vistazo] UUID invalido en player-settings.yml: " + value);
            }
        }
    }

    /**
     * Does nothing until loadPlayerSettings has run; the whole list is replaced each time, and a
     * failed save is only logged, leaving the in-memory set as it is.
     */
    private void savePlayerSettings() {
        if (playerSettings == null || playerSettingsFile == null) return;
        List<String> values = disabledPlayers.stream().map(UUID::toString).toList();
        playerSettings.set("disabled-players", values);
        try {
            playerSettings.save(playerSettingsFile);
        } catch (IOException e) {
            getLogger().warning("[Vistazo] Error guardando player-settings.yml: " + e.getMessage());
        }
    }
}
