/*
 * Handles /vistazo, with the subcommand chosen by exact argument count. status takes one argument;
 * reload takes one and needs vistazo.reload; profile takes a name and needs vistazo.profile. Any
 * other input toggles the HUD for a player sender, or prints usage for console. Every path returns
 * true, so Bukkit never shows its own usage text.
 */
package com.miberen.vistazo.command;

import com.miberen.vistazo.VistazPlugin;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class VistazCommand implements CommandExecutor {

    private final VistazPlugin plugin;

    public VistazCommand(VistazPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 1 && args[0].equalsIgnoreCase("status")) {
            // Mode and refresh come from the plugin's parsed, clamped fields, but range and
            // interval are read raw from config, so an interval outside 1..40 is shown unclamped.
            sender.sendMessage(ChatColor.GRAY + "[Vistazo] " + ChatColor.WHITE + "Perfil: " + ChatColor.YELLOW + plugin.getConfig().getString("active-profile", "custom"));
            sender.sendMessage(ChatColor.GRAY + "[Vistazo] " + ChatColor.WHITE + "Modo ActionBar: " + ChatColor.YELLOW + plugin.getActionBarModeName());
            sender.sendMessage(ChatColor.GRAY + "[Vistazo] " + ChatColor.WHITE + "Rango: " + ChatColor.YELLOW + plugin.getConfig().getInt("range", 6)
                    + ChatColor.DARK_GRAY + " | " + ChatColor.WHITE + "Intervalo: " + ChatColor.YELLOW + plugin.getConfig().getLong("update-interval-ticks", 4) + "t");
            sender.sendMessage(ChatColor.GRAY + "[Vistazo] " + ChatColor.WHITE + "Silent refresh: " + ChatColor.YELLOW + plugin.getSilentRefreshMs() + "ms");
            return true;
        }
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("vistazo.reload")) {
                sender.sendMessage(ChatColor.RED + "Sin permiso.");
                return true;
            }
            plugin.reload();
            sender.sendMessage(ChatColor.GRAY + "[Vistazo] " + ChatColor.GREEN + "Configuracion recargada.");
            return true;
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("profile")) {
            if (!sender.hasPermission("vistazo.profile")) {
                sender.sendMessage(ChatColor.RED + "Sin permiso.");
                return true;
            }
            // On success the profile is saved and a full reload runs; the reply echoes the
            // lower-cased name.
            if (!plugin.applyProfileAndReload(args[1])) {
                sender.sendMessage(ChatColor.RED + "Perfil invalido. Usa: lobby, survival, minigames");
                return true;
            }
            sender.sendMessage(ChatColor.GRAY + "[Vistazo] " + ChatColor.GREEN + "Perfil aplicado: " + ChatColor.YELLOW + args[1].toLowerCase());
            return true;
        }
        // Anything unmatched falls through to the toggle, including no arguments or a misspelled
        // subcommand; the new state is read back after toggling to choose the message.
        if (sender instanceof Player player) {
            plugin.toggle(player.getUniqueId());
            boolean nowDisabled = plugin.isDisabled(player.getUniqueId());
            player.sendMessage(nowDisabled
                    ? ChatColor.GRAY + "[Vistazo] " + ChatColor.RED + "HUD desactivado."
                    : ChatColor.GRAY + "[Vistazo] " + ChatColor.GREEN + "HUD activado.");
        } else {
            sender.sendMessage(ChatColor.RED + "Uso: /vistazo <reload|status|profile>");
        }
        return true;
    }
}
