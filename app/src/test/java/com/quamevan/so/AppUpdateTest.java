/*
 * Robolectric tests that route the update check and apk paths on StubServer to chosen replies.
 * They then start the browser home or post an event directly, and wait for the AutoUpdateEvent
 * types the subscriber collects. Each test covers one branch: a newer version with download and
 * install, an unreadable answer, a forced update, an older version, and a missing apk.
 */
package com.quamevan.so;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quamevan.player.common.R;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.updateApk.AutoUpdateEvent;
import com.quamevan.player.updateApk.AutoUpdateFragment;
import com.quamevan.player.updateApk.AutoUpdateManager;
import com.quamevan.player.updateApk.UpdateInfo;
import com.welnolio.browser.act.HomeActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Verifier;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.StubServer;

/**
 * The app update check (AutoUpdateManager against the update server), the update dialog
 * (AutoUpdateFragment) and the apk download its button starts, on the browser home: its
 * HomePresenter checks at start, its AutoUpdateEvent subscriber shows the dialog on 1807, downloads
 * on 1808 and installs on 1810.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    @Rule
    public final Verifier noCrash = UpdateDbTest.failOnCrash();

    /**
     * Paths as StubServer routes and records them: host and path without the scheme.
     */
    private static final String CHECK = "recommend.player.example/gsbtools/get_apk_version";
    private static final String APK = "recommend.player.example/apk/btso-1.4.0.apk";
    /**
     * The test compares the saved file with exactly these bytes.
     */
    private static final byte[] APK_BYTES = "PK new version".getBytes();

    /**
     * Read by waitFor's stream while events may still arrive; a copy-on-write list lets that
     * stream iterate a fixed snapshot.
     */
    private final List<AutoUpdateEvent> events = new CopyOnWriteArrayList<>();
    /**
     * Used directly by the unreadable-answer test, with no activity.
     */
    private final AutoUpdateManager manager = new AutoUpdateManager();
    private StubServer server;
    private ActivityController<HomeActivity> home;

    @Subscribe
    public void onEvent(AutoUpdateEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        UpdateDbTest.prepareLaunch();
        server = StubServer.get();
        // Cleared before this test adds its own routes.
        server.clear();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (home != null) {
            // Only tests that built the home have one to close.
            home.pause().stop().destroy();
        }
    }

    private void serveCheck(String json) {
        server.route(CHECK, r -> StubServer.Reply.json(json));
    }

    private boolean posted(int type) {
        // True once an event of that type has arrived; the asserts fail when waitFor returns
        // false.
        return UpdateDbTest.waitFor(() -> events.stream().anyMatch(e -> e.type == type));
    }

    /** The update dialog the browser home shows. */
    private AutoUpdateFragment shownDialog() {
        // The dialog is added under the tag "update", and waiting first lets a late show finish
        // before the lookup.
        UpdateDbTest.waitFor(() -> home.get().getSupportFragmentManager().findFragmentByTag("update") != null);
        return (AutoUpdateFragment) home.get().getSupportFragmentManager().findFragmentByTag("update");
    }

    /** As the update check posts it for a newer version. */
    private AutoUpdateFragment showDialog(UpdateInfo info) {
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Posts the 1807 event itself, skipping the server, so the dialog shows exactly this
        // UpdateInfo.
        EventBus.getDefault().post(new AutoUpdateEvent(1807, info));
        return shownDialog();
    }

    private static String text(AutoUpdateFragment dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    /** The browser home, whose start check gets json once the home is up, as over a network. */
    private void startHomeAnswering(String json) {
        // The route blocks until the home is built, so the answer cannot reach the home before
        // setup returns; after 10 s it answers anyway.
        CountDownLatch homeUp = new CountDownLatch(1);
        server.route(CHECK, r -> {
            try {
                homeUp.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // The route's handler may throw IOException, so an interruption is wrapped in one.
                throw new java.io.IOException(e);
            }
            return StubServer.Reply.json(json);
        });
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        homeUp.countDown();
    }

    private static String offer(int appcode, String apk) {
        // The url's last segment picks the route: btso-1.4.0.apk matches APK, and missing.apk has
        // none. appcode is compared with the app's own version code; the tests use 140 for a newer
        // version and one less than the installed code for an older one.
        return "{\"code\":200,\"version\":\"1.4.0\",\"appcode\":" + appcode + ",\"tips\":\"修复若干问题\",\"force\":false,"
                + "\"url\":\"https://recommend.player.example/apk/" + apk + "\"}";
    }

    @Test
    public void newerVersionIsOfferedAndItsButtonDownloadsTheApk() throws Exception {
        server.route(APK, r -> new StubServer.Reply(200, APK_BYTES, "application/vnd.android.package-archive"));
        startHomeAnswering(offer(140, "btso-1.4.0.apk"));
        assertTrue(posted(1807));
        // The check sends the product, the platform and the installed version code as its query.
        assertEquals("productid=com.quamevan.btso&platform=android&appcode=" + UtilBase.getVersionCode(),
                server.requestsTo(CHECK).get(0).query);

        AutoUpdateFragment dialog = shownDialog();
        assertEquals("版本升级( V1.4.0 )", text(dialog, R.id.version_tip_text));
        assertEquals("修复若干问题", text(dialog, R.id.version_description_text));
        // An optional update shows the choice layout and hides the forced one, and the forced test
        // checks the reverse.
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.layout_update_option).getVisibility());
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.layout_update_force).getVisibility());

        dialog.getView().findViewById(R.id.btn_update_ok).performClick();
        ShadowLooper.idleMainLooper();
        // Pressing OK removes the dialog before the download finishes.
        assertFalse(dialog.isAdded());
        assertTrue("downloaded", posted(1810));
        // The 1810 event carries the saved file's path as its data.
        String path = (String) events.stream().filter(e -> e.type == 1810).findFirst().get().data;
        assertEquals(new String(APK_BYTES), new String(Files.readAllBytes(new File(path).toPath())));
        // and hands it to the installer
        ShadowLooper.idleMainLooper();
        Intent install = null;
        // Drains every started intent and keeps the last ACTION_VIEW one, since other starts may
        // come first.
        for (Intent i; (i = org.robolectric.Shadows.shadowOf(home.get()).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) install = i;
        }
        assertEquals(path, install.getData().getPath());
    }

    @Test
    public void unreadableAnswerEndsWithoutUpdate() {
        serveCheck("<html>busy</html>");
        // A body that is not JSON makes checkUpdate return false and post 1814.
        assertFalse(manager.checkUpdate(new UpdateInfo()));
        assertTrue(posted(1814));
    }

    @Test
    public void forcedUpdateOffersOnlyTheUpdateButton() {
        // Only code, version and force are set, and nothing is fetched, because showDialog posts
        // the event itself.
        UpdateInfo info = new UpdateInfo();
        info.code = 200;
        info.version = "2.0.0";
        info.force = true;
        AutoUpdateFragment dialog = showDialog(info);
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.layout_update_force).getVisibility());
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.layout_update_option).getVisibility());
        // neither Back nor a touch outside closes it
        assertFalse(dialog.isCancelable());
    }

    @Test
    public void olderVersionOnTheServerShowsNoDialog() {
        startHomeAnswering(offer(UtilBase.getVersionCode() - 1, "btso-1.2.0.apk"));
        // 1812 comes instead of 1807, and after idling no update fragment exists.
        assertTrue(posted(1812));
        ShadowLooper.idleMainLooper();
        assertNull(home.get().getSupportFragmentManager().findFragmentByTag("update"));
    }

    @Test
    public void missingApkOfANewerVersionIsToldToTheUser() {
        startHomeAnswering(offer(140, "missing.apk"));
        shownDialog().getView().findViewById(R.id.btn_update_ok).performClick();
        // With no route for missing.apk, the download ends in 1816 and a toast that begins with
        // the failure prefix.
        assertTrue(posted(1816));
        ShadowLooper.idleMainLooper();
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("下载失败："));
    }
}
