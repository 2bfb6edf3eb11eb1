/*
 * A pair of folder path and display name; the no-arg constructor leaves both null.
 */
package app.player.core.download;

/**
 * The downloaded torrent folder TorrentFilesFragment lists (event 1085, or its saved state).
 */
public class TorrentFolder {

    public String path;

    public String name;

    public TorrentFolder() {
    }

    public TorrentFolder(String path, String name) {
        this.path = path;
        this.name = name;
    }
}
