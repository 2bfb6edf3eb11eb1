/*
 * Forwards a click on the back arrow to the fragment's finish(); the clicked view is not used.
 */
package app.player.core.download;

import android.view.View;

import com.quamevan.player.download.TorrentFilesFragment;

/** The title bar's back arrow closes the screen. */
public class BackClickListener implements View.OnClickListener {

    private final TorrentFilesFragment fragment;

    public BackClickListener(TorrentFilesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.finish();
    }
}
