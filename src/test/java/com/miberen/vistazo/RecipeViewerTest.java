/*
 * Runs the recipe viewer on StandIn. Sneaking at a block counts down on the action bar, then opens
 * an inventory view of the recipes that make that block, or reports that none exist. Releasing
 * sneak or moving cancels the countdown. Arrow slots page through the recipes, every click in the
 * view is cancelled, and turning the HUD off closes the view. The openQuickly helper shortens the
 * countdown to 10 ticks so the view opens within two ticks.
 */
package com.miberen.vistazo;

import static com.miberen.vistazo.StandIn.plain;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 14 and 15: the recipe viewer that holding sneak on a block opens, and its pages. */
class RecipeViewerTest {

    @TempDir
    File folder;
    StandIn server;

    @BeforeEach
    void start() throws Exception {
        server = new StandIn(folder);
    }

    /** Opens the view for the block at 0 65 3 after one countdown step. */
    private String openQuickly(String block) throws Exception {
        return server.run("op", "config recipe-viewer.hold-duration-ticks 10", "/vistazo reload",
                "setblock 0 65 3 " + block, "sneak on", "tick 2");
    }

    @Test
    void holdingSneakOnABlockCountsDownThenOpensItsCraftingRecipe() throws Exception {
        String out = plain(server.run("recipe shaped CRAFTING_TABLE 1 PP/PP P=OAK_PLANKS",
                "setblock 0 65 3 CRAFTING_TABLE", "sneak on", "tick 60"));
        // Two of ten cells filled with 3s left, taken at some tick of the countdown.
        assertTrue(out.contains("[actionbar] Mantente agachado ██▒▒▒▒▒▒▒▒ 3s\n"), out);
        // The crafting view is a 45-slot inventory.
        assertTrue(out.contains("[actionbar] ✔ Receta encontrada!\n[inventory] Receta de Crafteo (45)\n"), out);
        // Slot numbers are row × 9 + column. The 2×2 grid sits at rows 1 and 2, columns 1 and 2,
        // and the result at 25 is row 2, column 7.
        assertTrue(out.contains("  10 OAK_PLANKS x1\n  11 OAK_PLANKS x1\n"), out);
        assertTrue(out.contains("  19 OAK_PLANKS x1\n  20 OAK_PLANKS x1\n"), out);
        assertTrue(out.contains("  25 CRAFTING_TABLE x1\n"), out);
    }

    @Test
    void countdownCancelsOnReleaseOrMoveAndReportsMissingRecipes() throws Exception {
        server.run("op", "setblock 0 65 3 STONE");
        String released = plain(server.run("sneak on", "tick 12", "sneak off", "tick 60"));
        assertTrue(released.contains("[actionbar] Mantenete agachado para ver la receta."), released);
        String moved = plain(server.run("sneak on", "tick 12", "tp 0 64 -4", "tick 10"));
        assertTrue(moved.contains("[actionbar] No te muevas para ver la receta."), moved);
        assertFalse((released + moved).contains("[inventory]"));
        // Stone has no recipe here, so a full countdown ends in a chat message instead of a view.
        String none = plain(server.run("sneak off", "tp 0 64 0", "sneak on", "tick 60"));
        assertTrue(none.contains("[chat] No se encontro receta para STONE\n"), none);
    }

    @Test
    void furnaceViewShowsInputExperienceAndResult() throws Exception {
        server.run("recipe furnace IRON_ORE IRON_INGOT 0.7");
        String out = plain(openQuickly("IRON_ORE"));
        assertTrue(out.contains("[inventory] Receta de Horno (27)\n"), out);
        assertTrue(out.contains("  10 IRON_ORE x1\n"), out);
        // The furnace slot in the middle of row 1 carries the recipe's experience as lore.
        assertTrue(out.contains("  13 FURNACE x1 \"XP: 0.7\"\n"), out);
        assertTrue(out.contains("  16 IRON_INGOT x1\n"), out);
    }

    @Test
    void craftingArrowsPageAndEveryClickIsCancelled() throws Exception {
        server.run("recipe shaped CRAFTING_TABLE 1 PP/PP P=OAK_PLANKS", "recipe shaped CRAFTING_TABLE 1 LL/LL L=OAK_LOG");
        // The book at 40 shows the page, 1 of 2 recipes.
        assertTrue(plain(openQuickly("CRAFTING_TABLE")).contains("  40 BOOK x1 \"Receta 1/2\"\n"));
        String next = plain(server.run("click 42"));
        assertTrue(next.contains("  10 OAK_LOG x1\n"), next);
        assertTrue(next.contains("  40 BOOK x1 \"Receta 2/2\"\n"), next);
        // A click that pages is still cancelled.
        assertTrue(next.endsWith("[click] 42 cancelled\n"), next);
        // Slot 20 is a grid slot, so clicking it only cancels the click.
        assertEquals("[click] 20 cancelled\n", server.run("click 20"));
        assertTrue(plain(server.run("click 38")).contains("  40 BOOK x1 \"Receta 1/2\"\n"));
        // 24 is not an arrow in the crafting view.
        assertEquals("[click] 24 cancelled\n", server.run("click 24"));
        // Turning the HUD off closes the open view, and the following click is still cancelled.
        assertEquals("[chat] [Vistazo] HUD desactivado.\n[inventory] closed\n[click] 42 cancelled\n",
                plain(server.run("/vistazo", "click 42")));
    }

    @Test
    void furnaceArrowsPageTheRecipesThatMakeTheLookedAtMaterial() throws Exception {
        server.run("recipe furnace SAND GLASS 0.1", "recipe furnace RED_SAND GLASS 0.1");
        assertTrue(openQuickly("GLASS").contains("  10 SAND x1\n"));
        // In the furnace view the arrows are 24 for next and 20 for previous, and 38 does nothing.
        String next = server.run("click 24");
        assertTrue(next.contains("  10 RED_SAND x1\n"), next);
        assertEquals("[click] 38 cancelled\n", server.run("click 38"));
        assertTrue(server.run("click 20").contains("  10 SAND x1\n"));
    }
}
