/*
 * Stand-in for the Xunlei download engine's UrlQuickInfo (com.xunlei.downloadlib), which the Maven registry does
 * not serve. Filled by XLDownloadManager.getUrlQuickInfo(). mState: 0 not started, 1 still querying the
 * source, 2 the source answered (size known), 3 the query failed.
 */
package com.xunlei.downloadlib.parameter;

public class UrlQuickInfo {
    public int mState;
}
