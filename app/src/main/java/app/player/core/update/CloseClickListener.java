/*
 * Forwards the close button's click, together with its view, to the fragment's shared onBtnClick
 * handler.
 */
package app.player.core.update;

import android.view.View;

import com.quamevan.player.updateApk.AutoUpdateFragment;

/**
 * Click on the close (x) button of the update dialog: handled by AutoUpdateFragment.onBtnClick.
 */
public class CloseClickListener implements View.OnClickListener {
    private final AutoUpdateFragment fragment;

    public CloseClickListener(AutoUpdateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The view is the only argument, so it is what tells this button apart from the other
        // three that reach onBtnClick.
        fragment.onBtnClick(v);
    }
}
