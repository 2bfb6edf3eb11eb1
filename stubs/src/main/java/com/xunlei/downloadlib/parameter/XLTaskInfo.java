/*
 * Stand-in for the Xunlei download engine's XLTaskInfo (com.xunlei.downloadlib), which the Maven registry does
 * not serve. Filled by XLDownloadManager.getTaskInfo(). mTaskStatus: 0 idle, 1 running, 2 success,
 * 3 failed, 4 stopped. Sizes in bytes (mFileSize 0 while unknown), mDownloadSpeed in bytes/second.
 */
package com.xunlei.downloadlib.parameter;

public class XLTaskInfo {
    public int mTaskStatus;
    public long mDownloadSize;
    public long mDownloadSpeed;
    public long mFileSize;
    public int mErrorCode;
}
