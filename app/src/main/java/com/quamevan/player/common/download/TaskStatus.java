/*
 * Carries the status counters of one download task as public fields, and copyValues overwrites
 * this instance's fields from another instance.
 */
package com.quamevan.player.common.download;

public class TaskStatus {
	public int  mTaskStatus = 1;
	public long mTaskId    = 0;          //任务ID
	public long mFileSize  = 0;          //文件大小
	public long mDownloadSize  = 0;      //以下载文件大小
 	public long mDownloadSpeed = 0;      //下载速度
	public long mAutoId        = 0;
	public long mSubGroupId    = 0;      //子组ID
 	public int  mTaskMode      = 0;      //是否是超级任务
	public int  mPercent       = 0;      //完成进度
 	public int  mErrorCode     = 0;      //错误码

	/**
	 * Copies every field except mAutoId, which keeps its own value. A null other throws
	 * NullPointerException.
	 */
	public void copyValues(TaskStatus other)
	{
		mTaskId    = other.mTaskId;
		mTaskStatus   = other.mTaskStatus;
		mFileSize  = other.mFileSize;
		mDownloadSize = other.mDownloadSize;      //以下载文件大小
	 	mDownloadSpeed= other.mDownloadSpeed;      //下载速度
		mSubGroupId= other.mSubGroupId; 
	 	mTaskMode  = other.mTaskMode;      //是否是超级任务
		mPercent   = other.mPercent;      //完成进度
	 	mErrorCode = other.mErrorCode;      //错误码
	}
}
