/*
 * Toggles between selecting every row and selecting none.
 */
package app.player.core.download;

import android.view.View;

import com.quamevan.player.download.TorrentFilesFragment;

/** Select all / select none, then the label follows the selection. */
public class SelectAllClickListener implements View.OnClickListener {

    private final TorrentFilesFragment fragment;

    public SelectAllClickListener(TorrentFilesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // An empty list is never all selected, so the button then selects all. With 2 of 3 rows
        // ticked it also selects all; only 3 of 3 clears the selection.
        fragment.SelectAll(!fragment.mDownloadedHistoryAdapter.isAllSelected());
        fragment.onSelectedChange();
    }
}
