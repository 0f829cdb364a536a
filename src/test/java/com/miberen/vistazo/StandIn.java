package com.miberen.vistazo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import standin.StandInServer;

/**
 * The plug-in on the stand-in server, as a server loads it, over a data folder of the test's own.
 */
final class StandIn {

    private final File folder;
    private ByteArrayOutputStream out;
    private StandInServer server;

    StandIn(File folder) throws Exception {
        this.folder = folder;
        start();
    }

    /** Enables the plug-in on a new server over the same folder. */
    void start() throws Exception {
        out = new ByteArrayOutputStream();
        File classes = new File(VistazPlugin.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        server = new StandInServer(classes, folder, new PrintStream(out, true, StandardCharsets.UTF_8));
        server.enable();
    }

    void restart() throws Exception {
        server.disable();
        start();
    }

    void stop() {
        server.disable();
    }

    /** Runs the lines and returns what they printed, colour codes kept. */
    String run(String... lines) throws Exception {
        int from = out.size();
        for (String line : lines) server.run(line);
        return new String(Arrays.copyOfRange(out.toByteArray(), from, out.size()), StandardCharsets.UTF_8);
    }

    /** What the server printed since it started. */
    String output() {
        return out.toString(StandardCharsets.UTF_8);
    }

    /** The same text without its colour codes. */
    static String plain(String text) {
        return text.replaceAll("§.", "");
    }

    File file(String path) {
        return new File(folder, "Vistazo/" + path);
    }
}
