/*
 * Schedules database-loaded download tasks. Pending downloads wait in a list, and one pending play
 * task waits in its own slot; mLockRawTask guards both. Each DoRunning pass starts the play task
 * first. It then starts queued tasks from the head until MAX_TASK_COUNT are running, posting event
 * 1053 with whether that limit is reached. processTask chooses, by task mode, whether to hand a
 * raw task to the task manager, turn an existing play task into a download, or report the task as
 * finished or failed on EventBus. Completion statuses come back through DownloadFinishedManager's
 * thread into onTaskFinished, which frees the running slot or starts a group's next segment.
 */
package com.quamevan.player.download.control;

import android.content.Context;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.VideoUtil;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.download.DownloadDBTask;
import com.quamevan.player.common.download.DownloadGroupTask;
import com.quamevan.player.common.download.DownloadManagerXL;
import com.quamevan.player.common.download.DownloadTaskBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.TaskCookFeedback;
import com.quamevan.player.common.download.TaskStatus;
import com.quamevan.player.download.DownloadDBManager;
import com.quamevan.player.download.DownloadDatasProvider;
import com.quamevan.player.download.DownloadGroupTaskManager;
import com.quamevan.player.download.DownloadTaskManager;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.Pair;

import org.greenrobot.eventbus.EventBus;

public class DownloadControlManager extends DownloadManagerBase {

    /**
     * Tasks waiting to start, in arrival order; no two share an mAutoId because addDBTask checks
     * for one before adding.
     */
    private ArrayList<DownloadDBTask> mRawDBTaskList = new ArrayList<>();
    /**
     * Guards both mRawDBTaskList and mPlayDBTask.
     */
    protected Lock mLockRawTask = new ReentrantLock();
    /**
     * Only the latest play-mode task is kept, so a second mode 1 task added before DoRunning runs
     * replaces the first.
     */
    private DownloadDBTask mPlayDBTask = null;
    private DownloadTaskManager mTaskMgr;
    private DownloadDBManager mDBMgr;
    private DownloadGroupTaskManager mGroupTaskMgr;
    /**
     * Tracks started tasks; its count is what isMaxTask compares against the limit.
     */
    private DownloadRunningManager mRunningMgr;
    private DownloadFinishedManager mFinishedMgr;

    /**
     * With 3, a fourth queued task waits until onTaskFinished or remove drops a running one.
     */
    private final static int MAX_TASK_COUNT = 3;

    /**
     * Counts only tasks registered in the running manager. The play task that DoRunning starts
     * from the play slot is never registered there, so it does not count.
     */
    public boolean isMaxTask() {
        return mRunningMgr.getTaskCount() >= getMaxTaskCount();
    }

    public int getMaxTaskCount() {
        return MAX_TASK_COUNT;
    }

    /**
     * Linear search by mAutoId that returns the first matching index, or -1. It takes no lock
     * itself, so addDBTask, removeRawTask and remove call it while already holding mLockRawTask.
     */
    public int findDBTask(long nAutoId) {
        int nIndex = -1;
        for (int i = 0;i<mRawDBTaskList.size();i++) {
            DownloadDBTask db = mRawDBTaskList.get(i);
            if (db.mAutoId == nAutoId) {
                nIndex = i;
                break;
            }
        }
        return nIndex;
    }

    public int findDBTask(final DownloadDBTask dbTask) {
        int nIndex = findDBTask(dbTask.mAutoId);
        return nIndex;
    }

    /**
     * A mode 1 task goes to the play slot. Any other mode is first offered to Play2Download and is
     * queued only if no play task was converted and its mAutoId is not already queued.
     */
    public void addDBTask(final DownloadDBTask dbTask) {
        mLockRawTask.lock();
        try {

            if (dbTask.mTaskBase.mTaskMode == 1) {
                mPlayDBTask = dbTask;
            } else {
                boolean bRet = Play2Download(dbTask);
                if (!bRet) {
                    int nIndex = findDBTask(dbTask);
                    if (nIndex < 0) {
                        mRawDBTaskList.add(dbTask);
                    }
                }
            }
        }
        finally {
            mLockRawTask.unlock();
        }
    }

    public DownloadDBTask getPlayDBTask() {
        DownloadDBTask retTask = null;
        mLockRawTask.lock();
        try {
            retTask = mPlayDBTask;
        }
        finally {
            mLockRawTask.unlock();
        }
        return retTask;
    }

    public void clearPlayDBTask() {
        mLockRawTask.lock();
        try {
            mPlayDBTask = null;
        }
        finally {
            mLockRawTask.unlock();
        }
    }

    /**
     * Runs with mLockRawTask held. Returns true only when the task manager already has a mode 1
     * cook for the same init URL. That cook is switched to the new task's mode, and event 1011
     * carries a copy marked mode 0, so the caller does not queue a second download of a URL that
     * is being played.
     */
    protected boolean Play2Download(final DownloadDBTask dbTask) {
        boolean bRet = false;
        com.quamevan.player.common.download.DownloadManagerBase.TaskCook taskCook = mTaskMgr.findTaskCook(dbTask.mTaskBase.mInitUrl);
        if (taskCook != null) {
            if (taskCook.mTaskMode == 1) {
                TaskCookFeedback feedback = mTaskMgr.updateTaskMode(dbTask.mTaskBase.mInitUrl, dbTask.mTaskBase.mTaskMode);
                if (feedback != null) {
                    // The event gets a clone with its mode set to 0, not the returned feedback
                    // itself.
                    TaskCookFeedback feedback1 = (TaskCookFeedback) feedback.clone();
                    feedback1.mTaskMode = 0; //转下载
                    DownloadTaskEvent event = new DownloadTaskEvent(1011, feedback1);
                    EventBus.getDefault().post(event);
                }
                bRet = true;
            }
        }
        return bRet;
    }

    public DownloadDBTask getDBTask(int nIndex) {
        DownloadDBTask task = null;
        mLockRawTask.lock();
        try {
            if (nIndex  >= 0 && nIndex < mRawDBTaskList.size()) {
                task = mRawDBTaskList.get(nIndex);
            }
        }
        finally {
            mLockRawTask.unlock();
        }
        return task;
    }

    public int getDBTaskCount() {
        int nCount = 0;
        mLockRawTask.lock();
        try {
            nCount = mRawDBTaskList.size();
        }
        finally {
            mLockRawTask.unlock();
        }
        return nCount;
    }

    /**
     * Out-of-range indexes are ignored, so removing an already removed entry does nothing.
     */
    public void removeDBTask(int nIndex) {
        mLockRawTask.lock();
        try {
            if (nIndex  >= 0 && nIndex < mRawDBTaskList.size()) {
                mRawDBTaskList.remove(nIndex);
            }
        }
        finally {
            mLockRawTask.unlock();
        }
    }

    /**
     * Statuses are only queued here and are handled later on the finished manager's thread through
     * onTaskFinished.
     */
    public void addTaskFinished(final TaskStatus status) {
        mFinishedMgr.addStatus(status);
    }

    /**
     * Mode 2 tasks are segmented groups. While segments remain, the running slot is kept, and the
     * next segment is fetched from the running manager and started. When the group is done, and
     * for every other mode, the slot is freed.
     */
    public void onTaskFinished(final TaskStatus status) {

        if (status.mTaskMode == 2) {
            if (isGroupDone(status)) {
                mRunningMgr.removeTask(status.mAutoId);
            }
            else {
                DownloadDBTask dbTask = mRunningMgr.nextGroupTask(status.mAutoId);
                if (dbTask != null) {
                    processTask(dbTask);
                }
            }
        }
        else {
            mRunningMgr.removeTask(status.mAutoId);
        }
    }

    /**
     * The group is found by mAutoId and counts as done once its download index reaches its file
     * count, e.g. index 10 with 10 files. An unknown group gives false, so onTaskFinished tries to
     * start a next segment.
     */
    public boolean isGroupDone(final TaskStatus status) {
        boolean bRet = false;
        int nGroupIndex = mGroupTaskMgr.findTaskByAutoId(status.mAutoId);
        DownloadGroupTask rawTaskGroup = mGroupTaskMgr.getTask(nGroupIndex);
        if (rawTaskGroup != null)
        {
            int nCurDownloadIndex = rawTaskGroup.getDownloadIndex();
            if (nCurDownloadIndex >= rawTaskGroup.mAllFiles.size()) {
                bRet =  true;
            }
        }
        return bRet;
    }

    /**
     * Returns true if at least one queued task was handled in this pass. The play slot is cleared
     * after processTask, and its result is not used to register a running task.
     */
    @Override
    public boolean DoRunning() {
        boolean bRet = false;

        DownloadDBTask dbPlayTask = getPlayDBTask();
        if (dbPlayTask != null) {
            processTask(dbPlayTask);
            clearPlayDBTask();
        }
        //取数据库中最早的任务
        if (getDBTaskCount() > 0) {

            // each handled task is removed, so the head of the list is always next
            int nIndex = 0;
            // The count is reread on each loop because other threads can add or remove tasks
            // between these separately locked calls.
            while (nIndex < getDBTaskCount()) {
                // Stops as soon as the limit is met and leaves the rest queued for a later pass;
                // posting 1053 with true tells listeners the limit is reached.
                if (isMaxTask()) {
                    postEvent(1053, true);
                    return bRet;
                }

                DownloadDBTask dbTask = getDBTask(nIndex);
                // true means a raw task was handed on or the task was already finished; either way
                // it takes a running slot.
                boolean bAddTask = processTask(dbTask);
                if (bAddTask) {
                    mRunningMgr.addRunningTask(dbTask);
                }
                // processTask may already have removed this task, since postParseM3U8Failed calls
                // remove, and that shifts another task into this index. Comparing identity keeps
                // that other task from being dropped without ever starting.
                if (getDBTask(nIndex) == dbTask) {
                    removeDBTask(nIndex);
                }
                mySleep(100);
                postEvent(1053, isMaxTask());

                bRet = true;
            }
        }
        else {
            // With an empty queue, non-TV builds still post 1053, here true whenever any task is
            // running.
            if (!UtilBase.isTVPackage()) {
                mySleep(100);
                postEvent(1053, isMaxTask() || mRunningMgr.getTaskCount() > 0);
            }
        }
        return bRet;
    }

    /**
     * Returns false when the task is diverted: the parse failed, an existing play cook is reused,
     * a play task is switched to download, the group is already complete, or group creation
     * failed. Returns true when a raw task was handed on, when the task is already finished, or
     * for null.
     */
    protected boolean processTask(DownloadDBTask dbTask) {
        if (dbTask != null) {
            // Mode 9 means the media URL is not resolved yet. parseMode turns it into mode 2 with
            // mDownloadUrl set, or leaves it at 9, in which case the failure is reported and the
            // task is removed.
            if (dbTask.mTaskBase.mTaskMode == 9) {
                dbTask.mTaskBase.mTaskMode = parseMode(dbTask.mTaskBase);
                if (dbTask.mTaskBase.mTaskMode == 9) {
                    postParseM3U8Failed(dbTask);
                    return false;
                }
            }

            if (dbTask.mTaskBase.mTaskMode == 1) {
                //如果驱动还存在该播放任务cook
                com.quamevan.player.common.download.DownloadManagerBase.TaskCook cook = mTaskMgr.findTaskCook(dbTask.mTaskBase.mInitUrl);
                // When a cook is still present, event 1034 hands a mode 1 clone of its feedback to
                // listeners and nothing new is started.
                if (cook != null) {
                    TaskCookFeedback feedback = ((TaskCookFeedback)cook.feedback.clone());
                    feedback.mTaskMode = 1;
                    DownloadTaskEvent event = new DownloadTaskEvent(1034, feedback);
                    EventBus.getDefault().post(event);
                    return false;
                }
                else {
                    // With no cook, a play task stored in the database for this URL is restarted
                    // directly as a mode 1 raw task, skipping the group, finished and waiting
                    // steps below.
                    DownloadDBTask dbTaskFind = mDBMgr.findTask(dbTask.mTaskBase.mInitUrl);
                    if (dbTaskFind != null) {
                        DownloadManagerXL.DownloadRawTask RawTask = DownloadUtils.DBTask2DownloadTask(dbTaskFind, mTaskMgr.getSavePath());
                        RawTask.mTaskMode = 1;
                        mTaskMgr.addRawTask(RawTask);
                        return true;
                    }
                    else {
                        // With no database record, status 99 is set and the task falls through to
                        // the general path, where mode 1 skips the waiting event.
                        dbTask.mTaskBase.mStatus.mTaskStatus = 99;
                    }
                }
            }
            else {
                // For non-play modes, a positive id means the database holds a play task for the
                // same URL. That task is switched to download in the database and in the task
                // manager, 1011 is posted, and this task is not started separately.
                long nAutoID = mDBMgr.isPlayTask(dbTask.mTaskBase.mInitUrl);
                //防止播放占用
                if (nAutoID > 0) {
                    mDBMgr.updatePlayStatu2Download(nAutoID);
                    TaskCookFeedback feedback = mTaskMgr.updateTaskMode(dbTask.mTaskBase.mInitUrl, 0);
                    if (feedback != null) {
                        TaskCookFeedback feedback1 = ((TaskCookFeedback)feedback.clone());
                        feedback1.mTaskMode = 0; //转下载
                        DownloadTaskEvent event = new DownloadTaskEvent(1011, feedback1);
                        EventBus.getDefault().post(event);
                    }
                    return false;
                }
            }

            LogUtil.d("DOWNLOAD_MAIN","TASK mode = " + String.valueOf(dbTask.mTaskBase.mTaskMode));
            int nGroupIndex = -1;
            // Mode 2 downloads a segment list as a group. An existing group for the URL is reused;
            // otherwise one is created from the task's sizes and save folder.
            if (dbTask.mTaskBase.mTaskMode == 2) {
                nGroupIndex = mGroupTaskMgr.findTask(dbTask.mTaskBase.mInitUrl);
                if (nGroupIndex < 0) {
                    nGroupIndex = mGroupTaskMgr.addTask(dbTask.mTaskBase.mInitUrl, dbTask.mTaskBase.mDownloadUrl,
                            dbTask.mAutoId, dbTask.mTaskBase.mDownloadSize, dbTask.mTaskBase.mTotalSize,
                            getSaveFolder(dbTask.mTaskBase), dbTask.mTaskBase.mSource);
                    LogUtil.d("DOWNLOAD_MAIN","TASK download url = " + dbTask.mTaskBase.mDownloadUrl);
                    if (nGroupIndex < 0) {

                        // A return of -2 from addTask is handled as a group needing no download.
                        // The last group's play file is generated, its folder size is stored as
                        // both sizes, the database row is marked done, and event 1002 reports
                        // status 2.
                        if (nGroupIndex == -2) {
                            DownloadGroupTask rawTaskGroup = mGroupTaskMgr.getLastGroupTask();
                            if (rawTaskGroup != null) {
                                String strLocalPay = rawTaskGroup.generatePlay();
                                TaskStatus status = new TaskStatus();
                                status.mDownloadSize = status.mFileSize = CacheSettingUtil.getFolderSize(rawTaskGroup.mLocalParentPath);
                                mDBMgr.UpdateGroupDone(dbTask.mAutoId, strLocalPay, status);
                                DownloadDatasProvider.TaskShowUIInfo TaskShow = DownloadUtils.DBTask2ShowInfo(dbTask);
                                TaskShow.mLocalUrl = strLocalPay;
                                TaskShow.mStatus.mTaskStatus = 2;
                                // When the group has no known total, the measured folder size is
                                // shown as the file size.
                                if (rawTaskGroup.mFileTotalSize <= 0) {
                                    TaskShow.mStatus.mFileSize = status.mDownloadSize;
                                }
                                DownloadTaskEvent postevent = new DownloadTaskEvent(1002, TaskShow);
                                EventBus.getDefault().post(postevent);
                                return false;
                            }
                        }

                        // Any other negative index is reported the same way as a page that could
                        // not be parsed.
                        String strErrorInfo = String.format("[%s] 不是M3U8格式，无法分段下载!", dbTask.mTaskBase.mDownloadUrl);
                        postParseM3U8Failed(dbTask);
                        return false;
                    }
                }
            }
            // A task the database reports as finished is only announced, with status 2 and its
            // local URL; no raw task is created, yet true is still returned.
            DownloadDBTask dbTaskFinished = mDBMgr.XunLeiDownloadFinished(dbTask.mAutoId);
            if (dbTaskFinished != null) {
                DownloadDatasProvider.TaskShowUIInfo TaskShow = DownloadUtils.DBTask2ShowInfo(dbTask);
                TaskShow.mLocalUrl = dbTaskFinished.mTaskBase.mLocalUrl;
                TaskShow.mStatus.mTaskStatus = 2;
                DownloadTaskEvent postevent = new DownloadTaskEvent(1002, TaskShow);
                EventBus.getDefault().post(postevent);
            }
            else
            {
                // Non-play tasks are shown as waiting, status 1, before being handed on.
                if (dbTask.mTaskBase.mTaskMode != 1) {
                    //大家都等待吧
                    DownloadDatasProvider.TaskShowUIInfo TaskShow = DownloadUtils.DBTask2ShowInfo(dbTask);
                    TaskShow.mStatus.mTaskStatus = 1;
                    DownloadTaskEvent event = new DownloadTaskEvent(1002, TaskShow);
                    EventBus.getDefault().post(event);
                }

                DownloadManagerXL.DownloadRawTask RawTask = DownloadUtils.DBTask2DownloadTask(dbTask, mTaskMgr.getSavePath());
                // Group tasks download one segment at a time, so the raw task is pointed at the
                // group's current segment; later segments are started from onTaskFinished.
                if (dbTask.mTaskBase.mTaskMode == 2) {
                    DownloadGroupTask rawTaskGroup = mGroupTaskMgr.getTask(nGroupIndex);
                    updateGroupRawTask(RawTask, rawTaskGroup);
                    LogUtil.d("DOWNLOAD_MAIN","RawTask strUrl = " + RawTask.mStrUrl);
                }
                mTaskMgr.addRawTask(RawTask);
            }
        }
        return true;
    }

    /**
     * Reports status 3 with error 111046 through event 1046, then drops the task from both the
     * running manager and the queue.
     */
    protected void postParseM3U8Failed(DownloadDBTask dbTask) {
        TaskStatus status = new TaskStatus();
        status.mTaskStatus = 3;
        status.mAutoId = dbTask.mAutoId;
        status.mTaskMode = dbTask.mTaskBase.mTaskMode;
        status.mErrorCode = 111046;
        status.mDownloadSpeed = 0;
        postEvent(1046, status);
        remove(dbTask.mAutoId);
    }


    /**
     * Returns 2 and writes mDownloadUrl when a download URL is found; otherwise leaves the task
     * untouched and returns 9.
     */
    protected int parseMode(DownloadTaskBase task) {
        int nTaskMode = 9;
        String strDownloadUrl = parseMode(task.mInitUrl, task.mSource);
        if (!strDownloadUrl.isEmpty()) {
            nTaskMode = 2;
            task.mDownloadUrl = strDownloadUrl;
        }
        return nTaskMode;
    }

    protected int parseMode(DownloadDatasProvider.TaskShowUIInfo task) {
        int nTaskMode = 9;
        String strDownloadUrl = parseMode(task.mInitUrl, task.mSource);
        if (!strDownloadUrl.isEmpty()) {
            nTaskMode = 2;
            task.mDownloadUrl = strDownloadUrl;
        }
        return nTaskMode;
    }

    /**
     * Returns the second element of the pair from VideoUtil.parserWebPage, or an empty string when
     * it returns null; callers treat an empty result as failure.
     */
    protected String parseMode(String strInitUrl, String strSource) {
        String strRetDownloadUrl = "";
        Pair<String, String> vinfo = VideoUtil.parserWebPage(strInitUrl, strSource);
        if (vinfo != null) {
            String strDownloadUrl = vinfo.getSecond();
            strRetDownloadUrl = strDownloadUrl;
        }
        return strRetDownloadUrl;
    }

    /**
     * Copies the group's current segment URL, local name, folder and sub-group id into the raw
     * task and sets create mode 1. A null argument leaves everything unchanged.
     */
    public void updateGroupRawTask(DownloadManagerXL.DownloadRawTask rawTask, DownloadGroupTask group) {
        if (rawTask != null && group != null) {
            rawTask.mStrUrl = group.curUrl();
            rawTask.mFileName = group.curLocalName();
            rawTask.mSavePath = group.LocalPath();
            rawTask.mSubGroupID = group.mSubGroupId;
            rawTask.mCreateMode = 1;

            if (UtilBase.isDebug()) {
                if (rawTask.mStrUrl.isEmpty()) {
                    LogUtil.d("updateGroupRawTask->URL is emprty");
                }
            }
        }
    }

    /**
     * The running manager is created before the finished manager's thread starts, because each
     * status that thread handles calls onTaskFinished, which uses mRunningMgr.
     */
    public DownloadControlManager(final Context context, final DownloadTaskManager taskMgr, final DownloadDBManager dbMgr, DownloadGroupTaskManager groupMgr, String strSavePath) {
        super(context);
        mTaskMgr = taskMgr;
        mDBMgr = dbMgr;
        mGroupTaskMgr = groupMgr;
        mSavePath = strSavePath;
        mRunningMgr = new DownloadRunningManager();
        mFinishedMgr = new DownloadFinishedManager(context, this);
        mFinishedMgr.StartRunningThread();
    }

    /**
     * Stops the finished manager's thread when this object is finalized.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (mFinishedMgr != null) {
            mFinishedMgr.StopRunningThread();
        }
    }

    public int getTaskMode(long nAutoId) {
        return mRunningMgr.getTaskMode(nAutoId);
    }

    /**
     * Unlike remove, this leaves the running manager unchanged.
     */
    public void removeRawTask(long nAutoId) {
        mLockRawTask.lock();
        try {
            int nIndex = findDBTask(nAutoId);
            if (nIndex >= 0) {
                mRawDBTaskList.remove(nIndex);
            }
        }
        finally {
            mLockRawTask.unlock();
        }
    }

    public void removeAllRawTask() {
        mLockRawTask.lock();
        try {
            mRawDBTaskList.clear();
        }
        finally {
            mLockRawTask.unlock();
        }
    }

    /**
     * Frees the running slot first, then drops any queued entry, so the id is gone from both
     * places.
     */
    public void remove(long nAutoId) {
        mRunningMgr.removeTask(nAutoId);
        mLockRawTask.lock();
        try {
            int nIndex = findDBTask(nAutoId);
            if (nIndex >= 0) {
                mRawDBTaskList.remove(nIndex);
            }
        }
        finally {
            mLockRawTask.unlock();
        }
    }

    public void removeAllRunning() {
        mRunningMgr.clear();
    }
    /**
     * Posts event 1055 with the queued mAutoIds in queue order. The list is built under the lock,
     * so it reflects one consistent state of the queue.
     */
    public void postWaittingTaskList() {
        mLockRawTask.lock();
        try {
            ArrayList<Long> arTask = new ArrayList<>();
            for (int i = 0; i< mRawDBTaskList.size(); i++) {
                DownloadDBTask dbTask = mRawDBTaskList.get(i);
                if (dbTask != null) {
                    arTask.add(dbTask.mAutoId);
                }
            }
            postEvent(1055, arTask);
        }
        finally {
            mLockRawTask.unlock();
        }
    }
}
