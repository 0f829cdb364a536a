// Stand-in for the Bukkit API of a Minecraft server, written for the Vistazo plug-in.
package org.bukkit;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The server's state that the API reaches: players, recipes, permissions, scheduler and events.
 * Everything the server shows a person goes out through print, one line each.
 */
public class Server {

    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final List<Player> onlinePlayers = new ArrayList<>();
    private final List<Recipe> recipes = new ArrayList<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();

    public Server(PrintStream out) {
        this.out = out;
    }

    public synchronized void print(String line) {
        out.println(line);
        out.flush();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    /** A copy, so a listener may change who is online while a caller walks the list. */
    public List<Player> getOnlinePlayers() {
        return new ArrayList<>(onlinePlayers);
    }

    public void setOnline(Player player, boolean online) {
        onlinePlayers.remove(player);
        if (online) onlinePlayers.add(player);
    }

    public void addRecipe(Recipe recipe) {
        recipes.add(recipe);
    }

    /** Recipes whose result has the type of the given stack, in the order they were added. */
    public List<Recipe> getRecipesFor(ItemStack result) {
        return recipes.stream().filter(r -> r.getResult().getType() == result.getType()).toList();
    }

    public Iterator<Recipe> recipeIterator() {
        return new ArrayList<>(recipes).iterator();
    }

    /** The default of each permission that plugin.yml declares: op, not op, true or false. */
    public Map<String, String> getPermissionDefaults() {
        return permissionDefaults;
    }
}
