/*
 * Checks the play-history and torrent-files screens of the browser app under Robolectric. The
 * play-history test posts a film record of type 1104 on the default EventBus with a
 * DownloadService created, opens the screen, waits for a reply of type 1103 collected by onReply,
 * and then posts MessageEvents that reach the list. The torrent test builds a folder on disk
 * holding a film, a .torrent file and a subfolder, opens the screen through HermesHandler, then
 * plays and deletes the film. tearDown closes the opened activities and the service, and
 * unregisters from the bus.
 */
package com.quamevan.so;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import app.browser.ui.helper.HermesHandler;
import app.player.core.util.download.MessageEvent;

import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.download.DBManagerBase;
import com.quamevan.player.download.DownloadService;
import com.quamevan.player.download.PlayHistoryBase;
import com.welnolio.browser.act.PlayHistoryActivity;
import com.welnolio.browser.act.TorrentFilesActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The browser app's play-history and torrent-files screens.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserSideScreensTest {

    @Rule
    public final Verifier noCrash = UpdateDbTest.failOnCrash();

    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Holds the message types of every DownloadTaskEvent seen; ThreadMode.MAIN delivers on the
     * main looper, which under Robolectric is the test thread, so a plain list suffices.
     */
    private final List<Integer> replies = new ArrayList<>();
    /**
     * Only the play-history test creates the service; tearDown destroys it only when it is set.
     */
    private ServiceController<DownloadService> service;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReply(DownloadTaskEvent event) {
        replies.add(event.mMsgType);
    }

    @Before
    public void setUp() throws Exception {
        UpdateDbTest.prepareLaunch();
        UpdateDbTest.resetStatic(DBManagerBase.class, "mDaoSession");
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        EventBus.getDefault().unregister(this);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        // Unlike the other suites' open, this one does not idle the looper after setup, so callers
        // idle where they need to.
        return c.get();
    }

    @Test
    public void playHistoryListsPlayedFilmAndRoutesBusMessages() {
        // The service is created before the record is posted, so it exists when the post is
        // delivered.
        service = Robolectric.buildService(DownloadService.class).create();
        // The record is a played film with 30 of 120 seconds watched.
        PlayHistoryBase base = new PlayHistoryBase();
        base.mFilmAutoId = 7L;
        base.mFilmId = "f7";
        base.mName = "流浪地球";
        base.mFilm_stage_id = 71L;
        base.mFilm_seconds = 120;
        base.mPlay_seconds = 30;
        base.mDownload_url = "https://m.bilibili.com/video/av7.html";
        // The test later waits for a reply of type 1103 before it reads the list.
        EventBus.getDefault().post(new DownloadTaskEvent(1104, base));

        // as MinePresenter's history row opens it
        Activity mine = Robolectric.buildActivity(Activity.class).get();
        // The bare activity only serves as the context of the intent.
        PlayHistoryActivity screen = open(PlayHistoryActivity.class,
                new Intent(mine, PlayHistoryActivity.class));
        assertTrue(UpdateDbTest.waitFor(() -> replies.contains(1103)));
        ShadowLooper.idleMainLooper();
        ListView list = screen.findViewById(R.id.lst_playhistory);
        assertEquals(1, list.getAdapter().getCount());
        // getView with a null convertView builds the row from scratch, so the name can be read
        // without laying out the list.
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.txt_moviename);
        assertEquals("流浪地球", name.getText().toString());

        // a MessageEvent the activity does not handle itself reaches the list: 1107 = select mode
        EventBus.getDefault().post(new MessageEvent(1107, true));
        ShadowLooper.idleMainLooper();
        assertEquals("取消", ((TextView) screen.findViewById(R.id.img_showselect)).getText().toString());
        // 1084 plays the file in the player
        EventBus.getDefault().post(new MessageEvent(1084, "/sdcard/Download/a.mp4"));
        ShadowLooper.idleMainLooper();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.welnolio.browser.act.PlayerActivity", play.getComponent().getClassName());
        assertEquals("/sdcard/Download/a.mp4", play.getStringExtra("PLAY_URI"));
    }

    @Test
    public void torrentFolderListsItsFilesPlaysAndDeletes() throws Exception {
        // The folder's name becomes the screen's title.
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "大片合集");
        // A subfolder, a film and a .torrent file are created; with the .torrent left out, two
        // rows remain, so the subfolder counts as a row.
        new File(folder, "extras").mkdirs();
        File film = new File(folder, "a.mp4");
        assertTrue(film.createNewFile());
        assertTrue(new File(folder, "a.torrent").createNewFile());

        // 1083 (a torrent's files are on disk) opens the folder
        Activity downloads = Robolectric.buildActivity(Activity.class).get();
        // handleTorrentParsed returns true and starts the screen from the downloads activity; that
        // start request becomes the intent that opens it.
        assertTrue(HermesHandler.handleTorrentParsed(downloads, folder.getPath()));
        TorrentFilesActivity screen = open(TorrentFilesActivity.class,
                shadowOf(downloads).getNextStartedActivity());
        assertEquals("大片合集", ((TextView) screen.findViewById(R.id.txt_moviename)).getText().toString());
        ListView list = screen.findViewById(R.id.lst_downloaded);
        // the .torrent file itself is not listed
        assertEquals(2, list.getAdapter().getCount());
        // The test does not rely on row order, so the film's row is found by name: 0 when the
        // first item is a.mp4, otherwise 1.
        int row = "a.mp4".equals(((app.player.core.download.HistoryItem) list.getAdapter().getItem(0)).name) ? 0 : 1;

        // a tap plays the file
        list.performItemClick(null, row, row);
        ShadowLooper.idleMainLooper();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.welnolio.browser.act.PlayerActivity", play.getComponent().getClassName());
        assertEquals(film.getPath(), play.getStringExtra("PLAY_URI"));

        // select mode, tick the film, delete: gone from disk and from the list, select mode ends
        screen.findViewById(R.id.img_showselect).performClick();
        // In select mode the same click ticks the row instead of playing it.
        list.performItemClick(null, row, row);
        screen.findViewById(R.id.txt_delete).performClick();
        ShadowLooper.idleMainLooper();
        // After deletion only the subfolder row is left, the action bar hides and the select
        // button's text comes back.
        assertTrue(!film.exists());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.layout_action).getVisibility());
        assertEquals("选择", ((TextView) screen.findViewById(R.id.img_showselect)).getText().toString());
    }
}
