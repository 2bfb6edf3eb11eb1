/*
 * Shows a single video playback fragment and forwards back presses to it. onCreate reuses the
 * fragment already in the container or adds a new one, then registers it as the only listener;
 * onBackPressed calls every listener and never the inherited handler.
 */
package com.quamevan.so.activity;

import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.Nullable;

import com.quamevan.player.activity.BaseActivity;
import com.quamevan.player.common.utils.StatusBarUtils;
import com.quamevan.player.play.VideoPlayBaseFragment;
import com.quamevan.so.R;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayActivity extends BaseActivity {
    List<OnFragmentInteractionListener> onFragmentInteractionListeners;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_video);
        onFragmentInteractionListeners = new ArrayList<>();
        VideoPlayBaseFragment videoPlayBaseFragment =
                (VideoPlayBaseFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        // After recreation the fragment manager restores the fragment, so a new one is added only
        // when none is found, avoiding a second copy.
        if (videoPlayBaseFragment == null) {
            videoPlayBaseFragment = new VideoPlayBaseFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, videoPlayBaseFragment)
                    .commitAllowingStateLoss();
        }
        onFragmentInteractionListeners.add(videoPlayBaseFragment);
        StatusBarUtils.setWindowStatusBarColor(this, Color.WHITE);
    }

    @Override
    public void onBackPressed() {
        // Without super.onBackPressed the activity does not close itself here; the listeners
        // decide what back does.
        for (OnFragmentInteractionListener onFragmentInteractionListener : onFragmentInteractionListeners) {
            onFragmentInteractionListener.onBackPressed();
        }
    }
}
