package stubs;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the browser's search engines (Shenma m.sm.cn, Baidu m.baidu.com, Sogou m.sogou.com,
 * Duoji www.dogedoge.com) and for the two video sites their results list. A results page lists
 * both sites for each film of {@link #FILMS} whose name the query holds (none for any other
 * query). Site A (www.movie-a.example) shows a film's mp4, torrent, magnet and ed2k links on its
 * page; site B (bt.movie-b.example) shows only a "next page" link on its first page, and the links
 * on the second.
 */
public final class SearchEngineServer {

    public static final List<String> FILMS = Arrays.asList("流浪地球", "功夫");
    public static final String SITE_A = "http://www.movie-a.example";
    public static final String SITE_B = "http://bt.movie-b.example";

    private SearchEngineServer() {
    }

    /** Site A's page of a film. */
    public static String siteAPage(String film) {
        return SITE_A + "/film?name=" + enc(film);
    }

    /** Site B's first page of a film. */
    public static String siteBPage(String film) {
        return SITE_B + "/film?name=" + enc(film);
    }

    public static String mp4(String site, String film) {
        return site + "/files/" + enc(film) + ".mp4";
    }

    public static String torrent(String site, String film) {
        return site + "/files/" + enc(film) + ".torrent";
    }

    /**
     * The btih here is the film name's hashCode written as 40 hex digits, not the SHA-1 of a
     * torrent's info dictionary that a real magnet link carries.
     */
    public static String magnet(String film) {
        return "magnet:?xt=urn:btih:" + String.format("%040x", Math.abs((long) film.hashCode())) + "&dn=" + enc(film);
    }

    /**
     * The 32-digit hash here is also the name's hashCode, not an ed2k hash computed from the
     * file's content.
     */
    public static String ed2k(String film) {
        return "ed2k://|file|" + enc(film) + ".mkv|1048576|" + String.format("%032X", Math.abs((long) film.hashCode())) + "|/";
    }

    public static void serve(StubServer server) {
        StubServer.Route results = r -> {
            String query = param(r.query, r.host.equals("m.baidu.com") ? "word" : r.host.equals("m.sogou.com") ? "keyword" : "q");
            StringBuilder html = new StringBuilder("<html><head><title>" + query + " - 搜索</title></head><body>");
            for (String film : FILMS) {
                // Unlike a real search engine, a query that names no film of FILMS gets a page
                // with no results.
                if (query.contains(film)) {
                    html.append("<div class=\"result\"><a href=\"").append(siteAPage(film)).append("\">")
                            .append(film).append(" 在线观看 - 影视A站</a></div>")
                            .append("<div class=\"result\"><a href=\"").append(siteBPage(film)).append("\">")
                            .append(film).append(" BT下载 - 影视B站</a></div>");
                }
            }
            return page(html.append("</body></html>").toString());
        };
        server.route("m.sm.cn/s", results);
        server.route("m.baidu.com/s", results);
        server.route("m.sogou.com/web/searchList.jsp", results);
        server.route("www.dogedoge.com/results", results);

        server.route("www.movie-a.example/film", r -> {
            String film = param(r.query, "name");
            return page("<html><head><title>" + film + " - 影视A站</title></head><body><h1>" + film + "</h1><ul>"
                    + "<li><a href=\"" + mp4(SITE_A, film) + "\">" + film + " 高清 mp4</a></li>"
                    + "<li><a href=\"" + torrent(SITE_A, film) + "\">" + film + " 种子</a></li>"
                    + "<li><a href=\"" + magnet(film) + "\">" + film + " 磁力链接</a></li>"
                    + "<li><a href=\"" + ed2k(film) + "\">" + film + " 电驴</a></li>"
                    + "</ul></body></html>");
        });
        // Every path under /files/ answers the same 1024 zero bytes, whatever type of file its
        // name gives.
        server.route("www.movie-a.example/files/*", r -> new StubServer.Reply(200, new byte[1024], "application/octet-stream"));

        server.route("bt.movie-b.example/film", r -> {
            String film = param(r.query, "name");
            if (!"2".equals(param(r.query, "page"))) {
                return page("<html><head><title>" + film + " - 影视B站</title></head><body><p>" + film
                        + " 的资源在下一页</p><a href=\"/film?name=" + enc(film) + "&page=2\">下一页</a></body></html>");
            }
            return page("<html><head><title>" + film + " 第2页 - 影视B站</title></head><body><ul>"
                    + "<li><a href=\"" + mp4(SITE_B, film) + "\">" + film + " 1080P mp4</a></li>"
                    + "<li><a href=\"" + magnet(film + "B") + "\">" + film + " 磁力</a></li>"
                    + "</ul></body></html>");
        });
        server.route("bt.movie-b.example/files/*", r -> new StubServer.Reply(200, new byte[1024], "application/octet-stream"));
    }

    private static StubServer.Reply page(String html) {
        return new StubServer.Reply(200, html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    /** A query parameter, decoded ("" when missing). */
    static String param(String query, String name) {
        if (query == null) {
            return "";
        }
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                try {
                    return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return "";
    }

    static String enc(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
