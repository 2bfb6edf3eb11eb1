package com.quamevan.so;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import com.quamevan.player.common.UtilBase;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Job 25: the browser version's player.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserPlayerTest {

    @Rule
    public final Verifier noCrash = UpdateDbTest.failOnCrash();

    @Test
    public void playerPlaysAnOnlineUrlFromTheStart() throws Exception {
        UpdateDbTest.prepareLaunch();
        String url = "http://video.example/movie.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("PLAY_URI", url).putExtra("PLAY_TITLE", "movie");
        PlayerActivity act = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();

        // an http uri picks the online presenter, which plays it through the player view
        assertTrue(act.getCurrentPresenter() instanceof OnLinePlayerPresenter);
        CustomPlayer player = act.findViewById(com.quamevan.btso.R.id.gsy_player);
        assertTrue("playing", UpdateDbTest.waitFor(() -> player.getGSYVideoManager().isPlaying()));
        MediaPlayer mp = player.getGSYVideoManager().getMediaPlayer();
        assertEquals(DataSource.toDataSource(url), shadowOf(mp).getDataSource());
        assertEquals("movie", player.getTitleTextView().getText().toString());
    }
}
