/*
 * Forwards the ignore button's click, together with its view, to the fragment's shared onBtnClick
 * handler.
 */
package app.player.core.update;

import android.view.View;

import com.quamevan.player.updateApk.AutoUpdateFragment;

/**
 * Click on the "ignore" button of the update dialog: handled by AutoUpdateFragment.onBtnClick.
 */
public class IgnoreClickListener implements View.OnClickListener {
    private final AutoUpdateFragment fragment;

    public IgnoreClickListener(AutoUpdateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The view is the only argument passed, so it alone tells onBtnClick which of the four
        // buttons was pressed.
        fragment.onBtnClick(v);
    }
}
