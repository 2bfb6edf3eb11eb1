/*
 * Robolectric tests that drive HomeActivity's click and back handlers and call
 * BaseApplication.restart directly. They check started intents, toasts, EventBus messages and
 * scheduled alarms. UpdateDbTest prepares the launch before each test and supplies the rule
 * checked after it.
 */
package com.quamevan.so;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.quamevan.player.BaseApplication;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.so.activity.HomeActivity;
import com.quamevan.so.activity.SearchByKeywordsActivity;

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

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's handlers and the crash restart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * JUnit runs the Verifier's check after each test body, so that check can fail a test that
     * otherwise passes.
     */
    @Rule
    public final Verifier noCrash = UpdateDbTest.failOnCrash();

    /**
     * The message types of every DownloadTaskEvent seen while this test is registered.
     */
    private final List<Integer> posted = new ArrayList<>();

    @Subscribe
    public void onEvent(DownloadTaskEvent event) {
        posted.add(event.mMsgType);
    }

    @Before
    public void setUp() throws Exception {
        UpdateDbTest.prepareLaunch();
    }

    @After
    public void tearDown() {
        // Only the back-press test registers, so unregistering is guarded.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void homeOpensSearchAndSitesThroughTheRegistry() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.edit_search_soso).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call sees the
        // following start.
        assertEquals(SearchByKeywordsActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.ll_to_bilibili).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        // The site row starts whichever web activity class UtilBase reports and passes the page
        // address in the url extra.
        assertEquals(UtilBase.getWebActivityClass().getName(), web.getComponent().getClassName());
        assertEquals("https://m.bilibili.com/index.html", web.getStringExtra("url"));
    }

    @Test
    public void homeBackTwiceWithinThreeSecondsAsksToExit() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        EventBus.getDefault().register(this);
        HomeActivity home = controller.get();

        home.onBackPressed();
        // Idling runs the posted main-thread work, so the toast and any event are in place before
        // the asserts.
        ShadowLooper.idleMainLooper();
        assertNotNull(ShadowToast.getLatestToast());
        assertTrue(!posted.contains(1406));

        // a second press after the 3 s reset only shows the toast again
        ShadowLooper.idleMainLooper(3100, java.util.concurrent.TimeUnit.MILLISECONDS);
        // More than three seconds have passed, so the earlier press no longer counts and this one
        // starts a new pair.
        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(!posted.contains(1406));

        // Pressed again at once, within three seconds of the previous press, so type 1406 is now
        // posted.
        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(posted.contains(1406));
    }

    @Test
    public void crashRestartsOnceThenClears() {
        Context app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        // restart alternates: the three calls schedule an alarm, then none, then one again, as the
        // asserts show.
        BaseApplication.restart();
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        // Cleared so that the next assertion sees only what the second call schedules.
        shadowOf(alarms).getScheduledAlarms().clear();

        BaseApplication.restart();
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        // the toggle is clear again: the next crash relaunches once more
        BaseApplication.restart();
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
