/*
 * Adds nothing to MessageEvent but its type, which selects the subscribers that receive it.
 */
package app.player.core.util.download;

/**
 * A message for the torrent files screen: TorrentFilesActivity hands it to its fragment
 * (TorrentFilesFragment.onEvent). The fragment and its list post their own actions this way.
 */
public class TorrentFilesEvent extends MessageEvent {

    public TorrentFilesEvent(int code, Object data) {
        super(code, data);
    }
}
