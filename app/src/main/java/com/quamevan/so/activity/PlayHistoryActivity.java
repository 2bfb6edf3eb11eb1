/*
 * Shows PlayHistoryFragment on a portrait-only screen with a white status bar; the lifecycle
 * overrides below only call super.
 */
package com.quamevan.so.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;

import com.quamevan.player.activity.BaseActivity;
import com.quamevan.player.common.utils.StatusBarUtils;
import com.quamevan.player.download.PlayHistoryFragment;
import com.quamevan.so.R;

public class PlayHistoryActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_play_history);

        StatusBarUtils.setWindowStatusBarColor(this, Color.WHITE);

        // Locks the screen to portrait whatever the device orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // add places the fragment into the view with id activity_download_history without removing
        // anything already there.
        getSupportFragmentManager().beginTransaction().add(R.id.activity_download_history, new PlayHistoryFragment(), "").commit();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
