/*
 * Stand-in for the Xunlei download engine's BtIndexSet (com.xunlei.downloadlib), which the Maven registry does
 * not serve. The torrent file indexes (TorrentFileInfo.mFileIndex) passed to deselectBtSubTask().
 */
package com.xunlei.downloadlib.parameter;

public class BtIndexSet {
    public int[] mIndexSet;

    public BtIndexSet(int size) {
        mIndexSet = new int[size];
    }
}
