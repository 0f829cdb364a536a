/*
 * Runs the plug-in on StandIn by feeding it scripted console lines, then checks the text it prints
 * about the block or mob in view. The checks cover action-bar, title, chat and boss-bar output,
 * the drop list shown while sneaking, the display channel and its pacing modes, world filters, and
 * which locale supplies the labels. Each test gets a fresh server over its own temporary folder.
 * The plain helper strips the § colour codes wherever only the words matter. Settings changed with
 * config take effect only after /vistazo reload, which is preceded by op wherever the test needs
 * the permission.
 */
package com.miberen.vistazo;

import static com.miberen.vistazo.StandIn.plain;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 2 to 9: what the player sees about the block or mob they look at. */
class HudTest {

    @TempDir
    File folder;
    StandIn server;

    @BeforeEach
    void start() throws Exception {
        server = new StandIn(folder);
    }

    /**
     * Counts lines, not occurrences, so a line holding the part twice still counts once.
     */
    private static long count(String text, String part) {
        return text.lines().filter(line -> line.contains(part)).count();
    }

    @Test
    void blockHudShowsNameToolBreakTimeAndHardness() throws Exception {
        String out = plain(server.run("setblock 0 65 3 STONE", "tick"));
        // 2.3s is 46 ticks divided by 20. Hardness 1.5 is stone's hardness.
        assertTrue(out.contains("[actionbar] ■ Stone │ ⛏ Pico │ 2.3s │ Dureza 1.5"), out);
    }

    @Test
    void blockHudMarksCropsUnharvestableAndIndestructibleBlocks() throws Exception {
        server.run("setblock 3 65 0 WHEAT 3", "setblock -3 65 0 IRON_ORE", "setblock 0 65 -3 BEDROCK");
        // Yaw -90 faces +x, toward the wheat at 3 65 0. Yaw 90 faces the ore at -3 65 0, and yaw
        // 180 faces the bedrock at 0 65 -3. Four ticks give the HUD time to pick up the new
        // target.
        String wheat = plain(server.run("tp 0.5 64 0.5 -90 0", "tick 4"));
        // Wheat at age 3 of 7 is 3 / 7 ≈ 42.9%, shown as 43%.
        assertTrue(wheat.contains("■ Wheat Crops │ Mano │ ~0t │ Dureza Instantaneo │ 43% Crecimiento"), wheat);
        String ore = server.run("tp 0.5 64 0.5 90 0", "tick 4");
        // Checked with colour codes kept: the red marks an ore that the empty hand cannot harvest.
        // 15.0s is 300 ticks.
        assertTrue(ore.contains("§4■ §cIron Ore"), ore);
        assertTrue(ore.contains("§8 │ §815.0s"), ore);
        String bedrock = plain(server.run("tp 0.5 64 0.5 180 0", "tick 4"));
        // The newline right after Indestructible shows the line stops there, with no break time or
        // hardness part.
        assertTrue(bedrock.contains("[actionbar] ■ Bedrock │ ∅ Indestructible\n"), bedrock);
    }

    @Test
    void sneakingShowsTheDropsOfTheHeldItem() throws Exception {
        // The recipe viewer is switched off, so sneaking shows the drop list instead of starting a
        // countdown.
        server.run("op", "config recipe-viewer.enabled false", "/vistazo reload", "sneak on");
        String ore = plain(server.run("setblock 0 65 3 DIAMOND_ORE", "hold IRON_PICKAXE", "tick 4"));
        assertTrue(ore.contains("■ Diamond Ore │ Botin: Diamond \n"), ore);
        String hand = plain(server.run("hold STONE_PICKAXE", "tp 0 64 0 0 1", "tick 4"));
        // A stone pickaxe cannot harvest diamond ore, so the drop part says so instead of listing
        // items.
        assertTrue(hand.contains("■ Diamond Ore │ Botin: No se puede recolectar\n"), hand);
        String clay = plain(server.run("setblock 0 65 3 CLAY", "tp 0 64 0 0 0", "tick 4"));
        // A drop of more than one item carries an xN count, here 4.
        assertTrue(clay.contains("■ Clay │ Botin: Clay x4 \n"), clay);
    }

    @Test
    void entityHudShowsHealthArmorAndType() throws Exception {
        String out = plain(server.run("spawn 0 64 3 ZOMBIE health=7", "tick"));
        // 7 of 20 health is 35%. On the ten-cell bar that is 3.5 cells, drawn as four filled
        // cells.
        assertTrue(out.contains("[actionbar] ████░░░░░░ 7.0/20 ♥ 35% │ ⛨ 2 │ ◆ Zombie"), out);
    }

    @Test
    void entityHudNamesTamedAndBossMobs() throws Exception {
        server.run("spawn 3 65 0.5 WOLF name=Rex tamed", "spawn 0.5 60 -10 ENDER_DRAGON");
        String wolf = server.run("tp 0.5 64 0.5 -90 0", "tick 4");
        // The tamed wolf's custom name, Rex, replaces its type, in a different colour from untamed
        // mobs.
        assertTrue(wolf.contains("§8 │ §a◆ §6Rex"), wolf);
        assertTrue(plain(wolf).contains("8.0/8 ♥ 100% │ ◆ Rex (Wolf) ❤"), wolf);
        String dragon = plain(server.run("tp 0.5 64 0.5 180 0", "tick 4"));
        // A boss mob is marked with ★ instead of ◆.
        assertTrue(dragon.contains("200.0/200 ♥ 100% │ ★ Ender Dragon"), dragon);
    }

    @Test
    void displayChannelSendsTheLineWhereConfigured() throws Exception {
        server.run("op", "setblock 0 65 3 DIRT");
        // The channel names TITLE, subtitle and CHAT differ in case, so they are matched
        // regardless of case. The title output holds the title and subtitle joined by " | ".
        String title = plain(server.run("config display-channel TITLE", "/vistazo reload", "tick"));
        assertTrue(title.contains("[title] ■ Dirt │ ⫥ Pala │ 15t │ Dureza 0.5 | \n"), title);
        String subtitle = plain(server.run("config display-channel subtitle", "/vistazo reload", "tick"));
        assertTrue(subtitle.contains("[title]  | ■ Dirt\n"), subtitle);
        String chat = plain(server.run("config display-channel CHAT", "/vistazo reload", "tick"));
        assertTrue(chat.contains("[chat] [Vistazo] ■ Dirt\n"), chat);
        // Turning the action bar off silences the ACTIONBAR channel entirely, even across eight
        // ticks.
        String none = server.run("config display-channel ACTIONBAR", "config actionbar-enabled false", "/vistazo reload", "tick 8");
        assertFalse(none.contains("[actionbar]"), none);
    }

    @Test
    void chatWaitsOutItsIntervalAndSkipsUnchangedLines() throws Exception {
        server.run("op", "config display-channel CHAT", "config chat.compact false", "/vistazo reload",
                "setblock 0 65 3 STONE", "setblock 3 65 0 DIRT");
        String first = server.run("tick 12");
        assertEquals(1, count(first, "[chat]"), first);
        // Turning to the dirt after only 4 more ticks sends nothing, because the chat interval has
        // not passed yet.
        String early = server.run("tp 0 64 0 -90 0", "tick 4");
        assertFalse(early.contains("[chat]"), early);
        String later = plain(server.run("tick 30"));
        // Within the next 30 ticks only the changed dirt line is sent; the stone line is not
        // repeated.
        assertEquals(1, count(later, "[chat]"), later);
        assertTrue(later.contains("Dirt"), later);
    }

    @Test
    void compactingCutsAtMaxCharsButNeverUnderTheFloor() throws Exception {
        server.run("op", "config display-channel SUBTITLE", "config subtitle.max-chars 3", "/vistazo reload",
                "setblock 0 65 3 CRAFTING_TABLE");
        String out = server.run("tick");
        // A max of 3 characters would cut inside the first word. The cut still keeps "Crafting"
        // and ends it with ...
        assertTrue(out.contains("[title]  | §3■ §bCrafting ...\n"), out);
        String mob = server.run("spawn 0 64 3 ZOMBIE", "config display-channel CHAT", "/vistazo reload", "tick");
        assertTrue(mob.contains("§8 100%§8§8 | §3⛨ 2§8\n"), mob);
    }

    @Test
    void appendModePutsTheSeparatorFirstAndSilentModeWaitsToResend() throws Exception {
        server.run("op", "setblock 0 65 3 STONE", "config actionbar-mode silent-when-busy",
                "config silent-refresh-ms 2000", "/vistazo reload");
        // In silent-when-busy mode, 20 ticks of looking at the same block give a single line.
        String quiet = server.run("tick 20");
        assertEquals(1, count(quiet, "[actionbar]"), quiet);
        String resent = server.run("tick 40");
        // 40 more ticks are 2 seconds at 20 ticks a second, which matches silent-refresh-ms 2000.
        // That yields one resend.
        assertEquals(1, count(resent, "[actionbar]"), resent);
        // The quotes keep the spaces of the separator in the setting.
        server.run("config actionbar-mode APPEND", "config actionbar-append-separator ' >> '", "/vistazo reload");
        String append = plain(server.run("tick"));
        assertTrue(append.contains("[actionbar]  >> ■ Stone"), append);
    }

    @Test
    void bossBarShowsTheLineCutAt64AndHidesWithNoTarget() throws Exception {
        server.run("op", "config bossbar.enabled true", "config bossbar.color red", "config bossbar.style SEGMENTED_6",
                "/vistazo reload", "spawn 0 64 3 ZOMBIE");
        String shown = server.run("tick");
        // Takes the last shown boss-bar line and strips the "[bossbar] " prefix and the
        // state/colour/style suffix, leaving just the title.
        String line = shown.lines().filter(l -> l.endsWith("(shown) RED SEGMENTED_6")).reduce((a, b) -> b).orElseThrow();
        String title = line.substring("[bossbar] ".length(), line.length() - " (shown) RED SEGMENTED_6".length());
        assertEquals(64, title.length(), line);
        assertTrue(title.endsWith("..."), line);
        // Turning to an empty view hides the bar but keeps its last title.
        String hidden = server.run("tp 0 64 0 180 0", "tick 4");
        assertTrue(hidden.contains(title + " (hidden) RED SEGMENTED_6"), hidden);
    }

    @Test
    void worldFilterIgnoresCase() throws Exception {
        // "[WORLD]" disables the lower-case world "world".
        server.run("config disabled-worlds [WORLD]", "op", "/vistazo reload", "setblock 0 65 3 STONE");
        assertFalse(server.run("tick 8").contains("[actionbar]"));
        // With an enabled list, only the worlds in it show the HUD, so the overworld stays silent.
        server.run("config disabled-worlds []", "config enabled-worlds [Nether]", "/vistazo reload");
        assertFalse(server.run("tick 8").contains("[actionbar]"));
        String nether = plain(server.run("tp 0 64 0 0 0 nether", "setblock 0 65 3 DIRT", "tick 4"));
        assertTrue(nether.contains("■ Dirt"), nether);
    }

    @Test
    void labelsComeFromThePlayersLocale() throws Exception {
        server.run("setblock 0 65 3 STONE", "op");
        assertTrue(plain(server.run("tick")).contains("⛏ Pico"));
        // Switching the player's locale to en_us changes the labels to English.
        String english = plain(server.run("locale en_us", "/vistazo reload", "tick"));
        assertTrue(english.contains("⛏ Pickaxe │ 2.3s │ Hardness 1.5"), english);
    }

    @Test
    void labelsFallBackToTheDefaultLocaleThenEnglishThenTheKey() throws Exception {
        // There is no fr_fr file, so the Spanish default locale supplies "Pico".
        server.run("setblock 0 65 3 STONE", "op", "locale fr_fr", "/vistazo reload");
        assertTrue(plain(server.run("tick")).contains("⛏ Pico"));
        // The default locale "EN-us" is normalised and finds the en_US file.
        server.run("config language.default-locale EN-us", "/vistazo reload");
        assertTrue(plain(server.run("tick")).contains("⛏ Pickaxe"));
        server.run("locale es", "config language.default-locale es_ES", "/vistazo reload");
        assertTrue(plain(server.run("tick")).contains("⛏ Pico"));
        // Each language file is cut down to one key. "Hardness" must then come from en_US, while
        // the Spanish file still gives "Pico".
        Files.writeString(server.file("lang/es_ES.yml").toPath(), "tool:\n  pickaxe: Pico\n");
        Files.writeString(server.file("lang/en_US.yml").toPath(), "label:\n  durability: Hardness\n");
        String out = plain(server.run("/vistazo reload", "tick"));
        assertTrue(out.contains("⛏ Pico │ 2.3s │ Hardness 1.5"), out);
        // With the player's locale ignored and an unknown default, English is used. English no
        // longer has tool.pickaxe, so the key itself is shown.
        server.run("config language.use-player-locale false", "locale en_us", "config language.default-locale xx_XX", "/vistazo reload");
        out = plain(server.run("tick"));
        assertTrue(out.contains("⛏ tool.pickaxe │ 2.3s │ Hardness 1.5"), out);
    }
}
