/*
 * Checks the mod's commands and tick alerts end to end by running scripted lines through
 * MinecraftServer and comparing the printed lines. watchingDrill prefixes a script that places a
 * 32 RPM drill at 0 64 3, aims at it and watches it as drill, then drops the confirmation line.
 * Each run call starts a new server.
 */
package com.minovia.kineticsentinel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;

/** Feeds typed lines to the stand-in server, which loads the mod as NeoForge does, and reads what it prints. */
class KineticSentinelTest {
    private static final String CHAT = "[chat] [Kinetic Sentinel] ";
    private static final String FAILURE = "[failure] [Kinetic Sentinel] ";
    private static final String ALERT = "[action bar] [Kinetic Sentinel] ";
    /**
     * Ends with a space so a speed can follow; placing again at 0 64 3 replaces the drill, which
     * is how the tests change its speed.
     */
    private static final String DRILL = "#place 0 64 3 create:mechanical_drill ";
    private static final String WATCH_DRILL = DRILL + "32\n#look 0 64 3\n/ksentinel watch drill\n";

    private static List<String> run(String... lines) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new MinecraftServer().run(new BufferedReader(new StringReader(String.join("\n", lines))),
                new PrintStream(out, true, StandardCharsets.UTF_8));
        return out.toString(StandardCharsets.UTF_8).lines().toList();
    }

    /** What is printed after the player watched a drill turning at 32 RPM. */
    private static List<String> watchingDrill(String... lines) throws IOException {
        List<String> out = run(WATCH_DRILL + String.join("\n", lines));
        return out.subList(1, out.size());
    }

    @Test
    void helpOnBothRoots() throws IOException {
        String help = CHAT + "Use /kineticsentinel or /ksentinel with: watch <label> (the rotating block you aim at), "
                + "unwatch <label>, check <label>, list, clear.";
        assertEquals(List.of(help, help), run("/kineticsentinel", "/ksentinel"));
    }

    @Test
    void watch() throws IOException {
        assertEquals(List.of(CHAT + "Watching drill at 0 64 3 (create:mechanical_drill): running at 32.0 RPM"), run(WATCH_DRILL));
    }

    @Test
    void unwatchIgnoresCase() throws IOException {
        // The upper-case label removes drill, so the second unwatch finds nothing.
        assertEquals(List.of(CHAT + "Stopped watching drill.", FAILURE + "No watch named drill."),
                watchingDrill("/ksentinel unwatch DRILL", "/ksentinel unwatch drill"));
    }

    @Test
    void checkIgnoresCase() throws IOException {
        assertEquals(List.of(CHAT + "drill at 0 64 3: running at 32.0 RPM"), watchingDrill("/ksentinel check Drill"));
    }

    @Test
    void list() throws IOException {
        // Index 0 confirms again; the header counts 2 of the 8 allowed.
        assertEquals(List.of(CHAT + "Watching 2 of 8:", "[chat] - drill at 0 64 3: running at 32.0 RPM",
                "[chat] - again at 0 64 3: running at 32.0 RPM"), watchingDrill("/ksentinel watch again", "/ksentinel list").subList(1, 4));
    }

    @Test
    void clear() throws IOException {
        assertEquals(List.of(CHAT + "Removed 1 watches.", CHAT + "You are not watching anything."),
                watchingDrill("/ksentinel clear", "/ksentinel list"));
    }

    @Test
    void unwatchAndCheckSuggestLabels() throws IOException {
        // After the two confirmations: d matches drill and dynamo but not press, DR matches drill
        // despite its case, and watch offers nothing.
        assertEquals(List.of("[suggestions] drill dynamo", "[suggestions] drill", "[suggestions] "),
                watchingDrill("/ksentinel watch dynamo", "/ksentinel watch press", "#tab /ksentinel unwatch d",
                        "#tab /ksentinel check DR", "#tab /ksentinel watch d").subList(2, 5));
    }

    @Test
    void tickAlertsOnlyOnEvery20thTick() throws IOException {
        // Setting speed 0 prints nothing; 19 ticks stay quiet though check already says stopped,
        // and the 20th tick alerts.
        assertEquals(List.of(CHAT + "drill at 0 64 3: stopped", ALERT + "drill is now stopped"),
                watchingDrill(DRILL + 0, "#tick 19", "/ksentinel check drill", "#tick 1"));
    }

    @Test
    void serverStopDropsWatches() throws IOException {
        // The mod is built once per process in the server's static block, so the empty list shows
        // the watch was dropped when the first run ended.
        run(WATCH_DRILL);
        assertEquals(List.of(CHAT + "You are not watching anything."), run("/ksentinel list"));
    }

    @Test
    void consoleIsRefused() throws IOException {
        String refused = FAILURE + "Only players can use this command.";
        assertEquals(List.of(refused, refused), run(DRILL + 32, "ksentinel watch drill", "ksentinel list"));
    }

    @Test
    void labelLengthAndWatchLimit() throws IOException {
        List<String> out = run(DRILL + 32, "#look 0 64 3", "/ksentinel watch abcdefghijklmnopqrstuvwxy",
                "/ksentinel watch abcdefghijklmnopqrstuvwx", "/ksentinel watch a2", "/ksentinel watch a3", "/ksentinel watch a4",
                "/ksentinel watch a5", "/ksentinel watch a6", "/ksentinel watch a7", "/ksentinel watch a8", "/ksentinel watch a9",
                "#place 0 64 5 create:gearbox 16", "#look 0 64 5", "/ksentinel watch A2", "/ksentinel check a2");
        // The 24-character label and a2 to a8 fill indexes 1 to 8, making 8 watches, so a9 at
        // index 9 is refused.
        assertEquals(FAILURE + "A label must be 1 to 24 characters long.", out.get(0));
        assertEquals(FAILURE + "You can watch at most 8 blocks.", out.get(9));
        // At the limit, watch A2 still succeeds by reusing label a2, moving it to the gearbox with
        // the new spelling.
        assertEquals(CHAT + "A2 at 0 64 5: running at 16.0 RPM", out.get(11));
    }

    @Test
    void watchRefusesAirPlainAndFarBlocks() throws IOException {
        String refused = FAILURE + "Aim at a rotating block within 20 blocks.";
        // Air has nothing placed, stone has no block entity, and the shaft is 21 blocks from the
        // player at 0 64 0.
        assertEquals(List.of(refused, refused, refused), run("#look 0 64 3", "/ksentinel watch air",
                "#place 0 64 3 minecraft:stone", "/ksentinel watch stone", "#place 0 64 21 create:shaft 32", "#look 0 64 21", "/ksentinel watch far"));
    }

    @Test
    void states() throws IOException {
        List<String> out = watchingDrill("#place 0 64 4 create:shaft 0", "#look 0 64 4", "/ksentinel watch stopped",
                "#place 0 64 5 create:shaft 8 overstressed", "#look 0 64 5", "/ksentinel watch overstressed",
                "#place 0 64 -17 create:shaft 8", "#look 0 64 -17", "/ksentinel watch unloaded", "#unload 0 -17",
                "#place 0 64 6 create:shaft 8", "#look 0 64 6", "/ksentinel watch missing", "#remove 0 64 6", "/ksentinel list");
        // Indexes 0 to 4 are four confirmations and the header; -17 >> 4 is -2, so #unload 0 -17
        // leaves chunk 0 with the other blocks loaded.
        assertEquals(List.of("[chat] - drill at 0 64 3: running at 32.0 RPM", "[chat] - stopped at 0 64 4: stopped",
                "[chat] - overstressed at 0 64 5: overstressed", "[chat] - unloaded at 0 64 -17: unloaded",
                "[chat] - missing at 0 64 6: missing"), out.subList(5, 10));
    }

    @Test
    void freshWatchQuietAndSpeedAlertsFromAQuarterWithA1RpmFloor() throws IOException {
        // 32 to 40 moves 8, exactly a quarter of 32, and alerts; 40 to 49 moves 9, under a quarter
        // of 40; 0.5 to 0.7 moves 0.2, over a quarter but under the 1 RPM floor.
        assertEquals(List.of(ALERT + "drill changed speed, now at 40.0 RPM", ALERT + "drill changed speed, now at 0.5 RPM"),
                watchingDrill("#tick 20", DRILL + 40, "#tick 20", DRILL + 49, "#tick 20", DRILL + 0.5, "#tick 20", DRILL + 0.7, "#tick 20"));
    }

    @Test
    void reversalAndStateChangesAlertOnce() throws IOException {
        // Each change, to -32, 0 and 64, alerts once in its 20 ticks.
        assertEquals(List.of(ALERT + "drill reversed, now at -32.0 RPM", ALERT + "drill is now stopped", ALERT + "drill is now running at 64.0 RPM"),
                watchingDrill(DRILL + -32, "#tick 20", DRILL + 0, "#tick 20", DRILL + 64, "#tick 20"));
    }
}
