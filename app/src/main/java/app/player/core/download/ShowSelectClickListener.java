/*
 * Flips select mode based on the fragment's current state.
 */
package app.player.core.download;

import android.view.View;

import com.quamevan.player.download.TorrentFilesFragment;

/** The "select"/"cancel" button enters or leaves select mode. */
public class ShowSelectClickListener implements View.OnClickListener {

    private final TorrentFilesFragment fragment;

    public ShowSelectClickListener(TorrentFilesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The new state is read once, so setShowSelected and the button image always receive the
        // same value.
        boolean show = !fragment.isShowSelected();
        fragment.setShowSelected(show);
        fragment.setImageShowSelectState(show);
    }
}
