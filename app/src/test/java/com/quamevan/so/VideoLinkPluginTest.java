/*
 * Checks the plug-in that the app loads at start. setUp puts BilibiliServer's answers on
 * StubServer and waits until PluginMidWareManager holds the preloaded plug-in. The tests then
 * drive the plug-in through VideoUtil. One test follows a film page to the concat file that holds
 * the play link and checks the request the plug-in sent. The other clears the server to get the IO
 * error code and checks which sources are supported.
 */
package com.quamevan.so;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quamevan.player.common.VideoUtil;
import com.quamevan.player.common.plugins.BasePluginDefault;
import com.quamevan.player.common.plugins.NewVideoInfo;
import com.quamevan.player.common.plugins.PluginMidWareManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Verifier;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import kotlin.Pair;
import stubs.BilibiliServer;
import stubs.StubServer;

/**
 * The video-link plug-in. The app's start preloads PluginMidWareApi2 from the jar shipped
 * as R.raw.plugins_dex, and the plug-in turns a film's page URL into the video site's play link.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoLinkPluginTest {

    @Rule
    public final Verifier noCrash = UpdateDbTest.failOnCrash();

    private static final PluginMidWareManager.Companion PLUGINS = PluginMidWareManager.Companion;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        UpdateDbTest.prepareLaunch();
        server = StubServer.get();
        server.clear();
        BilibiliServer.serve(server);
        // VideoSoSoApp preloads the plug-in on an io thread
        assertTrue(UpdateDbTest.waitFor(() -> PLUGINS.getPlugin() != null));
    }

    @Test
    public void preloadedPluginTurnsAFilmPageIntoItsPlayLink() throws Exception {
        BasePluginDefault plugin = PLUGINS.getPlugin();
        assertEquals("com.quamevan.player.common.plugins.PluginMidWareApi2", plugin.getClass().getName());
        // A class loader other than the host's shows that the class came from the jar and not from
        // the app's own classes.
        assertNotSame("loaded from the jar", BasePluginDefault.class.getClassLoader(), plugin.getClass().getClassLoader());

        String page = "https://m.bilibili.com/video/av1001.html";
        // the play link comes as the ffconcat list the host's player and group download read
        Pair<String, String> played = VideoUtil.parserWebPage(page, "哔哩哔哩");
        assertEquals(BilibiliServer.QUALITY, played.getFirst());
        assertEquals("ffconcat version 1.0\nfile " + BilibiliServer.playLink(1001) + "\n",
                new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(played.getSecond()))));
        // the video's cid from the page, the page as Referer; the player then sends the site's
        StubServer.Request api = server.requestsTo("interface.bilibili.com/v2/playurl").get(0);
        assertTrue(api.query, api.query.contains("cid=1001&"));
        assertEquals(page, api.headers.get("Referer").get(0));
        // The headers answer is kept per source and holds what the latest parse gave, so it
        // depends on the parse above.
        assertEquals(Map.of("Referer", "https://www.bilibili.com/"), PLUGINS.getIjkPlayHeader("headers", "哔哩哔哩"));
    }

    @Test
    public void siteDownGivesItsErrorAndOtherSitesAreNotSupported() {
        // With no answers on the server the page read fails, which gives code 3 and an empty
        // result.
        server.clear();
        NewVideoInfo info = VideoUtil.parserWebPageDefault("https://m.bilibili.com/bangumi/play/ep20011", "哔哩哔哩");
        assertEquals(3, info.getCode());
        assertTrue(info.getResult().isEmpty());
        assertEquals("读取视频页面失败", PLUGINS.getErrStr(info.getCode()));
        // With no result that carries a link, filterQuality gives null.
        assertNull(PLUGINS.filterQuality(info));

        assertEquals(PluginMidWareManager.ERR_CODE.CODE_NO_ERROR, PLUGINS.isSupport("哔哩哔哩"));
        assertEquals(PluginMidWareManager.ERR_CODE.CODE_NOT_SUPPORT, PLUGINS.isSupport("优酷"));
        // A source with no matching site gives null rather than an info with an error code.
        assertNull(VideoUtil.parserWebPageDefault("https://v.youku.com/v_show/id_1.html", "优酷"));
    }
}
