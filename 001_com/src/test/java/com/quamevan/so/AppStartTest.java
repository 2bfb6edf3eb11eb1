package com.quamevan.so;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.quamevan.player.BaseApplication;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.so.activity.HomeActivity;
import com.quamevan.so.activity.SearchByKeywordsActivity;
import com.quamevan.so.activity.UpdateDBActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: the app from the manifest, its launcher screen, the home screen's handlers and the
 * crash restart. Run alone it is the README's start command: it prints what the launcher shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @org.junit.Rule
    public org.junit.rules.TemporaryFolder work = new org.junit.rules.TemporaryFolder();

    private final List<Integer> posted = new ArrayList<>();

    @Subscribe
    public void onEvent(DownloadTaskEvent event) {
        posted.add(event.mMsgType);
    }

    @After
    public void tearDown() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * The README's start: the app from the manifest, its launcher screen, the film database update
     * against the stand-in server, then Home. Prints each screen's visible views.
     */
    @Test
    public void appStartsFromManifestAndLauncherShows() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof VideoSoSoApp);
        assertEquals(HomeActivity.class, UtilBase.getHomeActivityClass());
        UpdateDbTest.prepareLaunch();
        stubs.FilmDbServer.serve(stubs.StubServer.get(), work.getRoot(), 2, "all");

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(UpdateDBActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<UpdateDBActivity> controller = Robolectric.buildActivity(UpdateDBActivity.class, launch).setup();
        UpdateDBActivity activity = controller.get();
        print(activity);
        TextView label = activity.findViewById(com.quamevan.player.base.R.id.app_label);
        assertEquals(app.getString(R.string.app_name), label.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(com.quamevan.player.base.R.id.pb_download).getVisibility());

        Intent[] home = new Intent[1];
        assertTrue(UpdateDbTest.waitFor(() -> (home[0] = shadowOf(activity).getNextStartedActivity()) != null));
        controller.pause().stop().destroy();
        print(Robolectric.buildActivity(HomeActivity.class, home[0]).setup().get());
    }

    @Test
    public void homeOpensSearchAndSitesThroughTheRegistry() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.edit_search_soso).performClick();
        assertEquals(SearchByKeywordsActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.ll_to_bilibili).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(UtilBase.getWebActivityClass().getName(), web.getComponent().getClassName());
        assertEquals("https://m.bilibili.com/index.html", web.getStringExtra("url"));
    }

    @Test
    public void homeBackTwiceWithinThreeSecondsAsksToExit() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        EventBus.getDefault().register(this);
        HomeActivity home = controller.get();

        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNotNull(ShadowToast.getLatestToast());
        assertTrue(!posted.contains(1406));

        // a second press after the 3 s reset only shows the toast again
        ShadowLooper.idleMainLooper(3100, java.util.concurrent.TimeUnit.MILLISECONDS);
        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(!posted.contains(1406));

        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(posted.contains(1406));
    }

    @Test
    public void crashRestartsOnceThenClears() {
        Context app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        BaseApplication.restart();
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        shadowOf(alarms).getScheduledAlarms().clear();

        BaseApplication.restart();
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        // the toggle is clear again: the next crash relaunches once more
        BaseApplication.restart();
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    static void print(android.app.Activity activity) {
        ShadowLooper.idleMainLooper();
        System.out.println("== " + activity.getClass().getName());
        print(activity.findViewById(android.R.id.content), "");
    }

    /** Each visible view with its id and, for text views, its text. */
    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
