/*
 * Runs the browser player screen under Robolectric, with ShadowMediaPlayer providing playback for
 * URLs registered before the activity opens. One test checks that an http URL selects the online
 * presenter, hands that URL to the media player and shows the given title. The other test closes
 * the player at 30 seconds with a DownloadService created, then checks that the position is kept
 * apart from the film history and that reopening the same file starts from that point.
 */
package com.quamevan.so;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import com.quamevan.player.common.UtilBase;
import com.quamevan.player.download.DBManagerBase;
import com.quamevan.player.download.DownloadService;
import com.quamevan.player.paly.download_base.PlayHistoryHelper;
import com.welnolio.browser.act.PlayerActivity;
import com.welnolio.browser.player.OnLinePlayerPresenter;
import com.welnolio.browser.player.widget.CustomPlayer;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

/**
 * The browser version's player.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserPlayerTest {

    @Rule
    public final Verifier noCrash = UpdateDbTest.failOnCrash();

    @Test
    public void playerPlaysAnOnlineUrlFromTheStart() throws Exception {
        UpdateDbTest.prepareLaunch();
        String url = "http://video.example/movie.mp4";
        // MediaInfo(60000, 0) gives a 60 second duration and no preparation delay, so playback can
        // start as soon as the player prepares.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The player reads PLAY_URI and PLAY_TITLE; the title ends up in the title view.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("PLAY_URI", url).putExtra("PLAY_TITLE", "movie");
        PlayerActivity act = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();

        // an http uri picks the online presenter, which plays it through the player view
        assertTrue(act.getCurrentPresenter() instanceof OnLinePlayerPresenter);
        CustomPlayer player = act.findViewById(com.quamevan.btso.R.id.gsy_player);
        // Playback starts asynchronously, so the video manager is polled until it reports playing.
        assertTrue("playing", UpdateDbTest.waitFor(() -> player.getGSYVideoManager().isPlaying()));
        MediaPlayer mp = player.getGSYVideoManager().getMediaPlayer();
        // The shadow records the data source the player was given, which shows the URL was passed
        // through unchanged.
        assertEquals(DataSource.toDataSource(url), shadowOf(mp).getDataSource());
        assertEquals("movie", player.getTitleTextView().getText().toString());
    }

    @Test
    public void closedAtAPositionTheSameUrlReopensThere() throws Exception {
        UpdateDbTest.prepareLaunch();
        // The download database session is reset so that the saved position goes into a fresh
        // database.
        UpdateDbTest.resetStatic(DBManagerBase.class, "mDaoSession");
        // This class has no tearDown, so the service is destroyed by hand at the end of the test.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "film.mp4");
        // The file path serves both as the played URI and as the key under which the position is
        // read back.
        String url = file.getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("PLAY_URI", url);
        ActivityController<PlayerActivity> first = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        CustomPlayer player = first.get().findViewById(com.quamevan.btso.R.id.gsy_player);
        assertTrue("playing", UpdateDbTest.waitFor(() -> player.getGSYVideoManager().isPlaying()));
        player.getGSYVideoManager().getMediaPlayer().seekTo(30000);
        // Two seconds of main-looper time run after the seek and before the activity closes.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        first.pause().stop().destroy();

        // the download service keeps where it was left; the player opened again starts there
        assertTrue("saved", UpdateDbTest.waitFor(() -> PlayHistoryHelper.getPos(RuntimeEnvironment.getApplication(), url) >= 30000));
        // in its own row, which the film play history does not list
        assertEquals(0, new com.quamevan.player.download.PlayHistoryDBManager(RuntimeEnvironment.getApplication()).restoreHistory());
        PlayerActivity again = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        CustomPlayer player2 = again.findViewById(com.quamevan.btso.R.id.gsy_player);
        assertTrue("playing", UpdateDbTest.waitFor(() -> player2.getGSYVideoManager().isPlaying()));
        // The check is at least 30000 rather than equal, since playback may already have moved
        // past the restored point.
        assertTrue(player2.getGSYVideoManager().getMediaPlayer().getCurrentPosition() >= 30000);
        service.destroy();
    }
}
