/*
 * Builds each player's HUD line for the block or entity they look at within a configured range.
 * getHudRender first drops players whose view should not be shown, then snapshots the view as a
 * ViewState. When the snapshot is unchanged, it returns the cached render. Otherwise it ray
 * traces, tries the entity formatter before the block formatter, and stores the snapshot and the
 * render under the player's UUID. reload reads and clamps the config and empties every cache, and
 * the constructor runs it before any render. Renders mix legacy colour text with translatable
 * names that the client resolves, and labels come from the plugin's language service.
 */
package com.miberen.vistazo.service;

import com.miberen.vistazo.VistazPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.TranslatableComponent;

import org.bukkit.ChatColor;
import org.bukkit.FluidCollisionMode;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.entity.Ambient;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Boss;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Tameable;
import org.bukkit.entity.WaterMob;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;

/**
 * Holds only in-memory state, refilled on each reload, and keeps one cache entry pair per player
 * until clearPlayerCache or the next reload.
 */
public class InfoService {
    private final VistazPlugin plugin;

    /**
     * Blocks of ray-trace distance, clamped to 1..20 by reload.
     */
    private int range;
    private boolean showBlock;
    private boolean showEntity;
    private boolean showHardness;
    private boolean showHealthBar;
    /**
     * Number of cells in the health bar, clamped to 5..40.
     */
    private int healthBarLength;
    /**
     * Extra size added to the ray so thin entities are easier to hit, clamped to 0..1.
     */
    private double rayTraceHitbox;
    private boolean showBreakTime;
    private boolean showDropsOnShift;

    private String iconBlock;
    private String iconEntity;
    private String iconBoss;

    /**
     * Stores lower-cased world names; an empty allowlist means every world not on the denylist is
     * allowed.
     */
    private final Set<String> enabledWorlds = new HashSet<>();
    private final Set<String> disabledWorlds = new HashSet<>();
    /**
     * Stores the last view snapshot per player; renderCache holds the matching result, which may
     * be null when nothing was hit.
     */
    private final Map<UUID, ViewState> viewStateCache = new HashMap<>();
    private final Map<UUID, HudRender> renderCache = new HashMap<>();

    private final Map<Material, String> nameCache = new EnumMap<>(Material.class);
    /**
     * Maps a material to its tool key; computeIfAbsent stores no null result, so unbreakable
     * materials are recomputed on every lookup.
     */
    private final Map<Material, String> toolCache = new EnumMap<>(Material.class);
    private final Map<EntityType, String> entityNameCache = new EnumMap<>(EntityType.class);
    /**
     * Holds finished bar strings keyed by colour, filled cells and length, so a bar is built once
     * per distinct look.
     */
    private final Map<String, String> barCache = new HashMap<>(64);

    public InfoService(VistazPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        int rawRange = plugin.getConfig().getInt("range", 6);
        // Out-of-range values are clamped rather than rejected, e.g. 50 becomes 20 and 0 becomes
        // 1, and the warning below reports the change.
        this.range = Math.max(1, Math.min(20, rawRange));
        if (this.range != rawRange) {
            plugin.getLogger().warning("[Vistazo] range invalido (" + rawRange + "), usando " + this.range + ".");
        }
        this.showBlock = plugin.getConfig().getBoolean("show-block-info", true);
        this.showEntity = plugin.getConfig().getBoolean("show-entity-info", true);
        this.showHardness = plugin.getConfig().getBoolean("show-hardness", true);
        this.showHealthBar = plugin.getConfig().getBoolean("health-bar", true);
        int rawBarLen = plugin.getConfig().getInt("health-bar-length", 10);
        this.healthBarLength = Math.max(5, Math.min(40, rawBarLen));
        if (this.healthBarLength != rawBarLen) {
            plugin.getLogger().warning("[Vistazo] health-bar-length invalido (" + rawBarLen + "), usando " + this.healthBarLength + ".");
        }
        double rawHitbox = plugin.getConfig().getDouble("raytrace-hitbox", 0.1);
        // Clamps the hitbox to 0..1, so a config value of 2.5 is used as 1.0.
        this.rayTraceHitbox = Math.max(0.0, Math.min(1.0, rawHitbox));
        if (this.rayTraceHitbox != rawHitbox) {
            plugin.getLogger().warning("[Vistazo] raytrace-hitbox invalido (" + rawHitbox + "), usando " + this.rayTraceHitbox + ".");
        }

        enabledWorlds.clear();
        for (String world : plugin.getConfig().getStringList("enabled-worlds")) {
            if (world != null && !world.isBlank()) {
                // Lower-casing here and in getHudRender makes world matching ignore case.
                enabledWorlds.add(world.toLowerCase());
            }
        }
        disabledWorlds.clear();
        for (String world : plugin.getConfig().getStringList("disabled-worlds")) {
            if (world != null && !world.isBlank()) {
                disabledWorlds.add(world.toLowerCase());
            }
        }

        // Emptying the view and render caches forces the next call for each player to trace again
        // with the new settings. Emptying barCache drops bars built at the old length.
        nameCache.clear();
        toolCache.clear();
        entityNameCache.clear();
        barCache.clear();
        viewStateCache.clear();
        renderCache.clear();
        this.showBreakTime = plugin.getConfig().getBoolean("show-break-time", true);
        this.showDropsOnShift = plugin.getConfig().getBoolean("show-drops-on-shift", true);

        this.iconBlock = plugin.getConfig().getString("icons.block", "■");
        this.iconEntity = plugin.getConfig().getString("icons.entity", "◆");
        this.iconBoss = plugin.getConfig().getString("icons.boss", "★");
    }

    public HudRender getHudRender(Player player) {
        // Returns null, meaning nothing to show, for a missing player or world and for spectators.
        // These early exits leave the player's cache entries untouched.
        if (player == null || player.getWorld() == null) {
            return null;
        }
        if (player.getGameMode() == GameMode.SPECTATOR) {
            return null;
        }

        String worldName = player.getWorld().getName().toLowerCase();
        if (!isWorldEnabled(worldName)) {
            return null;
        }

        UUID uuid = player.getUniqueId();
        // The snapshot is taken before tracing so it can be compared with the stored one and saved
        // afterwards.
        ViewState newState = ViewState.capture(player);
        ViewState previousState = viewStateCache.get(uuid);

        // A cached render is reused only while world, eye block, half-degree yaw/pitch buckets,
        // sneaking and the held item all match. A target that changes while the player holds
        // still keeps its old render until one of these changes.
        if (newState.equals(previousState)) {
            return renderCache.get(uuid);
        }

        RayTraceResult result;
        try {
            // Fluids are never hit and passable blocks are not skipped. The filter drops every
            // player, including the viewer, so the ray passes through them.
            result = player.getWorld().rayTrace(
                    player.getEyeLocation(),
                    player.getEyeLocation().getDirection(),
                    range,
                    FluidCollisionMode.NEVER,
                    false,
                    rayTraceHitbox,
                    e -> !(e instanceof Player) && e.getEntityId() != player.getEntityId()
            );
        } catch (Exception ignored) {
            // A failed trace is cached as a null render, so the same view is not traced again
            // until the snapshot changes.
            viewStateCache.put(uuid, newState);
            renderCache.put(uuid, null);
            return null;
        }
        if (result == null) {
            viewStateCache.put(uuid, newState);
            renderCache.put(uuid, null);
            return null;
        }

        HudRender render = null;
        // An entity hit is formatted first; the block is used only when no entity render was made,
        // e.g. when entity info is off.
        if (showEntity && result.getHitEntity() != null) {
            render = formatEntity(player, result.getHitEntity());
        }
        if (render == null && showBlock && result.getHitBlock() != null) {
            Block block = result.getHitBlock();
            // Air blocks produce no render.
            if (!block.getType().isAir()) {
                render = formatBlock(player, block);
            }
        }

        // Both maps are written together so a later equal snapshot always finds its render, even
        // when that render is null.
        viewStateCache.put(uuid, newState);
        renderCache.put(uuid, render);
        return render;
    }

    /**
     * Removes both entries for a player so the next getHudRender traces again; a null UUID is
     * ignored.
     */
    public void clearPlayerCache(UUID uuid) {
        if (uuid == null) {
            return;
        }
        viewStateCache.remove(uuid);
        renderCache.remove(uuid);
    }

    private boolean isWorldEnabled(String worldName) {
        // The allowlist applies only when non-empty, and the denylist wins over it: with enabled
        // {world} and disabled {world}, "world" is rejected.
        if (!enabledWorlds.isEmpty() && !enabledWorlds.contains(worldName)) {
            return false;
        }
        return !disabledWorlds.contains(worldName);
    }

    /**
     * Lays out the icon and the name coloured by whether the held item can harvest the block. Next
     * comes either the drop list, while sneaking with the option on, or the tool, break time and
     * hardness sections. A growth percentage is added for ageable blocks.
     */
    private HudRender formatBlock(Player player, Block block) {
        Material mat = block.getType();
        // A null key marks an unbreakable material, and an empty key a breakable one with no tool
        // tag.
        String toolKey = toolCache.computeIfAbsent(mat, this::computeRequiredToolKey);

        ItemStack heldItem = player.getInventory().getItemInMainHand();
        boolean canHarvest = BreakTimeService.canHarvest(heldItem, mat);

        List<BaseComponent> parts = new ArrayList<>(20);

        ChatColor nameCol = canHarvest ? ChatColor.AQUA : ChatColor.RED;
        appendLegacy(parts, (canHarvest ? ChatColor.DARK_AQUA : ChatColor.DARK_RED) + iconBlock + " ");
        // The client resolves this key into the block name in its own language.
        TranslatableComponent name = new TranslatableComponent(getBlockTranslationKey(mat));
        // Converts by enum name, which relies on Bukkit and BungeeCord using the same colour
        // constant names.
        name.setColor(net.md_5.bungee.api.ChatColor.valueOf(nameCol.name()));
        parts.add(name);

        if (showDropsOnShift && player.isSneaking()) {
            appendLegacy(parts, ChatColor.DARK_GRAY + " │ " + ChatColor.GREEN + plugin.getLangService().tr(player, "label.drops") + ": ");
            try {
                // Drops are computed for the held item, so an empty result is shown as not
                // harvestable. Any exception turns the section into a single "?".
                Collection<ItemStack> drops = block.getDrops(heldItem);
                if (drops.isEmpty()) {
                    appendLegacy(parts, ChatColor.RED + plugin.getLangService().tr(player, "label.no-harvest"));
                } else {
                    for (ItemStack drop : drops) {
                        TranslatableComponent dropName = new TranslatableComponent(getItemTranslationKey(drop.getType()));
                        dropName.setColor(net.md_5.bungee.api.ChatColor.WHITE);
                        parts.add(dropName);
                        if (drop.getAmount() > 1) {
                            appendLegacy(parts, ChatColor.DARK_GRAY + " x" + drop.getAmount() + " ");
                        } else {
                            appendLegacy(parts, " ");
                        }
                    }
                }
            } catch (Exception ignored) {
                appendLegacy(parts, ChatColor.DARK_GRAY + "?");
            }
        } else {
            appendLegacy(parts, ChatColor.DARK_GRAY + " │ ");
            // Three cases follow: a tool key gives its icon and name, an empty key gives the hand
            // label, and a null key gives the indestructible label.
            if (toolKey != null && !toolKey.isEmpty()) {
                appendLegacy(parts, ChatColor.YELLOW + getToolIcon(toolKey) + plugin.getLangService().tr(player, toolKey));
            } else if (toolKey != null) {
                appendLegacy(parts, ChatColor.YELLOW + plugin.getLangService().tr(player, "tool.hand"));
            } else {
                appendLegacy(parts, ChatColor.DARK_GRAY + "∅ " + plugin.getLangService().tr(player, "label.indestructible"));
            }

            // Break time is skipped for unbreakable blocks; a negative tick count from
            // BreakTimeService is also shown as indestructible.
            if (showBreakTime && toolKey != null) {
                int ticks = BreakTimeService.calculateBreakTicks(player, block);
                String timeStr = ticks < 0 ? plugin.getLangService().tr(player, "label.indestructible") : BreakTimeService.formatTicks(ticks);
                ChatColor timeCol = canHarvest ? ChatColor.WHITE : ChatColor.DARK_GRAY;
                appendLegacy(parts, ChatColor.DARK_GRAY + " │ " + timeCol + timeStr);
            }

            if (showHardness && toolKey != null) {
                float hardness = mat.getHardness();
                appendLegacy(parts, ChatColor.DARK_GRAY + " │ " + ChatColor.GRAY + plugin.getLangService().tr(player, "label.durability") + " ");
                // A hardness of zero means the block breaks instantly and gets its own label.
                if (hardness == 0) {
                    appendLegacy(parts, ChatColor.GREEN + plugin.getLangService().tr(player, "label.instant"));
                } else {
                    // Rounds to one decimal, e.g. 0.55 becomes round(5.5)=6, then 0.6.
                    appendLegacy(parts, ChatColor.WHITE + String.valueOf(Math.round(hardness * 10) / 10.0f));
                }
            }
        }

        if (block.getBlockData() instanceof Ageable ageable) {
            // Percentage of the maximum age, e.g. age 3 of 7 gives 42.86, rounded to 43. That is
            // below 50, so it shows red; yellow starts at 50 and green at 100.
            int pct = (int) Math.round((double) ageable.getAge() / ageable.getMaximumAge() * 100);
            ChatColor growColor = pct >= 100 ? ChatColor.GREEN : pct >= 50 ? ChatColor.YELLOW : ChatColor.RED;
            appendLegacy(parts, ChatColor.DARK_GRAY + " │ " + growColor + pct + "% " + ChatColor.GRAY + plugin.getLangService().tr(player, "label.growth"));
        }

        // The fingerprint joins the material, the tool key, the hardness setting, the sneak state
        // and the held item's type with its enchantment hash.
        String fingerprint = "b:" + mat.name() + ":" + toolKey + ":" + showHardness + ":" + player.isSneaking() + ":" + heldItem.getType().name() + ":" + heldItem.getEnchantments().hashCode();
        return new HudRender(fingerprint, parts.toArray(BaseComponent[]::new));
    }

    /**
     * Checks the tool tags in a fixed order, so a material tagged for several tools gets the first
     * match, pickaxe before axe, shovel and hoe.
     */
    private String computeRequiredToolKey(Material material) {
        // A negative hardness marks an unbreakable block and returns null.
        if (material.getHardness() < 0) {
            return null;
        }
        if (Tag.MINEABLE_PICKAXE.isTagged(material)) {
            return "tool.pickaxe";
        }
        if (Tag.MINEABLE_AXE.isTagged(material)) {
            return "tool.axe";
        }
        if (Tag.MINEABLE_SHOVEL.isTagged(material)) {
            return "tool.shovel";
        }
        if (Tag.MINEABLE_HOE.isTagged(material)) {
            return "tool.hoe";
        }
        if (material == Material.COBWEB) {
            return "tool.sword_shears";
        }
        // An empty string means breakable with no tagged tool; callers show it as the hand.
        return "";
    }

    /**
     * Living entities get the health bar, health numbers and armor first, then every entity gets
     * the icon, the name and a tamed heart. The fingerprint records health, the shown name and the
     * type.
     */
    private HudRender formatEntity(Player player, Entity entity) {
        List<BaseComponent> parts = new ArrayList<>(24);

        StringBuilder fp = new StringBuilder(64);

        if (entity instanceof LivingEntity living) {
            double health = living.getHealth();
            AttributeInstance maxAttr = living.getAttribute(Attribute.MAX_HEALTH);
            // Falls back to a maximum of 20 when the entity has no max-health attribute.
            double maxHealth = maxAttr != null ? maxAttr.getValue() : 20.0;
            fp.append("h:").append(formatDouble(health, 1)).append('/').append((int) maxHealth).append(';');

            if (showHealthBar) {
                appendLegacy(parts, buildHealthBar(health, maxHealth) + " ");
            }

            // Health over half is green, over a quarter yellow, otherwise red, e.g. 12/20 is
            // green, 6/20 yellow and 5/20 red.
            ChatColor hpColor = health > maxHealth * 0.5 ? ChatColor.GREEN : health > maxHealth * 0.25 ? ChatColor.YELLOW : ChatColor.RED;
            int pct = (int) Math.round(health / maxHealth * 100);
            appendLegacy(parts, hpColor + formatDouble(health, 1) + ChatColor.DARK_GRAY + "/" + ChatColor.GRAY + (int) maxHealth + ChatColor.RED + " ♥" + ChatColor.DARK_GRAY + " " + pct + "%");

            AttributeInstance armorAttr = living.getAttribute(Attribute.ARMOR);
            if (armorAttr != null) {
                // Armor is truncated to a whole number and shown only when positive.
                int armor = (int) armorAttr.getValue();
                if (armor > 0) {
                    appendLegacy(parts, ChatColor.DARK_GRAY + " │ " + ChatColor.DARK_AQUA + "⛨ " + armor);
                }
            }
        }

        ChatColor nameColor = getEntityNameColor(entity);
        boolean isBoss = entity instanceof Boss;
        String prefix = isBoss ? iconBoss : iconEntity;
        String customName = entity.getCustomName();
        // The separator is written even for non-living entities, so their line starts with it.
        appendLegacy(parts, ChatColor.DARK_GRAY + " │ " + nameColor + prefix + " ");

        // A non-blank custom name is shown in gold with the translated type in parentheses;
        // otherwise the type name takes the category colour.
        if (customName != null && !customName.isBlank()) {
            appendLegacy(parts, ChatColor.GOLD + customName + ChatColor.DARK_GRAY + " (");
            TranslatableComponent type = new TranslatableComponent(getEntityTranslationKey(entity.getType()));
            type.setColor(net.md_5.bungee.api.ChatColor.GRAY);
            parts.add(type);
            appendLegacy(parts, ChatColor.DARK_GRAY + ")");
            fp.append("n:").append(customName).append(';');
        } else {
            TranslatableComponent type = new TranslatableComponent(getEntityTranslationKey(entity.getType()));
            type.setColor(net.md_5.bungee.api.ChatColor.valueOf(nameColor.name()));
            parts.add(type);
            fp.append("t:").append(entity.getType().name()).append(';');
        }

        if (entity instanceof Tameable tameable && tameable.isTamed()) {
            appendLegacy(parts, " " + ChatColor.GREEN + "❤");
        }

        // The type is always appended, so two entities with the same custom name but different
        // types give different fingerprints.
        fp.append("e:").append(entity.getType().name());
        return new HudRender(fp.toString(), parts.toArray(BaseComponent[]::new));
    }

    /**
     * Fills cells in proportion to health, e.g. length 10 and 7/20 health gives a ratio of 0.35,
     * round(3.5)=4 filled cells, and yellow. The clamp keeps filled within 0..length when health
     * exceeds the maximum.
     */
    private String buildHealthBar(double health, double maxHealth) {
        double ratio = maxHealth > 0 ? health / maxHealth : 0;
        int filledRaw = (int) Math.round(ratio * healthBarLength);
        int filled = Math.max(0, Math.min(healthBarLength, filledRaw));

        ChatColor barColor = ratio > 0.5 ? ChatColor.GREEN : ratio > 0.25 ? ChatColor.YELLOW : ChatColor.RED;
        String cacheKey = barColor.name() + filled + "_" + healthBarLength;

        return barCache.computeIfAbsent(cacheKey, k ->
                barColor + "█".repeat(filled) + ChatColor.DARK_GRAY + "░".repeat(healthBarLength - filled)
        );
    }

    private String formatName(String enumName) {
        String[] words = enumName.toLowerCase().replace('_', ' ').split(" ");
        StringBuilder sb = new StringBuilder(enumName.length() + 4);
        for (String word : words) {
            if (!word.isEmpty()) {
                sb.append(Character.toUpperCase(word.charAt(0)))
                        .append(word, 1, word.length())
                        .append(' ');
            }
        }
        if (!sb.isEmpty()) {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Uses one decimal through a scaled round, e.g. 7.25 gives round(72.5)=73 and "7.3"; any other
     * decimals value falls back to String.valueOf.
     */
    private static String formatDouble(double value, int decimals) {
        if (decimals == 1) {
            long shifted = Math.round(value * 10.0);
            return (shifted / 10) + "." + (shifted % 10);
        }
        return String.valueOf(value);
    }

    /**
     * Each known tool key maps to an icon with a trailing space; any other key gets none.
     */
    private static String getToolIcon(String toolKey) {
        return switch (toolKey) {
            case "tool.pickaxe" -> "⛏ ";
            case "tool.axe" -> "⚒ ";
            case "tool.shovel" -> "⫥ ";
            case "tool.hoe" -> "⚘ ";
            case "tool.sword_shears" -> "⚔ ";
            default -> "";
        };
    }

    /**
     * Order decides overlaps: a boss is purple before anything else, and a tamed entity is green
     * even when it is also a monster or animal.
     */
    private static ChatColor getEntityNameColor(Entity entity) {
        if (entity instanceof Boss) return ChatColor.LIGHT_PURPLE;
        if (entity instanceof Tameable t && t.isTamed()) return ChatColor.GREEN;
        if (entity instanceof Monster) return ChatColor.RED;
        if (entity instanceof WaterMob) return ChatColor.AQUA;
        if (entity instanceof Ambient) return ChatColor.DARK_GREEN;
        if (entity instanceof Animals) return ChatColor.WHITE;
        return ChatColor.WHITE;
    }

    private static void appendLegacy(List<BaseComponent> out, String legacyText) {
        // Splits legacy colour codes into separate components so each keeps its colour when mixed
        // with translatable parts.
        BaseComponent[] components = TextComponent.fromLegacyText(legacyText);
        for (BaseComponent c : components) {
            out.add(c);
        }
    }

    private static String getBlockTranslationKey(Material material) {
        // Uses the namespaced key's path, e.g. STONE gives "block.minecraft.stone".
        return "block.minecraft." + material.getKey().getKey();
    }

    private static String getEntityTranslationKey(EntityType entityType) {
        return "entity.minecraft." + entityType.getKey().getKey();
    }

    private static String getItemTranslationKey(Material material) {
        // Materials that are blocks use the block translation key and all other materials the item
        // key, matching how the client names dropped items.
        if (material.isBlock()) {
            return "block.minecraft." + material.getKey().getKey();
        }
        return "item.minecraft." + material.getKey().getKey();
    }

    /**
     * Pairs the components to send with a fingerprint string summarising what they show.
     */
    public record HudRender(
            String fingerprint,
            BaseComponent[] components
    ) {
    }

    /**
     * Record equality over every field decides whether getHudRender reuses its cached render.
     */
    private record ViewState(
            String world,
            int blockX,
            int blockY,
            int blockZ,
            int yawBucket,
            int pitchBucket,
            boolean sneaking,
            String held
    ) {
        private static ViewState capture(Player player) {
            Location eye = player.getEyeLocation();
            ItemStack held = player.getInventory().getItemInMainHand();
            // Half-degree buckets so tiny head movements reuse the cached render
            int yawBucket = Math.round(eye.getYaw() * 2.0f);
            // Doubling and rounding gives half-degree steps, e.g. a pitch of 10.3 becomes 20.6,
            // which rounds to 21.
            int pitchBucket = Math.round(eye.getPitch() * 2.0f);
            return new ViewState(
                    player.getWorld().getName(),
                    eye.getBlockX(),
                    eye.getBlockY(),
                    eye.getBlockZ(),
                    yawBucket,
                    pitchBucket,
                    player.isSneaking(),
                    // The held item sets harvest colour, break time and drops.
                    held.getType().name() + ":" + held.getEnchantments().hashCode()
            );
        }
    }
}
