/*
 * Stand-in for the Xunlei download engine's GetTaskId (com.xunlei.downloadlib), which the Maven registry does
 * not serve. Out-parameter of XLDownloadManager.createP2spTask(); the app calls getTaskId().
 */
package com.xunlei.downloadlib.parameter;

public class GetTaskId {
    /** Set by the engine. */
    public long mTaskId;

    public long getTaskId() {
        return mTaskId;
    }
}
