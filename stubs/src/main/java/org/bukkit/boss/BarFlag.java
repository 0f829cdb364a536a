// Stand-in for the Bukkit API of a Minecraft server, written for the Vistazo plug-in.
package org.bukkit.boss;

/** No flag is modelled: the plug-in creates its bars without any. */
public enum BarFlag {
}
