/*
 * Plain holder for one torrent file's progress. The three-argument constructor fills the public
 * fields and the getters read them back. The no-argument constructor leaves the index and both
 * sizes at 0, so such an object reads as file 0 with nothing known.
 */
package com.quamevan.player.common.download;

/**
 * Progress of one file inside a torrent task, as carried by ProgressEvent (1089) to the torrent file
 * dialog. Sizes are in bytes.
 */
public class TorrentSubTaskStatus {

    /** The file's index in the torrent (TorrentFileInfo.mFileIndex). */
    public int fileIndex;

    public long downloadedSize;

    public long totalSize;

    public TorrentSubTaskStatus() {
    }

    public TorrentSubTaskStatus(int fileIndex, long downloadedSize, long totalSize) {
        this.fileIndex = fileIndex;
        this.downloadedSize = downloadedSize;
        this.totalSize = totalSize;
    }

    public int getFileIndex() {
        return fileIndex;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }
}
