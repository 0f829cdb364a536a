// Stand-in for the Bukkit API of a Minecraft server, written for the Vistazo plug-in.
package org.bukkit;

public final class NamespacedKey {

    private final String key;

    private NamespacedKey(String key) {
        this.key = key;
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey(key);
    }

    public String getKey() {
        return key;
    }
}
