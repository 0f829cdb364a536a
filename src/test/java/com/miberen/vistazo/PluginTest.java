/*
 * Runs the plug-in's life on StandIn across start, stop and restart over one data folder. It
 * checks the files enable writes and what disable does to boss bars and saved settings. It also
 * checks that the HUD on/off choice persists, the /vistazo command and its status, reload and
 * profile subcommands, and how bad settings are clamped with warnings. The read helper loads a
 * data file so the tests can check what was written to disk.
 */
package com.miberen.vistazo;

import static com.miberen.vistazo.StandIn.plain;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1 and 10 to 13 and 16: the plug-in's life on the server, its command and its settings. */
class PluginTest {

    /**
     * Name-based UUID of "OfflinePlayer:Steve", the form servers give offline-mode players. The
     * test player is expected under it in player-settings.yml.
     */
    private static final String STEVE = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8)).toString();

    @TempDir
    File folder;
    StandIn server;

    @BeforeEach
    void start() throws Exception {
        server = new StandIn(folder);
    }

    private String read(String path) throws Exception {
        return Files.readString(server.file(path).toPath());
    }

    @Test
    void enableWritesTheDataFolderAndDisableRemovesBarsAndSavesSettings() throws Exception {
        assertTrue(server.output().contains("[log] INFO [Vistazo] Vistazo v1.0.0 activado."), server.output());
        for (String path : new String[] {"config.yml", "lang/es_ES.yml", "lang/en_US.yml", "player-settings.yml"}) {
            assertTrue(server.file(path).isFile(), path);
        }
        server.run("op", "config bossbar.enabled true", "/vistazo reload", "spawn 0 65 3 COW");
        assertTrue(server.run("tick").contains(" (shown) GREEN SOLID"));
        server.run("/vistazo");
        // Deleting the settings file before stopping shows that disable writes it anew.
        Files.delete(server.file("player-settings.yml").toPath());
        server.stop();
        // The boss bar is hidden as the last output of disabling.
        assertTrue(server.output().endsWith(" (hidden) GREEN SOLID\n"), server.output());
        assertTrue(read("player-settings.yml").contains(STEVE));
    }

    @Test
    void toggleIsKeptAcrossRestartsAndTheConsoleGetsTheUsage() throws Exception {
        String off = plain(server.run("setblock 0 65 3 STONE", "/vistazo", "tick 8"));
        assertTrue(off.contains("[chat] [Vistazo] HUD desactivado."), off);
        assertFalse(off.contains("[actionbar]"), off);
        // The HUD-off choice made above survives the restart.
        server.restart();
        assertFalse(server.run("setblock 0 65 3 STONE", "tick 8").contains("[actionbar]"));
        String on = plain(server.run("/vistazo", "tick"));
        assertTrue(on.contains("[chat] [Vistazo] HUD activado.\n[actionbar] ■ Stone"), on);
        // The console gets only the usage line, not a HUD toggle.
        assertEquals("[console] Uso: /vistazo <reload|status|profile>\n", plain(server.run("console /vistazo")));
    }

    @Test
    void statusShowsProfileModeRangeIntervalAndRefresh() throws Exception {
        // The status output with every setting at its default.
        assertEquals("""
                [chat] [Vistazo] Perfil: custom
                [chat] [Vistazo] Modo ActionBar: replace
                [chat] [Vistazo] Rango: 6 | Intervalo: 4t
                [chat] [Vistazo] Silent refresh: 1500ms
                """, plain(server.run("/vistazo status")));
    }

    @Test
    void reloadNeedsThePermissionAndRereadsConfigLanguagesAndBossBar() throws Exception {
        server.run("config silent-refresh-ms 2000", "config bossbar.enabled true", "setblock 0 65 3 STONE");
        assertEquals("[chat] Sin permiso.\n", plain(server.run("/vistazo reload")));
        server.run("op", "/vistazo reload", "tick");
        // The new Spanish file renames the pickaxe label, so the reload below must reread
        // languages.
        Files.writeString(server.file("lang/es_ES.yml").toPath(), "tool:\n  pickaxe: Piqueta\n");
        String out = plain(server.run("config bossbar.color BLUE", "/vistazo reload", "/vistazo status", "tick"));
        assertTrue(out.contains("[chat] [Vistazo] Configuracion recargada."), out);
        assertTrue(out.contains("Silent refresh: 2000ms"), out);
        assertTrue(out.contains("(shown) BLUE SOLID"), out);
        assertTrue(out.contains("[actionbar] ■ Stone │ ⛏ Piqueta"), out);
    }

    @Test
    void profilesApplySaveAndLoadAtStart() throws Exception {
        assertEquals("[chat] Sin permiso.\n", plain(server.run("/vistazo profile lobby")));
        // LOBBY is lower-cased to lobby, and applying it rewrites config.yml, as the range: 4
        // check shows.
        String lobby = plain(server.run("op", "/vistazo profile LOBBY", "/vistazo status"));
        assertTrue(lobby.contains("[chat] [Vistazo] Perfil aplicado: lobby"), lobby);
        assertTrue(lobby.contains("Perfil: lobby\n[chat] [Vistazo] Modo ActionBar: silent_when_busy\n[chat] [Vistazo] Rango: 4 | Intervalo: 8t\n[chat] [Vistazo] Silent refresh: 2000ms"), lobby);
        assertTrue(read("config.yml").contains("range: 4"));
        assertEquals("[chat] Perfil invalido. Usa: lobby, survival, minigames\n", plain(server.run("/vistazo profile arena")));

        // A profile named at start applies in memory only; an unknown one becomes custom on disk.
        server.run("config active-profile minigames");
        server.restart();
        // minigames gives range 5 and interval 6. config.yml keeps range 4 from lobby, even after
        // a reload.
        assertTrue(plain(server.run("/vistazo status")).contains("Rango: 5 | Intervalo: 6t"));
        assertTrue(plain(server.run("op", "/vistazo reload", "/vistazo status")).contains("Rango: 5 | Intervalo: 6t"));
        assertTrue(read("config.yml").contains("range: 4"));
        server.run("config active-profile arena");
        server.restart();
        assertTrue(server.output().contains("[log] WARNING [Vistazo] [Vistazo] active-profile invalido ('arena'), usando custom."));
        assertTrue(read("config.yml").contains("active-profile: custom"));
    }

    @Test
    void settingsOutOfRangeAreClampedAndUnknownNamesFallBack() throws Exception {
        // Every value is outside its allowed range or is an unknown name. The expected warnings
        // show each clamped or defaulted value: 50 to 20, 0 to 1, 2 to 5, 5 to 1.0, 50 to 300.
        server.run("config range 50", "config update-interval-ticks 0", "config health-bar-length 2",
                "config raytrace-hitbox 5", "config silent-refresh-ms 50", "config actionbar-append-separator '  '",
                "config actionbar-mode loud", "config bossbar.enabled true", "config bossbar.color teal",
                "config bossbar.style wavy");
        server.restart();
        String log = server.output();
        for (String warning : new String[] {"range invalido (50), usando 20.", "update-interval-ticks invalido (0), usando 1.",
                "health-bar-length invalido (2), usando 5.", "raytrace-hitbox invalido (5.0), usando 1.0.",
                "silent-refresh-ms invalido (50), usando 300.", "actionbar-append-separator invalido, usando ' | '.",
                "actionbar-mode invalido ('loud'), usando 'replace'.", "bossbar.color invalido: teal", "bossbar.style invalido: wavy"}) {
            assertTrue(log.contains("[log] WARNING [Vistazo] [Vistazo] " + warning), warning);
        }
        assertTrue(plain(server.run("/vistazo status")).contains("Modo ActionBar: replace"));
        // Range 20 reaches a block 15 away; a one-tick interval sends every tick; the wider ray
        // margin hits a cow beside the line of sight.
        String far = server.run("setblock 0 65 15 STONE", "tick 3");
        // A one-tick interval gives one action-bar line per tick, 3 in 3 ticks.
        assertEquals(3, far.lines().filter(line -> line.startsWith("[actionbar]")).count(), far);
        String cow = plain(server.run("spawn 1.1 65 4 COW health=4", "tp 0 64 0 0 1", "tick"));
        // With the health bar clamped to 5 cells, 4 of 10 health is 40%, which fills 2 cells.
        assertTrue(cow.contains("[actionbar] ██░░░ 4.0/10 ♥ 40% │ ◆ Cow"), cow);
        assertTrue(cow.contains(" (shown) GREEN SOLID"), cow);
    }

    @Test
    void quitDropsBarAndCountdownButKeepsTheHudChoice() throws Exception {
        // Sneaking at the stone starts a recipe countdown before the player quits.
        server.run("op", "config bossbar.enabled true", "/vistazo reload", "setblock 0 65 3 STONE", "tick", "sneak on", "tick");
        String quit = server.run("quit");
        assertTrue(quit.contains(" (hidden) GREEN SOLID"), quit);
        String back = plain(server.run("join", "tick 70"));
        // Seventy ticks after rejoining, no recipe message appears, so quitting dropped the
        // countdown.
        assertFalse(back.contains("No se encontro receta"), back);
        assertTrue(back.contains("[actionbar] ■ Stone │ Botin: No se puede recolectar"), back);
        // The HUD-off choice survives quitting and joining again.
        server.run("/vistazo", "quit", "join");
        assertFalse(server.run("tick 8").contains("[actionbar]"));
    }

    @Test
    void badUuidsInPlayerSettingsAreSkippedWithAWarning() throws Exception {
        server.stop();
        // The malformed entry is skipped with a warning, while Steve's valid UUID still turns his
        // HUD off.
        Files.writeString(server.file("player-settings.yml").toPath(), "disabled-players:\n- not-a-uuid\n- " + STEVE + "\n");
        server.start();
        assertTrue(server.output().contains("[log] WARNING [Vistazo] [Vistazo] UUID invalido en player-settings.yml: not-a-uuid"));
        assertFalse(server.run("setblock 0 65 3 STONE", "tick 8").contains("[actionbar]"));
    }
}
