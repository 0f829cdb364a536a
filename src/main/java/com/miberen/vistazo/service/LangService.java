/*
 * Looks up language strings from YAML bundles in the plugin data folder's lang directory. reload
 * reads whether to follow the client's locale and which default to use, then loads the es_ES and
 * en_US files when they exist. tr tries the player's locale, then the default, then en_US, and
 * finally returns the key itself.
 */
package com.miberen.vistazo.service;

import com.miberen.vistazo.VistazPlugin;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class LangService {
    private final VistazPlugin plugin;
    /**
     * Keyed by normalized locale; only es_ES and en_US are ever loaded, so any other player locale
     * falls through to the default.
     */
    private final Map<String, FileConfiguration> bundles = new HashMap<>();
    private boolean usePlayerLocale;
    private String defaultLocale;

    public LangService(VistazPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        this.usePlayerLocale = plugin.getConfig().getBoolean("language.use-player-locale", true);
        // The default is normalized like player locales, so "en-us" matches the en_US bundle.
        this.defaultLocale = normalizeLocale(plugin.getConfig().getString("language.default-locale", "es_ES"));
        bundles.clear();
        loadBundle("es_ES");
        loadBundle("en_US");
    }

    public String tr(Player player, String key) {
        String locale = resolveLocale(player);
        String value = getFromLocale(locale, key);
        if (value != null) {
            return value;
        }
        value = getFromLocale(defaultLocale, key);
        if (value != null) {
            return value;
        }
        value = getFromLocale("en_US", key);
        if (value != null) {
            return value;
        }
        // Returning the key makes a missing translation visible instead of blank.
        return key;
    }

    private String resolveLocale(Player player) {
        if (usePlayerLocale && player != null) {
            String raw = player.getLocale();
            if (raw != null && !raw.isBlank()) {
                return normalizeLocale(raw);
            }
            return defaultLocale;
        }
        return defaultLocale;
    }

    private String getFromLocale(String locale, String key) {
        FileConfiguration cfg = bundles.get(locale);
        if (cfg == null) {
            return null;
        }
        // The contains check lets a missing key fall through to the next locale rather than return
        // a null string.
        if (!cfg.contains(key)) {
            return null;
        }
        return cfg.getString(key);
    }

    private void loadBundle(String locale) {
        File file = new File(new File(plugin.getDataFolder(), "lang"), locale + ".yml");
        // A missing file is skipped silently, and lookups for that locale fall through.
        if (!file.exists()) {
            return;
        }
        bundles.put(locale, YamlConfiguration.loadConfiguration(file));
    }

    private static String normalizeLocale(String raw) {
        String cleaned = raw.replace('-', '_');
        String[] parts = cleaned.split("_");
        // A value without a country part repeats itself upper-cased, e.g. "es" becomes "es_ES";
        // parts beyond the second are dropped.
        if (parts.length < 2) {
            return cleaned.toLowerCase(Locale.ROOT) + "_" + cleaned.toUpperCase(Locale.ROOT);
        }
        String lang = parts[0].toLowerCase(Locale.ROOT);
        String country = parts[1].toUpperCase(Locale.ROOT);
        return lang + "_" + country;
    }
}
