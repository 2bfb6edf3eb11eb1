/*
 * Holds an auto id, creation and finish times, a played flag and a DownloadTaskBase.
 */
package com.quamevan.player.common.download;

public class DownloadDBTask {
    public long mAutoId;
    public long mCreateTime;
    public boolean mIsPlayed;
    public long mFinishedTime;
    public DownloadTaskBase mTaskBase;

    public DownloadDBTask() {
        mIsPlayed = false;
    }
}
