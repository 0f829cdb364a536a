// Stand-in for a Minecraft server: loads a plug-in jar and takes typed lines to act as one player.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.yaml.snakeyaml.Yaml;

/**
 * One world, "world", and one player, Steve, who starts at 0 64 0 looking along +Z. Each line
 * typed is something the player or the server does; what the player sees is printed.
 */
public class StandInServer {

    /** A tick lasts 50 ms of real time, as on a server. */
    private static final long TICK_MS = 50;

    private final Server server;
    private final JavaPlugin plugin;
    private final Map<String, World> worlds = new HashMap<>();
    private final Player player;
    private final CommandSender console;

    /** Loads the plug-in at pluginFile (a jar, or a folder of classes); its data folder is folder/NAME. */
    public StandInServer(File pluginFile, File folder, PrintStream out) throws Exception {
        this.server = new Server(out);
        Bukkit.setServer(server);
        URLClassLoader loader = new URLClassLoader(new URL[] {pluginFile.toURI().toURL()}, StandInServer.class.getClassLoader());
        PluginDescriptionFile description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new PluginDescriptionFile(in);
        }
        description.getPermissions().forEach((name, values) ->
                server.getPermissionDefaults().put(name, String.valueOf(values.getOrDefault("default", "op"))));
        this.plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(server, description, new File(folder, description.getName()), loader);
        // An offline-mode server derives the UUID from the name.
        UUID uuid = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8));
        this.player = new Player(uuid, new Location(world("world"), 0, 64, 0, 0, 0));
        server.setOnline(player, true);
        this.console = new CommandSender() {
            @Override
            public void sendMessage(String message) {
                server.print("[console] " + message);
            }

            @Override
            public boolean hasPermission(String permission) {
                return true;
            }
        };
    }

    public void enable() {
        // No onLoad is called first, as a real server would before enabling a plug-in.
        plugin.onEnable();
    }

    public void disable() {
        plugin.onDisable();
    }

    /** Does what one typed line says; blank lines and lines starting with # do nothing. */
    public void run(String line) throws IOException, InterruptedException {
        if (line.isBlank() || line.trim().startsWith("#")) return;
        String[] w = line.trim().split("\\s+");
        switch (w[0]) {
            case "console" -> command(console, line.trim().substring("console".length()).trim().substring(1));
            case "op", "deop" -> player.setOp(w[0].equals("op"));
            case "setblock" -> {
                Block block = player.getWorld().getBlockAt(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
                block.setType(Material.valueOf(w[4]));
                if (w.length > 5) ((Ageable) block.getBlockData()).setAge(Integer.parseInt(w[5]));
            }
            case "spawn" -> spawn(w);
            case "tp" -> {
                Location at = player.getLocation();
                boolean look = w.length >= 6;
                World world = w.length == 5 || w.length == 7 ? world(w[w.length - 1]) : at.getWorld();
                player.teleport(new Location(world, Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]),
                        look ? Float.parseFloat(w[4]) : at.getYaw(), look ? Float.parseFloat(w[5]) : at.getPitch()));
            }
            case "sneak" -> {
                boolean on = w[1].equals("on");
                if (on != player.isSneaking()) {
                    // Bukkit's PlayerToggleSneakEvent is cancellable; this one is not, and the new
                    // state is set right after the handlers run.
                    server.getPluginManager().callEvent(new PlayerToggleSneakEvent(player, on));
                    player.setSneaking(on);
                }
            }
            case "hold" -> {
                ItemStack item = new ItemStack(Material.valueOf(w[1]));
                if (w.length > 2) item.addUnsafeEnchantment(Enchantment.EFFICIENCY, Integer.parseInt(w[2].substring("efficiency=".length())));
                player.getInventory().setItemInMainHand(item);
            }
            case "effect" -> {
                if (w[1].equals("clear")) player.clearPotionEffects();
                else player.addPotionEffect(new PotionEffect(PotionEffectType.valueOf(w[1]), Integer.parseInt(w[2])));
            }
            case "locale" -> player.setLocale(w[1]);
            case "gamemode" -> player.setGameMode(GameMode.valueOf(w[1].toUpperCase(Locale.ROOT)));
            case "recipe" -> recipe(w);
            case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "click" -> click(Integer.parseInt(w[1]));
            case "quit" -> {
                player.closeInventory();
                // As on a real server, the quit event is fired while the player still counts as
                // online, and the open view is closed before it.
                server.getPluginManager().callEvent(new PlayerQuitEvent(player));
                server.setOnline(player, false);
            }
            // A real server fires PlayerJoinEvent when a player joins; this one only marks Steve
            // online again, so no join handler runs.
            case "join" -> server.setOnline(player, true);
            case "config" -> {
                File file = new File(plugin.getDataFolder(), "config.yml");
                YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
                String[] parts = line.trim().split("\\s+", 3);
                // Writes config.yml straight to disk, as an admin editing the file would; a config
                // the plug-in has already loaded stays as it was until it calls reloadConfig.
                config.set(parts[1], new Yaml().load(parts.length > 2 ? parts[2] : ""));
                config.save(file);
            }
            default -> {
                if (!w[0].startsWith("/")) throw new IllegalArgumentException("unknown line: " + line);
                command(player, line.trim().substring(1));
            }
        }
    }

    private World world(String name) {
        return worlds.computeIfAbsent(name, World::new);
    }

    private void command(CommandSender sender, String text) {
        String[] parts = text.trim().split("\\s+");
        PluginCommand command = plugin.getCommand(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** spawn X Y Z TYPE [health=H] [armor=A] [name=N] [tamed] */
    private void spawn(String[] w) {
        LivingEntity mob = Mobs.create(EntityType.valueOf(w[4]), new Location(player.getWorld(),
                Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]), 0, 0));
        for (int i = 5; i < w.length; i++) {
            String[] option = w[i].split("=", 2);
            switch (option[0]) {
                case "health" -> mob.setHealth(Double.parseDouble(option[1]));
                case "armor" -> mob.getAttribute(Attribute.ARMOR).setBaseValue(Double.parseDouble(option[1]));
                case "name" -> mob.setCustomName(option[1]);
                case "tamed" -> ((Mobs.TameableMob) mob).tamed = true;
                default -> throw new IllegalArgumentException("unknown spawn option: " + w[i]);
            }
        }
        // Unlike a real server's spawn, this adds the mob with no CreatureSpawnEvent, so no
        // listener sees or can cancel it.
        player.getWorld().getEntities().add(mob);
    }

    /**
     * recipe shaped RESULT AMOUNT ROW/ROW/ROW K=MATERIAL..., recipe shapeless RESULT AMOUNT MATERIAL...,
     * recipe furnace INPUT RESULT XP. A shape character with no material is an empty cell.
     */
    private void recipe(String[] w) {
        switch (w[1]) {
            case "shaped" -> {
                ShapedRecipe recipe = new ShapedRecipe(new ItemStack(Material.valueOf(w[2]), Integer.parseInt(w[3]))).shape(w[4].split("/"));
                for (int i = 5; i < w.length; i++) recipe.setIngredient(w[i].charAt(0), Material.valueOf(w[i].substring(2)));
                server.addRecipe(recipe);
            }
            case "shapeless" -> {
                ShapelessRecipe recipe = new ShapelessRecipe(new ItemStack(Material.valueOf(w[2]), Integer.parseInt(w[3])));
                for (int i = 4; i < w.length; i++) recipe.addIngredient(Material.valueOf(w[i]));
                server.addRecipe(recipe);
            }
            case "furnace" -> server.addRecipe(new FurnaceRecipe(new ItemStack(Material.valueOf(w[3])),
                    Material.valueOf(w[2]), Float.parseFloat(w[4])));
            default -> throw new IllegalArgumentException("unknown recipe kind: " + w[1]);
        }
    }

    private void tick(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            long start = System.currentTimeMillis();
            server.getScheduler().tick();
            long left = TICK_MS - (System.currentTimeMillis() - start);
            if (left > 0) Thread.sleep(left);
        }
    }

    private void click(int rawSlot) {
        Inventory top = player.getOpenInventory();
        if (top == null) {
            server.print("[click] no view is open");
            return;
        }
        InventoryClickEvent event = new InventoryClickEvent(top, player, rawSlot);
        server.getPluginManager().callEvent(event);
        // On a real server a cancelled click leaves the items where they were; here no item moves
        // either way, and the outcome is only printed.
        server.print("[click] " + rawSlot + (event.isCancelled() ? " cancelled" : " allowed"));
    }

    /** Loads the jar named first, then takes lines from standard input until "stop" or its end. */
    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        File jar = new File(args[0]).getAbsoluteFile();
        StandInServer standIn = new StandInServer(jar, jar.getParentFile(), out);
        standIn.enable();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            try {
                standIn.run(line);
            } catch (RuntimeException e) {
                out.println("[error] " + e);
            }
        }
        standIn.disable();
    }
}
