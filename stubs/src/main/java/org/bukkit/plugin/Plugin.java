// Stand-in for the Bukkit API of a Minecraft server, written for the Vistazo plug-in.
package org.bukkit.plugin;

import java.util.logging.Logger;

public interface Plugin {

    Logger getLogger();
}
