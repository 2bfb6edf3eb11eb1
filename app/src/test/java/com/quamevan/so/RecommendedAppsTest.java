/*
 * Tests the recommended-apps screen against a stub HTTP server that serves the app-push list and,
 * in some tests, the APK. setUp points the download cache at a temporary folder and resets the
 * static state of RecAppManager. It also hands Robolectric the real service's binder, so the
 * screen's bind request reaches that service. Helpers open the screen, read the row's button label
 * and poll for the installer intent. The tests cover a download that succeeds, one that fails and
 * is retried, and an APK already on disk whose MD5 decides between offering it for install and
 * deleting it.
 */
package com.quamevan.so;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quamevan.player.app.MoreFeaturesListAdapter;
import com.quamevan.player.app.ProgressTextButton;
import com.quamevan.player.app.RecAppManager;
import com.quamevan.player.app.RecommendAppManagerService;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.so.activity.AppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.rules.Verifier;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;

import stubs.StubServer;

/**
 * The recommended-apps screen (AppActivity → MoreFeaturesFragment) lists what the
 * app-push server offers, downloads a tapped app through RecommendAppManagerService and opens
 * the system installer for it.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendedAppsTest {

    @Rule
    public final Verifier noCrash = UpdateDbTest.failOnCrash();

    /**
     * Routes are matched as host plus path. PUSH and APK get replies in the tests, while REPORT is
     * never given one and is only checked for the requests it received.
     */
    private static final String PUSH = "stats.example/apppush/getapppush";
    private static final String APK = "recommend.example/apk/demo.apk";
    private static final String REPORT = "stats.example/gm202/report/wm/rootpromote/promote";
    /**
     * The APK route serves these bytes. Their MD5 goes into the push reply and into the saved
     * file's name, so a file on disk counts as complete only when its content hashes to that same
     * value.
     */
    private static final byte[] APK_BYTES = "PK demo apk bytes".getBytes();

    @Rule
    public TemporaryFolder work = new TemporaryFolder();

    private StubServer server;
    private ServiceController<RecommendAppManagerService> service;
    private ActivityController<AppActivity> screen;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        UpdateDbTest.prepareLaunch();
        server = StubServer.get();
        // StubServer.get() hands out a shared instance, so routes and recorded requests from
        // earlier tests are dropped here and the requestsTo counts start from zero.
        server.clear();
        // the cache folder the film DB update sets on the first run
        new CacheSettingUtil(app()).storagePathInSP(app(), work.getRoot().getPath(), work.getRoot().getPath());
        // process-wide state of the recommended-apps classes
        UpdateDbTest.resetStatic(RecAppManager.class, "appManager");
        // Without these two resets, a manager or app list cached by an earlier test would be
        // reused, and the new push reply would never be read.
        UpdateDbTest.resetStatic(RecAppManager.class, "apps");
        // the system binds the fragment to the real service
        service = Robolectric.buildService(RecommendAppManagerService.class).create();
        // When anything binds to this component, Robolectric returns the created service's binder,
        // so the bind connects without a real system.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), RecommendAppManagerService.class), service.get().onBind(new Intent()));
        String md5 = md5(APK_BYTES);
        // The reply has two groups. The second names this app's own package, and because openList
        // expects exactly one row, the test proves that entry is left out.
        server.route(PUSH, r -> StubServer.Reply.json("{\"code\":200,\"items\":[[{\"id\":7,\"name\":\"Demo\","
                + "\"pname\":\"com.demo.app\",\"ver_code\":3,\"ver_name\":\"3.0\",\"md5\":\"" + md5 + "\","
                + "\"download_url\":\"http://recommend.example/apk/demo.apk\",\"percentage\":100,"
                + "\"prop_describe\":\"a demo app\"}],"
                // the app itself is never recommended
                + "[{\"id\":8,\"name\":\"Self\",\"pname\":\"" + app().getPackageName() + "\",\"percentage\":100}]]}"));
    }

    @After
    public void tearDown() {
        // screen stays null when a test fails before openList runs, so only an opened screen is
        // taken down.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        service.destroy();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Gives lowercase hex, two characters per digest byte, 32 in all. The byte -1 formats as "ff"
     * and the byte 10 as "0a", because %02x treats a byte as unsigned.
     */
    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private File savedApk() throws Exception {
        // This is where the app is expected to save the download: the cache root, then
        // SuperVideoPlayer, then the MD5 as the file name with an .apk ending.
        return new File(work.getRoot(), "SuperVideoPlayer/" + md5(APK_BYTES) + ".apk");
    }

    /** Opens the screen and waits for its one row. */
    private void openList() {
        screen = Robolectric.buildActivity(AppActivity.class).setup();
        list = screen.get().findViewById(com.quamevan.player.base.R.id.more_features_list);
        // The list is filled asynchronously after setup, so the check polls for the row instead of
        // reading the list at once.
        assertTrue("row shown", UpdateDbTest.waitFor(() -> list.getChildCount() == 1));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Demo", ((TextView) list.getChildAt(0).findViewById(com.quamevan.player.base.R.id.title)).getText().toString());
    }

    /** The row's download button as shown now (a changed row may get a new holder). */
    private ProgressTextButton button() {
        return ((MoreFeaturesListAdapter.RecAppHolder) list.findViewHolderForAdapterPosition(0)).downloadBtn;
    }

    private boolean shows(String text) {
        // The holder check comes first because position 0 can briefly have no holder while the row
        // rebinds, and button() would then fail on null.
        return UpdateDbTest.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null && text.equals(button().getText()));
    }

    private Intent awaitInstaller() {
        // The lambda cannot assign a local variable, so the intent is handed out through a
        // one-slot array.
        Intent[] started = new Intent[1];
        assertTrue("installer opened", UpdateDbTest.waitFor(() -> {
            // getNextStartedActivity removes the intent it returns, so the last value polled is
            // the one handed back.
            started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return started[0] != null;
        }));
        return started[0];
    }

    @Test
    public void tappedAppDownloadsAndOpensTheInstaller() throws Exception {
        server.route(APK, r -> new StubServer.Reply(200, APK_BYTES, "application/vnd.android.package-archive"));
        openList();
        // The replaceAll keeps only the org parameter, so "a=1&org=2&b=3" becomes "org=2". If the
        // query has no org, it comes back unchanged and the check fails.
        assertEquals("org=2", server.requestsTo(PUSH).get(0).query.replaceAll(".*(org=\\d+).*", "$1"));
        assertEquals("下载", button().getText());

        button().performClick();
        assertTrue(shows("安装"));
        Intent install = awaitInstaller();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(savedApk().getPath(), install.getData().getPath());
        assertEquals(new String(APK_BYTES), new String(Files.readAllBytes(savedApk().toPath())));
    }

    @Test
    public void failedDownloadIsReportedAndRetryCompletesIt() throws Exception {
        // No APK route is set, so the download fails, the button shows the retry label and a
        // failure report is sent.
        openList();
        button().performClick();
        assertTrue(shows("重试"));
        assertTrue("failure reported", UpdateDbTest.waitFor(() -> !server.requestsTo(REPORT).isEmpty()));
        // The report's body must name the package from the push list.
        assertTrue(new String(server.requestsTo(REPORT).get(0).body).contains("com.demo.app"));

        server.route(APK, r -> new StubServer.Reply(200, APK_BYTES, "application/vnd.android.package-archive"));
        button().performClick();
        assertTrue(shows("安装"));
        assertEquals(savedApk().getPath(), awaitInstaller().getData().getPath());
    }

    @Test
    public void apkAlreadyDownloadedIsOfferedForInstallAndAPartOneIsDropped() throws Exception {
        savedApk().getParentFile().mkdirs();
        Files.write(savedApk().toPath(), APK_BYTES);
        openList();
        assertTrue(shows("安装"));
        // A saved file with a matching MD5 is offered for install without any request to the APK
        // route.
        assertTrue(server.requestsTo(APK).isEmpty());
        // The adapter is kept so that, once the screen is destroyed, the test can check it is no
        // longer registered on the EventBus.
        Object closedList = list.getAdapter();
        screen.pause().stop().destroy();
        assertFalse("a closed list leaves the bus", org.greenrobot.eventbus.EventBus.getDefault().isRegistered(closedList));

        // a file whose MD5 differs is an unfinished download: deleted, offered anew
        Files.write(savedApk().toPath(), "PK".getBytes());
        openList();
        assertEquals("下载", button().getText());
        // The two-byte file doesn't hash to the expected MD5, so opening the list deletes it and
        // shows the download label again.
        assertFalse(savedApk().exists());
    }
}
