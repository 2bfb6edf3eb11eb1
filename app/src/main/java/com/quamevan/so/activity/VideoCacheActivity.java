/*
 * Hosts a VideoCacheFragment in the container of a plain layout with a white status bar. The
 * fragment is added only on first creation, and after recreation the fragment manager restores it;
 * commitAllowingStateLoss keeps the add from throwing if state was already saved.
 */
package com.quamevan.so.activity;

import android.os.Bundle;
import androidx.annotation.Nullable;

import com.quamevan.player.activity.BaseActivity;
import com.quamevan.player.common.utils.StatusBarUtils;
import com.quamevan.player.play.VideoCacheFragment;
import com.quamevan.so.R;

public class VideoCacheActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_video);
        VideoCacheFragment videoCacheDialog = new VideoCacheFragment();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, videoCacheDialog).commitAllowingStateLoss();
        }
        StatusBarUtils.setWindowStatusBarColor(this, 0xffffffff);
    }
}
