/*
 * Stand-in for the Xunlei download engine's TorrentInfo (com.xunlei.downloadlib), which the Maven registry does
 * not serve. Filled by XLDownloadManager.getTorrentInfo(); the app reads mSubFileInfo.
 */
package com.xunlei.downloadlib.parameter;

public class TorrentInfo {
    public TorrentFileInfo[] mSubFileInfo = new TorrentFileInfo[0];
}
