/*
 * Plain public-field holders. Every type extends DownloadEntry, so each one carries a task id.
 * DownloadItem adds the torrent and cast fields, and DownloadRecord and DownloadGroup add no
 * fields of their own; they differ from their parents only by type.
 */
package app.player.core.data.model;

/**
 * Download-history records as passed in bus messages (1086, 1087) and held by the torrent file
 * dialogs. The database row itself is com.altevia.player.db.user.bean.DownloadHistory.
 */
public class DownloadHistory {

    /** One download task, known by its id (the id ProgressEvent carries). */
    public static class DownloadEntry {

        /**
         * Stays 0 when the object is built with the no-arg constructor and the field is never set.
         */
        public long id;

        public DownloadEntry() {
        }

        public DownloadEntry(long id) {
            this.id = id;
        }
    }

    /**
     * A torrent download. magnetUrl and torrentUrl name the .torrent file to parse (for a magnet
     * link, the one fetched for it); localPath is the folder the task saves its files to.
     */
    public static class DownloadItem extends DownloadEntry {

        /**
         * magnetUrl and torrentUrl may both be set; nothing here ties them together or picks one
         * over the other.
         */
        public String magnetUrl;

        public String torrentUrl;

        public String localPath;

        /** Title, source url, page referer and play position, handed to a cast device. */
        public String title;

        public String url;

        public String referer;

        /**
         * An int that defaults to 0 when it is not set.
         */
        public int position;

        public DownloadItem() {
        }
    }

    /** A finished download, as the delete request (1003) takes it. */
    public static class DownloadRecord extends DownloadItem {
    }

    /** A group of downloads shown together (a series, or one torrent's files). */
    public static class DownloadGroup extends DownloadEntry {
    }
}
