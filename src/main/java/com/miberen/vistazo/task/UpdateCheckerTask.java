package com.miberen.vistazo.task;

import com.miberen.vistazo.VistazPlugin;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;

/**
 * Checks a configurable URL for the latest plugin version. Only reads
 * information; never downloads or executes remote code.
 *
 * <p>The expected response body is a JSON document with a {@code tag_name}
 * field, matching the GitHub Releases API format:
 *
 * <pre>
 * { "tag_name": "v1.2.3", ... }
 * </pre>
 */
public class UpdateCheckerTask implements Runnable {

    private final VistazPlugin plugin;

    /** The latest version we found, or {@code null} if the check has not run yet. */
    private volatile String latestVersion = null;

    public UpdateCheckerTask(VistazPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        String url = plugin.getConfig().getString("update-checker.url", "").trim();
        // A blank URL turns the check off.
        if (url.isBlank()) {
            return;
        }

        // URI.create throws IllegalArgumentException for a malformed URL, which the catch below
        // swallows.
        try {
            HttpClient client = HttpClient.newBuilder()
                    .connectTimeout(Duration.ofSeconds(5))
                    .build();

            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(url))
                    .header("User-Agent", "Vistazo-UpdateChecker/1.0")
                    .timeout(Duration.ofSeconds(6))
                    .GET()
                    .build();

            HttpResponse<String> response = client.send(request,
                    HttpResponse.BodyHandlers.ofString());

            // Any other status keeps the version found by an earlier check, if any.
            if (response.statusCode() == 200) {
                // Written on the thread running the check and read by the main-thread lambda and
                // getLatestVersion, which is why the field is volatile.
                latestVersion = parseVersion(response.body());
            }
        } catch (InterruptedException e) {
            // The interrupt is kept for whoever stops this thread.
            Thread.currentThread().interrupt();
        } catch (IOException | IllegalArgumentException ignored) {
            // Never crash the plugin over a failed update check.
        }

        if (latestVersion == null) {
            return;
        }

        String current = plugin.getDescription().getVersion();
        // Case-sensitive comparison with the plugin.yml version, past the tag's leading "v"; any
        // difference triggers the notice.
        if (latestVersion.equals(current) || latestVersion.equals("v" + current)) {
            return;
        }

        // Notify from the main server thread.
        Bukkit.getScheduler().runTask(plugin, () -> {
            String msg = ChatColor.YELLOW + "[Vistazo] Nueva version disponible: "
                    + ChatColor.WHITE + latestVersion
                    + ChatColor.YELLOW + " (actual: " + current + ")";
            plugin.getLogger().info(ChatColor.stripColor(msg));
            // Only players with vistazo.reload are told; the console gets the same text with
            // colors stripped.
            Bukkit.getOnlinePlayers().stream()
                    .filter(p -> p.hasPermission("vistazo.reload"))
                    .forEach(p -> p.sendMessage(msg));
        });
    }

    /**
     * Minimal JSON extraction without any third-party library.
     * Reads the {@code tag_name} field documented above.
     */
    private static String parseVersion(String json) {
        // GitHub-Releases style: { "tag_name": "v1.2.3" }
        int idx = json.indexOf("\"tag_name\"");
        if (idx >= 0) {
            // "tag_name" with its quotes is 10 characters, so idx + 11 skips the key and one more
            // character, and the next quote opens the value. E.g. {"tag_name":"v1.2.3"}: idx = 1,
            // value quote at 12, result v1.2.3.
            int start = json.indexOf('"', idx + 11);
            if (start >= 0) {
                start++;
                int end = json.indexOf('"', start);
                // An empty or blank value yields null, the same as a missing field.
                if (end > start) {
                    String v = json.substring(start, end).trim();
                    return v.isBlank() ? null : v;
                }
            }
        }

        return null;
    }

    /** @return the latest version discovered, or {@code null} if unknown. */
    public String getLatestVersion() {
        // Keeps the last successful result; failed checks do not reset it.
        return latestVersion;
    }
}
