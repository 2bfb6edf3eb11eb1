/*
 * Stand-in for the Xunlei download engine's BtTaskParam (com.xunlei.downloadlib), which the Maven registry does
 * not serve. Built by the app with the 5-argument constructor and passed to createBtTask(): the .torrent file
 * and the folder the torrent's files are saved in.
 */
package com.xunlei.downloadlib.parameter;

public class BtTaskParam {
    public String mTorrentPath;
    public String mFilePath;
    public int mMaxConcurrent;
    public int mCreateMode;
    public int mSeqId;

    public BtTaskParam(String torrentPath, String filePath, int maxConcurrent, int createMode, int seqId) {
        mTorrentPath = torrentPath;
        mFilePath = filePath;
        mMaxConcurrent = maxConcurrent;
        mCreateMode = createMode;
        mSeqId = seqId;
    }
}
