/*
 * Sets up the activity with a white status bar and fixed portrait orientation, then places the
 * recommended-apps fragment into the activity_app container.
 */
package com.quamevan.so.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;

import com.quamevan.player.activity.BaseActivity;
import com.quamevan.player.app.MoreFeaturesFragment;
import com.quamevan.player.common.utils.StatusBarUtils;
import com.quamevan.so.R;

/**
 * 推荐应用：hosts the recommended-apps list (MoreFeaturesFragment); registered in VideoSoSoApp
 * through UtilBase.setAppActivityClass.
 */
public class AppActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set first, because the fragment transaction below needs the
        // activity_app container to exist.
        setContentView(R.layout.activity_app);

        StatusBarUtils.setWindowStatusBarColor(this, Color.WHITE);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            // The empty string is the fragment's tag, so looking the fragment up by a tag does not
            // distinguish it.
            getSupportFragmentManager().beginTransaction().add(R.id.activity_app, new MoreFeaturesFragment(), "").commit();
        }
    }
}
