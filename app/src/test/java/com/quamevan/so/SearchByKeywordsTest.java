/*
 * Tests SearchByKeywordsActivity under Robolectric, using a film database installed by
 * FilmDbServer and a stub HTTP server for reports. setUp clears the server and resets
 * DBSearchManager's static session and the filter list's task queue. It also drops sticky EventBus
 * events, so each test starts as if in a new process. Tests type into the search bar through
 * search(), then poll with the local waitFor, which also moves the paused main clock on.
 * fragment(), rows() and titles() read what fl_resultlist shows now. The cases cover results,
 * rotation, blank input, the no-results report form, recent searches, a locale with its own digits
 * and the thread that adapter updates arrive on.
 */
package com.quamevan.so;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.altevia.player.db.search.DBSearchManager;
import com.altevia.player.db.user.bean.SearchHistory;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.paly.PlayVideoEvent;
import com.quamevan.player.play.VideoCacheFragment;
import com.quamevan.player.search.SearchKeyWordsSoSoFragment;
import com.quamevan.player.search.SearchListResultFragment;
import com.quamevan.player.search.SearchNoDataFragment;
import com.quamevan.so.activity.SearchByKeywordsActivity;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.FilmDbServer;
import stubs.StubServer;

/**
 * Keyword search from the search bar, the recent words, the results through the filter
 * list, and the no-results page whose "request this film" form reports to the stats server.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w480dp-h1600dp")
public class SearchByKeywordsTest {

    @Rule
    public final Verifier noCrash = UpdateDbTest.failOnCrash();

    /** The search-miss report: RetrofitApi.baseTjVideoUrl + "requrl". */
    private static final String REQURL = "tj.player.example/gm202/report/wm/video/requrl";

    private StubServer server;
    private ActivityController<SearchByKeywordsActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = StubServer.get();
        server.clear();
        // The film database is copied to the path the app opens under the name filmscrapy, so the
        // searches read films from a known set.
        FilmDbServer.install(context().getDatabasePath("filmscrapy"));
        UpdateDbTest.prepareLaunch();
        // A DAO session cached statically by an earlier test would outlive that test's database,
        // so it is cleared and rebuilt against this test's files.
        UpdateDbTest.resetStatic(DBSearchManager.class, "mDaoSession");
        // Sticky CacheEvent, PlayVideoEvent or controller events left by an earlier test would
        // otherwise be read back as this test's.
        EventBus.getDefault().removeAllStickyEvents();
        // the result list's task queue polls on its own looper, whose messages Robolectric drops
        // after each test: a new queue for each test, as for each process
        java.lang.reflect.Field queues = com.quamevan.player.common.TaskManager.class.getDeclaredField("taskManagerInstanceMap");
        // The map is a private static field, so the field is opened by reflection and read with
        // get(null).
        queues.setAccessible(true);
        ((java.util.Map<?, ?>) queues.get(null)).remove("TM_FILTER_LIST_MANAGER");
    }

    @After
    public void tearDown() {
        // controller is null when the test never launched the screen.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void nameThenActorKeywordListsFilmsAndARowOpensCaching() {
        SearchByKeywordsActivity activity = launch();
        search(activity, "流浪");
        assertTrue(waitFor(() -> titles(activity).size() == 1));
        assertTrue(titles(activity).get(0).startsWith("流浪地球"));

        // no film is named 吴京: the actor query finds that actor's films, newest first
        search(activity, "吴京");
        // The actor keyword matches two films, and their order is checked: the newer film is first
        // and the older one second.
        assertTrue(waitFor(() -> titles(activity).size() == 2));
        assertTrue(titles(activity).get(0).startsWith("流浪地球"));
        assertTrue(titles(activity).get(1).startsWith("战狼2"));

        // Row 1 is the older film. Tapping it starts the caching activity and leaves a sticky
        // CacheEvent that carries the film and its id.
        rows(activity).getChildAt(1).performClick();
        Intent cache = shadowOf(activity).getNextStartedActivity();
        assertEquals(UtilBase.getVideoCacheActivityClass().getName(), cache.getComponent().getClassName());
        VideoCacheFragment.CacheEvent event = EventBus.getDefault().getStickyEvent(VideoCacheFragment.CacheEvent.class);
        assertEquals("战狼2", event.filmInfo.getName());
        assertEquals("f1002", event.film_id);
        // both words went into the recent searches
        assertEquals(java.util.Set.of("吴京", "流浪"), new java.util.HashSet<>(DBSearchManager.queryAllSearchHistory(context(), 8)));
    }

    @Test
    public void underALocaleWithItsOwnDigitsTheSearchStillListsFilms() {
        // The default locale is kept and restored in finally so that later tests in the same JVM
        // don't run under ar-EG. That locale formats numbers with its own digits.
        java.util.Locale before = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.forLanguageTag("ar-EG"));
        try {
            SearchByKeywordsActivity activity = launch();
            search(activity, "流浪");
            assertTrue(waitFor(() -> titles(activity).size() == 1));
        } finally {
            java.util.Locale.setDefault(before);
        }
    }

    @Test
    public void theFilmNamesReachTheSuggestionsOnTheMainThread() throws Exception {
        // Slot 0 records that a change arrived, and slot 1 records whether it arrived on the main
        // looper.
        boolean[] onMain = new boolean[2];
        ActivityController<SearchByKeywordsActivity> built = Robolectric.buildActivity(SearchByKeywordsActivity.class,
                new Intent(context(), UtilBase.getSearchByKeywordsActivityClass()));
        // the names load once the film database opens: it is held shut until the list is watched
        synchronized ("filmscrapy") {
            controller = built.create();
            // The adapter is a private field, so it is reached by reflection.
            java.lang.reflect.Field field = SearchByKeywordsActivity.class.getDeclaredField("adapter");
            field.setAccessible(true);
            ((android.widget.BaseAdapter) field.get(controller.get())).registerDataSetObserver(new android.database.DataSetObserver() {
                @Override
                public void onChanged() {
                    onMain[0] = true;
                    onMain[1] = android.os.Looper.myLooper() == android.os.Looper.getMainLooper();
                }
            });
        }
        assertTrue(waitFor(() -> onMain[0]));
        assertTrue(onMain[1]);
    }

    @Test
    public void afterRotationTheResultsStayAloneAndTheBarStillSearches() {
        search(launch(), "流浪");
        assertTrue(waitFor(() -> titles(controller.get()).size() == 1));

        // recreate destroys the activity and builds a new one as a rotation would. The controller
        // then holds the new instance, so get() is called again.
        controller.recreate();
        SearchByKeywordsActivity activity = controller.get();
        assertTrue(waitFor(() -> titles(activity).size() == 1));
        // Only the result fragment occupies fl_resultlist, not the keyword panel, and the bar must
        // still start a new search from there.
        assertTrue(fragment(activity) instanceof SearchListResultFragment);
        search(activity, "吴京");
        assertTrue(waitFor(() -> titles(activity).size() == 2));
    }

    @Test
    public void blankKeywordIsRefused() {
        SearchByKeywordsActivity activity = launch();
        // Spaces only: a toast refuses the input, the keyword panel stays, and nothing is saved as
        // a recent word.
        search(activity, "   ");
        assertEquals(context().getString(R.string.invalid_input), ShadowToast.getTextOfLatestToast());
        assertTrue(fragment(activity) instanceof SearchKeyWordsSoSoFragment);
        assertTrue(DBSearchManager.queryAllSearchHistory(context(), 8).isEmpty());
    }

    @Test
    public void noMatchShowsRequestFormAndItsReportReachesTheStatsServer() throws Exception {
        // StatsServer registers the stats routes on the shared stub server, so the report gets a
        // reply.
        stubs.StatsServer.serve(server);
        SearchByKeywordsActivity activity = launch();
        search(activity, "不存在的片");
        assertTrue(waitFor(() -> fragment(activity) instanceof SearchNoDataFragment));
        View form = fragment(activity).getView();
        TextView confirm = form.findViewById(R.id.bt_report_confirm);
        // The button text is built from make_sure_upload with the missed keyword filled in.
        assertEquals(context().getString(R.string.make_sure_upload, "不存在的片"), confirm.getText().toString());

        confirm.performClick();
        assertTrue(waitFor(() -> form.findViewById(R.id.view_report_finish).getVisibility() == View.VISIBLE));
        assertEquals(context().getString(R.string.report_success),
                ((TextView) form.findViewById(R.id.tv_report_finish_message)).getText().toString());
        List<StubServer.Request> sent = server.requestsTo(REQURL);
        assertEquals(1, sent.size());
        assertEquals("POST", sent.get(0).method);
        // The query is parsed after a placeholder URL prefix so that Uri can read its parameters.
        // logs holds JSON text with the keyword behind the request prefix, and channel 1.
        String logs = Uri.parse("http://x/?" + sent.get(0).query).getQueryParameter("logs");
        assertTrue(logs, logs.contains("\"keyword\":\"求片:不存在的片\""));
        assertTrue(logs, logs.contains("\"channel_id\":1"));
        assertNotNull(Uri.parse("http://x/?" + sent.get(0).query).getQueryParameter("sign"));

        // the same miss again: the form says it was already reported and sends nothing
        search(activity, "不存在的片");
        // The check waits for a new fragment view, not the old form, showing the already-reported
        // message. The request count must stay at one.
        assertTrue(waitFor(() -> fragment(activity) instanceof SearchNoDataFragment
                && fragment(activity).getView() != form && fragment(activity).getView() != null
                && ((TextView) fragment(activity).getView().findViewById(R.id.tv_report_finish_message)).getText().toString()
                .equals(context().getString(R.string.already_reported))));
        assertEquals(1, server.requestsTo(REQURL).size());
    }

    @Test
    public void aMissStillLoadingDoesNotTurnTheNextSearchIntoNoResults() throws Exception {
        SearchByKeywordsActivity activity = launch();
        // the searches query under the activity's lock: hold it so the miss is still loading
        synchronized (activity) {
            search(activity, "不存在的片");
            // The clock step lets the miss's search start, and the sleep gives its background
            // query time to block on the lock. The second search is then issued while the miss is
            // still pending. Once the lock is released, the older miss must not replace the newer
            // results.
            ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(300);
            search(activity, "流浪");
        }
        assertTrue(waitFor(() -> titles(activity).size() == 1));
        assertTrue(fragment(activity) instanceof SearchListResultFragment);
    }

    @Test
    public void recentSearchesShowTheLastWordsCanBeDeletedAndSearchAgain() {
        // Word i is saved at minute i, so word 9, the newest, is the film keyword and w1 is the
        // oldest.
        for (int i = 1; i <= 9; i++) {
            // one a minute, the ninth the newest; the list shows the last eight
            DBSearchManager.getDaoSession(context()).getSearchHistoryDao().insert(
                    new SearchHistory(null, i == 9 ? "流浪" : "w" + i, 1, "2024-01-01 10:0" + i + ":00"));
        }
        SearchByKeywordsActivity activity = launch();
        RecyclerView history = fragment(activity).getView().findViewById(R.id.recyclerview_search_bykeywords);
        assertTrue(waitFor(() -> texts(history, R.id.tv_item_gridview).size() == 8));
        // Newest first: nine words are saved but eight are shown, so w1 is left out.
        assertEquals(List.of("流浪", "w8", "w7", "w6", "w5", "w4", "w3", "w2"), texts(history, R.id.tv_item_gridview));

        // Child 1 is w8. Its delete icon must remove it from both the list and the database.
        history.getChildAt(1).findViewById(R.id.ic_delete).performClick();
        assertTrue(waitFor(() -> !texts(history, R.id.tv_item_gridview).contains("w8")));
        // The limit of 20 is above the eight shown, so w8 cannot be missing only because of the
        // limit.
        assertTrue(!DBSearchManager.queryAllSearchHistory(context(), 20).contains("w8"));

        // a recent word searches again and is shown in the bar
        history.getChildAt(0).findViewById(R.id.tv_item_gridview).performClick();
        assertTrue(waitFor(() -> titles(activity).size() == 1));
        assertTrue(titles(activity).get(0).startsWith("流浪地球"));
        assertEquals("流浪", ((TextView) activity.findViewById(R.id.et_fragment_search_input)).getText().toString());
    }

    @Test
    public void clearAllEmptiesTheRecentSearches() {
        DBSearchManager.getDaoSession(context()).getSearchHistoryDao().insert(new SearchHistory(null, "流浪", 1, "2024-01-01 10:01:00"));
        DBSearchManager.getDaoSession(context()).getSearchHistoryDao().insert(new SearchHistory(null, "战狼", 1, "2024-01-01 10:02:00"));
        SearchByKeywordsActivity activity = launch();
        View panel = fragment(activity).getView();
        RecyclerView history = panel.findViewById(R.id.recyclerview_search_bykeywords);
        assertTrue(waitFor(() -> texts(history, R.id.tv_item_gridview).size() == 2));

        panel.findViewById(R.id.bt_delete_history).performClick();
        // The main looper is idled so the confirm dialog fragment is added before it is looked up
        // by its tag.
        ShadowLooper.idleMainLooper();
        ((androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("sure_delete_dialog"))
                .getDialog().findViewById(R.id.confirm_tv).performClick();
        assertTrue(waitFor(() -> history.getAdapter().getItemCount() == 0));
        assertTrue(DBSearchManager.queryAllSearchHistory(context(), 20).isEmpty());
    }

    @Test
    public void aResultRowWithoutItsControllerOpensPlaying() {
        SearchByKeywordsActivity activity = launch();
        // the filter list's own rows: no sticky controller for the result fragment
        EventBus.getDefault().removeStickyEvent(SearchListResultFragment.ControllerEvent.class);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_resultlist, SearchListResultFragment.newSearchListResultFragmentInstance("大话", false))
                .commitNow();
        assertTrue(waitFor(() -> titles(activity).size() == 1));

        rows(activity).getChildAt(0).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(UtilBase.getPlayActivityClass().getName(), play.getComponent().getClassName());
        PlayVideoEvent event = EventBus.getDefault().getStickyEvent(PlayVideoEvent.class);
        assertEquals(Long.valueOf(3), event.getFilmID());
    }

    /** Also moves the paused clock on: the task queue polls every 100 ms of it. */
    private static boolean waitFor(java.util.function.BooleanSupplier condition) {
        return UpdateDbTest.waitFor(() -> {
            // Idling with a duration moves the clock on and runs the messages due within it. A
            // plain idle runs only what is already due.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** As Home opens it: the registered class, no extras. */
    private SearchByKeywordsActivity launch() {
        // setup takes the activity through create, start and resume, so its views and first
        // fragment exist once this returns.
        controller = Robolectric.buildActivity(SearchByKeywordsActivity.class,
                new Intent(context(), UtilBase.getSearchByKeywordsActivityClass())).setup();
        return controller.get();
    }

    /** Types into the search bar and presses its search button. */
    private static void search(SearchByKeywordsActivity activity, String word) {
        ((TextView) activity.findViewById(R.id.et_fragment_search_input)).setText(word);
        activity.findViewById(R.id.tv_do_search).performClick();
        // The click posts work such as the fragment swap, and it runs here before the caller
        // inspects the screen.
        ShadowLooper.idleMainLooper();
    }

    private static Fragment fragment(SearchByKeywordsActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_resultlist);
    }

    private static RecyclerView rows(SearchByKeywordsActivity activity) {
        Fragment f = fragment(activity);
        // Returns null when fl_resultlist holds another fragment or a view not yet created.
        // titles() then gives an empty list, so polling goes on instead of failing.
        return f instanceof SearchListResultFragment && f.getView() != null ? f.getView().findViewById(R.id.recyclerView) : null;
    }

    private static List<String> titles(SearchByKeywordsActivity activity) {
        RecyclerView list = rows(activity);
        return list == null ? new ArrayList<>() : texts(list, R.id.title);
    }

    /**
     * Only laid-out children are read, which is why the class asks for a tall screen so all the
     * rows fit. A child without a view of that id is skipped.
     */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id);
            if (t != null) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }
}
