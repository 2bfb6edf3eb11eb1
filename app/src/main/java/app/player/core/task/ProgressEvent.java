/*
 * Carries a task id together with the per-file progress list of one update.
 */
package app.player.core.task;

import com.quamevan.player.common.download.TorrentSubTaskStatus;

import java.util.ArrayList;

/**
 * Payload of 1089: per-file progress of one download task. {@code id} is the task's
 * DownloadHistory.DownloadEntry id, which DownloadHistoryActivity matches against the torrent
 * dialog it has open.
 */
public class ProgressEvent {

    public long id;

    public ArrayList<TorrentSubTaskStatus> progress = new ArrayList<>();

    public ProgressEvent() {
    }

    public ProgressEvent(long id, ArrayList<TorrentSubTaskStatus> progress) {
        this.id = id;
        // A null list becomes an empty one, so readers can iterate without a null check; a
        // non-null list is kept as given and is not copied.
        this.progress = progress != null ? progress : new ArrayList<TorrentSubTaskStatus>();
    }
}
