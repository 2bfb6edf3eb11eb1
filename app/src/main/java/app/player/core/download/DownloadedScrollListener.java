/*
 * Both scroll callbacks do nothing, so attaching this listener changes no scrolling behaviour.
 */
package app.player.core.download;

import android.widget.AbsListView;

import com.quamevan.player.download.TorrentFilesFragment;

/**
 * Scrolling the list leaves select mode's selection as it is; the rows are plain text, so there
 * is nothing to pause or resume while it flings.
 */
public class DownloadedScrollListener implements AbsListView.OnScrollListener {

    /**
     * The fragment argument is neither stored nor used.
     */
    public DownloadedScrollListener(TorrentFilesFragment fragment) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
