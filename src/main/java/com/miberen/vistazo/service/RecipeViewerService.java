/*
 * Turns a player's sneak-hold into a recipe view. startPendingOpen schedules a RecipeOpenTask
 * timer and keeps its handle in pendingTasks by player UUID; when the hold completes, that task
 * clears the entry and calls openRecipe. openRecipe looks recipes up live from the server, prefers
 * crafting recipes over furnace ones, and builds a chest inventory whose RecipeInventoryHolder
 * records the material, page index and whether it is a crafting page. navigate rebuilds the same
 * list from that holder and reopens it one page over, so page turns keep no state here beyond the
 * holder.
 */
package com.miberen.vistazo.service;

import com.miberen.vistazo.VistazPlugin;
import com.miberen.vistazo.gui.RecipeInventoryHolder;
import com.miberen.vistazo.listener.RecipeGuiListener;
import com.miberen.vistazo.task.RecipeOpenTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitTask;

/**
 * Builds and opens recipe GUI inventories.
 * <p>
 * Crafting recipes (ShapedRecipe / ShapelessRecipe) are shown in a 9-slot
 * crafting grid layout inside a 45-slot GUI. Furnace / smelting recipes get
 * their own simpler layout. Players can cycle between multiple recipes with
 * previous / next arrow buttons.
 */
public class RecipeViewerService {

    /**
     * Source of config values and of the per-player disabled flag checked before a GUI opens.
     */
    private final VistazPlugin plugin;

    /** Tracks players who are currently in the hold-to-open countdown. */
    private final Map<UUID, BukkitTask> pendingTasks = new HashMap<>();

    // -----------------------------------------------------------------------
    // Slot layout for a 45-slot (5 row) crafting GUI
    // -----------------------------------------------------------------------

    // Slots for the 3x3 crafting grid
    private static final int[] GRID_SLOTS = {10, 11, 12, 19, 20, 21, 28, 29, 30};
    /**
     * Slot n sits at row n / 9, column n % 9. The grid covers columns 1-3 of rows 1-3, and the
     * arrow (23) and result (25) sit in row 2 at columns 5 and 7. The bottom row holds previous
     * (38), page info (40) and next (42) at columns 2, 4 and 6.
     */
    private static final int ARROW_SLOT = 23;
    private static final int RESULT_SLOT = 25;
    private static final int PREV_SLOT = 38;
    private static final int NEXT_SLOT = 42;
    private static final int PAGE_SLOT = 40;

    // Furnace layout slots
    private static final int FURNACE_INPUT = 10;
    /**
     * In the 27-slot furnace view, input (10), icon (13) and result (16) share the middle row at
     * columns 1, 4 and 7.
     */
    private static final int FURNACE_ICON = 13;
    private static final int FURNACE_RESULT = 16;

    public RecipeViewerService(VistazPlugin plugin) {
        this.plugin = plugin;
    }

    public void reload() {
        // nothing to pre-cache; recipes are fetched live each open
    }

    // -----------------------------------------------------------------------
    // Pending / timer management
    // -----------------------------------------------------------------------

    /** Starts the hold-to-open countdown for the given material. */
    public void startPendingOpen(Player player, Material material, Location origin) {
        // This gate and the per-player one below are checked again in openRecipe when the hold
        // ends, so turning either off mid-hold still stops the GUI.
        if (!plugin.getConfig().getBoolean("recipe-viewer.enabled", true)) {
            return;
        }
        if (plugin.isDisabled(player.getUniqueId())) {
            return;
        }
        // Cancels and forgets any countdown already running for this player, so a restarted hold
        // replaces the old countdown instead of running beside it.
        clearPending(player.getUniqueId());
        // A missing key gives 60 ticks; the task compares its elapsed count against this value.
        int holdTicks = plugin.getConfig().getInt("recipe-viewer.hold-duration-ticks", 60);
        RecipeOpenTask task = new RecipeOpenTask(plugin, player, material, origin, holdTicks);
        // The period is RecipeOpenTask.INTERVAL_TICKS, which the task adds on each run. With the
        // default 60 hold ticks, the runs at ticks 0, 10, ..., 50 reach 60 on the sixth run, so the
        // GUI opens about 2.5 s after the start.
        BukkitTask bt = task.runTaskTimer(plugin, 0L, RecipeOpenTask.INTERVAL_TICKS);
        // While this entry exists hasPending is true, which DisplayTask uses to hold back the HUD
        // during the countdown.
        pendingTasks.put(player.getUniqueId(), bt);
    }

    public boolean hasPending(UUID uuid) {
        return pendingTasks.containsKey(uuid);
    }

    /**
     * Removing before cancelling makes a call with no entry do nothing, including the repeat call
     * RecipeOpenTask makes after cancelling itself; any exception from cancel is swallowed.
     */
    public void clearPending(UUID uuid) {
        BukkitTask bt = pendingTasks.remove(uuid);
        if (bt != null) {
            try { bt.cancel(); } catch (Exception ignored) {}
        }
    }

    // -----------------------------------------------------------------------
    // Recipe lookup & GUI opening
    // -----------------------------------------------------------------------

    /** Called by RecipeOpenTask when the hold completes. */
    public void openRecipe(Player player, Material material) {
        // Same two gates as startPendingOpen, re-read now that the hold has finished.
        if (!plugin.getConfig().getBoolean("recipe-viewer.enabled", true)) {
            return;
        }
        if (plugin.isDisabled(player.getUniqueId())) {
            return;
        }

        // 1. Gather crafting recipes that produce this material
        List<Recipe> craftingRecipes = new ArrayList<>();
        // getRecipesFor matches on the result item, so this keeps only shaped and shapeless
        // crafting recipes that make the material.
        for (Recipe r : Bukkit.getRecipesFor(new ItemStack(material))) {
            if (r instanceof ShapedRecipe || r instanceof ShapelessRecipe) {
                craftingRecipes.add(r);
            }
        }

        // 2. Gather furnace recipes (also keyed by result)
        List<FurnaceRecipe> smeltingAsResult = new ArrayList<>();
        // A second pass over the same result lookup, this time keeping only furnace recipes.
        for (Recipe r : Bukkit.getRecipesFor(new ItemStack(material))) {
            if (r instanceof FurnaceRecipe f) {
                smeltingAsResult.add(f);
            }
        }

        // 3. Also find furnace recipes where this material is the INPUT (e.g. raw_iron -> iron)
        //    so players can see what an ore smelts into.
        List<FurnaceRecipe> smeltingAsInput = new ArrayList<>();
        // The result lookup cannot find recipes by ingredient, so every registered recipe is
        // scanned instead; the input is matched on item type only.
        Iterator<Recipe> it = Bukkit.recipeIterator();
        while (it.hasNext()) {
            Recipe r = it.next();
            if (r instanceof FurnaceRecipe f && f.getInput().getType() == material) {
                smeltingAsInput.add(f);
            }
        }

        // Nothing was found in any list. The configurable message has {block} replaced with the
        // enum name, such as STONE, and '&' color codes turned into chat colors.
        if (craftingRecipes.isEmpty() && smeltingAsResult.isEmpty() && smeltingAsInput.isEmpty()) {
            String msg = plugin.getConfig().getString("recipe-viewer.no-recipe-message",
                    "&cNo se encontro receta para {block}");
            player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                    msg.replace("{block}", material.name())));
            return;
        }

        // Prefer crafting GUI; fall back to furnace GUI
        if (!craftingRecipes.isEmpty()) {
            // Only one kind of list is ever shown. A material with both crafting and furnace
            // recipes opens only crafting pages, and because the holder is then marked crafting,
            // navigate never reaches the furnace ones; input matches likewise hide result matches.
            openCraftingGui(player, craftingRecipes, 0);
        } else if (!smeltingAsInput.isEmpty()) {
            openFurnaceGui(player, smeltingAsInput, 0, material);
        } else {
            openFurnaceGui(player, smeltingAsResult, 0, material);
        }
    }

    // -----------------------------------------------------------------------
    // Navigation
    // -----------------------------------------------------------------------

    /**
     * Opens the previous or next recipe page.
     *
     * @param delta -1 for previous, +1 for next
     */
    public void navigate(Player player, RecipeInventoryHolder holder, int delta) {
        // Page turns check only the per-player flag, not recipe-viewer.enabled.
        if (plugin.isDisabled(player.getUniqueId())) {
            return;
        }
        Material material = holder.material;
        // holder.recipeIndex is the already clamped index of the page being shown.
        int newIndex = holder.recipeIndex + delta;

        // Each click rebuilds the list from live server data with the same filter openRecipe used.
        // The index therefore points at the same recipe only while the server returns recipes in
        // the same order.
        if (holder.isCrafting) {
            List<Recipe> recipes = new ArrayList<>();
            for (Recipe r : Bukkit.getRecipesFor(new ItemStack(material))) {
                if (r instanceof ShapedRecipe || r instanceof ShapelessRecipe) {
                    recipes.add(r);
                }
            }
            // Out-of-range pages are ignored: a previous click on page 0 gives -1 and nothing
            // reopens, and an empty list rejects every index.
            if (newIndex < 0 || newIndex >= recipes.size()) {
                return;
            }
            openCraftingGui(player, recipes, newIndex);
        } else {
            List<FurnaceRecipe> recipes = new ArrayList<>();
            Iterator<Recipe> it = Bukkit.recipeIterator();
            while (it.hasNext()) {
                Recipe r = it.next();
                if (r instanceof FurnaceRecipe f && f.getInput().getType() == material) {
                    recipes.add(f);
                }
            }
            // Result matches count only without input matches, the same choice openRecipe makes.
            boolean byInput = !recipes.isEmpty();
            // Once byInput is true no result match is added, so the list matches the one
            // openRecipe showed for this material.
            for (Recipe r : Bukkit.getRecipesFor(new ItemStack(material))) {
                if (r instanceof FurnaceRecipe f && !byInput) {
                    recipes.add(f);
                }
            }
            // Same range rule as the crafting branch.
            if (newIndex < 0 || newIndex >= recipes.size()) {
                return;
            }
            openFurnaceGui(player, recipes, newIndex, material);
        }
    }

    // -----------------------------------------------------------------------
    // GUI construction
    // -----------------------------------------------------------------------

    private void openCraftingGui(Player player, List<Recipe> recipes, int index) {
        // Clamps the index into 0..size-1. The list must not be empty, because size 0 clamps to 0
        // and get(0) then throws; both callers check for that first.
        index = Math.max(0, Math.min(index, recipes.size() - 1));
        Recipe recipe = recipes.get(index);
        String title = plugin.getConfig().getString("recipe-viewer.title", "Receta de Crafteo");

        // The holder keeps the result type, plus the index and a crafting flag that navigate reads
        // back to rebuild this list.
        RecipeInventoryHolder holder = new RecipeInventoryHolder(
                player.getUniqueId(), recipe.getResult().getType(), index, true);

        // 45 slots gives five rows of nine.
        Inventory gui = Bukkit.createInventory(holder, 45, title);
        holder.setInventory(gui);

        // Every slot first gets a border pane, and later setItem calls overwrite only the slots
        // they use. Empty grid cells keep showing the pane, because null ingredients are skipped
        // rather than cleared.
        fillBorder(gui);

        // Ingredient grid
        List<ItemStack> ings = extractIngredients(recipe);
        // ings always has 9 entries, one per GRID_SLOTS index in row order.
        for (int i = 0; i < 9; i++) {
            if (ings.get(i) != null) {
                // Clones are placed so the inventory never holds the recipe's own ItemStack
                // objects.
                gui.setItem(GRID_SLOTS[i], ings.get(i).clone());
            }
        }

        // Arrow indicator
        gui.setItem(ARROW_SLOT, makeArrow());

        // Result item
        gui.setItem(RESULT_SLOT, recipe.getResult().clone());

        // Navigation arrows
        if (index > 0) {
            // With 3 recipes, page 0 shows only next plus "Receta 1/3", page 1 shows both arrows,
            // and page 2 shows only previous. A single recipe shows neither the arrows nor the
            // book.
            gui.setItem(PREV_SLOT, makePrev());
        }
        if (index < recipes.size() - 1) {
            gui.setItem(NEXT_SLOT, makeNext());
        }
        if (recipes.size() > 1) {
            gui.setItem(PAGE_SLOT, makePageInfo(index + 1, recipes.size()));
        }

        player.openInventory(gui);
    }

    private void openFurnaceGui(Player player, List<FurnaceRecipe> recipes, int index, Material material) {
        // Same clamp and non-empty precondition as the crafting view.
        index = Math.max(0, Math.min(index, recipes.size() - 1));
        FurnaceRecipe recipe = recipes.get(index);
        String title = plugin.getConfig().getString("recipe-viewer.furnace-title", "Receta de Horno");

        // For furnace pages the holder keeps the looked-at material, which navigate uses to rebuild
        // the list the view was opened from.
        RecipeInventoryHolder holder = new RecipeInventoryHolder(
                player.getUniqueId(), material, index, false);

        // 27 slots gives three rows, laid out by the FURNACE_* constants.
        Inventory gui = Bukkit.createInventory(holder, 27, title);
        holder.setInventory(gui);

        fillBorder(gui);

        gui.setItem(FURNACE_INPUT, recipe.getInput().clone());

        ItemStack furnaceIcon = new ItemStack(Material.FURNACE);
        ItemMeta meta = furnaceIcon.getItemMeta();
        if (meta != null) {
            // The furnace icon's name carries the recipe's experience reward.
            meta.setDisplayName(ChatColor.YELLOW + "XP: " + recipe.getExperience());
            furnaceIcon.setItemMeta(meta);
        }
        gui.setItem(FURNACE_ICON, furnaceIcon);

        gui.setItem(FURNACE_RESULT, recipe.getResult().clone());

        if (index > 0) {
            // The arrow slots come from RecipeGuiListener, so this layout uses the slot numbers
            // that class exposes. Furnace pages have no page-count book.
            gui.setItem(RecipeGuiListener.FURNACE_PREV, makePrev());
        }
        if (index < recipes.size() - 1) {
            gui.setItem(RecipeGuiListener.FURNACE_NEXT, makeNext());
        }

        player.openInventory(gui);
    }

    // -----------------------------------------------------------------------
    // Ingredient extraction
    // -----------------------------------------------------------------------

    /**
     * Returns a list of 9 slots (null = empty) representing the 3x3 grid,
     * row by row.
     */
    private List<ItemStack> extractIngredients(Recipe recipe) {
        // Pre-filled with nine nulls so set() can write any cell; a recipe of neither type comes
        // back all null.
        List<ItemStack> list = new ArrayList<>(9);
        for (int i = 0; i < 9; i++) list.add(null);

        if (recipe instanceof ShapedRecipe shaped) {
            String[] shape = shaped.getShape();
            Map<Character, ItemStack> map = shaped.getIngredientMap();

            // Shaped rows and columns beyond 3 are ignored, and smaller shapes sit in the
            // top-left. For shape {"AB", "C"}, row * 3 + col sets cells 0, 1 and 3. A shape
            // character with no ingredient map entry gives null.
            for (int row = 0; row < Math.min(shape.length, 3); row++) {
                String line = shape[row];
                for (int col = 0; col < Math.min(line.length(), 3); col++) {
                    char ch = line.charAt(col);
                    list.set(row * 3 + col, map.get(ch));
                }
            }
        } else if (recipe instanceof ShapelessRecipe shapeless) {
            // Shapeless ingredients fill cells left to right, top to bottom, in list order; any
            // past the ninth are dropped.
            List<ItemStack> ings = shapeless.getIngredientList();
            for (int i = 0; i < Math.min(ings.size(), 9); i++) {
                list.set(i, ings.get(i));
            }
        }
        return list;
    }

    // -----------------------------------------------------------------------
    // Item factories
    // -----------------------------------------------------------------------

    private void fillBorder(Inventory gui) {
        // The name is upper-cased before lookup, so "black_stained_glass_pane" also works; an
        // unknown name falls back to the black pane.
        String matStr = plugin.getConfig().getString(
                "recipe-viewer.border-material", "BLACK_STAINED_GLASS_PANE");
        Material mat;
        try {
            mat = Material.valueOf(matStr.toUpperCase());
        } catch (Exception e) {
            mat = Material.BLACK_STAINED_GLASS_PANE;
        }
        ItemStack border = new ItemStack(mat);
        ItemMeta meta = border.getItemMeta();
        if (meta != null) {
            // A single-space name replaces the item's default name on the pane.
            meta.setDisplayName(" ");
            border.setItemMeta(meta);
        }
        // Each slot gets its own clone of the pane.
        for (int i = 0; i < gui.getSize(); i++) {
            gui.setItem(i, border.clone());
        }
    }

    private ItemStack makeArrow() {
        ItemStack i = new ItemStack(Material.ARROW);
        ItemMeta m = i.getItemMeta();
        // getItemMeta can return null, in which case the item keeps its default name; the other
        // factories follow the same pattern.
        if (m != null) { m.setDisplayName(ChatColor.WHITE + "=>"); i.setItemMeta(m); }
        return i;
    }

    private ItemStack makePrev() {
        ItemStack i = new ItemStack(Material.ARROW);
        ItemMeta m = i.getItemMeta();
        if (m != null) { m.setDisplayName(ChatColor.YELLOW + "<< Anterior"); i.setItemMeta(m); }
        return i;
    }

    private ItemStack makeNext() {
        ItemStack i = new ItemStack(Material.ARROW);
        ItemMeta m = i.getItemMeta();
        if (m != null) { m.setDisplayName(ChatColor.YELLOW + "Siguiente >>"); i.setItemMeta(m); }
        return i;
    }

    /**
     * current is 1-based, so callers pass index + 1.
     */
    private ItemStack makePageInfo(int current, int total) {
        ItemStack i = new ItemStack(Material.BOOK);
        ItemMeta m = i.getItemMeta();
        if (m != null) {
            m.setDisplayName(ChatColor.GRAY + "Receta " + current + "/" + total);
            i.setItemMeta(m);
        }
        return i;
    }
}
