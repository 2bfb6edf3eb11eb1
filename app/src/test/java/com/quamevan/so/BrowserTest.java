/*
 * Exercises the browser's search, suggestion, sniffing, download, bookmark and share paths on a
 * fixed 360 by 780 dp screen. setUp resets the download database and user manager statics and adds
 * the SearchEngineServer pages to the cleared StubServer. open builds a BrowserActivity, with a
 * URL extra when one is given, and idles 600 ms so the search box listener is live. Because no
 * page loads, pageFinished calls the WebViewClient itself and passes the HTML, fetched over
 * java.net.URL, to the sniffer_callback interface. Results are read from the shadow WebView's last
 * loaded URL, the sniffer adapter, the download history table and toasts; waitFor polls for up to
 * 30 seconds.
 */
package com.quamevan.so;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.quamevan.btso.R;
import com.quamevan.player.common.SharedPreferencesUtil;
import com.altevia.player.db.user.bean.DownloadHistory;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.download.DBManagerBase;
import com.quamevan.player.download.DownloadService;
import com.altevia.player.db.user.UserManager;
import com.welnolio.browser.act.BookmarkActivity;
import com.welnolio.browser.act.BrowserActivity;
import com.welnolio.browser.act.HomeActivity;
import com.welnolio.browser.act.HubWebActivity;
import com.welnolio.browser.browser.SnifferJsCallback;
import com.welnolio.browser.link.model.SnifferLink;
import com.welnolio.browser.sniffer.model.SnifferResult;
import com.welnolio.browser.sniffer.model.SnifferResultBinding;
import com.welnolio.browser.sniffer.ui.SnifferListAdapter;
import com.tencent.smtt.sdk.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Verifier;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.SearchEngineServer;
import stubs.StubServer;

/**
 * The browser with its search engines and the link sniffer, against the stand-in engines
 * and video sites (SearchEngineServer). The WebView loads nothing under Robolectric: where a page
 * would finish, the test hands the page's HTML to the browser's sniffer_callback, as the page's
 * script does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class BrowserTest {

    @Rule
    public final Verifier noCrash = UpdateDbTest.failOnCrash();

    /**
     * Controllers that tearDown closes; the bookmark and share tests add their extra activities
     * here too.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        UpdateDbTest.prepareLaunch();
        UpdateDbTest.resetStatic(DBManagerBase.class, "mDaoSession");
        UpdateDbTest.resetStatic(UserManager.class, "instance");
        StubServer server = StubServer.get();
        server.clear();
        // The engine and site pages are added before any activity opens, so the first fetch finds
        // them.
        SearchEngineServer.serve(server);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    private BrowserActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class);
        // Without a URL the browser opens empty, and loaded later returns null for it.
        if (url != null) {
            intent.putExtra("URL", url);
        }
        ActivityController<BrowserActivity> c = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        opened.add(c);
        // the search box is listened to from 500 ms on
        idle(600);
        return c.get();
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task that falls due, so
        // delayed posts fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Polls for up to 30 seconds of real time; each round advances the looper 100 ms, checks the
     * condition and then sleeps 30 ms so background threads can progress, and an interrupt ends
     * the wait as a failure.
     */
    private static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            idle(100);
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    private static android.webkit.WebView page(BrowserActivity ba) {
        // The browser view wraps a platform WebView; getView returns it so that Robolectric's
        // shadow can reach it.
        return (android.webkit.WebView) ((WebView) ba.findViewById(R.id.browser)).getView();
    }

    private static String loaded(BrowserActivity ba) {
        // Returns the last URL passed to loadUrl on the inner WebView, or null if none was.
        return shadowOf(page(ba)).getLastLoadedUrl();
    }

    private static void search(BrowserActivity ba, int engine, String query) {
        ((Spinner) ba.findViewById(R.id.sp_engine)).setSelection(engine);
        ((SearchView) ba.findViewById(R.id.search_view)).setQuery(query, true);
        idle(100);
    }

    /** The texts shown under a view. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Only visible text views count; the check is made per view, so a visible label inside a
        // hidden parent is still listed.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The sites of the sniffer panel, each with the addresses of its links. */
    private static List<String> sniffed(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // all() holds every adapter item; only SnifferResultBinding items are sites, and any other
        // item is skipped.
        for (Object item : ((SnifferListAdapter) list.getAdapter()).all()) {
            if (item instanceof SnifferResultBinding) {
                SnifferResult site = ((SnifferResultBinding) item).ret;
                // Each line is the site URL followed by its link URLs, separated by spaces, in the
                // site's order.
                StringBuilder line = new StringBuilder(site.getUrl());
                for (SnifferLink link : site.getLinks()) {
                    line.append(' ').append(link.getUrl());
                }
                out.add(line.toString());
            }
        }
        return out;
    }

    /** The sniff of a results page has ended: its two sites and the footer saying there are no more. */
    private static boolean sniffDone(RecyclerView list) {
        // Three children are the two site rows plus the footer; contentEquals is used because
        // getText returns a CharSequence.
        return list.getChildCount() == 3
                && "没有更多了".contentEquals(((TextView) list.getChildAt(2).findViewById(R.id.tv_tip)).getText());
    }

    /** Plays the page's part once it has loaded: the page finishes and its script hands over its HTML. */
    private static void pageFinished(BrowserActivity ba, String url) throws Exception {
        android.webkit.WebView view = page(ba);
        // The browser's own WebViewClient is called directly, since no page finishes under
        // Robolectric.
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        String html;
        // The HTML is fetched from the served page with a plain URL stream and decoded as UTF-8.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            html = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
        ((SnifferJsCallback) shadowOf(view).getJavascriptInterface("sniffer_callback")).onHtml(html);
    }

    @Test
    public void queryLoadsTheEnginesResultsAndSniffingListsTheSitesAndTheirLinks() {
        BrowserActivity ba = open(null);
        search(ba, 1, "流浪地球 mp4");
        // The query is form-encoded: each character becomes its UTF-8 bytes in %XX form and the
        // space becomes a plus sign.
        assertEquals("https://m.baidu.com/s?word=%E6%B5%81%E6%B5%AA%E5%9C%B0%E7%90%83+mp4", loaded(ba));

        ba.findViewById(R.id.btn_sniffer).performClick();
        // The sniffer panel is added asynchronously, so its list is waited for before use.
        assertTrue(waitFor(() -> ba.findViewById(R.id.rv_link_list) != null));
        RecyclerView list = ba.findViewById(R.id.rv_link_list);
        assertTrue(waitFor(() -> sniffed(list).size() == 2));
        String film = "流浪地球";
        assertEquals(List.of(
                SearchEngineServer.siteAPage(film) + " " + SearchEngineServer.mp4(SearchEngineServer.SITE_A, film)
                        + " " + SearchEngineServer.torrent(SearchEngineServer.SITE_A, film)
                        + " " + SearchEngineServer.magnet(film) + " " + SearchEngineServer.ed2k(film),
                // site B's links are on its next page
                SearchEngineServer.siteBPage(film) + " " + SearchEngineServer.mp4(SearchEngineServer.SITE_B, film)
                        + " " + SearchEngineServer.magnet(film + "B")), sniffed(list));
        // The footer arrives after the links, so the end of the sniff is waited for separately.
        assertTrue(waitFor(() -> sniffDone(list)));

        // a found site opens in the site panel with its links
        list.getChildAt(1).performClick();
        // The site panel lists the two links of that site.
        assertTrue(waitFor(() -> ba.findViewById(R.id.rv_links) != null
                && ((RecyclerView) ba.findViewById(R.id.rv_links)).getChildCount() == 2));
        androidx.fragment.app.Fragment panel = ba.getSupportFragmentManager().findFragmentById(R.id.fl_site_container);
        assertTrue(panel instanceof com.welnolio.browser.sniffer.ui.SiteLinksFragment);
        assertEquals(SearchEngineServer.siteBPage(film),
                ((TextView) panel.getView().findViewById(R.id.tv_title)).getText().toString());
    }

    /** Sniffs the site page shown and waits for its panel to list the links. */
    private static RecyclerView sniffSitePage(BrowserActivity ba, String url, int links) throws Exception {
        pageFinished(ba, url);
        ba.findViewById(R.id.btn_sniffer).performClick();
        assertTrue(waitFor(() -> {
            RecyclerView list = ba.findViewById(R.id.rv_links);
            return list != null && list.getChildCount() == links;
        }));
        return ba.findViewById(R.id.rv_links);
    }

    @Test
    public void sniffingASitePageListsItsLinksInTheSitePanel() throws Exception {
        // site B's page has no link itself: the sniffer fetches its next page
        String url = SearchEngineServer.siteBPage("功夫");
        BrowserActivity ba = open(url);
        assertEquals(url, loaded(ba));
        // The two links expected are the site's mp4 and its magnet.
        RecyclerView list = sniffSitePage(ba, url, 2);
        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.contains(SearchEngineServer.mp4(SearchEngineServer.SITE_B, "功夫")));
        assertTrue(shown.toString(), shown.contains(SearchEngineServer.magnet("功夫B")));
    }

    @Test
    public void aLinksDownloadButtonAndDownloadAllOfCheckedLinksCreateDownloadTasks() throws Exception {
        // The download library's singleton is reset, so this test gets a fresh instance.
        UpdateDbTest.resetStatic(com.xunlei.downloadlib.XLDownloadManager.class, "sInstance");
        CacheSettingUtil.setAllowNonWifiInSP(RuntimeEnvironment.getApplication(), true);
        // The service is destroyed in finally, so it does not outlive a failing assertion.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
        try {
            String url = SearchEngineServer.siteAPage("功夫");
            BrowserActivity ba = open(url);
            // rows: mp4, torrent, magnet, ed2k
            RecyclerView list = sniffSitePage(ba, url, 4);
            // The download button on row 0 makes a task for the mp4 alone.
            list.getChildAt(0).findViewById(R.id.ib_dl).performClick();
            String mp4 = SearchEngineServer.mp4(SearchEngineServer.SITE_A, "功夫");
            // tasks holds every task's initial URL, so comparing it to a one-element set means no
            // other task was made.
            assertTrue(waitFor(() -> tasks().equals(Set.of(mp4))));

            ((CheckBox) list.getChildAt(1).findViewById(R.id.cb_dl)).setChecked(true);
            ((CheckBox) list.getChildAt(2).findViewById(R.id.cb_dl)).setChecked(true);
            // Download all takes the checked rows 1 and 2, the torrent and the magnet; the ed2k
            // row stays unchecked, so the set grows to three.
            ba.findViewById(R.id.btn_dl_start).performClick();
            assertTrue(waitFor(() -> tasks().equals(Set.of(mp4,
                    SearchEngineServer.torrent(SearchEngineServer.SITE_A, "功夫"), SearchEngineServer.magnet("功夫")))));
        } finally {
            service.destroy();
        }
    }

    /** The addresses of the download manager's tasks. */
    private static Set<String> tasks() {
        Set<String> out = new HashSet<>();
        // A new set is built from the download history table on every poll.
        for (DownloadHistory row : DBManagerBase.getSession(RuntimeEnvironment.getApplication()).getDownloadHistoryDao().loadAll()) {
            out.add(row.getInit_url());
        }
        return out;
    }

    @Test
    public void aQueryTheEnginesFindNothingForShowsTheEmptyView() {
        BrowserActivity ba = open(null);
        search(ba, 0, "没有这部片 mp4");
        // Engine index 0 gives the /s?q= form.
        assertEquals("https://m.sm.cn/s?q=%E6%B2%A1%E6%9C%89%E8%BF%99%E9%83%A8%E7%89%87+mp4", loaded(ba));
        ba.findViewById(R.id.btn_sniffer).performClick();
        assertTrue(waitFor(() -> {
            // Both checks are made because the empty view can exist in the layout without being
            // shown.
            View nothing = ba.findViewById(R.id.cl_nothing_container);
            return nothing != null && nothing.isShown();
        }));
    }

    @Test
    public void typedTextShowsKeywordSuggestionsAndAPickedOneIsSearched() {
        BrowserActivity ba = open(null);
        SearchView box = ba.findViewById(R.id.search_view);
        // The text field gets focus and the query is set without submitting, so suggestions appear
        // and no page loads.
        box.findViewById(androidx.appcompat.R.id.search_src_text).requestFocus();
        box.setQuery("功夫", false);
        RecyclerView keywords = ba.findViewById(R.id.rv_keywords);
        // Four suggestions appear: the text as typed and three forms with a resource word added.
        assertTrue(waitFor(() -> keywords.getChildCount() == 4));
        assertEquals(List.of("功夫", "功夫 mp4", "功夫 种子", "功夫 磁力"), texts(keywords));

        // Child 2 is the third suggestion, which is then searched with the spinner left at index
        // 0.
        keywords.getChildAt(2).performClick();
        idle(100);
        assertEquals("https://m.sm.cn/s?q=%E5%8A%9F%E5%A4%AB+%E7%A7%8D%E5%AD%90", loaded(ba));
    }

    @Test
    public void aQueryWithoutAResourceWordIsAskedAboutUnlessTheReleaseIsHeldBack() {
        BrowserActivity ba = open(null);
        // A query without a resource word brings up the tip dialog instead of loading a page.
        search(ba, 1, "功夫");
        androidx.appcompat.app.AlertDialog tip = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        // "use the recommended words" lists them instead of searching
        tip.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView keywords = ba.findViewById(R.id.rv_keywords);
        assertTrue(waitFor(() -> keywords.getChildCount() == 4));
        // Choosing the suggestions loaded no page.
        assertEquals(null, loaded(ba));

        // the gate answers from the flag the app keeps: held back, the query runs as typed and is sniffed
        SharedPreferencesUtil.instance("AUDIT").saveData(ba, "PASSED", false);
        search(ba, 1, "流浪地球");
        // The dialog count is still one, so the second query showed no tip.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // The second query is loaded as typed, with no resource word added.
        assertEquals("https://m.baidu.com/s?word=%E6%B5%81%E6%B5%AA%E5%9C%B0%E7%90%83", loaded(ba));
        assertTrue(waitFor(() -> ba.findViewById(R.id.rv_link_list) != null
                && sniffDone(ba.findViewById(R.id.rv_link_list))));
    }

    @Test
    public void sniffingWithNoPageAndNoQueryIsRefused() {
        BrowserActivity ba = open(null);
        ba.findViewById(R.id.btn_sniffer).performClick();
        // 600 ms of looper time lets the toast be posted.
        idle(600);
        assertEquals("请输入要搜索的内容", ShadowToast.getTextOfLatestToast());
        assertEquals(null, loaded(ba));
        assertEquals(null, ba.findViewById(R.id.rv_link_list));
    }

    @Test
    public void theFavouriteButtonSavesABookmarkTheBookmarkScreenListsAndOpens() {
        String url = SearchEngineServer.siteAPage("功夫");
        BrowserActivity ba = open(url);
        // The favourite button saves the page shown as a bookmark, and a toast confirms it once it
        // is saved.
        ba.findViewById(R.id.ib_favorite).performClick();
        assertTrue(waitFor(() -> "已加入书签".equals(ShadowToast.getTextOfLatestToast())));

        // Opened with no intent; its list fills asynchronously, so the test waits for one row.
        ActivityController<BookmarkActivity> c = Robolectric.buildActivity(BookmarkActivity.class).setup();
        opened.add(c);
        RecyclerView list = c.get().findViewById(R.id.rv_bookmarks);
        assertTrue(waitFor(() -> list.getChildCount() == 1));
        assertEquals(url, ((TextView) list.getChildAt(0).findViewById(R.id.tv_url)).getText().toString());
        // a tap on the row opens the page in the browser
        list.getChildAt(0).performClick();
        // The intent from the tap opens a second browser, which must load the bookmarked URL.
        Intent browser = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        ActivityController<BrowserActivity> page = Robolectric.buildActivity(BrowserActivity.class, browser).setup();
        opened.add(page);
        assertEquals(url, loaded(page.get()));
    }

    @Test
    public void theShareLinkOpensThePageInTheBrowserAndALinkWithoutUrlTheHome() {
        String url = SearchEngineServer.siteAPage("功夫");
        BrowserActivity ba = open(url);
        // the link the app shares for the page
        ba.findViewById(R.id.ib_share).performClick();
        // The share button starts a chooser, and the shared text is the EXTRA_TEXT of the intent
        // it wraps.
        Intent chooser = shadowOf(ba).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The link is cut from the shared text starting where the share address begins, through to
        // the end.
        String link = text.substring(text.indexOf("http://www.player.example/"));

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // The link is resolved as a browsable VIEW through the manifest's intent filters, which
        // must select HubWebActivity.
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(HubWebActivity.class.getName(), handler.activityInfo.name);
        // The resolved activity's class is set on the intent so the launch goes to that activity.
        view.setClassName(RuntimeEnvironment.getApplication(), handler.activityInfo.name);
        opened.add(Robolectric.buildActivity(HubWebActivity.class, view).setup());
        // (not the task root here: no browser home beneath)
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(url, browser.getStringExtra("URL"));
        ActivityController<BrowserActivity> second = Robolectric.buildActivity(BrowserActivity.class, browser).setup();
        opened.add(second);
        assertEquals(url, loaded(second.get()));

        // A share link without a page address must open the home instead.
        Intent bare = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.player.example/share.php"));
        opened.add(Robolectric.buildActivity(HubWebActivity.class, bare).setup());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
