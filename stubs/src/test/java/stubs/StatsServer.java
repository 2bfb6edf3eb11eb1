package stubs;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the statistics server (tj.player.example/gm202/report/wm/video/{path}): takes the
 * play-statistics and search-miss reports and answers "OK"; {@link StubServer} records them.
 */
public final class StatsServer {

    private static final String REPORTS = "tj.player.example/gm202/report/wm/video/";

    private StatsServer() {
    }

    public static void serve(StubServer server) {
        server.route(REPORTS + "*", r -> new StubServer.Reply(200, "OK".getBytes(StandardCharsets.UTF_8), "text/plain"));
    }
}
