/*
 * Shows the settings screen with a white status bar, reusing the fragment the fragment manager
 * restored instead of creating a second one.
 */
package com.quamevan.so.activity;

import android.os.Bundle;

import com.quamevan.player.activity.BaseActivity;
import com.quamevan.player.common.utils.StatusBarUtils;
import com.quamevan.player.me.SettingsSoSoFragment;
import com.quamevan.so.R;

/**
 * Hosts SettingsSoSoFragment. The fragment's back action finishes this activity.
 */
public class SettingsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_settings);

        StatusBarUtils.setWindowStatusBarColor(this, 0xffffffff);

        // The cast requires that whatever sits in container is a SettingsSoSoFragment, or it
        // throws ClassCastException.
        SettingsSoSoFragment mSettingsSoSoFragment = (SettingsSoSoFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        boolean isNewFragment = mSettingsSoSoFragment == null;
        if (isNewFragment) {
            mSettingsSoSoFragment = new SettingsSoSoFragment();
        }
        // This is set on new and restored instances alike, so a recreated fragment can still
        // finish this activity.
        mSettingsSoSoFragment.setSettingClickOnBack(new SettingsSoSoFragment.SettingClickOnBack() {
            @Override
            public void doBack() {
                finish();
            }
        });

        // A new fragment is added only when none was restored, with an empty tag.
        if (isNewFragment) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, mSettingsSoSoFragment, "").commit();
        }
    }
}
