/*
 * Hosts AboutSosoFragment in R.id.container with a white status bar, and finishes the activity
 * when the fragment reports a back action through its AboutClickOnBack callback.
 */
package com.quamevan.so.activity;

import android.graphics.Color;
import android.os.Bundle;

import com.quamevan.player.activity.BaseActivity;
import com.quamevan.player.common.utils.StatusBarUtils;
import com.quamevan.player.me.AboutSosoFragment;
import com.quamevan.so.R;

/**
 * Des:com.quamevan.so.activity
 */

public class AboutActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about_myinfo);

        StatusBarUtils.setWindowStatusBarColor(this, Color.WHITE);

        AboutSosoFragment mAboutSosoFragment = new AboutSosoFragment();

        mAboutSosoFragment.setAboutClickOnBack(new AboutSosoFragment.AboutClickOnBack() {
            @Override
            public void doBack() {
                AboutActivity.this.finish();
            }
        });


        // replace removes any fragment already in the container before adding this one; the commit
        // is applied asynchronously.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mAboutSosoFragment, "").commit();
    }
}
