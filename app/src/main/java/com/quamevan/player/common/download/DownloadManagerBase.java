/*
 * Keeps the download manager's settings and two lock-guarded collections: the list of active
 * TaskCook entries, looked up by init URL, task id or index, and a FIFO queue of TaskRawControl
 * requests. addTaskId adds a task only if its init URL is not yet listed, and removeTask drops it
 * by id. Control requests are pushed with addTaskRawControl and taken in order with
 * popTaskRawState under a separate lock, so queue traffic does not block list lookups. CreateTask,
 * RestartTask, StopTask and RunCheckingStatusThread do nothing in this class, and those that
 * return a value return 0.
 */
package com.quamevan.player.common.download;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadManagerBase {

    private String mSavePath            = "";               // 存放路径
    private String mAppVersion          = "";               // 软件版本号
    private Context mContext            = null;

    public DownloadManagerBase(Context context, String strSavePath, String strVer) {
        mContext            = context;
        mSavePath           = strSavePath;
        mAppVersion         = strVer;
    }


    public Context getContext() {
        return mContext;
    }

    /**
     * Guarded by this object's monitor, not by lockTask, so path changes never wait on task-list
     * work.
     */
    public String getSavePath() {
        synchronized(this) {
            return mSavePath;
        }
    }

    public void setSavePath(String strPath) {
        synchronized(this) {
            mSavePath       = strPath;
        }
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    /**
     * Tasks are unique by init URL. A second add for a listed URL is ignored, and the existing
     * entry keeps its old feedback. isExistTask(String) takes no lock, so holding lockTask here
     * covers its scan.
     */
    public void addTaskId(TaskCookFeedback outFeedback, DownloadManagerXL.DownloadRawTask remoteTask) {
        lockTask.lock();
        try {
            if(-1 == isExistTask(remoteTask.mInitUrl)) {
                TaskCook  taskCook = new TaskCook(outFeedback, remoteTask);
                mTaskIdList.add(taskCook);
            }
        } finally {
            lockTask.unlock();
        }
    }

    /**
     * Same dedupe rule for a bare URL, which serves as the init URL.
     */
    public void addTaskId(TaskCookFeedback outFeedback, String strRemoteUrl, int nTaskMode) {
        lockTask.lock();
        try {
            if(-1 == isExistTask(strRemoteUrl)) {
                TaskCook  taskCook = new TaskCook(outFeedback, strRemoteUrl, nTaskMode);
                mTaskIdList.add(taskCook);
            }
        } finally {
            lockTask.unlock();
        }
    }

    /**
     * Returns the feedback of the matched task, or null when no task has that init URL.
     * findTaskCook takes lockTask again, which a ReentrantLock allows on the same thread.
     */
    public TaskCookFeedback updateTaskMode(String strInitUrl, int nMode) {
        TaskCookFeedback feedback = null;
        lockTask.lock();
        try {
            TaskCook taskCook = findTaskCook(strInitUrl);
            if(taskCook != null) {
                taskCook.mTaskMode = nMode;
                feedback = taskCook.feedback;
            }

        } finally {
            lockTask.unlock();
        }
        return feedback;
    }

    /**
     * Copies the ids, mode and init URL from the raw task into the feedback, along with the error
     * code; it touches no shared list and takes no lock.
     */
    public void updateFeedback(TaskCookFeedback outFeedback, DownloadManagerXL.DownloadRawTask remoteTask, int nError) {
        outFeedback.mAutoId         = remoteTask.mAutoID;
        outFeedback.nErrorCode      = nError;
        outFeedback.mTaskMode       = remoteTask.mTaskMode;
        outFeedback.mSubGroupId     = remoteTask.mSubGroupID;
        outFeedback.mInitUrl        = remoteTask.mInitUrl;
    }

    /**
     * Removes only the first entry with that id, and an unknown id leaves the list as is. The
     * indices of later tasks shift down by one.
     */
    public void removeTask(long nTaskId) {
        lockTask.lock();
        try {
            for(int i = 0; i < mTaskIdList.size(); i++) {
                if(nTaskId == mTaskIdList.get(i).mTaskId) {
                    mTaskIdList.remove(i);
                    break;
                }
            }
        } finally {
            lockTask.unlock();
        }
    }

    // mTaskIdList 不用加锁
    public int isExistTask(String strIniUrl) {
        // Gives the index of the first task with that init URL, or -1. It leaves locking to the
        // caller, as addTaskId holds lockTask around it.
        int nRet = -1;
        for(int i = 0; i < mTaskIdList.size(); i++) {
            if(mTaskIdList.get(i).mInitUrl.equals(strIniUrl)) {
                nRet = i;
                break;
            }
        }
        return nRet;
    }
	
    /**
     * Same search by task id, but under lockTask; the returned index can be stale once the lock is
     * released.
     */
    public int isExistTask(long nTaskId) {
        int nRet = -1;
        lockTask.lock();
        try {
            for(int i = 0; i < mTaskIdList.size(); i++) {
                if(mTaskIdList.get(i).mTaskId == nTaskId) {
                    nRet = i;
                    break;
                }
            }
        } finally {
            lockTask.unlock();
        }
        return nRet;
    }

    /**
     * Get task cook by index
     */
    public TaskCook getTaskId(int nIndex) {
        // Returns null for an index outside 0 to size-1.
        TaskCook taskCook = null;
        lockTask.lock();
        try {
            if (nIndex >= 0 && nIndex < mTaskIdList.size()) {
                taskCook = mTaskIdList.get(nIndex);
            }
        } finally {
            lockTask.unlock();
        }
        return taskCook;
    }

    public TaskCook findTaskCook(String strInitUrl) {
        TaskCook taskCook = null;
        lockTask.lock();
        try {
            for(int i = 0; i < mTaskIdList.size(); i++) {
                if(mTaskIdList.get(i).mInitUrl.equals(strInitUrl)) {
                    taskCook = mTaskIdList.get(i);
                    break;
                }
            }
        } finally {
            lockTask.unlock();
        }

        return taskCook;
    }

    public TaskCook findTaskCook(long nTaskId) {
        TaskCook taskCook = null;
        lockTask.lock();
        try {
            for(int i = 0; i < mTaskIdList.size(); i++) {
                if(mTaskIdList.get(i).mTaskId == nTaskId) {
                    taskCook = mTaskIdList.get(i);
                    break;
                }
            }
        } finally {
            lockTask.unlock();
        }

        return taskCook;
    }

    /**
     * True only for a listed task whose mode is 1; an unknown id gives false.
     */
    public boolean isPlayTaskMode(long nTaskId) {
        boolean bRet = false;
        lockTask.lock();
        try {
            for (int i = 0; i < mTaskIdList.size(); i++) {
                if (mTaskIdList.get(i).mTaskId == nTaskId) {
                    // 1: 边下边播
                    if (mTaskIdList.get(i).mTaskMode == 1) {
                        bRet = true;
                    }
                    break;
                }
            }
        } finally {
            lockTask.unlock();
        }
        return bRet;
    }

    public int getTaskCount() {
        int nTaskCount = 0;
        lockTask.lock();
        try {
            nTaskCount = mTaskIdList.size();
        } finally {
            lockTask.unlock();
        }
        return nTaskCount;
    }

    /**
     * Appends to the tail of the queue; several requests for the same task can be queued and all
     * are kept.
     */
    public void addTaskRawControl(long nTaskId, int nState) {
        lockCtrlState.lock();
        try {
            TaskRawControl ctrlState = new TaskRawControl(nTaskId, nState);
            mTaskRawStateList.add(ctrlState);
        } finally {
            lockCtrlState.unlock();
        }
    }

    /**
     * Takes the oldest request, or returns null when the queue is empty.
     */
    public TaskRawControl popTaskRawState() {
        TaskRawControl rawState = null;
        lockCtrlState.lock();
        try {
            if(!mTaskRawStateList.isEmpty()) {
                rawState = mTaskRawStateList.poll();
            }
            return rawState;
        } finally {
            lockCtrlState.unlock();
        }
    }

    /**
     * 创建任务
     */
    public int CreateTask(DownloadManagerXL.DownloadRawTask rawTask, TaskCookFeedback outTaskInfo) {
        return 0;
    }

    /**
     * 重新开始
     */
    public int RestartTask(long nTaskId) {
        return 0;
    }

    public int StopTask(long nTaskId) {
        return 0;
    }

    public void RunCheckingStatusThread() {
    }

    /**
     * Sleeps for the given milliseconds; an interrupt is printed and the method returns early.
     */
    public static void mySleep(long nMinSec) {
        try {
            Thread.sleep(nMinSec);
        } catch(InterruptedException e) {
            e.printStackTrace();
        }
    }

    protected ArrayList<TaskCook> mTaskIdList           = new ArrayList<TaskCook>();               // 任务列表
    protected Lock lockTask                             = new ReentrantLock();                     // 任务ID列表锁
    protected Lock lockCtrlState                        = new ReentrantLock();                    // 任务ID状态列表锁
    protected Queue<TaskRawControl> mTaskRawStateList   = new LinkedList<TaskRawControl>();     // 任务控制状态队列

    /**
     * Values for TaskRawControl.mState.
     */
    public static final int TASK_RAW_STATE_RESTART          = 0;            // 从头下载
    public static final int TASK_RAW_STATE_STOP             = 1;            // 仅仅告知需要停止
    public static final int TASK_RAW_STATE_DELETE           = 2;            // 删除任务

    /**
     *  对应于创建任务的引擎层任务项
     */
    public static class TaskCook {
        public long mTaskId             = 0;                    // 任务ID
        public long mAutoId             = 0;                    // 数据库里索引ID
        public String mUrl              = "";                  // 远程URL地址
        public long mSubGroupId         = 0;
        public int mTaskMode            = 0;
        public String mInitUrl          = "";
        public boolean mUsedP2P         = true;
        public TaskCookFeedback feedback= null;

        /**
         * The task id comes from the feedback, and the other fields come from the raw task.
         */
        public TaskCook(TaskCookFeedback outFeedback, DownloadManagerXL.DownloadRawTask remoteTask) {
            mTaskId                     = outFeedback.nTaskId;
            mAutoId                     = remoteTask.mAutoID;
            mUrl                        = remoteTask.mStrUrl;
            mSubGroupId                 = remoteTask.mSubGroupID;
            mTaskMode                   = remoteTask.mTaskMode;
            mInitUrl                    = remoteTask.mInitUrl;
            feedback                    = outFeedback;
            mUsedP2P                    = remoteTask.mUsedP2P;
        }

        /**
         * For a bare URL the same string serves as both remote and init URL, the subgroup is 0 and
         * P2P is on.
         */
        public TaskCook(TaskCookFeedback outFeedback, String strRemoteUrl, int nTaskMode) {
            mTaskId                     = outFeedback.nTaskId;
            mAutoId                     = outFeedback.mAutoId;
            mUrl                        = strRemoteUrl;
            mSubGroupId                 = 0;
            mTaskMode                   = nTaskMode;
            mInitUrl                    = strRemoteUrl;
            feedback                    = outFeedback;
            mUsedP2P                    = true;
        }
    }

    /**
     * One queued control request: the target task id and the action to take, using the
     * TASK_RAW_STATE values.
     */
    public static class TaskRawControl {
        public long mTaskId             = 0;                    // 任务ID
        // 0: 启动/重启/续传  1: 停止操作  2: 删除
        public int mState     = 0;

        public TaskRawControl(long nTaskId, int nControl ) {
            mTaskId
                       = nTaskId;
            mState   = nControl;
        }
    }
}
