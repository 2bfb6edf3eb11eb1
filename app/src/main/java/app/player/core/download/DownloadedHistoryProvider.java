/*
 * An ordered, growable list behind the adapter; it accepts nulls and duplicates.
 */
package app.player.core.download;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the torrent folder list, filled by TorrentFilesFragment.initData.
 */
public class DownloadedHistoryProvider {

    private final List<HistoryItem> items = new ArrayList<>();

    public void clear() {
        items.clear();
    }

    public void add(HistoryItem item) {
        items.add(item);
    }

    /** Null for an index with no item. */
    public HistoryItem getItem(int index) {
        // Out-of-range indexes, including -1, give null instead of throwing, and toggleSelection
        // relies on that to ignore them.
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public int getCount() {
        return items.size();
    }
}
