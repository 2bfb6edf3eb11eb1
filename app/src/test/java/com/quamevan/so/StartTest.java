/*
 * Drives one full cold start under Robolectric. It checks the manifest's application class and
 * launch component, then lets the launcher screen run its database update against files that
 * FilmDbServer serves. It waits until the download service has been started and Home has been
 * requested, then builds Home from that intent. The crash rule and UpdateDbTest.prepareLaunch
 * share one process-wide crash list, so prepareLaunch must run before the launch for the rule to
 * see this test's crashes. print walks each screen's view tree after idling the main looper.
 */
package com.quamevan.so;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamevan.player.common.UtilBase;
import com.quamevan.so.activity.HomeActivity;
import com.quamevan.so.activity.UpdateDBActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.rules.Verifier;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start, in a process of its own (surefire forks a JVM a test class). Run alone it is
 * the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public final Verifier noCrash = UpdateDbTest.failOnCrash();

    @Rule
    public TemporaryFolder work = new TemporaryFolder();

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
        // Version 2 in "all" mode is the same full install that UpdateDbTest's first-start test
        // serves; its files go under the rule's temporary folder, which JUnit deletes after the
        // test.
        stubs.FilmDbServer.serve(stubs.StubServer.get(), work.getRoot(), 2, "all");

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(UpdateDBActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs create, start, resume and visible, so the label and the progress bar
        // checked below are already in the view tree.
        ActivityController<UpdateDBActivity> controller = Robolectric.buildActivity(UpdateDBActivity.class, launch).setup();
        UpdateDBActivity activity = controller.get();
        print(activity);
        TextView label = activity.findViewById(com.quamevan.player.base.R.id.app_label);
        assertEquals(app.getString(R.string.app_name), label.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(com.quamevan.player.base.R.id.pb_download).getVisibility());

        // the plug-in preload ends with code 0 (no newer plug-in on the server): the download service starts
        assertTrue(UpdateDbTest.waitFor(() -> {
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
            return service != null && service.getComponent().getClassName().equals(
                    com.quamevan.player.download.DownloadService.class.getName());
        }));

        Intent[] home = new Intent[1];
        // The array lets the lambda keep the intent it saw, since getNextStartedActivity removes
        // it from the queue and a second call would not return it again.
        assertTrue(UpdateDbTest.waitFor(() -> (home[0] = shadowOf(activity).getNextStartedActivity()) != null));
        // The launcher is torn down before Home is built, so only one activity is live while
        // Home's tree is printed.
        controller.pause().stop().destroy();
        print(Robolectric.buildActivity(HomeActivity.class, home[0]).setup().get());
    }

    static void print(android.app.Activity activity) {
        // Pending main-thread work such as layout or text updates runs first, so the printed tree
        // matches what the screen holds.
        ShadowLooper.idleMainLooper();
        System.out.println("== " + activity.getClass().getName());
        print(activity.findViewById(android.R.id.content), "");
    }

    /** Each visible view with its id and, for text views, its text. */
    static void print(View view, String indent) {
        // An invisible or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view without an id prints no #name, because looking up an entry name for NO_ID would
        // fail.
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
