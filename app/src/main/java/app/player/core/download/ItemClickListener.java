/*
 * Routes a row tap either into the selection or into a play request, depending on the fragment's
 * select mode.
 */
package app.player.core.download;

import android.view.View;
import android.widget.AdapterView;

import com.quamevan.player.download.TorrentFilesFragment;

/**
 * In select mode a tap ticks the row; otherwise it asks to play the file (1042, the row's index).
 */
public class ItemClickListener implements AdapterView.OnItemClickListener {

    private final TorrentFilesFragment fragment;

    public ItemClickListener(TorrentFilesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (fragment.isShowSelected()) {
            // The order matters: the selection changes first, notifyDataSetChanged redraws the
            // check boxes from it, and only then does onSelectedChange read the new selection.
            fragment.mDownloadedHistoryAdapter.toggleSelection(position);
            fragment.mDownloadedHistoryAdapter.notifyDataSetChanged();
            fragment.onSelectedChange();
        } else {
            // The raw list position is posted, not the item, so the receiver must look the row up
            // in the same list.
            fragment.postEvent(1042, position);
        }
    }
}
