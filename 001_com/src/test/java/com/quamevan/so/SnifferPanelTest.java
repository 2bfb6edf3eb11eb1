package com.quamevan.so;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.altevia.player.db.user.UserManager;
import com.quamevan.btso.R;
import com.quamevan.player.download.DBManagerBase;
import com.welnolio.browser.act.BrowserActivity;
import com.welnolio.browser.sniffer.ui.SiteLinksFragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Verifier;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.SearchEngineServer;
import stubs.StubServer;

/**
 * The sniffer panel of the browser (job 21): a site it found opens in the site panel with the links
 * found on that site.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class SnifferPanelTest {

    @Rule
    public final Verifier noCrash = UpdateDbTest.failOnCrash();

    private ActivityController<BrowserActivity> browser;

    @After
    public void tearDown() {
        browser.pause().stop().destroy();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            idle(100);
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    private static List<String> texts(View view, int id) {
        List<String> out = new ArrayList<>();
        RecyclerView list = (RecyclerView) view;
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    @Test
    public void aFoundSiteOpensWithItsLinks() throws Exception {
        UpdateDbTest.prepareLaunch();
        UpdateDbTest.resetStatic(DBManagerBase.class, "mDaoSession");
        UpdateDbTest.resetStatic(UserManager.class, "instance");
        StubServer server = StubServer.get();
        server.clear();
        SearchEngineServer.serve(server);
        browser = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)).setup();
        BrowserActivity ba = browser.get();
        idle(600);
        ((Spinner) ba.findViewById(R.id.sp_engine)).setSelection(1);
        ((SearchView) ba.findViewById(R.id.search_view)).setQuery("功夫 mp4", true);
        idle(100);
        ba.findViewById(R.id.btn_sniffer).performClick();
        // both sites and the footer
        assertTrue(waitFor(() -> {
            RecyclerView sites = ba.findViewById(R.id.rv_link_list);
            return sites != null && sites.getChildCount() == 3;
        }));
        RecyclerView sites = ba.findViewById(R.id.rv_link_list);
        assertEquals("没有更多了", ((TextView) sites.getChildAt(2).findViewById(R.id.tv_tip)).getText().toString());

        // site B, whose links the sniffer found on its next page
        sites.getChildAt(1).performClick();
        assertTrue(waitFor(() -> {
            RecyclerView links = ba.findViewById(R.id.rv_links);
            return links != null && links.getChildCount() == 2;
        }));
        Fragment panel = ba.getSupportFragmentManager().findFragmentById(R.id.fl_site_container);
        assertTrue(panel instanceof SiteLinksFragment);
        assertEquals(SearchEngineServer.siteBPage("功夫"),
                ((TextView) panel.getView().findViewById(R.id.tv_title)).getText().toString());
        assertEquals(List.of(SearchEngineServer.mp4(SearchEngineServer.SITE_B, "功夫"), SearchEngineServer.magnet("功夫B")),
                texts(panel.getView().findViewById(R.id.rv_links), R.id.tv_url));
    }
}
