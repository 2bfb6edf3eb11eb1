/*
 * Drives the browser home screen, its mine menu and the bookmark screen under Robolectric,
 * checking the shortcut grid, the add-link dialog, the start request to the stats endpoint, the
 * targets of the menu rows, the contact groups and bookmark deletion. Before each test, the
 * database session, user manager and contact-group statics are cleared and the shared StubServer
 * is emptied, so nothing carries over from an earlier test. The test registers itself on the
 * default EventBus and collects every DownloadTaskEvent into tasks. Every activity opened through
 * open is kept in opened so tearDown can take it through pause, stop and destroy. Row lookups
 * force a fixed 480 by 1600 layout because the lists are never laid out on a screen.
 */
package com.quamevan.so;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.altevia.player.db.user.BookMarkDaoSession;
import com.altevia.player.db.user.UserManager;
import com.altevia.player.db.user.bean.BookMark;
import com.altevia.player.db.user.bean.BookMarkGroup;
import com.quamevan.player.common.SharedPreferencesUtil;
import com.quamevan.player.common.contactus.ContactusGroupUtil;
import com.quamevan.player.common.contactus.contactinfo;
import com.quamevan.player.common.download.DownloadTaskBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.download.DBManagerBase;
import com.quamevan.so.activity.AboutActivity;
import com.quamevan.so.activity.DisclaimerActivity;
import com.quamevan.so.activity.SettingsActivity;
import com.welnolio.browser.act.BookmarkActivity;
import com.welnolio.browser.act.DownloadHistoryActivity;
import com.welnolio.browser.act.HomeActivity;
import com.welnolio.browser.act.PlayHistoryActivity;
import com.welnolio.browser.act.WebActivity;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.StubServer;

/**
 * Jobs 20, 23 and 26: the later version's browser home (shortcut grid, add-link dialog, start
 * ping), its mine menu and the bookmark screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserHomeTest {

    @Rule
    public final Verifier noCrash = UpdateDbTest.failOnCrash();

    /**
     * Holds the controllers of every activity opened through open; tearDown closes them in the
     * order they were opened.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * The subscriber uses the default posting thread mode, so events arrive on whatever thread
     * posts them while the waitFor lambdas iterate this list; a copy-on-write list lets both run
     * without a ConcurrentModificationException.
     */
    private final List<DownloadTaskEvent> tasks = new CopyOnWriteArrayList<>();
    private StubServer server;

    /**
     * Records every download task event so a test can look for the one that a dialog action posts.
     */
    @Subscribe
    public void onTask(DownloadTaskEvent event) {
        tasks.add(event);
    }

    @Before
    public void setUp() throws Exception {
        UpdateDbTest.prepareLaunch();
        // The statics are reset before any activity opens, so each HomeActivity builds a fresh
        // database session, user manager and contact group list for this test.
        UpdateDbTest.resetStatic(DBManagerBase.class, "mDaoSession");
        UpdateDbTest.resetStatic(UserManager.class, "instance");
        UpdateDbTest.resetStatic(ContactusGroupUtil.class, "sGroups");
        server = StubServer.get();
        // Cleared before any activity opens, so the requests checked later come from this test.
        server.clear();
        // Registered after the reset, so only events from this test's activities are collected.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        // The default bus is static, so a subscriber left registered would keep receiving events
        // during later tests.
        EventBus.getDefault().unregister(this);
    }

    /**
     * setup takes the activity through create, start, resume and visible, and the controller is
     * recorded for tearDown; the main looper is then idled so posted first loads have run before
     * the caller reads any views.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        ShadowLooper.idleMainLooper();
        return c.get();
    }

    /** The activities started so far are dropped: the next one is the click's. */
    private static Intent nextStarted(Activity activity) {
        // Each call removes and returns the oldest start request the shadow recorded, or null once
        // none are left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Empties the start queue so that the next nextStarted returns only what a following click
     * starts.
     */
    private static void dropStarted(Activity activity) {
        // The loop has no body because the condition does the popping.
        while (nextStarted(activity) != null) {
        }
    }

    private static View row(RecyclerView list, int position) {
        // Pending adapter updates run first, so the layout sees the current items.
        ShadowLooper.idleMainLooper();
        // A RecyclerView creates no view holders until it is measured and laid out, so the list
        // gets an exact 480 by 1600 pixel box; a position outside that box has no holder, and
        // itemView would then throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads the text of view id from every row, from 0 to the adapter's item count; row lays the
     * list out again for each position.
     */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return out;
    }

    /**
     * Presses the positive button of an androidx AlertDialog and then idles so the click's posted
     * work finishes; a dialog of any other type fails the cast.
     */
    private static void ok(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Fragment transactions commit asynchronously, so the looper runs before the lookup by the tag
     * mine; null means the menu is not added, or no longer added.
     */
    private static DialogFragment mineMenu(HomeActivity home) {
        ShadowLooper.idleMainLooper();
        return (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("mine");
    }

    @Test
    public void homeListsItsShortcutsAddsADownloadAndDeletesASavedShortcut() {
        // Saved shortcuts are a JSON object mapping title to URL under SHORTCUT_DATA in the HOME
        // preferences; it is written before the home opens so that the home loads it.
        SharedPreferencesUtil.instance("HOME").saveData(RuntimeEnvironment.getApplication(), "SHORTCUT_DATA",
                "{\"新闻资讯网\":\"https://news.example/\"}");
        HomeActivity home = open(HomeActivity.class, null);
        RecyclerView grid = home.findViewById(R.id.rv_home_shortcut);
        // the fixed entries, then the saved one (its title cut to 4 characters)
        assertEquals(List.of("添加下载", "神马", "百度", "搜狗", "新闻资讯"), texts(grid, R.id.txt_name));
        // The icon text is the first character of the saved title.
        assertEquals("新", ((TextView) row(grid, 4).findViewById(R.id.txt_icon)).getText().toString());
        // the start ping
        assertTrue(UpdateDbTest.waitFor(() -> !server.requestsTo("stats.example/gm202/report/wm/product/log").isEmpty()));

        // a saved shortcut opens its page in the browser
        dropStarted(home);
        // Position 4 is the saved shortcut, after the four fixed entries.
        row(grid, 4).performClick();
        Intent browse = nextStarted(home);
        assertEquals("com.welnolio.browser.act.BrowserActivity", browse.getComponent().getClassName());
        assertEquals("https://news.example/", browse.getStringExtra("URL"));

        // the first entry asks for a link and downloads it
        row(grid, 0).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.et_alert_edit)).setText("magnet:?xt=urn:btih:0123456789abcdef");
        ok(add);
        // Polls until an event of type 1014 arrives whose DownloadTaskBase carries exactly the
        // link typed into the dialog.
        assertTrue(UpdateDbTest.waitFor(() -> tasks.stream().anyMatch(e -> e.mMsgType == 1014
                && "magnet:?xt=urn:btih:0123456789abcdef".equals(((DownloadTaskBase) e.mMsgData).mDownloadUrl))));

        // a long click on the saved shortcut deletes it, from the grid and the preferences
        row(grid, 4).performLongClick();
        ok(ShadowDialog.getLatestDialog());
        // The five entries lose the deleted one, which leaves the four fixed entries.
        assertEquals(4, grid.getAdapter().getItemCount());
        // The deletion is also written back to the preferences, leaving an empty JSON object.
        assertEquals("{}", SharedPreferencesUtil.instance("HOME").getData(RuntimeEnvironment.getApplication(), "SHORTCUT_DATA", ""));
        // a long click on a fixed one offers nothing
        assertTrue(!row(grid, 1).performLongClick());
    }

    @Test
    public void myAndMenuButtonsOpenTheMineMenuWhoseRowsOpenTheirScreens() {
        HomeActivity home = open(HomeActivity.class, null);
        // Each pair holds a menu view id and the activity that the row must start.
        Object[][] rows = {
                {R.id.tv_about, AboutActivity.class},
                {R.id.tv_setting, SettingsActivity.class},
                {R.id.tv_disclaimer, DisclaimerActivity.class},
                {R.id.tv_download_list, DownloadHistoryActivity.class},
                {R.id.tv_play_his_list, PlayHistoryActivity.class},
                {R.id.tv_help, WebActivity.class},
        };
        for (Object[] row : rows) {
            // Each round reopens the menu, because picking a row closes it, and clears earlier
            // starts.
            dropStarted(home);
            home.findViewById(R.id.img_bt_my).performClick();
            mineMenu(home).getView().findViewById((Integer) row[0]).performClick();
            Intent started = nextStarted(home);
            assertEquals(((Class<?>) row[1]).getName(), started.getComponent().getClassName());
            // the menu closes once a row is picked
            assertNull(mineMenu(home));
            // Only the help row opens the web screen, which takes the help page under the
            // lower-case extra url, unlike the URL extra the grid uses.
            if (row[1] == WebActivity.class) {
                assertEquals("http://help.example/help/mobile_help.htm", started.getStringExtra("url"));
            }
        }
        // the bottom bar's menu button opens it too
        home.findViewById(R.id.tv_menu).performClick();
        assertTrue(mineMenu(home).isAdded());
    }

    @Test
    public void contactRowListsTheServedGroupsAndJoinsTheFirst() {
        // The contact groups are served as JSON; each entry's caption is listed, and its
        // startup_code feeds the join link.
        server.route("contact.example/contact/contact_qq_group.json", r -> StubServer.Reply.json(
                "[{\"caption\":\"BT搜交流1群\",\"startup_code\":\"key1\"},{\"caption\":\"BT搜交流2群\",\"startup_code\":\"key2\"}]"));
        HomeActivity home = open(HomeActivity.class, null);
        dropStarted(home);
        home.findViewById(R.id.img_bt_my).performClick();
        mineMenu(home).getView().findViewById(R.id.tv_contact_us).performClick();

        // A one-element array lets the lambda hand back the intent it found; the groups are
        // fetched asynchronously, so the test polls until the join intent is started.
        Intent[] join = new Intent[1];
        assertTrue(UpdateDbTest.waitFor(() -> (join[0] = nextStarted(home)) != null));
        List<String> captions = new ArrayList<>();
        // The groups are read from ContactusGroupUtil's static store, which setUp cleared, so
        // these entries come from the served JSON.
        for (contactinfo info : ContactusGroupUtil.getQQGroupInfoList()) {
            captions.add(info.mCaption);
        }
        assertEquals(List.of("BT搜交流1群", "BT搜交流2群"), captions);
        assertTrue(join[0].getDataString(), join[0].getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?"));
        // The first group's key closes the link URL-encoded, so k=key1 appears as k%3Dkey1.
        assertTrue(join[0].getDataString(), join[0].getDataString().endsWith("k%3Dkey1"));
    }

    @Test
    public void bookmarkScreenListsSavedBookmarksAndDeletesTheCheckedOnes() {
        BookMarkDaoSession session = UserManager.getInstance().getBookMarkSession();
        // A group and two bookmarks in it are written straight into the user database before the
        // home opens, with Dates 1000 and 2000.
        session.getBookMarkGroupDao().insert(new BookMarkGroup("默认", 0));
        session.getBookMarkDao().insert(new BookMark(null, "新闻", "https://news.example/", null, null, 1, new Date(1000), null, null, "默认"));
        session.getBookMarkDao().insert(new BookMark(null, "哔哩哔哩", "https://m.bilibili.com/", null, null, 0, new Date(2000), null, null, "默认"));

        HomeActivity home = open(HomeActivity.class, null);
        dropStarted(home);
        home.findViewById(R.id.tv_bookmark).performClick();
        BookmarkActivity screen = open(BookmarkActivity.class, nextStarted(home));
        RecyclerView list = screen.findViewById(R.id.rv_bookmarks);
        // The bookmark with the later Date (2000 against 1000) is listed first.
        assertEquals(List.of("哔哩哔哩", "新闻"), texts(list, R.id.tv_title));
        assertEquals("https://m.bilibili.com/", ((TextView) row(list, 0).findViewById(R.id.tv_url)).getText().toString());
        CheckBox first = row(list, 0).findViewById(R.id.cb_bookmark_item);
        // Outside edit mode the check boxes are hidden.
        assertEquals(View.GONE, first.getVisibility());

        // edit mode shows the check boxes; check all, untick the first, delete
        screen.findViewById(R.id.btn_edit).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals("完成", ((TextView) screen.findViewById(R.id.btn_edit)).getText().toString());
        screen.findViewById(R.id.cb_check_all).performClick();
        ShadowLooper.idleMainLooper();
        // The second row is read after check all, so its box shows the new state.
        CheckBox second = row(list, 1).findViewById(R.id.cb_bookmark_item);
        assertTrue(second.isChecked());
        // Unticking the first row leaves only the older bookmark checked for deletion.
        first.performClick();
        screen.findViewById(R.id.btn_del).performClick();

        // Deletion runs asynchronously, so the DAO count is polled until one row is left, and the
        // list is then polled separately until it shows one item.
        assertTrue(UpdateDbTest.waitFor(() -> session.getBookMarkDao().count() == 1));
        assertEquals("哔哩哔哩", session.getBookMarkDao().loadAll().get(0).getTitle());
        assertTrue(UpdateDbTest.waitFor(() -> list.getAdapter().getItemCount() == 1));
        assertEquals(List.of("哔哩哔哩"), texts(list, R.id.tv_title));
    }
}
