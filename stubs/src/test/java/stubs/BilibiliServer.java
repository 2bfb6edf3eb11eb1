package stubs;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Bilibili, the video site the video-link plug-in (extractor, Bilibili.kt) reads:
 * the video and bangumi pages (m./www.bilibili.com) with their window.__INITIAL_STATE__, the
 * playurl APIs (interface.bilibili.com for videos, bangumi.bilibili.com for bangumi episodes) and
 * the video files they point to (upos.bilivideo.com). A page's number (av1001, ep20011, ss2001)
 * is its cid; the API answers one mp4 segment for the cid. The request sign is not checked.
 */
public final class BilibiliServer {

    private static final Pattern PAGE_ID = Pattern.compile("/(av|ep|ss)(\\d+)");
    private static final Pattern CID = Pattern.compile("(?:^|&)cid=(\\d+)");
    /** 1080P, as Bilibili.kt names quality 80. */
    public static final String QUALITY = "高清 1080P";

    private BilibiliServer() {
    }

    /** The play link the API gives for a page's cid (served here too). */
    public static String playLink(long cid) {
        return "https://upos.bilivideo.com/video/" + cid + ".mp4";
    }

    public static void serve(StubServer server) {
        StubServer.Route page = r -> {
            Matcher m = PAGE_ID.matcher(r.path);
            if (!m.find()) {
                return new StubServer.Reply(404, new byte[0], "text/html");
            }
            String state = m.group(1).equals("av")
                    ? "{\"videoData\":{\"aid\":" + m.group(2) + ",\"cid\":" + m.group(2) + "}}"
                    : "{\"epInfo\":{\"id\":" + m.group(2) + ",\"cid\":" + m.group(2) + "},\"mediaInfo\":{\"ssType\":5}}";
            String html = "<html><head><title>bilibili</title></head><body><script>window.__INITIAL_STATE__="
                    + state + ";(function(){var s=document.currentScript;}());</script></body></html>";
            return new StubServer.Reply(200, html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        };
        server.route("m.bilibili.com/video/*", page);
        server.route("m.bilibili.com/bangumi/play/*", page);
        server.route("www.bilibili.com/bangumi/play/*", page);

        StubServer.Route api = r -> {
            Matcher m = CID.matcher(r.query == null ? "" : r.query);
            if (!m.find()) {
                return StubServer.Reply.json("{\"code\":-400,\"message\":\"no cid\"}");
            }
            long cid = Long.parseLong(m.group(1));
            return StubServer.Reply.json("{\"code\":0,\"format\":\"mp4\",\"timelength\":1200000,\"quality\":80,"
                    + "\"vip_status\":0,\"durl\":[{\"order\":1,\"length\":1200000,\"size\":2048,\"url\":\""
                    + playLink(cid) + "\"}]}");
        };
        server.route("interface.bilibili.com/v2/playurl", api);
        server.route("bangumi.bilibili.com/player/web_api/v2/playurl", api);

        server.route("upos.bilivideo.com/video/*", r -> new StubServer.Reply(200, new byte[2048], "video/mp4"));
    }
}
