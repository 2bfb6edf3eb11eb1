package com.quamevan.so;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.altevia.player.db.user.bean.DownloadHistory;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.download.DownloadTaskBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.TaskStatus;
import com.quamevan.player.download.DBManagerBase;
import com.quamevan.player.download.DownloadService;
import com.quamevan.player.download.TorrentFilesFragment;
import com.welnolio.browser.act.DownloadHistoryActivity;
import com.welnolio.browser.act.PlayerActivity;
import com.welnolio.browser.act.TorrentFilesActivity;
import com.welnolio.browser.download.TorrFileListDialog;

import androidx.recyclerview.widget.RecyclerView;
import app.player.core.util.download.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.Rule;
import org.junit.rules.Verifier;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.StubServer;

/**
 * The download service downloads what the screens request (HTTP, M3U8 segments, P2P links)
 * and the download manager screen shows, pauses, resumes and deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    /**
     * A JUnit Verifier, checked after each test method passes.
     */
    @Rule
    public final Verifier noCrash = UpdateDbTest.failOnCrash();

    /**
     * Every route is registered under this host; the magnet test checks that no request reached
     * it.
     */
    private static final String HOST = "www.player.example";
    private StubServer server;
    private ServiceController<DownloadService> service;
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /** Slow bodies send their first part, then wait for this. */
    private volatile boolean gateOpen;

    @Before
    public void setUp() throws Exception {
        UpdateDbTest.prepareLaunch();
        // Clears the named static fields so no DAO session, instance or toast carries over from an
        // earlier test.
        UpdateDbTest.resetStatic(DBManagerBase.class, "mDaoSession");
        UpdateDbTest.resetStatic(com.xunlei.downloadlib.XLDownloadManager.class, "sInstance");
        UpdateDbTest.resetStatic(com.quamevan.player.common.ToastUtils.class, "toast");
        com.quamevan.player.download.control.DownloadManagerBase.setSavePath("");
        server = StubServer.get();
        server.clear();
        // Robolectric's network is mobile: allowed in Settings, as a user does
        CacheSettingUtil.setAllowNonWifiInSP(app(), true);
        // create() runs only onCreate; the tests send work over EventBus, not through
        // onStartCommand.
        service = Robolectric.buildService(DownloadService.class).create();
    }

    @After
    public void tearDown() {
        // Opened before anything is destroyed, so a read blocked in gated returns and its request
        // can finish.
        gateOpen = true;
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        service.destroy();
        EventBus.getDefault().removeAllStickyEvents();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** As the cache screen does (VideoCacheFragment.download). */
    private static void request(String name, String url, int mode) {
        // Status 1 with the given mode; the tests use TASK_MODE_DOWNLOAD for a single file and
        // TASK_MODE_GROUP for the m3u8 playlist.
        DownloadTaskBase task = new DownloadTaskBase();
        task.mName = name;
        task.mSource = "youku";
        task.mDownloadUrl = url;
        task.mInitUrl = url;
        task.mStatus = new TaskStatus();
        task.mStatus.mTaskStatus = 1;
        task.mTaskMode = mode;
        EventBus.getDefault().post(new DownloadTaskEvent(1014, task));
    }

    private static List<DownloadHistory> rows() {
        // Loads every row afresh on each call, so a waitFor condition sees the service's latest
        // writes.
        return DBManagerBase.getSession(app()).getDownloadHistoryDao().loadAll();
    }

    private static DownloadHistory row(String name) {
        // Returns the first row with that name, or null; hasStatus also guards against a null
        // status.
        for (DownloadHistory r : rows()) {
            if (r.getName().equals(name)) {
                return r;
            }
        }
        return null;
    }

    private static boolean hasStatus(String name, int status) {
        DownloadHistory r = row(name);
        return r != null && r.getStatus() != null && r.getStatus() == status;
    }

    private static byte[] bytes(int n, int seed) {
        // Deterministic content in which byte i is i*31+seed cut to 8 bits: seed 1 gives 1, 32,
        // 63, and so on. A misplaced chunk or a mix-up between files therefore fails
        // assertArrayEquals.
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (i * 31 + seed);
        }
        return b;
    }

    private void serve(String path, byte[] body) {
        // Always sends the whole body with 200 and ignores Range.
        server.route(HOST + path, r -> new StubServer.Reply(200, body, "application/octet-stream"));
    }

    /** Serves body with Range support; after the first 64 KB of each reply it waits for the gate. */
    private void serveSlow(String path, byte[] body) {
        server.route(HOST + path, r -> {
            String range = r.headers.containsKey("Range") ? r.headers.get("Range").get(0) : null;
            // Only the start of an open range is read: bytes=163840- gives from 163840, and no
            // Range header gives 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            // The gate counts from the start of each reply, so a resumed reply also sends 64 KB
            // before it waits.
            StubServer.Reply reply = StubServer.Reply.stream(from == 0 ? 200 : 206,
                    gated(Arrays.copyOfRange(body, from, body.length)), body.length - from, "video/mp4");
            // For example, resuming a 400000-byte body at 65536 sends 334464 bytes with 206 and
            // Content-Range bytes 65536-399999/400000.
            return from == 0 ? reply : reply.header("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
        });
    }

    private InputStream gated(byte[] data) {
        // Reads never cross the 65536 boundary in one call, so exactly the first 64 KB leave
        // before it blocks.
        return new InputStream() {
            int pos;

            @Override
            public int read() {
                byte[] one = new byte[1];
                // The one-byte read uses the bulk read, returning 0 to 255, or -1 at the end.
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) {
                // The deadline is set per call, so each blocked read waits at most 30 seconds and
                // then continues even with the gate closed.
                long end = System.currentTimeMillis() + 30000;
                while (pos >= 65536 && !gateOpen && System.currentTimeMillis() < end) {
                    sleep(20);
                }
                if (pos >= data.length) {
                    return -1;
                }
                int n = Math.min(len, data.length - pos);
                if (pos < 65536) {
                    // Example: pos 60000 and len 8192 give n = 5536, which lands exactly on 65536.
                    n = Math.min(n, 65536 - pos);
                }
                System.arraycopy(data, pos, b, off, n);
                pos += n;
                return n;
            }
        };
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Rethrown unchecked, so lambdas and tests can call it without declaring
            // InterruptedException.
            throw new RuntimeException(e);
        }
    }

    private DownloadHistoryActivity openManager(int tab) {
        // The tests use tab 0 with lst_downloading and tab 1 with lst_downloaded.
        Intent intent = new Intent(app(), DownloadHistoryActivity.class).putExtra("defultFragmentIndex", tab);
        ActivityController<DownloadHistoryActivity> c = Robolectric.buildActivity(DownloadHistoryActivity.class, intent).setup();
        opened.add(c);
        return c.get();
    }

    private static String rowName(ListView list, int pos) {
        // Builds the row through the adapter, so this works without the list being laid out.
        View row = list.getAdapter().getView(pos, null, list);
        return ((TextView) row.findViewById(R.id.txt_moviename)).getText().toString();
    }

    @Test
    public void requestedHttpDownloadFinishesAndShowsInDownloadedTab() throws Exception {
        byte[] film = bytes(300_000, 1);
        serve("/dl/film.mp4", film);
        request("流浪地球", "http://" + HOST + "/dl/film.mp4", DownloadTaskBase.TASK_MODE_DOWNLOAD);

        assertTrue("finished", UpdateDbTest.waitFor(() -> hasStatus("流浪地球", 2)));
        DownloadHistory done = row("流浪地球");
        assertArrayEquals(film, Files.readAllBytes(new File(done.getLocal_path()).toPath()));
        // The recorded total size must equal the 300000 bytes served.
        assertEquals(film.length, (long) done.getTotal_size());

        DownloadHistoryActivity screen = openManager(1);
        ListView downloaded = screen.findViewById(R.id.lst_downloaded);
        assertTrue(UpdateDbTest.waitFor(() -> downloaded.getAdapter().getCount() == 1));
        assertEquals("流浪地球", rowName(downloaded, 0));
        // A finished task must leave the downloading list.
        assertEquals(0, ((ListView) screen.findViewById(R.id.lst_downloading)).getAdapter().getCount());
    }

    @Test
    public void pausedDownloadResumesFromWhereItStopped() throws Exception {
        byte[] film = bytes(400_000, 2);
        serveSlow("/dl/big.mp4", film);
        DownloadHistoryActivity screen = openManager(0);
        ListView downloading = screen.findViewById(R.id.lst_downloading);
        request("战狼2", "http://" + HOST + "/dl/big.mp4", DownloadTaskBase.TASK_MODE_DOWNLOAD);
        // With the gate closed, running means status 1 and some bytes received, at most the first
        // 64 KB.
        assertTrue("running", UpdateDbTest.waitFor(() -> downloading.getAdapter().getCount() == 1
                && shown(downloading).mStatus.mTaskStatus == 1 && shown(downloading).mStatus.mDownloadSize > 0));

        // the row's start/pause button pauses (1013)
        downloading.getAdapter().getView(0, null, downloading).findViewById(R.id.img_start).performClick();
        assertTrue("paused", UpdateDbTest.waitFor(() -> hasStatus("战狼2", 4) && shown(downloading).mStatus.mTaskStatus == 4));
        // The partial data sits next to the final path with a .part suffix; its length becomes the
        // Range start checked below.
        File part = new File(row("战狼2").getLocal_path() + ".part");
        long kept = part.length();
        assertTrue(kept > 0);

        // pressed again it starts (1012) and asks only for the rest
        gateOpen = true;
        downloading.getAdapter().getView(0, null, downloading).findViewById(R.id.img_start).performClick();
        assertTrue("finished", UpdateDbTest.waitFor(() -> hasStatus("战狼2", 2)));
        List<StubServer.Request> asked = server.requestsTo(HOST + "/dl/big.mp4");
        // Exactly two requests: the one cut off by the pause and the one for the rest.
        assertEquals(2, asked.size());
        assertEquals("bytes=" + kept + "-", asked.get(1).headers.get("Range").get(0));
        assertArrayEquals(film, Files.readAllBytes(new File(row("战狼2").getLocal_path()).toPath()));
        assertTrue(UpdateDbTest.waitFor(() -> downloading.getAdapter().getCount() == 0));
    }

    private static com.quamevan.player.download.DownloadDatasProvider.TaskShowUIInfo shown(ListView list) {
        // Item 0 of the adapter cast to the provider's TaskShowUIInfo, whose mStatus the row
        // displays.
        return (com.quamevan.player.download.DownloadDatasProvider.TaskShowUIInfo) list.getAdapter().getItem(0);
    }

    @Test
    public void atMostThreeDownloadsRunAndTheFourthStartsWhenOneEnds() {
        for (int i = 1; i <= 4; i++) {
            // Four 200000-byte slow bodies, each held after its first 64 KB.
            serveSlow("/dl/part" + i + ".mp4", bytes(200_000, i));
            request("片" + i, "http://" + HOST + "/dl/part" + i + ".mp4", DownloadTaskBase.TASK_MODE_DOWNLOAD);
        }
        // Three requests arrive and stay at three for 1.5 s while their bodies are held; part4
        // gets no request and its row stays at status 1.
        assertTrue(UpdateDbTest.waitFor(() -> downloadRequests() == 3));
        sleep(1500);
        assertEquals(3, downloadRequests());
        assertTrue(server.requestsTo(HOST + "/dl/part4.mp4").isEmpty());
        assertTrue(hasStatus("片4", 1));

        // Opening the gate lets the first three finish, which frees a slot for the fourth.
        gateOpen = true;
        assertTrue(UpdateDbTest.waitFor(() -> hasStatus("片1", 2) && hasStatus("片2", 2)
                && hasStatus("片3", 2) && hasStatus("片4", 2)));
        // Four in all: no file was fetched twice.
        assertEquals(4, downloadRequests());
    }

    private int downloadRequests() {
        // Counts every request under /dl/ for all files, including resumed ones.
        return (int) server.requests.stream().filter(r -> r.path.startsWith("/dl/")).count();
    }

    @Test
    public void deletingADownloadedFilmRemovesItsFileAndRow() throws Exception {
        serve("/dl/old.mp4", bytes(50_000, 3));
        request("旧片", "http://" + HOST + "/dl/old.mp4", DownloadTaskBase.TASK_MODE_DOWNLOAD);
        assertTrue(UpdateDbTest.waitFor(() -> hasStatus("旧片", 2)));
        File file = new File(row("旧片").getLocal_path());
        assertTrue(file.isFile());

        DownloadHistoryActivity screen = openManager(1);
        ListView downloaded = screen.findViewById(R.id.lst_downloaded);
        assertTrue(UpdateDbTest.waitFor(() -> downloaded.getAdapter().getCount() == 1));
        // Turns on selection, selects row 0, then deletes.
        screen.findViewById(R.id.img_showselect).performClick();
        downloaded.performItemClick(null, 0, 0);
        screen.findViewById(R.id.txt_delete).performClick();
        // not played yet: asked first
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The confirmation dialog is looked up by tag in mainFragment's child fragment manager.
        androidx.fragment.app.DialogFragment ask = (androidx.fragment.app.DialogFragment) screen.mainFragment
                .getChildFragmentManager().findFragmentByTag("app_downloa_cancel_by_backpress");
        ask.getDialog().findViewById(R.id.confirm_tv).performClick();

        // Both the row and the file must go.
        assertTrue(UpdateDbTest.waitFor(() -> rows().isEmpty() && !file.exists()));
        assertEquals(0, downloaded.getAdapter().getCount());
    }

    @Test
    public void m3u8DownloadFetchesEachSegmentAndWritesTheLocalPlaylist() throws Exception {
        byte[] seg0 = bytes(30_000, 4);
        byte[] seg1 = bytes(20_000, 5);
        // seg0.ts is relative to the playlist's folder, and /hls/seg1.ts is root-relative.
        server.route(HOST + "/hls/index.m3u8", r -> new StubServer.Reply(200, ("#EXTM3U\n#EXT-X-TARGETDURATION:10\n"
                + "#EXTINF:10,\nseg0.ts\n#EXTINF:10,\n/hls/seg1.ts\n#EXT-X-ENDLIST\n").getBytes(), "application/vnd.apple.mpegurl"));
        serve("/hls/seg0.ts", seg0);
        // a root-relative entry: the host's root, not the playlist's folder
        serve("/hls/seg1.ts", seg1);
        request("哪吒", "http://" + HOST + "/hls/index.m3u8", DownloadTaskBase.TASK_MODE_GROUP);

        assertTrue("finished", UpdateDbTest.waitFor(() -> hasStatus("哪吒", 2)));
        File playlist = new File(row("哪吒").getLocal_path());
        // The local playlist is a file whose name ends in .m3u8_play.
        assertTrue(playlist.getName().endsWith(".m3u8_play"));
        String text = new String(Files.readAllBytes(playlist.toPath()));
        // The tags are kept, and each segment URI is replaced by a four-digit numbered .dat name
        // in playlist order, stored beside the playlist.
        assertEquals("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\n0000.dat\n#EXTINF:10,\n0001.dat\n#EXT-X-ENDLIST\n", text);
        assertArrayEquals(seg0, Files.readAllBytes(new File(playlist.getParent(), "0000.dat").toPath()));
        assertArrayEquals(seg1, Files.readAllBytes(new File(playlist.getParent(), "0001.dat").toPath()));
        // The download size is the sum of the segments, 30000 + 20000 = 50000.
        assertEquals(seg0.length + seg1.length, (long) row("哪吒").getDownload_size());
    }

    @Test
    public void magnetLinkFailsWithTheEnginesMagnetError() throws Exception {
        DownloadHistoryActivity screen = openManager(0);
        request("磁力片", "magnet:?xt=urn:btih:0123456789abcdef0123456789abcdef01234567&dn=film.mkv",
                DownloadTaskBase.TASK_MODE_DOWNLOAD);
        // The expected text comes from the app's own string resource.
        String magnetError = app().getString(R.string.ERROR_MAGNET_PARSE);
        assertTrue(UpdateDbTest.waitFor(() -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
                .contains(magnetError)));
        // The failure must come without any HTTP request.
        assertTrue(server.requests.stream().noneMatch(r -> r.host.equals(HOST)));
    }

    private static String btFile(String name, int length) {
        // One bencoded entry of a torrent's files list, a dictionary with a length and a
        // one-element path: btFile("a.mp4", 1000) gives d6:lengthi1000e4:pathl5:a.mp4ee. The
        // length prefix counts chars, which equals bytes only for ASCII names.
        return "d6:lengthi" + length + "e4:pathl" + name.length() + ":" + name + "ee";
    }

    private static TorrFileListDialog torrentDialog(DownloadHistoryActivity screen, int listId) {
        // Idles first so pending fragment transactions commit.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // Two kinds of TorrFileListDialog are told apart by the list their view holds:
            // rcy_file when picking files, rcy_loading_file for a running task. The method returns
            // null until one has a view.
            if (f instanceof TorrFileListDialog && f.getView() != null && f.getView().findViewById(listId) != null) {
                return (TorrFileListDialog) f;
            }
        }
        return null;
    }

    @Test
    public void finishedTorrentLinkOpensThePickDialogAndPickedFilesBecomeOneTask() throws Exception {
        // a large comment keeps the .torrent downloading until the gate opens
        serveSlow("/dl/film.torrent", ("d7:comment500000:" + new String(new char[500000]).replace('\0', 'x')
                + "4:infod5:filesl" + btFile("a.mp4", 1000) + btFile("c.mp4", 2000) + btFile("b.mkv", 10) + "e4:name4:filmee").getBytes());
        DownloadHistoryActivity screen = openManager(0);
        // the browser hands the link over (the clipboard dialog's OK)
        com.welnolio.browser.act.BaseActivity.Companion.postLink("", "http://" + HOST + "/dl/film.torrent", "");
        ListView downloading = screen.findViewById(R.id.lst_downloading);
        assertTrue("running", UpdateDbTest.waitFor(() -> downloading.getAdapter().getCount() == 1
                && shown(downloading).mStatus.mDownloadSize > 0));
        // still downloading, it is no torrent task: no file list of an http url
        downloading.performItemClick(null, 0, 0);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(app().getString(R.string.downloading_cannot_play), String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));

        // its .torrent on disk, the open screen shows the files to pick (1086): pick the first two
        gateOpen = true;
        assertTrue(UpdateDbTest.waitFor(() -> torrentDialog(screen, R.id.rcy_file) != null));
        View pick = torrentDialog(screen, R.id.rcy_file).requireView();
        RecyclerView files = pick.findViewById(R.id.rcy_file);
        // A nonzero height shows the list was laid out, so getChildAt returns real rows.
        assertTrue(files.getHeight() > 0);
        files.getChildAt(0).performClick();
        files.getChildAt(1).performClick();
        pick.findViewById(R.id.bt_download).performClick();

        // Two rows are expected: the .torrent download and the new task named film.
        assertTrue("one task", UpdateDbTest.waitFor(() -> rows().size() == 2 && row("film") != null && row("film").getLocal_path() != null));
        // reserve2 holds the picked indexes in list order, here a.mp4 and c.mp4.
        assertEquals("0,1", row("film").getReserve2());
        File folder = new File(row("film").getLocal_path());
        // The test writes a.mp4 itself, at the 1000 bytes its entry lists.
        Files.write(new File(folder, "a.mp4").toPath(), bytes(1000, 6));
        // its row shows the files; the play button of the one on disk plays it
        assertTrue(UpdateDbTest.waitFor(() -> downloading.getAdapter().getCount() == 1));
        downloading.performItemClick(null, 0, 0);
        // For a running torrent task, the row click opens the dialog with rcy_loading_file.
        RecyclerView loading = torrentDialog(screen, R.id.rcy_loading_file).requireView().findViewById(R.id.rcy_loading_file);
        loading.getChildAt(0).findViewById(R.id.tv_downing_play).performClick();
        Intent play = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // PLAY_URI is the path of the file on disk.
        assertEquals(new File(folder, "a.mp4").getPath(), play.getStringExtra("PLAY_URI"));

        // the chosen files on disk complete it (the unchosen one is not needed); its downloaded row
        // opens the folder in the torrent file browser
        Files.write(new File(folder, "c.mp4").toPath(), bytes(2000, 7));
        ListView downloaded = screen.findViewById(R.id.lst_downloaded);
        // Two downloaded rows are expected: the .torrent and film.
        assertTrue("finished", UpdateDbTest.waitFor(() -> hasStatus("film", 2) && downloaded.getAdapter().getCount() == 2));
        // The row order is not fixed, so the row named film is picked by name.
        downloaded.performItemClick(null, rowName(downloaded, 0).equals("film") ? 0 : 1, 0);
        Intent open = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(TorrentFilesActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(folder.getPath(), open.getStringExtra(TorrentFilesFragment.SAVESTATE_TAG_FILEPATH));
    }
}
