package com.quamevan.so;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.quamevan.player.common.R;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.updateApk.AutoUpdateEvent;
import com.quamevan.player.updateApk.AutoUpdateFragment;
import com.quamevan.player.updateApk.AutoUpdateManager;
import com.quamevan.player.updateApk.UpdateInfo;
import com.quamevan.so.activity.HomeActivity;
import com.welnolio.browser.home.HomePresenter;

import androidx.appcompat.app.AppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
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

import stubs.StubServer;

/**
 * Job 15: the app update check (AutoUpdateManager against the update server), the update dialog
 * (AutoUpdateFragment) and the apk download its button starts. Nothing in the built program opens
 * the dialog (its opener, the later version's HomePresenter, is out of the build), so the test
 * joins manager and dialog as HomePresenter does: 1807 shows the dialog, 1808 downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    private static final String CHECK = "recommend.player.example/gsbtools/get_apk_version";
    private static final String APK = "recommend.player.example/apk/btso-1.4.0.apk";
    private static final byte[] APK_BYTES = "PK new version".getBytes();

    private final List<AutoUpdateEvent> events = new CopyOnWriteArrayList<>();
    private final AutoUpdateManager manager = new AutoUpdateManager();
    private StubServer server;
    private ActivityController<HomeActivity> home;

    @Subscribe
    public void onEvent(AutoUpdateEvent event) {
        events.add(event);
        if (event.type == 1808) {
            manager.download();
        }
    }

    @Before
    public void setUp() throws Exception {
        server = StubServer.get();
        server.clear();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (home != null) {
            home.pause().stop().destroy();
        }
    }

    private void serveCheck(String json) {
        server.route(CHECK, r -> StubServer.Reply.json(json));
    }

    private boolean posted(int type) {
        return UpdateDbTest.waitFor(() -> events.stream().anyMatch(e -> e.type == type));
    }

    /** As HomePresenter.showUpdateDialog. */
    private AutoUpdateFragment showDialog(UpdateInfo info) {
        manager.setUpdateInfo(info);
        AutoUpdateFragment dialog = new AutoUpdateFragment();
        Bundle args = new Bundle();
        args.putString("tips", info.tips);
        args.putString("version", info.version);
        args.putBoolean("force", info.force);
        dialog.setArguments(args);
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        dialog.show(home.get().getSupportFragmentManager(), "update");
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    private static String text(AutoUpdateFragment dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void newerVersionIsOfferedAndItsButtonDownloadsTheApk() throws Exception {
        serveCheck("{\"code\":200,\"version\":\"1.4.0\",\"appcode\":140,\"tips\":\"修复若干问题\",\"force\":false,"
                + "\"url\":\"https://recommend.player.example/apk/btso-1.4.0.apk\"}");
        server.route(APK, r -> new StubServer.Reply(200, APK_BYTES, "application/vnd.android.package-archive"));
        UpdateInfo info = new UpdateInfo();
        assertTrue(manager.checkUpdate(info));
        assertEquals("productid=com.quamevan.btso&platform=android&appcode=" + UtilBase.getVersionCode(),
                server.requestsTo(CHECK).get(0).query);
        assertTrue(posted(1807));

        AutoUpdateFragment dialog = showDialog(info);
        assertEquals("版本升级( V1.4.0 )", text(dialog, R.id.version_tip_text));
        assertEquals("修复若干问题", text(dialog, R.id.version_description_text));
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.layout_update_option).getVisibility());
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.layout_update_force).getVisibility());

        dialog.getView().findViewById(R.id.btn_update_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isAdded());
        assertTrue("downloaded", posted(1810));
        String path = (String) events.stream().filter(e -> e.type == 1810).findFirst().get().data;
        assertEquals(new String(APK_BYTES), new String(Files.readAllBytes(new File(path).toPath())));
    }

    @Test
    public void sameVersionUnreadableAnswerAndMissingApkEndWithoutUpdate() {
        serveCheck("{\"code\":304}");
        assertFalse(manager.checkUpdate(new UpdateInfo()));
        assertTrue(posted(1812));

        serveCheck("<html>busy</html>");
        assertFalse(manager.checkUpdate(new UpdateInfo()));
        assertTrue(posted(1814));

        // the offered apk is gone: the download fails with the server's status
        UpdateInfo info = new UpdateInfo();
        info.version = "1.4.0";
        info.url = "https://recommend.player.example/apk/missing.apk";
        manager.setUpdateInfo(info);
        manager.download();
        assertTrue(posted(1816));
        HttpException error = (HttpException) events.stream().filter(e -> e.type == 1816).findFirst().get().data;
        assertEquals(404, error.getExceptionCode());
    }

    @Test
    public void forcedUpdateOffersOnlyTheUpdateButton() {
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

    /** The browser home's part: it hands every AutoUpdateEvent to HomePresenter's switch. */
    public static class BrowserHome {
        final HomePresenter presenter = new HomePresenter();
        final AppCompatActivity act = Robolectric.buildActivity(HomeActivity.class).setup().get();

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(AutoUpdateEvent event) {
            presenter.onAutoUpdateMessage$app(act, act, act.getSupportFragmentManager(), presenter.getMAutoUpdateMgr(), event);
        }
    }

    private BrowserHome browserHome() {
        BrowserHome home = new BrowserHome();
        EventBus.getDefault().register(home);
        return home;
    }

    @Test
    public void olderVersionOnTheServerShowsNoDialog() {
        serveCheck("{\"code\":200,\"version\":\"1.2.0\",\"appcode\":" + (UtilBase.getVersionCode() - 1)
                + ",\"tips\":\"旧版\",\"force\":false,\"url\":\"https://recommend.player.example/apk/btso-1.2.0.apk\"}");
        BrowserHome home = browserHome();
        try {
            assertFalse(home.presenter.getMAutoUpdateMgr().checkUpdate(new UpdateInfo()));
            ShadowLooper.idleMainLooper();
            assertTrue(posted(1812));
            assertNull(home.act.getSupportFragmentManager().findFragmentByTag("update"));
        } finally {
            EventBus.getDefault().unregister(home);
        }
    }

    @Test
    public void missingApkOfANewerVersionIsToldToTheUser() {
        serveCheck("{\"code\":200,\"version\":\"1.4.0\",\"appcode\":140,\"tips\":\"修复若干问题\",\"force\":false,"
                + "\"url\":\"https://recommend.player.example/apk/missing.apk\"}");
        BrowserHome home = browserHome();
        try {
            assertTrue(home.presenter.getMAutoUpdateMgr().checkUpdate(new UpdateInfo()));
            ShadowLooper.idleMainLooper();
            AutoUpdateFragment dialog = (AutoUpdateFragment) home.act.getSupportFragmentManager().findFragmentByTag("update");
            dialog.getView().findViewById(R.id.btn_update_ok).performClick();
            assertTrue(posted(1816));
            ShadowLooper.idleMainLooper();
            assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("下载失败："));
        } finally {
            EventBus.getDefault().unregister(home);
        }
    }
}
