/*
 * Forwards the click to the fragment's DeleteAllSelected, which decides what is selected; the
 * clicked view is not used.
 */
package app.player.core.download;

import android.view.View;

import com.quamevan.player.download.TorrentFilesFragment;

/** Deletes the selected files from disk. */
public class DeleteClickListener implements View.OnClickListener {

    private final TorrentFilesFragment fragment;

    public DeleteClickListener(TorrentFilesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.DeleteAllSelected();
    }
}
