/*
 * Pairs a download record with one file index; both fields are final, so a payload never changes
 * after it is built.
 */
package com.quamevan.player.base;

import app.player.core.data.model.DownloadHistory;

/**
 * Payload of 1090: play one file of a torrent task. {@code fileIndex} is the file's index in the
 * torrent (TorrentFileInfo.mFileIndex).
 */
public class PlayItemInfo {

    public final DownloadHistory.DownloadItem item;

    public final int fileIndex;

    public PlayItemInfo(DownloadHistory.DownloadItem item, int fileIndex) {
        this.item = item;
        this.fileIndex = fileIndex;
    }
}
