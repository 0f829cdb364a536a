// Stand-in for the Bukkit API of a Minecraft server, written for the Vistazo plug-in.
package org.bukkit.attribute;

public enum Attribute {
    MAX_HEALTH,
    ARMOR
}
