/*
 * Drives the play and cache screens under Robolectric against a local stub server, whose routes
 * serve the video site's pages and media and, in some tests, the stats endpoint, with the film
 * database file installed before each test. Screens are opened only through play and openCache,
 * which record their controllers in opened so tearDown can close whatever a test leaves open.
 * waitFor polls a condition while moving the paused main looper forward, which is what lets the
 * players' task queues, EventBus deliveries and database writes progress. Results are read back
 * from views, the user database through the app's DB managers, EventBus sticky events and the stub
 * server's recorded requests.
 */
package com.quamevan.so;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altevia.player.db.film.FilmDBUtil;
import com.altevia.player.db.user.bean.PlayHistory;
import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.TaskManager;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.DownloadTaskBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.download.DBManagerBase;
import com.quamevan.player.download.DownloadService;
import com.quamevan.player.download.MyFavoriteDBManager;
import com.quamevan.player.download.PlayHistoryBase;
import com.quamevan.player.download.PlayHistoryDBManager;
import com.quamevan.player.paly.PlayVideoEvent;
import com.quamevan.player.play.VideoCacheFragment;
import com.quamevan.so.activity.VideoCacheActivity;
import com.quamevan.so.activity.VideoPlayActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.BilibiliServer;
import tv.danmaku.ijk.media.player.widget.IjkVideoView;
import stubs.FilmDbServer;
import stubs.StatsServer;
import stubs.StubServer;

/**
 * Jobs 5, 6 and 18: a film played from the film database (its page URL parsed by the video-link
 * plug-in against the video site's stand-in), its episodes cached, and the play statistics sent
 * to the stats server.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w480dp-h1600dp")
public class PlayFilmTest {

    /**
     * JUnit runs a Verifier's check after the test body passes, so whatever
     * UpdateDbTest.failOnCrash checks can still fail a test whose assertions all held.
     */
    @Rule
    public final Verifier noCrash = UpdateDbTest.failOnCrash();

    /**
     * Path prefix that tests join with "playurl" or "invalidurl" and pass to server.requestsTo to
     * count and read the stats reports.
     */
    private static final String REPORTS = "tj.player.example/gm202/report/wm/video/";
    /** 甄嬛传: two episodes on bilibili. */
    private static final long SERIES = 4;

    /**
     * Shared process-wide stub, so setUp clears its routes and recorded requests before adding
     * this test's routes.
     */
    private StubServer server;
    private ServiceController<DownloadService> service;
    /**
     * Controllers still open at the end of a test; a test that destroys a screen itself removes it
     * from here first so tearDown does not destroy it twice.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Copy-on-write so the test can iterate it while EventBus may still be delivering events on
     * another thread.
     */
    private final List<DownloadTaskEvent> posted = new CopyOnWriteArrayList<>();
    /** Each new task's (1014) mode as posted: the download service parses it on and sets its own. */
    private final List<Integer> postedModes = new CopyOnWriteArrayList<>();

    /** Ahead of the download service's subscriber, so it reads the task before the service takes it. */
    @Subscribe(priority = 1)
    public void onEvent(DownloadTaskEvent event) {
        // Every event is recorded, but only message type 1014 carries a DownloadTaskBase, so the
        // cast below is limited to those.
        posted.add(event);
        if (event.mMsgType == 1014) {
            postedModes.add(((DownloadTaskBase) event.mMsgData).mTaskMode);
        }
    }

    /**
     * Each step resets state a previous test may have left: server routes, the film database file,
     * the static DAO session of the user database and sticky events, then a fresh download
     * service.
     */
    @Before
    public void setUp() throws Exception {
        server = StubServer.get();
        server.clear();
        BilibiliServer.serve(server);
        FilmDbServer.install(app().getDatabasePath("filmscrapy"));
        UpdateDbTest.prepareLaunch();
        UpdateDbTest.resetStatic(DBManagerBase.class, "mDaoSession");
        // An earlier test's sticky play or cache event would otherwise be picked up by the next
        // screen that opens.
        EventBus.getDefault().removeAllStickyEvents();
        // the players' task queues poll on their own loopers, which Robolectric drops after each test
        java.lang.reflect.Field queues = TaskManager.class.getDeclaredField("taskManagerInstanceMap");
        queues.setAccessible(true);
        ((java.util.Map<?, ?>) queues.get(null)).clear();
        // A new download service per test; tearDown destroys it after the screens that talk to it.
        service = Robolectric.buildService(DownloadService.class).create();
    }

    /**
     * Screens are closed in lifecycle order, pause then stop then destroy, before the service they
     * report to goes away.
     */
    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        service.destroy();
        // Only some tests register this class, so unregistering is guarded.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void playShowsFilmAndEpisodesPlaysTheParsedLinkAndKeepsHistoryAndFavourite() {
        // The first episode's page, 20011, is expected to be parsed into its play link and opened.
        ActivityController<VideoPlayActivity> player = play(SERIES);
        VideoPlayActivity screen = player.get();
        assertPlays(screen, BilibiliServer.playLink(20011));

        // Title shows the name with the play count in brackets, e.g. 甄嬛传 with 5000 plays gives
        // "甄嬛传(播放：5000)".
        assertEquals("甄嬛传(播放：5000)", ((TextView) screen.findViewById(R.id.expand_title)).getText().toString());
        assertEquals("年代: 2011-11-10", ((TextView) screen.findViewById(R.id.video_pref_time)).getText().toString());
        assertEquals("评分: 9.3", ((TextView) screen.findViewById(R.id.video_pref_score)).getText().toString());
        List<RadioButton> episodes = episodes(screen.findViewById(R.id.video_play_episode));
        assertEquals(List.of("1", "2"), texts(episodes));
        assertTrue("the first episode plays", episodes.get(0).isChecked());

        // the play history ticks reach the user database through the download service
        assertTrue(waitFor(() -> history(1L) != null));
        // History rows are keyed by film id and stage index, so episode 1 of f2001 must point back
        // to film row SERIES.
        assertEquals(Long.valueOf(SERIES), history(1L).getFilm_auto_id());

        tap(screen.findViewById(R.id.video_play_favorite_btn));
        assertTrue(waitFor(() -> new MyFavoriteDBManager(app()).findFavorite("f2001") != null));
        // The favourite row keeps the film's numeric database id as well as its string id.
        assertEquals(Long.valueOf(SERIES), new MyFavoriteDBManager(app()).findFavorite("f2001").getFilm_auto_id());

        // download: a series opens caching with its episodes
        tap(screen.findViewById(R.id.video_play_handle_dl_btn));
        // Tapping download starts the cache screen and leaves a sticky CacheEvent for it, keyed by
        // source name with that source's episodes.
        Intent cache = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoCacheActivity.class.getName(), cache.getComponent().getClassName());
        VideoCacheFragment.CacheEvent event = EventBus.getDefault().getStickyEvent(VideoCacheFragment.CacheEvent.class);
        assertEquals("f2001", event.film_id);
        assertEquals(2, event.stageMap.get("哔哩哔哩").size());
    }

    @Test
    public void playingWritesAGrowingPositionIntoPlayHistory() {
        // Play position is written more than once: first any value above zero, then one more than
        // 1000 beyond that first reading, so the position keeps growing while the video plays.
        assertPlays(play(SERIES).get(), BilibiliServer.playLink(20011));
        assertTrue(waitFor(() -> history(1L).getPlay_seconds() > 0));
        long first = history(1L).getPlay_seconds();
        assertTrue(waitFor(() -> history(1L).getPlay_seconds() > first + 1000));
    }

    @Test
    public void anEpisodeKnownOnlyByItsIdIsSharedAsItsFilm() {
        // Film row SERIES loaded straight from the film database, then passed with episode id
        // 20011 but no episode object.
        com.altevia.player.db.film.bean.FilmMain film = FilmDBUtil.getSession(app()).getFilmMainDao().load(SERIES);
        java.util.Map<String, String> share = com.quamevan.player.utils.ShareUtil.getPlayEventData(
                new PlayVideoEvent(false, null, SERIES, film, 20011L, null));
        // Title and URL come from the film record, not from the episode.
        assertEquals(film.getName(), share.get("title"));
        assertEquals(film.getUrl(), share.get("url"));
    }

    @Test
    public void aRelatedFilmSwitchesTheOnePlayScreenAndReportsTheFilmLeft() throws Exception {
        // Stats routes are added so the report for the film being left can be recorded.
        StatsServer.serve(server);
        // related films share an actor (memo 演员): 吴京 plays in 流浪地球 and 战狼2
        FilmDBUtil.getSession(app()).getDatabase().execSQL("update actor set memo = '演员' where name = '吴京'");
        ActivityController<VideoPlayActivity> player = play(1);
        VideoPlayActivity screen = player.get();
        assertPlays(screen, BilibiliServer.playLink(1001));
        PlayHistoryDBManager histories = new PlayHistoryDBManager(app());
        assertTrue(waitFor(() -> histories.getPlayHistory("f1001", 1L).getPlay_seconds() > 0));
        RecyclerView related = screen.findViewById(R.id.video_play_related_container).findViewById(R.id.recyclerView);
        // Exactly one related film is expected after the actor update above.
        assertTrue(waitFor(() -> related.getChildCount() == 1));
        // 战狼2's page is down: its parse fails
        server.route("m.bilibili.com/video/*", r -> new StubServer.Reply(404, new byte[0], "text/html"));
        related.getChildAt(0).performClick();

        // the system gives a single-task screen's start to the screen there is
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The play screen is single-task, so the new start goes to the existing controller through
        // newIntent instead of building a second activity.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode);
        player.newIntent(intent);
        TextView title = screen.findViewById(R.id.expand_title);
        assertTrue(waitFor(() -> title.getText().toString().startsWith("战狼2")));
        // With the related film's page returning 404 its parse fails, and the same screen shows
        // the retry card.
        assertFailsWithRetry(screen);
        // the film left is reported as an episode switch reports it
        assertTrue(waitFor(() -> server.requestsTo(REPORTS + "playurl").size() == 1));
        // The report names the film that was playing before the switch, f1001.
        assertTrue(signed(server.requestsTo(REPORTS + "playurl").get(0)).getQueryParameter("logs").contains("\"film_id\":\"f1001\""));
        // leaving it: 战狼2 never played, so no position or duration went into its history
        opened.remove(player);
        player.pause().stop().destroy();
        PlayHistory other = histories.getPlayHistory("f1002", 1L);
        // The second film may have no history row at all, or one with zero position and a null or
        // zero duration.
        assertTrue(other == null || (other.getPlay_seconds() == 0 && (other.getFilm_seconds() == null || other.getFilm_seconds() == 0)));
    }

    @Test
    public void reopeningASeriesStartsAtTheEpisodeLastPlayed() {
        // History for episode 2 of SERIES, with a position partway through it, posted as message
        // 1104 so the download service writes it to the user database.
        PlayHistoryBase second = new PlayHistoryBase();
        second.mFilmAutoId = SERIES;
        second.mFilmId = "f2001";
        second.mName = "甄嬛传";
        second.mFilm_stage_index = 2L;
        second.mFilm_seconds = 120000;
        second.mPlay_seconds = 30000;
        EventBus.getDefault().post(new DownloadTaskEvent(1104, second));
        assertTrue(waitFor(() -> history(2L) != null));

        VideoPlayActivity screen = play(SERIES).get();
        // Opening the series then plays episode 2's link, 20012, instead of the first.
        assertPlays(screen, BilibiliServer.playLink(20012));
        List<RadioButton> episodes = episodes(screen.findViewById(R.id.video_play_episode));
        assertEquals(2, episodes.size());
        assertTrue("the second episode plays", episodes.get(1).isChecked());
        assertTrue(!episodes.get(0).isChecked());
    }

    @Test
    public void pickingAnEpisodeQueuesItsDownloadOnce() {
        View page = openCache();
        // Registered only after the cache screen is open, so posted holds just the events caused
        // by the two taps.
        EventBus.getDefault().register(this);

        // The same episode tapped twice must produce a single queued task.
        tap(episodes(page).get(1));
        tap(episodes(page).get(1));
        List<DownloadTaskBase> tasks = new ArrayList<>();
        for (DownloadTaskEvent e : posted) {
            if (e.mMsgType == 1014) {
                tasks.add((DownloadTaskBase) e.mMsgData);
            }
        }
        assertEquals("the same episode is queued once", 1, tasks.size());
        DownloadTaskBase task = tasks.get(0);
        assertEquals(2, task.mFilm_stage_index);
        assertEquals("第2集", task.mFilm_stage_name);
        assertEquals("https://m.bilibili.com/bangumi/play/ep20012", task.mInitUrl);
        assertEquals(SERIES, (long) task.mFilm_auto_id);
        // a web page address: the task parses it first (mode 9)
        assertEquals(List.of(9), postedModes);
    }

    @Test
    public void cachingTwoEpisodesOfAParsedPageDownloadsBoth() throws Exception {
        // Distinct contents, 3000 bytes of 1 and 5000 bytes of 2, let each downloaded file be
        // matched to its episode.
        byte[] first = new byte[3000];
        byte[] second = new byte[5000];
        java.util.Arrays.fill(first, (byte) 1);
        java.util.Arrays.fill(second, (byte) 2);
        // The media route answers any path ending in /20011.mp4 with the first array and every
        // other path with the second.
        server.route("upos.bilivideo.com/video/*", r -> new StubServer.Reply(200,
                r.path.endsWith("/20011.mp4") ? first : second, "video/mp4"));
        // The allow-non-Wi-Fi cache preference is set before the cache screen opens.
        com.quamevan.player.common.download.CacheSettingUtil.setAllowNonWifiInSP(app(), true);
        View page = openCache();
        tap(episodes(page).get(0));
        tap(episodes(page).get(1));

        // Both episodes must reach a finished download row before their files are read.
        assertTrue(waitFor(() -> downloaded("第1集") != null && downloaded("第2集") != null));
        // Each download's data file 0000.dat sits in the same folder as the row's local path and
        // must hold exactly the bytes the route served.
        assertArrayEquals(first, java.nio.file.Files.readAllBytes(new java.io.File(
                new java.io.File(downloaded("第1集").getLocal_path()).getParentFile(), "0000.dat").toPath()));
        assertArrayEquals(second, java.nio.file.Files.readAllBytes(new java.io.File(
                new java.io.File(downloaded("第2集").getLocal_path()).getParentFile(), "0000.dat").toPath()));
    }

    /** 甄嬛传's cache screen, as the play screen opens it, with its two episodes shown. */
    private View openCache() {
        // The cache screen is shown for one source with film f2001's episodes from the film
        // database, as the play screen would open it.
        VideoCacheFragment.show(app(), "哔哩哔哩", FilmDBUtil.getClassifyStage(app(), "f2001"), true, "f2001", null, null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UtilBase.getVideoCacheActivityClass().getName(), intent.getComponent().getClassName());
        ActivityController<VideoCacheActivity> c = Robolectric.buildActivity(VideoCacheActivity.class, intent).setup();
        opened.add(c);
        VideoCacheActivity screen = c.get();
        View page = screen.findViewById(R.id.video_episode_view_paper);
        // Episodes are filled in asynchronously, so the page is returned only once both are
        // visible and the title is set.
        assertTrue(waitFor(() -> episodes(page).size() == 2
                && "甄嬛传".equals(((TextView) screen.findViewById(R.id.video_cache_title)).getText().toString())));
        return page;
    }

    /** The episode's download row once it is done (status 2). */
    private static com.altevia.player.db.user.bean.DownloadHistory downloaded(String stage) {
        // Scans every download row; the first one with this stage name and status 2 wins, and rows
        // with a null status are skipped.
        for (com.altevia.player.db.user.bean.DownloadHistory r : DBManagerBase.getSession(app()).getDownloadHistoryDao().loadAll()) {
            if (stage.equals(r.getFilm_stage_name()) && r.getStatus() != null && r.getStatus() == 2) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void failedParseAndLeavingReportSignedLogsOnceToTheStatsServer() {
        // the video site is down: the plug-in reports an IO error (code 3)
        server.clear();
        StatsServer.serve(server);
        ActivityController<VideoPlayActivity> player = play(SERIES);
        assertFailsWithRetry(player.get());
        assertTrue(waitFor(() -> server.requestsTo(REPORTS + "invalidurl").size() == 1));
        Uri failed = signed(server.requestsTo(REPORTS + "invalidurl").get(0));
        String logs = failed.getQueryParameter("logs");
        // The failure report carries the film id, error code 3, stage index 1 and the episode's
        // page URL.
        assertTrue(logs, logs.contains("\"film_id\":\"f2001\"") && logs.contains("\"errcode\":\"3\"")
                && logs.contains("\"stage_index\":1") && logs.contains("\"url\":\"https://m.bilibili.com/bangumi/play/ep20011\""));

        // the "OK" marks the address as reported: a retry that fails again sends nothing
        String key = FileFunction.MD5String("https://m.bilibili.com/bangumi/play/ep20011");
        assertTrue(waitFor(() -> com.quamevan.player.common.SharedPreferencesUtil.instance(null).isContainsKey(app(), key)));
        // After the retry the card first hides, then must show again as the second parse fails.
        tap(player.get().findViewById(R.id.video_play_retry_btn));
        assertTrue(waitFor(() -> player.get().findViewById(R.id.video_play_retry_card).getVisibility() != View.VISIBLE));
        assertFailsWithRetry(player.get());

        // leaving the screen reports the play with its duration
        opened.remove(player);
        player.pause().stop().destroy();
        assertTrue(waitFor(() -> server.requestsTo(REPORTS + "playurl").size() == 1));
        String played = signed(server.requestsTo(REPORTS + "playurl").get(0)).getQueryParameter("logs");
        assertTrue(played, played.contains("\"film_id\":\"f2001\"") && played.contains("\"play_duration\":"));
        // The second failure sent no new invalidurl report, so the count is still one.
        assertEquals(1, server.requestsTo(REPORTS + "invalidurl").size());
    }

    /** As the history and favourite screens open it: a sticky play event, then the registered class. */
    private ActivityController<VideoPlayActivity> play(long filmId) {
        // Only the film id is set in the event; the screen must load the film and its episodes
        // itself.
        UtilBase.startActivityWithStickyEvent(app(), new PlayVideoEvent(false, null, filmId, null, null, null),
                UtilBase.getPlayActivityClass(), null, true);
        // Robolectric captures the started intent instead of launching, so the activity is built
        // from that intent and brought to resumed by setup.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<VideoPlayActivity> c = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        opened.add(c);
        return c;
    }

    /** The plug-in turns the episode's page into the site's play link, which the player opens. */
    private static void assertPlays(VideoPlayActivity screen, String link) {
        // the host's media player knows only this source: any other fails to open
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(link), new ShadowMediaPlayer.MediaInfo(1200000, 0));
        // The video view's id comes from the player module's resources, not this app's.
        IjkVideoView video = screen.findViewById(com.quamevan.player.play.R.id.video_view);
        // The mobile-data question may appear on any poll, so it is answered each time before
        // checking playback.
        assertTrue("plays " + link, waitFor(() -> {
            confirmMobileData(screen);
            return video.isPlaying();
        }));
        // A successful play must also leave the retry card hidden.
        assertTrue(screen.findViewById(R.id.video_play_retry_card).getVisibility() != View.VISIBLE);
    }

    /** A parse that fails: the player shows its retry card. */
    private static void assertFailsWithRetry(VideoPlayActivity screen) {
        View retry = screen.findViewById(R.id.video_play_retry_card);
        assertTrue("retry shown", waitFor(() -> {
            confirmMobileData(screen);
            return retry.getVisibility() == View.VISIBLE;
        }));
    }

    /** On mobile data the player asks before it parses; the user agrees. */
    private static void confirmMobileData(VideoPlayActivity screen) {
        androidx.fragment.app.Fragment ask = screen.getSupportFragmentManager().findFragmentByTag("");
        // Nothing is clicked until the dialog has a view holding the confirm button.
        if (ask != null && ask.getView() != null) {
            View ok = ask.getView().findViewById(com.quamevan.player.common.R.id.confirm_tv);
            if (ok != null) {
                ok.performClick();
            }
        }
    }

    /** The request's sign is the MD5 of its logs, its dateTime and the app's salt. */
    private static Uri signed(StubServer.Request request) {
        // The query is put behind a throwaway host only so Uri can parse its parameters.
        Uri uri = Uri.parse("http://x/?" + request.query);
        // The sign must equal the MD5 of the logs value, then the dateTime value, then the salt,
        // joined in that order.
        assertEquals(FileFunction.MD5String(uri.getQueryParameter("logs") + uri.getQueryParameter("dateTime")
                + "SIGN_SALT_PLACEHOLDER"), uri.getQueryParameter("sign"));
        return uri;
    }

    private static PlayHistory history(Long stageIndex) {
        return new PlayHistoryDBManager(app()).getPlayHistory("f2001", stageIndex);
    }

    /**
     * Depth-first walk of the view tree, collecting only shown radio buttons with the episode item
     * id, so index 0 is the first episode in layout order.
     */
    private static List<RadioButton> episodes(View root) {
        List<RadioButton> out = new ArrayList<>();
        if (root instanceof RadioButton && root.getId() == R.id.episode_item && root.isShown()) {
            out.add((RadioButton) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(episodes(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    private static List<String> texts(List<RadioButton> buttons) {
        List<String> out = new ArrayList<>();
        for (RadioButton b : buttons) {
            out.add(b.getText().toString());
        }
        return out;
    }

    /** A finger down and up on the view, as a tap (the app acts only on pressed buttons). */
    private static void tap(View view) {
        // A down at (1,1) and an up 10 ms later make a press that the view turns into a click.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        // Runs the click handlers and anything they post to the main looper before the test goes
        // on.
        ShadowLooper.idleMainLooper();
    }

    /** Also moves the paused clock on: the task queues poll every 100 ms of it. */
    private static boolean waitFor(BooleanSupplier condition) {
        // Each poll moves the paused clock 100 ms and runs what is due, then checks the condition;
        // the timeout is set in UpdateDbTest.waitFor.
        return UpdateDbTest.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
