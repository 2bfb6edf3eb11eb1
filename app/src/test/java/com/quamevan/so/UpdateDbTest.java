/*
 * Launches the launcher activity from the manifest's launch intent against files that FilmDbServer
 * puts on StubServer. The tests check that the film database ends up installed or appended, that a
 * failing server leads to a retry dialog whose retry completes the update, and that Home is opened
 * each time. prepareLaunch, failOnCrash, waitFor and resetStatic are shared with the other test
 * classes. prepareLaunch resets process-wide singletons and caches and installs the crash
 * collector, failOnCrash reads what was collected, and waitFor pumps the main looper while the
 * update runs on other threads. Each test follows the same order: serve, launch, wait for Home,
 * then query the database.
 */
package com.quamevan.so;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import com.altevia.player.db.film.DBFilmManager;
import com.altevia.player.db.film.FilmDBUtil;
import com.quamevan.so.activity.HomeActivity;
import com.quamevan.so.activity.UpdateDBActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Verifier;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.FilmDbServer;
import stubs.StubServer;

/**
 * The launcher updates the film database from the (stand-in) server and opens Home.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDbTest {

    @Rule
    public TemporaryFolder work = new TemporaryFolder();

    @Rule
    public Verifier noCrash = failOnCrash();

    /**
     * The shared StubServer is cleared before each test, so no answer from an earlier test
     * remains.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.get();
        server.clear();
        prepareLaunch();
    }

    /**
     * Storage granted (else the first run asks for it), and the process-wide update state that a
     * test before may have left forgotten.
     */
    public static void prepareLaunch() throws Exception {
        // the app's crash handler (set in VideoSoSoApp.onCreate, behind Umeng's) stays in place;
        // each uncaught exception is collected first and fails the test (failOnCrash)
        crashes.clear();
        // The handler already installed is captured, so each crash is still passed on to it after
        // being recorded.
        Thread.UncaughtExceptionHandler app = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            crashes.add(e);
            e.printStackTrace();
            app.uncaughtException(thread, e);
        });
        // that handler ends in BaseApplication.exit's System.exit, which here would end the test JVM
        if (System.getSecurityManager() == null) {
            System.setSecurityManager(new SecurityManager() {
                // Every other permission check passes, so exit is the only thing this manager
                // restricts.
                @Override
                public void checkPermission(java.security.Permission perm) {
                }

                @Override
                public void checkPermission(java.security.Permission perm, Object context) {
                }

                @Override
                public void checkExit(int status) {
                    // Exit is refused only while BaseApplication is on the calling stack, so an
                    // exit from anywhere else still ends the JVM.
                    if (StackWalker.getInstance().walk(frames -> frames.anyMatch(
                            f -> f.getClassName().equals(com.quamevan.player.BaseApplication.class.getName())))) {
                        throw new SecurityException("the app's exit ends no test JVM");
                    }
                }
            });
        }
        // Both storage permissions are granted up front on the application shadow, before any
        // activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the update manager and the film session are process-wide singletons
        resetStatic(com.quamevan.player.updatedb.UpdateDBManager.class, "mInstance");
        // Both film classes hold their own session field, so both are cleared and no session from
        // an earlier test is reused.
        resetStatic(FilmDBUtil.class, "daoSession");
        resetStatic(DBFilmManager.class, "daoSession");
        // so is the event bus: a main-thread delivery that a test's end cut off (Robolectric drops
        // the main looper's messages) leaves its main poster waiting for good, and no later
        // thread's post reaches the main thread; a new bus for each test, as for each process
        resetStatic(org.greenrobot.eventbus.EventBus.class, "defaultInstance");
        // and the http stand-in keeps version answers for 10 s across all its clients
        java.lang.reflect.Field cache = com.lidroid.xutils.HttpUtils.class.getDeclaredField("TEXT_CACHE");
        // TEXT_CACHE is a static map, so clearing it makes this test's first version request reach
        // the server again.
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** Uncaught exceptions of any thread since prepareLaunch. */
    static final List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** As a @Rule next to prepareLaunch: a test passes only if no thread died of an exception. */
    public static Verifier failOnCrash() {
        // JUnit runs verify only after the test body has passed; only the first collected crash is
        // attached as the cause, and the handler has already printed all of them.
        return new Verifier() {
            @Override
            protected void verify() {
                if (!crashes.isEmpty()) {
                    throw new AssertionError("uncaught exception during the test", crashes.get(0));
                }
            }
        };
    }

    /**
     * Sets a static field to null through reflection; a class without a field of that name throws
     * NoSuchFieldException, which fails setup.
     */
    static void resetStatic(Class<?> type, String field) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void firstStartInstallsTheDatabaseAndOpensHome() throws Exception {
        // Version 2 in "all" mode serves a full database; appendUpdateAddsItsRows then applies
        // version 3 in "append" mode on top of it.
        FilmDbServer.serve(server, work.getRoot(), 2, "all");
        // the download service runs before the first start stores the default cache folder
        org.robolectric.android.controller.ServiceController<com.quamevan.player.download.DownloadService> service =
                Robolectric.buildService(com.quamevan.player.download.DownloadService.class).create();
        assertOpensHome(launch());
        assertEquals(List.of("流浪地球"), names("流浪"));
        // an actor's name finds that actor's films
        assertEquals(2, names("吴京").size());
        // the default cache folder is the app's folder on its disk, once
        String cache = com.quamevan.player.common.download.CacheSettingUtil.getStoragePathInSP(context());
        // The folder must sit under the app's own external files folder on its disk.
        assertTrue(cache, cache.endsWith("/Android/data/com.quamevan.btso/files/DataSuperPlayerCache/"));
        // When the first and last index are equal, the /Android/data/ segment appears exactly
        // once, so the folder was not built onto a path that already held it.
        assertEquals(cache, cache.indexOf("/Android/data/"), cache.lastIndexOf("/Android/data/"));
        // and it saves into that folder
        assertEquals(cache, com.quamevan.player.download.control.DownloadManagerBase.getSavePath());
        // The service was created before the launch and is destroyed last, after all checks on the
        // stored path.
        service.destroy();
    }

    @Test
    public void appendUpdateAddsItsRows() throws Exception {
        FilmDbServer.serve(server, work.getRoot(), 2, "all");
        assertOpensHome(launch());
        assertTrue(names("哪吒").isEmpty());

        // Version 3 in append mode runs on top of the installed version 2 and adds rows rather
        // than replacing the database.
        FilmDbServer.serve(server, work.getRoot(), 3, "append");
        assertOpensHome(launch());
        assertEquals(List.of("哪吒之魔童降世"), names("哪吒"));
        // the statement written over two lines ran too
        assertEquals(1, count("select count(*) from film_category where film_id = 'f1004'"));
    }

    @Test
    public void failingServerOffersRetryAndRetryCompletes() throws Exception {
        FilmDbServer.fail(server);
        ActivityController<UpdateDBActivity> launcher = launch();
        // The dialog is looked up again after the wait; null means the 30 s ran out.
        DialogFragment retry = waitFor(() -> retryDialog(launcher.get()) != null) ? retryDialog(launcher.get()) : null;
        assertNotNull("retry dialog", retry);

        FilmDbServer.serve(server, work.getRoot(), 2, "all");
        // The click runs the update again, now against a server that answers with version 2.
        retry.getView().findViewById(com.quamevan.player.base.R.id.txt_retry).performClick();
        assertOpensHome(launcher);
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private ActivityController<UpdateDBActivity> launch() {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        // Drains activities started by earlier launches, so assertOpensHome sees only what this
        // launch starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // only what this launch starts counts
        }
        return Robolectric.buildActivity(UpdateDBActivity.class, launch).setup();
    }

    private static DialogFragment retryDialog(UpdateDBActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("retry");
    }

    /** The launcher opens Home and finishes; it is then destroyed, as the system does. */
    private static void assertOpensHome(ActivityController<UpdateDBActivity> controller) {
        UpdateDBActivity launcher = controller.get();
        List<Intent> started = new ArrayList<>();
        // getNextStartedActivity removes each intent it returns, so the first one is kept in the
        // list instead of being fetched again.
        assertTrue("Home opened", waitFor(() -> {
            Intent next = shadowOf(launcher).getNextStartedActivity();
            if (next != null) {
                started.add(next);
            }
            return !started.isEmpty();
        }));
        assertEquals(HomeActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        controller.pause().stop().destroy();
    }

    private static List<String> names(String keyword) {
        List<String> out = new ArrayList<>();
        for (FilmDBUtil.FilmInfo info : DBFilmManager.loadVideoInfoBySearchWords(context(), keyword, 0, 20, new HashMap<>())) {
            out.add(info.name);
        }
        return out;
    }

    private static int count(String sql) {
        android.database.Cursor c = FilmDBUtil.getSession(context()).getDatabase().rawQuery(sql, null);
        // count(*) always yields exactly one row, so moveToFirst's result is not checked.
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /** Runs the main looper until the condition holds (the update works on its own threads). */
    static boolean waitFor(BooleanSupplier condition) {
        // Gives up after 30 s. Each round idles the main looper, checks the condition and then
        // sleeps 50 ms, so there are about 600 rounds at most.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure.
                return false;
            }
        }
        return false;
    }
}
