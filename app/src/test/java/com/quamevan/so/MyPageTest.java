/*
 * Drives the My page and the screens it opens under Robolectric, with a real download service in
 * the tests that need one, so that the screens' requests and the service's answers travel as
 * DownloadTaskEvents over the default EventBus. The test registers itself on that bus and logs the
 * message type of every event it receives. awaitReply blocks until a given type has arrived, then
 * idles the main looper so the screen has bound the answered data before the test reads it.
 * Activities opened through open, the service, the subscriber and sticky events are all
 * process-wide, so tearDown undoes each of them after every test.
 */
package com.quamevan.so;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.altevia.player.db.user.bean.PlayHistory;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.widget.SwitchButton;
import com.quamevan.player.download.DBManagerBase;
import com.quamevan.player.download.DownloadService;
import com.quamevan.player.download.MyFavoriteBase;
import com.quamevan.player.download.PlayHistoryBase;
import com.quamevan.player.paly.PlayVideoEvent;
import com.quamevan.so.activity.AboutActivity;
import com.quamevan.so.activity.AppActivity;
import com.quamevan.so.activity.DisclaimerActivity;
import com.quamevan.so.activity.HomeActivity;
import com.quamevan.so.activity.MyActivity;
import com.quamevan.so.activity.MyFavoriteActivity;
import com.quamevan.so.activity.PlayHistoryActivity;
import com.quamevan.so.activity.SettingsActivity;
import com.quamevan.so.activity.VideoPlayActivity;
import com.welnolio.browser.act.DownloadHistoryActivity;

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

import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 8-13: the My page and its screens (play history, favourites, settings, about, disclaimer),
 * with the download service answering the screens' requests as in the app.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest {

    /**
     * Verifier rules run their check after each test body; this one is built by
     * UpdateDbTest.failOnCrash and shared with the other test classes that use it.
     */
    @Rule
    public final Verifier noCrash = UpdateDbTest.failOnCrash();

    /**
     * Every controller that open creates, in the order opened, so tearDown can walk each one down;
     * activities that were only started through an intent are never in it.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Holds the message types of all DownloadTaskEvents delivered to onReply, including the test's
     * own 1104 and 1504 posts, since the subscriber takes every event of that class; awaitReply
     * empties it after each wait, so a later wait sees only newer replies.
     */
    private final List<Integer> replies = new ArrayList<>();
    /**
     * Stays null in tests that never call startDownloadService, which is why tearDown checks it
     * before destroying.
     */
    private ServiceController<DownloadService> service;

    /**
     * Main-thread delivery keeps every addition to replies on the main thread; an event posted
     * from the main thread is delivered to this method directly during the post.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReply(DownloadTaskEvent event) {
        replies.add(event.mMsgType);
    }

    @Before
    public void setUp() throws Exception {
        UpdateDbTest.prepareLaunch();
        // the user-database session and the managers' shared save path outlive a test
        UpdateDbTest.resetStatic(DBManagerBase.class, "mDaoSession");
        // Also lets the settings test's wait on getSavePath start from a value that cannot already
        // equal the path it chooses.
        com.quamevan.player.download.control.DownloadManagerBase.setSavePath("");
        // Registered before any service or screen exists, so no reply can arrive unseen.
        EventBus.getDefault().register(this);
    }

    /** The app starts it once the plug-in has loaded; here the plug-in jar is empty. */
    private void startDownloadService() {
        // Only create() is run, with no start command or binding; tests call this before posting
        // events, so the service exists to receive them.
        service = Robolectric.buildService(DownloadService.class).create();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            // Each screen's lifecycle is walked back before the service is destroyed below.
            c.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        EventBus.getDefault().unregister(this);
        // Clears sticky events such as the PlayVideoEvent left by the favourite tap, which would
        // otherwise stay on the default bus and reach screens opened in later tests.
        EventBus.getDefault().removeAllStickyEvents();
    }

    private <T extends Activity> T open(Class<T> type) {
        // setup() runs create, start, post-create, resume and visible, so the returned screen has
        // its views inflated and can be clicked at once.
        ActivityController<T> c = Robolectric.buildActivity(type).setup();
        opened.add(c);
        return c.get();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Waits for the reply code, then lets the screens handle what came before it. */
    private void awaitReply(int code) {
        // The failure message names the awaited code; idling after the wait runs the main-thread
        // work queued with the reply, so lists are bound when the test reads them.
        assertTrue("reply " + code, UpdateDbTest.waitFor(() -> replies.contains(code)));
        ShadowLooper.idleMainLooper();
        replies.clear();
    }

    /**
     * Posts a 1104 event with a PlayHistoryBase; mFilm_seconds is fixed at 120, so seconds alone
     * sets the progress: 60 gives 60/120, shown as 50%.
     */
    private static void played(long filmAutoId, String name, long stageId, long seconds) {
        // as the player's sendPlayHistory does
        PlayHistoryBase base = new PlayHistoryBase();
        base.mFilmAutoId = filmAutoId;
        // The film id is derived from the auto id, so 1 always gives "f1" and repeated calls for
        // the same auto id name the same film.
        base.mFilmId = "f" + filmAutoId;
        base.mName = name;
        base.mFilm_stage_id = stageId;
        base.mFilm_stage_name = "第" + stageId + "集";
        base.mFilm_seconds = 120;
        base.mPlay_seconds = seconds;
        base.mDownload_url = "https://m.bilibili.com/video/av" + filmAutoId + ".html";
        EventBus.getDefault().post(new DownloadTaskEvent(1104, base));
    }

    private static TextView rowText(ListView list, int pos, int id) {
        // Asks the adapter for a fresh row with no recycled view, so the text comes from the
        // adapter's data even if the ListView has not laid that row out.
        return list.getAdapter().getView(pos, null, list).findViewById(id);
    }

    @Test
    public void playedFilmsShowInHistoryNewestFirstAndDeleteRemovesThem() throws Exception {
        startDownloadService();
        played(1, "流浪地球", 11, 10);
        played(2, "战狼2", 21, 30);
        // A few milliseconds pass before the replay, so its post cannot share a time with the
        // earlier two and newest-first can place it above the second film.
        Thread.sleep(5);
        // the same film and stage played again is one row, moved to the top
        played(1, "流浪地球", 11, 60);

        PlayHistoryActivity screen = open(PlayHistoryActivity.class);
        // The history screen asks for its list on opening; 1103 is the reply type the test waits
        // on before reading rows.
        awaitReply(1103);
        ListView list = screen.findViewById(R.id.lst_playhistory);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("流浪地球", rowText(list, 0, R.id.txt_moviename).getText().toString());
        // 60 played of 120 seconds is 50%, showing the replay's 60 replaced the first play's 10 in
        // the one merged row.
        assertEquals("已观看50%", rowText(list, 0, R.id.txt_progress).getText().toString());
        assertEquals("战狼2", rowText(list, 1, R.id.txt_moviename).getText().toString());

        // select mode, pick the top row, delete
        screen.findViewById(R.id.img_showselect).performClick();
        // In select mode a click on position 0 marks the top row, the replayed film, instead of
        // opening it.
        list.performItemClick(null, 0, 0);
        screen.findViewById(R.id.txt_delete).performClick();
        // 1109 is the reply awaited after the delete; once it is handled the list has one row and
        // the action bar is hidden again.
        awaitReply(1109);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("战狼2", rowText(list, 0, R.id.txt_moviename).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_action).getVisibility());
        // Reads the user database directly, so the delete is checked where it is stored and not
        // only in the adapter.
        List<PlayHistory> stored = DBManagerBase.getSession(app()).getPlayHistoryDao().loadAll();
        assertEquals(1, stored.size());
        assertEquals("战狼2", stored.get(0).getName());
    }

    @Test
    public void favouriteShowsWithFilmDetailsAndTapPlaysIt() throws Exception {
        // Installs the film database under the app's "filmscrapy" database path before the service
        // starts, so the actor and episode details below come from it.
        stubs.FilmDbServer.install(app().getDatabasePath("filmscrapy"));
        startDownloadService();
        MyFavoriteBase fav = new MyFavoriteBase();
        // This auto id is what the tap later carries to the player as the sticky PlayVideoEvent's
        // film id.
        fav.mFilmAutoId = 1L;
        fav.mFilmId = "f1001";
        fav.mName = "流浪地球";
        fav.mPlayStageId = 0L;
        // the player's favourite button posts 1504; the service's favourites manager saves it
        EventBus.getDefault().post(new DownloadTaskEvent(1504, fav));
        // adding the same film again keeps one row
        EventBus.getDefault().post(new DownloadTaskEvent(1504, fav));

        MyFavoriteActivity screen = open(MyFavoriteActivity.class);
        // By the time the 1503 reply is handled both 1504 posts have been saved, and the list
        // shows one row.
        awaitReply(1503);
        ListView list = screen.findViewById(R.id.lst_myfavorite);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("流浪地球", ((TextView) row.findViewById(R.id.txt_moviename)).getText().toString());
        // actors and episode count come from the film database
        assertEquals("主演:吴京", ((TextView) row.findViewById(R.id.txt_actor)).getText().toString());
        assertEquals("剧集:已更新至1集", ((TextView) row.findViewById(R.id.txt_stage)).getText().toString());

        // Tapping the row starts VideoPlayActivity and leaves a sticky PlayVideoEvent, whose film
        // id must be 1, the favourite's auto id.
        list.performItemClick(row, 0, 0);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(Long.valueOf(1), EventBus.getDefault().getStickyEvent(PlayVideoEvent.class).getFilmID());
    }

    @Test
    public void settingsCachePathAndNonWifiAreStoredAndReadBack() {
        // chosen before: a card that is gone now
        new CacheSettingUtil(app()).storagePathInSP(app(),
                CacheSettingUtil.convertDisk2FullPath("/storage/sdcard1"), "/storage/sdcard1");
        // The path stored before names a disk the device does not show, so the screen checks
        // neither option and hides the card's button.
        startDownloadService();
        SettingsActivity screen = open(SettingsActivity.class);
        RadioButton phone = screen.findViewById(R.id.radiobt_mobile);
        assertEquals(View.VISIBLE, phone.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.radiobt_sd).getVisibility());
        assertTrue(!phone.isChecked());
        SwitchButton noWifi = screen.findViewById(R.id.sb_custom_allow_download_nowifi);
        assertTrue(!noWifi.isChecked());

        phone.performClick();
        noWifi.performClick();
        // The phone button's tag holds its disk path; the expected full path is that disk followed
        // by /Android/data/, the package name and /files/DataSuperPlayerCache/.
        String disk = (String) phone.getTag();
        String chosen = CacheSettingUtil.getStoragePathInSP(app());
        assertEquals(disk + "/Android/data/" + app().getPackageName() + "/files/DataSuperPlayerCache/", chosen);
        // The second getter returns a record whose mDiskPath keeps the bare disk apart from the
        // full path.
        assertEquals(disk, CacheSettingUtil.getStoragePathInSP2(app()).mDiskPath);
        assertTrue(CacheSettingUtil.getAllowNonWifiInSP(app()));
        // the download service moves its save path to the chosen one
        assertTrue(UpdateDbTest.waitFor(() -> chosen.equals(
                com.quamevan.player.download.control.DownloadManagerBase.getSavePath())));

        // the screen opened again shows what was chosen
        SettingsActivity again = open(SettingsActivity.class);
        // A second instance reads the same stored choices, so both controls come up checked.
        assertTrue(((RadioButton) again.findViewById(R.id.radiobt_mobile)).isChecked());
        assertTrue(((SwitchButton) again.findViewById(R.id.sb_custom_allow_download_nowifi)).isChecked());
    }

    @Test
    public void homeMyButtonOpensMyPageWhoseRowsOpenTheirScreens() {
        HomeActivity home = open(HomeActivity.class);
        // Robolectric only records started activities, so the test reads the intent and opens
        // MyActivity itself.
        home.findViewById(R.id.img_bt_my).performClick();
        Intent my = shadowOf(home).getNextStartedActivity();
        assertEquals(MyActivity.class.getName(), my.getComponent().getClassName());

        MyActivity page = open(MyActivity.class);
        View extra = page.findViewById(R.id.ll_add_view);
        // Checking the parent pins the recommended-apps row to the layout_add_view container.
        assertEquals(R.id.layout_add_view, ((View) extra.getParent()).getId());
        // the app's own row: recommended apps
        extra.performClick();
        assertEquals(AppActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // rows[i] pairs with screens[i], so both arrays must keep the same order and length.
        int[] rows = {R.id.layout_my_play_history, R.id.layout_my_favorite, R.id.layout_my_download,
                R.id.layout_my_settings, R.id.layout_my_about, R.id.layout_my_disclaimer};
        Class<?>[] screens = {PlayHistoryActivity.class, MyFavoriteActivity.class, DownloadHistoryActivity.class,
                SettingsActivity.class, AboutActivity.class, DisclaimerActivity.class};
        for (int i = 0; i < rows.length; i++) {
            // getNextStartedActivity removes the intent it returns, so each check sees only the
            // intent from this click.
            page.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        }

        page.findViewById(R.id.imgbt_back_my).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aboutShowsThePackagesVersionName() {
        AboutActivity about = open(AboutActivity.class);
        TextView version = about.findViewById(R.id.txt_version);
        // The version text must equal the version string resource formatted with
        // BuildConfig.VERSION_NAME.
        assertEquals(app().getString(R.string.version, BuildConfig.VERSION_NAME), version.getText().toString());
        assertTrue(version.getText().toString().contains("1.3.4"));
        about.findViewById(R.id.imgbt_back_about).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void disclaimerShowsItsTextAndBackCloses() {
        DisclaimerActivity disclaimer = open(DisclaimerActivity.class);
        TextView text = disclaimer.findViewById(R.id.txt_disclaimer);
        // The whole text must equal the disclaimer resource, not merely contain it.
        assertEquals(app().getString(R.string.disclaimer_content), text.getText().toString());
        disclaimer.findViewById(R.id.imgbt_back_disclaimer).performClick();
        assertTrue(disclaimer.isFinishing());
    }
}
