/*
 * Checks the update checker against an HTTP server on the loopback address, whose status and body
 * each test can change. startWith points the checker at a URL, restarts the plug-in and ticks
 * until the notice appears or the ticks run out. A newer tag is logged and told to permitted
 * players. An equal tag, an error status, a missing or blank tag, a closed port or a blank URL
 * produce no notice.
 */
package com.miberen.vistazo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 17: the update checker, against a release server of the test's own on 127.0.0.1. */
class UpdateCheckerTest {

    private static final String NOTICE = "Nueva version disponible: v2.0.0 (actual: 1.0.0)";

    @TempDir
    File folder;
    HttpServer http;
    String url;
    /**
     * Volatile because the HTTP server's threads read these while the test thread changes them
     * between cases.
     */
    volatile int status = 200;
    volatile String body = "{\"tag_name\": \"v2.0.0\", \"name\": \"Vistazo\"}";

    @BeforeEach
    void serve() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into url.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        http.start();
        url = "http://127.0.0.1:" + http.getAddress().getPort() + "/releases/latest";
    }

    @AfterEach
    void stopServing() {
        http.stop(0);
    }

    /** Starts the plug-in with the checker on at the given URL and ticks until a notice or the last tick. */
    private String startWith(StandIn server, String checkUrl, int ticks, String... lines) throws Exception {
        server.run("config update-checker.enabled true", "config update-checker.url " + checkUrl);
        server.restart();
        server.run(lines);
        String out = "";
        // Stops early once the notice appears, so a quiet case uses all its ticks.
        for (int i = 0; i < ticks && !out.contains("Nueva version"); i++) out += server.run("tick");
        return out;
    }

    @Test
    void aNewerTagIsLoggedAndToldToPlayersWhoMayReload() throws Exception {
        String out = startWith(new StandIn(folder), url, 60, "op");
        assertTrue(out.contains("[log] INFO [Vistazo] [Vistazo] " + NOTICE + "\n"), out);
        // Only the op player gets the chat notice; the next test checks that a player without op
        // does not.
        assertTrue(out.contains("[chat] §e[Vistazo] Nueva version disponible: §fv2.0.0§e (actual: 1.0.0)\n"), out);
    }

    @Test
    void equalTagsFailedRequestsAndBlankUrlsSayNothing() throws Exception {
        StandIn server = new StandIn(folder);
        String notOp = startWith(server, url, 60);
        assertTrue(notOp.contains(NOTICE) && !notOp.contains("[chat]"), notOp);
        String closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
        String[][] cases = {
            {"200", "{\"tag_name\":\"1.0.0\"}", url},
            {"500", body, url},
            {"200", "{\"name\": \"v2.0.0\"}", url},
            {"200", "{\"tag_name\": \" \"}", url},
            {"200", body, closedPort},
            {"200", body, "'  '"},
        };
        for (String[] quiet : cases) {
            status = Integer.parseInt(quiet[0]);
            body = quiet[1];
            String out = startWith(server, quiet[2], 20);
            assertFalse(out.contains("Nueva version"), String.join(" ", quiet));
        }
    }
}
