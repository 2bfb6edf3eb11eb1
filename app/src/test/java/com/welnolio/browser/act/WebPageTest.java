/*
 * Opens Home, clicks its site shortcut and builds WebActivity from the intent that the click
 * started. The tests then check what its WebView loaded through the shadow's last loaded URL.
 * Every controller built is kept in opened and torn down after each test, so no activity outlives
 * its test. The network test swaps the active network info on the ConnectivityManager shadow
 * before the page opens and restores it before reload. The link test calls WebViewClientImpl
 * directly and reads the DownloadManager shadow and the next started activity.
 */
package com.welnolio.browser.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.quamevan.so.R;
import com.quamevan.so.UpdateDbTest;
import com.quamevan.so.activity.HomeActivity;

import common.web.app.client.WebViewClientImpl;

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

import java.util.ArrayList;
import java.util.List;

/**
 * Home's site shortcut opens WebActivity, which loads the "url" extra in its WebView (no
 * network: the no-network page until reload), and decides about the links a page opens.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    @Rule
    public final Verifier noCrash = UpdateDbTest.failOnCrash();

    /**
     * Controllers are torn down in the order they were built, Home before the web page.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        UpdateDbTest.prepareLaunch();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            // pause, stop, destroy is the order the lifecycle requires from the resumed state that
            // setup leaves.
            c.pause().stop().destroy();
        }
    }

    /** Home's bilibili shortcut, and the web page it starts. */
    private WebActivity openFromHome() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        opened.add(home);
        home.get().findViewById(R.id.ll_to_bilibili).performClick();
        // The intent the click started carries the url extra that WebActivity loads.
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        ActivityController<WebActivity> web = Robolectric.buildActivity(WebActivity.class, intent).setup();
        opened.add(web);
        return web.get();
    }

    private static String loaded(WebActivity web) {
        // web.webView wraps a platform WebView; getView gives that view, so its shadow can report
        // the last URL passed to it.
        return shadowOf((android.webkit.WebView) web.webView.getView()).getLastLoadedUrl();
    }

    @Test
    public void siteShortcutLoadsItsPage() {
        WebActivity web = openFromHome();
        assertEquals("https://m.bilibili.com/index.html", loaded(web));
        assertEquals("哔哩哔哩", ((TextView) web.findViewById(R.id.tv_web_title)).getText().toString());
        assertEquals(View.VISIBLE, web.webView.getVisibility());
        assertEquals(View.GONE, web.findViewById(R.id.rl_no_net_work).getVisibility());
    }

    @Test
    public void withoutNetworkShowsNoNetworkPageUntilReload() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored before reload.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        WebActivity web = openFromHome();
        // Without a network nothing is loaded at all, so the shadow reports null.
        assertNull(loaded(web));
        assertEquals(View.GONE, web.webView.getVisibility());
        assertEquals(View.VISIBLE, web.findViewById(R.id.rl_no_net_work).getVisibility());

        // Restoring the network alone loads nothing; only the reload button starts the load.
        shadowOf(cm).setActiveNetworkInfo(network);
        web.findViewById(R.id.imgbt_reload).performClick();
        assertEquals("https://m.bilibili.com/index.html", loaded(web));
        assertEquals(View.VISIBLE, web.webView.getVisibility());
    }

    @Test
    public void pageLinksLoadInPlaceApksDownloadOtherSchemesOpenOutside() {
        WebActivity web = openFromHome();
        WebViewClientImpl client = new WebViewClientImpl(web);
        // false means the WebView loads an ordinary https link itself.
        assertFalse(client.shouldOverrideUrlLoading(web.webView, "https://m.bilibili.com/video/av1.html"));

        // An upper-case .APK followed by a query string still counts as a download: it is queued
        // on DownloadManager and the WebView does not load it.
        assertTrue(client.shouldOverrideUrlLoading(web.webView, "https://dl.example/files/app.APK?x=1"));
        DownloadManager dm = (DownloadManager) web.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals("https://dl.example/files/app.APK?x=1", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());

        // A non-web scheme is handed to another app through an ACTION_VIEW intent that carries the
        // URL as its data.
        assertTrue(client.shouldOverrideUrlLoading(web.webView, "bilibili://video/1"));
        Intent outside = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("bilibili://video/1", outside.getDataString());
    }
}
