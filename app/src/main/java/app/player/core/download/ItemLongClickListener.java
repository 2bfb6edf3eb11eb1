/*
 * Passes the long press straight to the fragment and returns the fragment's answer.
 */
package app.player.core.download;

import android.view.View;
import android.widget.AdapterView;

import com.quamevan.player.download.TorrentFilesFragment;

/** A long press enters select mode. */
public class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

    private final TorrentFilesFragment fragment;

    public ItemLongClickListener(TorrentFilesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press, so the ListView does not also deliver an item
        // click for it.
        return fragment.onListViewItemLongClick(parent, view, position, id);
    }
}
