/*
 * Sits between the app's event bus and its download, play-history, favorite and storage helpers,
 * turning numbered DownloadTaskEvent messages into calls on those helpers. Construction builds the
 * helper objects first, then four control-side managers that share the task and database managers
 * and each run their own thread until destory stops them. onEvent routes each message by numeric
 * range to a group handler, which casts mMsgData to the type that message carries and either acts
 * on it or posts a follow-up event through EventBus. The download path keeps cross-event state:
 * pending raw deletes and finished play-mode tasks are parked in helper lists and settled when
 * later status or stop-play events arrive. A lock keeps new-task requests and non-TV stop-all-play
 * requests from running at the same time.
 */
package com.quamevan.player.download.control;

import android.content.Context;
import android.net.NetworkInfo;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.download.DownloadDBTask;
import com.quamevan.player.common.download.DownloadGroupTask;
import com.quamevan.player.common.download.DownloadManagerBase.TaskCook;
import com.quamevan.player.common.download.DownloadSpaceChecker;
import com.quamevan.player.common.download.DownloadTaskBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.TaskCookFeedback;
import com.quamevan.player.common.download.TaskStatus;
import com.quamevan.player.download.DownloadDBManager;
import com.quamevan.player.download.DownloadDatasProvider;
import com.quamevan.player.download.DownloadFileManager;
import com.quamevan.player.download.DownloadGroupTaskManager;
import com.quamevan.player.download.DownloadRawDelTask;
import com.quamevan.player.download.DownloadTaskManager;
import com.quamevan.player.download.HotKeywordsManager;
import com.quamevan.player.download.MyFavoriteBase;
import com.quamevan.player.download.MyFavoriteDBManager;
import com.quamevan.player.download.PlayHistoryBase;
import com.quamevan.player.download.PlayHistoryDB;
import com.quamevan.player.download.PlayHistoryDBManager;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;

/**
 * One instance owns every helper it creates; the protected managers are reachable from subclasses,
 * while the private ones are only reached through the event handlers below.
 */
public class DownloadMainManagerEx {
    private Context mContext = null;
    /**
     * Guarded by this in getSavePath and setSavePath; the control managers get a copy of the path
     * only once, when they are built.
     */
    private String mSavePath = "";
    protected DownloadDBManager mDBMgr;
    protected DownloadTaskManager mTaskMgr;
    private DownloadFileManager mFileMgr;
    private PlayHistoryDBManager mPlayHistoryDBMgr;
    protected DownloadGroupTaskManager mGroupTaskMgr;
    private DownloadSpaceChecker mSpaceChecker;
    private MyFavoriteDBManager mMyFavoriteDBMgr;
    /**
     * Holds delete requests for tasks still running in the engine, keyed by task id, until case
     * 1006 sees that task stop with status 3 or 4 and deletes its file.
     */
    private DownloadRawDelTask mDelRawTaskMgr;
    private HotKeywordsManager mHotKeywordsMgr;
    /**
     * Collects statuses of finished play-mode (mode 1) tasks; DeletePlaySuccessedTask removes
     * their files and database rows when play is stopped, then empties it.
     */
    private DownloadSuccessTaskManager mSuccessMgr;
    /**
     * Shared by new-task requests (1014) and the non-TV stop-all-play path (1041), so a task
     * cannot be added while play tasks are being stopped.
     */
    protected Lock mLockStopAllPlay;

    /**
     * Built in initCtrlManager after the helpers they depend on; each starts a worker thread that
     * destory stops.
     */
    protected DownloadControlManager mCtrlMgr;
    protected DownloadRestartManager mRestartMgr;
    protected DownloadRestoreManager mRestoreMgr;
    protected DownloadStorageManager mStorageMgr;

    /**
     * initComponents must run first because initCtrlManager passes mTaskMgr, mDBMgr and
     * mGroupTaskMgr into the control managers, which would otherwise receive nulls.
     */
    public DownloadMainManagerEx(Context context, String strSavePath, String strVersion) {
        this.mContext = context;
        this.mSavePath = strSavePath;
        initComponents(strVersion);
        initCtrlManager();
    }

    public Context getContext() {
        return mContext;
    }

    public String getSavePath() {
        synchronized(this) {
            return mSavePath;
        }
    }

    /**
     * Pushes the new path to the instance field, the task manager and the static one in
     * DownloadManagerBase in one synchronized block, so getSavePath never returns a path the task
     * manager has not yet seen.
     */
    public void setSavePath(String strPath) {
        synchronized(this) {
            mSavePath = strPath;
            mTaskMgr.setSavePath(strPath);
            DownloadManagerBase.setSavePath(strPath);
        }
    }

    /**
     * Fills a DownloadTaskBase with fixed sample values and posts it as event 1014, which
     * onDownloadEvent handles as a new-task request through the storage manager under
     * mLockStopAllPlay.
     */
    public void Test_SendDownloadHistory() {
//        测试代码
        String strUrl = "ed2k://|file|%E8%9C%98%E8%9B%9B%E4%BE%A0%EF%BC%9A%E8%8B%B1%E9%9B%84%E5%BD%92%E6%9D%A5.720p.HD%E4%B8%AD%E8%8B%B1%E5%8F%8C%E5%AD%97[%E6%9C%80%E6%96%B0%E7%94%B5%E5%BD%B1www.6vhao.tv].mp4|1716105805|255E66F8289F11CD16D8A01BB7495E6A|h=QG65NRQXJJKAJHYTDSAGXDRQF5SAVDU3|/";
        DownloadTaskBase taskbase = new DownloadTaskBase();
        taskbase.mInitUrl = strUrl;
        taskbase.mSource = "p2p_test";
        taskbase.mTaskMode = 0;
        taskbase.mLocalUrl = "/sdcard/1.mp4";
        taskbase.mFilm_auto_id = 123456L;
        taskbase.mFilm_id = "abdedfdfdffd";
        taskbase.mName ="蜘蛛侠：英雄归来";
        taskbase.mDownloadUrl  = strUrl;
        taskbase.mStatus = new TaskStatus();
        DownloadTaskEvent event = new DownloadTaskEvent(1014, taskbase);
        EventBus.getDefault().post(event);
    }

    /**
     * Stops the four manager threads, then marks the task manager as not running before unInit;
     * each field is null-checked so this also works on an object whose setup did not finish, and a
     * NullPointerException from inside the calls is only logged.
     */
    public void destory() {
        try {
            if(mCtrlMgr != null) {
                mCtrlMgr.StopRunningThread();
            }
            if(mRestartMgr != null) {
                mRestartMgr.StopRunningThread();
            }
            if(mRestoreMgr != null) {
                mRestoreMgr.StopRunningThread();
            }
            if(mStorageMgr != null) {
                mStorageMgr.StopRunningThread();
            }
            if(mTaskMgr != null) {
                mTaskMgr.setRunningState(false);
                mTaskMgr.unInit();
            }
        }catch (NullPointerException e) {
            LogUtil.i(e.getMessage());
        }
    }

    /**
     * Runs destory when the object is collected, so the worker threads are stopped even if no
     * caller invoked destory.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destory();
    }

    /**
     * Creates the helpers in this order and calls Init on the task manager right after building
     * it; the lock is created here too, so it exists before any control thread can deliver events.
     */
    public void initComponents(String strVersion) {
        mDBMgr = new DownloadDBManager(getContext());
        mTaskMgr = new DownloadTaskManager(mContext, getSavePath(),strVersion);
        mTaskMgr.Init();
        mFileMgr = new DownloadFileManager();
        mPlayHistoryDBMgr = new PlayHistoryDBManager(getContext());
        mGroupTaskMgr = new DownloadGroupTaskManager();
        mSpaceChecker = new DownloadSpaceChecker(getContext());
        mMyFavoriteDBMgr = new MyFavoriteDBManager(getContext());
        mDelRawTaskMgr = new DownloadRawDelTask();
        mHotKeywordsMgr = new HotKeywordsManager(getContext());
        mSuccessMgr = new DownloadSuccessTaskManager();
        mLockStopAllPlay = new ReentrantLock();
    }

    /**
     * All four managers are constructed before any thread starts, so no running thread sees a
     * sibling manager that is still null.
     */
    protected void initCtrlManager() {
        mCtrlMgr = new DownloadControlManager(getContext(), mTaskMgr, mDBMgr, mGroupTaskMgr, getSavePath());
        mRestartMgr = new DownloadRestartManager(getContext(), mDBMgr);
        mRestoreMgr = new DownloadRestoreManager(getContext(), mDBMgr, getSavePath());
        mStorageMgr = new DownloadStorageManager(getContext(), mDBMgr, mTaskMgr, getSavePath());
        mCtrlMgr.StartRunningThread();
        mRestartMgr.StartRunningThread();
        mRestoreMgr.StartRunningThread();
        mStorageMgr.StartRunningThread();
    }

    /**
     * Bounds are exclusive on both ends: 1061 goes to onDownloadThreadEvent, while 1060, 1099,
     * 1100 and anything in 1200–1300 match no range and are dropped silently.
     */
    public void onEvent(DownloadTaskEvent event) {
        if(event.mMsgType > 1000 && event.mMsgType < 1060) {
            onDownloadEvent(event);
        }
        else if(event.mMsgType > 1060 && event.mMsgType < 1099) {
            onDownloadThreadEvent(event);
        }
        else if(event.mMsgType > 1100 && event.mMsgType < 1199) {
            onPlayHistoryEvent(event);
        }
        else if(event.mMsgType > 1300 && event.mMsgType < 1399) {
            onClearCache(event);
        }
        else if(event.mMsgType > 1400 && event.mMsgType < 1499) {
            onAppMsg(event);
        }
        else if(event.mMsgType > 1500 && event.mMsgType < 1599) {
            onMyFavoriteEvent(event);
        }
    }

    /**
     * Each case casts mMsgData to the type that message carries; a message with the wrong payload
     * type throws ClassCastException here.
     */
    public void onDownloadEvent(DownloadTaskEvent event) {
        switch(event.mMsgType) {
            // Deletes finished tasks: database rows and files are removed on background threads,
            // and each entry is dropped from the group manager by its auto id.
            case 1003:{
                ArrayList<DownloadDatasProvider.TaskRequestDelete> arDeleteList = (ArrayList<DownloadDatasProvider.TaskRequestDelete>)event.mMsgData;
                mDBMgr.deleteTaskFromDBInThread(arDeleteList, true);
                mFileMgr.delFileInThread(arDeleteList);
                for(int i =0 ; i< arDeleteList.size(); i++) {
                    mGroupTaskMgr.removeTask(arDeleteList.get(i).mAutoId);
                }
                break;
            }
            // Deletes tasks that may still be downloading: rows go first, each task gets raw
            // control code 2 in the engine, and the request is parked in mDelRawTaskMgr so its
            // file is removed when case 1006 later sees that task stop.
            case 1009:{
                LogUtil.d("MSG_DOWNLOAD_DELDOWNLOADING_TASKS->Time:", System.currentTimeMillis());
                ArrayList<DownloadDatasProvider.TaskRequestDelete> arDeleteList = (ArrayList<DownloadDatasProvider.TaskRequestDelete>)event.mMsgData;
                mDBMgr.deleteTaskFromDBInThread(arDeleteList, false);
                long nTaskId;
                int nRunningCount = 0;
                for(int i=0; i<arDeleteList.size(); i++) {
                    nTaskId = arDeleteList.get(i).mTaskId;
                    mTaskMgr.addTaskRawControl(nTaskId, 2);
                    LogUtil.d("MSG_DOWNLOAD_DELDOWNLOADING_TASKS,mTaskMgr.addTaskRawControl ->Time:", System.currentTimeMillis());
                    mDelRawTaskMgr.addDelTask(arDeleteList.get(i));
                    if(nTaskId >0)
                        nRunningCount++;
                    // Removing the entry from both control and group managers keeps later status
                    // updates for this auto id from being treated as live work.
                    mCtrlMgr.remove(arDeleteList.get(i).mAutoId);
                    mGroupTaskMgr.removeTask(arDeleteList.get(i).mAutoId);
                    LogUtil.d("MSG_DOWNLOAD_DELDOWNLOADING_TASKS,mGroupTaskMgr.removeTask ->Time:", System.currentTimeMillis());
                }
                mFileMgr.delFileInThread(arDeleteList);
                break;
            }
            // Stops a play request only when the database says the task is in mode 1; the cook's
            // mode is synced from the database first, and a task missing from either lookup is
            // left running.
            case 1031:{
                long nTaskId = (Long)event.mMsgData;
                boolean bStop = false;
                TaskCook cook = mTaskMgr.findTaskCook(nTaskId);
                if(cook != null) {
                    DownloadDBTask dbTask = mDBMgr.findTask(cook.mAutoId);
                    if(dbTask != null) {
                        cook.mTaskMode = dbTask.mTaskBase.mTaskMode;
                        if(dbTask.mTaskBase.mTaskMode == 1)
                            bStop = true;
                    }
                }
                if(bStop) {
                    LogUtil.d("stopPlay:recv MSG_DOWNLOAD_REQ_STOPPLAY event");
                    mTaskMgr.addTaskRawControl(nTaskId, 1);
                    mTaskMgr.releasePlayTaskId();
                }
                break;
            }
            // Re-announces a database task to the UI as finished by forcing status 2 on its UI
            // copy, posting 1002, then refreshing the download count.
            case 1032:{
                DownloadDBTask taskDB = (DownloadDBTask)event.mMsgData;
                DownloadDatasProvider.TaskShowUIInfo taskshow = DownloadUtils.DBTask2ShowInfo(taskDB);
                taskshow.mStatus.mTaskStatus = 2;
                DownloadTaskEvent postevent = new DownloadTaskEvent(1002, taskshow);
                EventBus.getDefault().post(postevent);
                mDBMgr.postDownloadCountInThread();
                break;
            }
            // Holds mLockStopAllPlay while handing the task to the storage manager, so it cannot
            // overlap the non-TV stop-all-play in case 1041.
            case 1014: {
                mLockStopAllPlay.lock();
                try {
                    DownloadTaskBase taskbase = (DownloadTaskBase) event.mMsgData;
                    this.mStorageMgr.addDownload(taskbase);
                    LogUtil.d("onDownloadEvent","MSG_DOWNLOAD_REQ_NEWTASK->Url = ", taskbase.mDownloadUrl);
                } finally {
                    mLockStopAllPlay.unlock();
                }
                break;
            }
            case 1012:{
                DownloadDatasProvider.TaskShowUIInfo dbTask = (DownloadDatasProvider.TaskShowUIInfo)event.mMsgData;
                mRestartMgr.addRestartInfo(dbTask);
                break;
            }
            // Pauses one task: raw control code 1 goes to the engine by task id, and the control
            // manager forgets it by auto id.
            case 1013:{
                DownloadDatasProvider.TaskShowUIInfo TaskControl = (DownloadDatasProvider.TaskShowUIInfo)event.mMsgData;
                this.mTaskMgr.addTaskRawControl(TaskControl.mStatus.mTaskId, 1);
                this.mCtrlMgr.remove(TaskControl.mStatus.mAutoId);
                break;
            }
            // Pauses everything: both control-manager queues are cleared first so nothing
            // restarts, then code 1 is sent to each task with an id above zero, and the refreshed
            // waiting list is posted.
            case 1021: {
                mCtrlMgr.removeAllRawTask();
                mCtrlMgr.removeAllRunning();
                ArrayList<DownloadDatasProvider.TaskShowUIInfo> arTaskList = (ArrayList<DownloadDatasProvider.TaskShowUIInfo>) event.mMsgData;
                for(int i =0 ; i< arTaskList.size(); i++) {
                    DownloadDatasProvider.TaskShowUIInfo taskshow = arTaskList.get(i);
                    if(taskshow.mStatus.mTaskId > 0) {
                        mTaskMgr.addTaskRawControl(taskshow.mStatus.mTaskId, 1);
                    }
                }
                this.mCtrlMgr.postWaittingTaskList();
                break;
            }
            // Queues a restart for every non-null entry whose status is not 1; entries already at
            // status 1 are skipped.
            case 1022:{
                ArrayList<DownloadDatasProvider.TaskShowUIInfo> arTaskList = (ArrayList<DownloadDatasProvider.TaskShowUIInfo>)event.mMsgData;
                for(int i =0 ; i< arTaskList.size(); i++) {
                    DownloadDatasProvider.TaskShowUIInfo TaskShow = arTaskList.get(i);
                    if(TaskShow!= null && TaskShow.mStatus.mTaskStatus != 1){
                        mRestartMgr.addRestartInfo(TaskShow);
                    }
                }
                break;
            }

            case 1026: {
                TaskStatus mMsgData = (TaskStatus)event.mMsgData;
                break;
            }
            // Events 1044, 1016, 1036 and 1032 only trigger background database loads or count
            // posts; results come back as further events.
            case 1044: {
                mDBMgr.loadNotCompletedTaskFromDBInThread();
                break;
            }
            case 1045: {
                DownloadDBTask newDBTask = (DownloadDBTask) event.mMsgData;
                if (newDBTask != null) {
                    this.mCtrlMgr.addDBTask(newDBTask);
                }
                break;
            }
            // Hands the database task to the restore manager's queue, which its own thread
            // processes.
            case 1005: {
                DownloadDBTask taskDB = (DownloadDBTask)event.mMsgData;
                mRestoreMgr.addRestore(taskDB);
                break;
            }
            case 1016: {
                mDBMgr.loadTaskFromDBInThread();
                break;
            }
            case 1007: {
                mCtrlMgr.postWaittingTaskList();
                break;
            }
            case 1056: {
                mCtrlMgr.postWaittingTaskList();
                break;
            }
            // Status update from the engine; statuses 3 and 4 (logged as failure) are cleaned up
            // first, status 2 runs the completion path and breaks, and any other status only
            // updates group progress and the database row.
            case 1006:{
                TaskStatus status = (TaskStatus)event.mMsgData;
                // For a play-mode task the play file and play row are deleted only if the database
                // still has it in mode 1; for other modes the file goes only if case 1009 parked a
                // delete for this task id.
                if(status.mTaskStatus == 4 || status.mTaskStatus == 3) {
                    if(status.mTaskMode == 1){
                        DownloadDBTask dbTask = mDBMgr.findTask(status.mAutoId);
                        if(dbTask != null && dbTask.mTaskBase.mTaskMode == 1) {
                            LogUtil.d("stopPlay->MSG_DOWNLOAD_TASKINFO_UPDATE: start file , taskId=", status.mTaskId);
                            mFileMgr.deletePlayFile(status.mTaskId);
                            mDBMgr.deletePlayTask2DB(status.mAutoId);
                        }
                    }
                    else
                    {
                        DownloadDatasProvider.TaskRequestDelete delTask = mDelRawTaskMgr.isDelTaskAndRemove(status.mTaskId);
                        if(delTask != null) {
                            mFileMgr.delSingleFileInTread(delTask);
                        }
                    }
                    mCtrlMgr.remove(status.mAutoId);
                    LogUtil.d("MSG_DOWNLOAD_TASKINFO_UPDATE->TASK_FAILED");
                }
                // Completion path: it ends with its own break, so the UpdateStatus after the
                // switch-like chain below does not run for status 2.
                if(status.mTaskStatus == 2) {
                    DownloadDBTask dbTask = mDBMgr.findTask(status.mAutoId);
                    DownloadGroupTask rawTaskGroup;
                    DownloadDatasProvider.TaskShowUIInfo TaskShow;
                    DownloadTaskEvent postevent;
                    if(dbTask != null ) {
                        // Mode 9 is settled before branching: the control manager's mode is used,
                        // and if that is still 9 the mode reported in the status is taken instead.
                        if(dbTask.mTaskBase.mTaskMode == 9) {
                            int nMode = mCtrlMgr.getTaskMode(status.mAutoId);
                            dbTask.mTaskBase.mTaskMode = nMode;
                             if(dbTask.mTaskBase.mTaskMode == 9) {
                                 dbTask.mTaskBase.mTaskMode = status.mTaskMode;
                             }
                        }
                        // Single-file task finished: status is saved, the task leaves group and
                        // control managers, and the UI gets a 1002 event with status forced to 2.
                        if(dbTask.mTaskBase.mTaskMode == 0) {
                            mDBMgr.UpdateStatus(status.mAutoId, status);
                            mGroupTaskMgr.removeTask(status.mAutoId);
                            mCtrlMgr.remove(status.mAutoId);
                            TaskShow = DownloadUtils.DBTask2ShowInfo(dbTask);
                            TaskShow.mStatus.mTaskStatus = 2;
                            postevent = new DownloadTaskEvent(1002, TaskShow);
                            EventBus.getDefault().post(postevent);

                        }
                        else {
                            // Group task: each finished file adds its size to the group total, a
                            // progress event 1025 is posted, and the group either finishes or
                            // moves to its next file.
                            if(dbTask.mTaskBase.mTaskMode == 2
                                    || dbTask.mTaskBase.mTaskMode == 9){
                                int nGroupIndex = mGroupTaskMgr.findTask(status.mSubGroupId);
                                // If the group is no longer tracked, the task is dropped from
                                // control and the break leaves the switch with no database update.
                                if(nGroupIndex < 0) {
                                    mCtrlMgr.remove(status.mAutoId);
                                    break;
                                }
                                rawTaskGroup = mGroupTaskMgr.getTask(nGroupIndex);
                                rawTaskGroup.mDownloadSize += status.mDownloadSize;
                                // With no known group total, progress is taken from the file index
                                // instead of bytes.
                                if(rawTaskGroup.mFileTotalSize <= 0) {
                                    // the group total already holds this file
                                    status.mDownloadSize = rawTaskGroup.mDownloadSize;
                                    status.mFileSize = rawTaskGroup.mFileTotalSize;
                                    try{
                                        // The int cast applies to the product before the division,
                                        // so index 2 of 5 files gives 200 / 5 = 40; an empty file
                                        // list throws ArithmeticException, which is swallowed and
                                        // leaves the percent unchanged.
                                        status.mPercent = (int)(rawTaskGroup.getDownloadIndex() * 100.0f)/ rawTaskGroup.mAllFiles.size();
                                    }catch (Exception e){
                                    }
                                }
                                else {
                                    status.mFileSize = rawTaskGroup.mFileTotalSize;
                                    status.mDownloadSize = rawTaskGroup.mDownloadSize;
                                }
                                // The status is saved as still downloading (1) before checking
                                // whether this was the last file.
                                status.mTaskStatus = 1;

                                mDBMgr.UpdateStatus(status.mAutoId, status);
                                DownloadTaskEvent eventGroup1 = new DownloadTaskEvent(1025, status);
                                EventBus.getDefault().post(eventGroup1);
                                int nCurDownloadIndex = rawTaskGroup.getDownloadIndex();
                                // Last-file test: with 3 files, index 2 gives 2 + 1 >= 3 and the
                                // group finishes, while index 0 or 1 takes the else branch and
                                // continues.
                                if (nCurDownloadIndex + 1 >= rawTaskGroup.mAllFiles.size()) {
                                    status.mTaskStatus = 2;
                                    // On finish the size is set to the downloaded total, so a
                                    // group with an unknown total reports 100 percent of what was
                                    // fetched.
                                    status.mFileSize= status.mDownloadSize;
                                    DownloadTaskEvent eventGroup = new DownloadTaskEvent(1026, status);
                                    EventBus.getDefault().post(eventGroup);

                                    // The group is looked up again by sub-group id to build its
                                    // play string, which is stored with the done state and copied
                                    // into the UI event.
                                    nGroupIndex = mGroupTaskMgr.findTask(status.mSubGroupId);
                                    String strLocalPay = mGroupTaskMgr.getTask(nGroupIndex).generatePlay();
                                    mDBMgr.UpdateGroupDone(status.mAutoId, strLocalPay, status);

                                    mGroupTaskMgr.removeTask(status.mAutoId);
                                    mCtrlMgr.remove(status.mAutoId);

                                    TaskShow = DownloadUtils.DBTask2ShowInfo(dbTask);

                                    TaskShow.mLocalUrl = strLocalPay;
                                    TaskShow.mStatus.mTaskStatus = 2;
                                    if(rawTaskGroup.mFileTotalSize <= 0) {
                                        TaskShow.mStatus.mFileSize = status.mDownloadSize;
                                    }
                                    postevent = new DownloadTaskEvent(1002, TaskShow);
                                    EventBus.getDefault().post(postevent);
                                    rawTaskGroup.nextDownload();

                                    LogUtil.d("MSG_DOWNLOAD_TASKINFO_UPDATE:TASK_SUCCESS , TASK DONE ,autoid=", status.mAutoId);
                                } else {
                                    // More files remain: the group advances and the control
                                    // manager is told this file finished so it can schedule the
                                    // next one.
                                    status.mTaskStatus = 1;
                                    rawTaskGroup.nextDownload();
                                    this.mCtrlMgr.addTaskFinished(status);
                                }
                                // Saves the index captured before nextDownload, together with the
                                // file count, so a restore knows how far the group got.
                                mDBMgr.saveGroupDownloadIndex(status.mAutoId, nCurDownloadIndex, rawTaskGroup.mAllFiles.size());
                            }
                            else if(status.mTaskMode == 1){
                                mSuccessMgr.addTask(status);
                            }
                        }
                    }
                    break;
                }
                else if(status.mTaskMode == 2) {
                    int nIndex = mGroupTaskMgr.findTask(status.mSubGroupId);
                    DownloadGroupTask rawTaskGroup;
                    if (nIndex >= 0) {
                        rawTaskGroup = mGroupTaskMgr.getTask(nIndex);
                        if (rawTaskGroup.mFileTotalSize <= 0) {
                            // A single-file group with no known total takes this file's size as
                            // the group total.
                            if (rawTaskGroup.mAllFiles.size() == 1)
                                rawTaskGroup.mFileTotalSize = status.mFileSize;
                            status.mDownloadSize += rawTaskGroup.mDownloadSize;
                            try {
                                status.mFileSize = rawTaskGroup.mFileTotalSize;
                                status.mPercent = (int) (rawTaskGroup.getDownloadIndex() * 100.0f) / rawTaskGroup.mAllFiles.size();
                            } catch (Exception e) {
                            }
                        } else {
                            status.mFileSize = rawTaskGroup.mFileTotalSize;
                            // In a single-file group the file's own progress already is the
                            // group's, so nothing is added.
                            if(rawTaskGroup.mAllFiles.size() != 1) {
                                status.mDownloadSize += rawTaskGroup.mDownloadSize;
                            }
                        }
                        DownloadTaskEvent eventGroup = new DownloadTaskEvent(1025, status);
                        EventBus.getDefault().post(eventGroup);
                    }
                }
                // Every non-completion status, including the failure statuses 3 and 4, ends by
                // saving the status row.
                mDBMgr.UpdateStatus(status.mAutoId, status);
                break;
            }
            // Engine feedback for a started task; any error code other than 9000 only drops the
            // task from the control manager.
            case 1011:{
                TaskCookFeedback TaskInfo = (TaskCookFeedback)event.mMsgData;
                // Mode 0 updates the row; mode 1 also registers the play file and sets the play
                // task id; modes 2 and 9 go to the group manager; other modes are ignored.
                if (TaskInfo.nErrorCode == 9000) {
                    if(TaskInfo.mTaskMode == 0) {
                        mDBMgr.UpdateTaskFeedback(TaskInfo);
                    }
                    else if(TaskInfo.mTaskMode != 2
                            && TaskInfo.mTaskMode != 9){

                        if(TaskInfo.mTaskMode == 1){
                            mDBMgr.UpdateTaskFeedback(TaskInfo);
                            mFileMgr.addPlayFile(TaskInfo);
                            mTaskMgr.setPlayTaskId(TaskInfo.nTaskId);
                        }
                    }
                    else{
                        mGroupTaskMgr.UpdateTaskFeedback(TaskInfo);
                    }
                }

                else {
                    this.mCtrlMgr.remove(TaskInfo.mAutoId);
                }
                break;
            }
            // Downloads are allowed on Wi-Fi, or on other networks when the cache setting allows
            // it; a null NetworkInfo leaves the current setting unchanged.
            case 1040: {
                NetworkInfo networkInfo = (NetworkInfo)event.mMsgData;
                if(networkInfo != null) {
                    boolean bAllowed = false;
                    // type 1 is Wi-Fi
                    if(networkInfo.getType() == 1) {
                        bAllowed = true;
                    }
                    else if(CacheSettingUtil.getAllowNonWifiInSP(mContext)) {
                        bAllowed = true;
                    }
                    mTaskMgr.setNetworkAllowed(bAllowed);
                }
                break;
            }
            // Stops all play tasks, then deletes finished play-mode tasks; the TV path runs
            // without the lock, the other path holds mLockStopAllPlay so a 1014 new-task request
            // waits.
            case 1041: {
                if(UtilBase.isDebug()) {
                    long nTime = System.currentTimeMillis();
                    LogUtil.d("收到退出播放消息(" + nTime +")!");
                }
                LogUtil.d("stopPlay:recv MSG_DOWNLOAD_STOP_ALLPLAY_TASK event");
                if(UtilBase.isTVPackage()) {
                    LogUtil.d("stopPlay:start stopAllPlayTask4TV");
                    mTaskMgr.stopAllPlayTask4TV();
                    LogUtil.d("stopPlay:stopAllPlayTask4TV okay");
                    DeletePlaySuccessedTask();
                    LogUtil.d("stopPlay:DeletePlaySuccessedTask okay");
                }
                else {
                    mLockStopAllPlay.lock();
                    try {
                        mTaskMgr.stopAllPlayTask();
                        DeletePlaySuccessedTask();
                    } finally {
                        mLockStopAllPlay.unlock();
                    }
                }
                LogUtil.d("stopPlay:done MSG_DOWNLOAD_STOP_ALLPLAY_TASK event");
                break;
            }
            // Changes the save path everywhere setSavePath reaches.
            case 1015:{
                String strSavePath = (String)event.mMsgData;
                setSavePath(strSavePath);
                break;
            }
            case 1036: {
                mDBMgr.postDownloadCountInThread();
                break;
            }
            case 1020: {
                long nAutoId = (Long)event.mMsgData;
                DownloadDBTask TaskDB = mDBMgr.findTask(nAutoId);
                break;
            }
        }
    }

    /**
     * Play-history messages map one to one onto PlayHistoryDBManager calls; 1111 replies with 1112
     * carrying the most recent history record.
     */
    public void onPlayHistoryEvent(DownloadTaskEvent event) {
        switch(event.mMsgType) {
            case 1104: {
                PlayHistoryBase history = (PlayHistoryBase)event.mMsgData;
                mPlayHistoryDBMgr.saveNewHistory(history);
                break;
            }
            case 1106: {
                PlayHistoryDBManager.PlayHistoryStatus status = (PlayHistoryDBManager.PlayHistoryStatus)event.mMsgData;
                mPlayHistoryDBMgr.updateStatus(status.mAutoId, status.mPlaySeconds);
                break;
            }
            case 1105: {
                long nAutoId = (Long)event.mMsgData;
                mPlayHistoryDBMgr.deleteHistory(nAutoId);
                break;
            }
            case 1108: {
                ArrayList<DownloadDatasProvider.TaskRequestDelete> arDeleteList = (ArrayList<DownloadDatasProvider.TaskRequestDelete>)event.mMsgData;
                mPlayHistoryDBMgr.deleteHistoryInThread(arDeleteList);
                break;
            }
            case 1101: {
                mPlayHistoryDBMgr.restoreInThread();
                break;
            }
            case 1111: {
                PlayHistoryDB dbRecently = mPlayHistoryDBMgr.getRecentlyPlayHistory();
                DownloadTaskEvent e = new DownloadTaskEvent(1112, dbRecently);
                EventBus.getDefault().post(e);
                break;
            }
            case 1116: {
                mPlayHistoryDBMgr.restoreTVInThread();
                break;
            }
            // Deletes every history row and replies with 1123 carrying the number removed.
            case 1120: {
                int nCount = mPlayHistoryDBMgr.deleteAllHistory();
                postEvent(1123, nCount);
                break;
            }
            // A null or empty film id does nothing and posts no reply; otherwise the rows for that
            // film are removed and 1122 reports the count.
            case 1121: {
                String strFilmId = (String)event.mMsgData;
                if(strFilmId != null && strFilmId.length() > 0) {
                    int nCount = mPlayHistoryDBMgr.deleteHistoryByFilmId(strFilmId);
                    postEvent(1122, nCount);
                }
                break;
            }
        }
    }

    /**
     * Favorite messages map onto MyFavoriteDBManager calls the same way history messages do, with
     * 1523 and 1522 as the count replies.
     */
    public void onMyFavoriteEvent(DownloadTaskEvent event) {
        switch(event.mMsgType) {
            case 1504: {
                MyFavoriteBase MyFavorite = (MyFavoriteBase)event.mMsgData;
                this.mMyFavoriteDBMgr.saveNewFavorite(MyFavorite);
                break;
            }
            case 1505: {
                long nAutoId = (Long)event.mMsgData;
                mMyFavoriteDBMgr.deleteFavorite(nAutoId);
                break;
            }
            case 1508: {
                ArrayList<DownloadDatasProvider.TaskRequestDelete> arDeleteList = (ArrayList<DownloadDatasProvider.TaskRequestDelete>)event.mMsgData;
                mMyFavoriteDBMgr.deleteFavoriteInThread(arDeleteList);
                break;
            }
            // Deletes by the film id of the posted favorite and, unlike 1521, posts no count.
            case 1510: {
                MyFavoriteBase MyFavorite = (MyFavoriteBase)event.mMsgData;
                mMyFavoriteDBMgr.deleteFavoriteFilm(MyFavorite.mFilmId);
                break;
            }
            case 1501: {
                mMyFavoriteDBMgr.restoreInThread();
                break;
            }
            case 1516: {
                mMyFavoriteDBMgr.restoreTVInThread();
                break;
            }
            case 1520: {
                int nCount = mMyFavoriteDBMgr.deleteAllFavorite();
                postEvent(1523, nCount);
                break;
            }
            case 1521: {
                String strFilmId = (String)event.mMsgData;
                if(strFilmId != null && strFilmId.length() > 0) {
                    int nCount = mMyFavoriteDBMgr.deleteFavoriteFilm(strFilmId);
                    postEvent(1522, nCount);
                }
                break;
            }
        }
    }

    public void onClearCache(DownloadTaskEvent event) {
        switch(event.mMsgType) {
            case 1301: {
                mDBMgr.loadPlayFromDBInThread();
                break;
            }
        }
    }

    /**
     * Requests 1401 and 1403 share one space check; the other cases answer with counts or forward
     * a keyword request.
     */
    public void onAppMsg(DownloadTaskEvent event) {
        switch(event.mMsgType) {
            case 1401:
            case 1403: {
                // The space check runs on a new thread so the handler returns at once; only when
                // free space is under the checker's minimum is play-cache size gathered and posted
                // as 1402.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (this) {
                            long nFreeSize = mSpaceChecker.getFreeSpaceSize();
                            if (nFreeSize < mSpaceChecker.getMinSpaceSize()) {
                                // 容量不足了，应该发消息给清理模块清理
                                DownloadDBManager.CacheFileSize cachefilesize = new DownloadDBManager.CacheFileSize();
                                cachefilesize.mFreeSize = nFreeSize;
                                ArrayList<String> arFiles = new ArrayList<String>();
                                DownloadDBManager.getPlayCache(mContext, cachefilesize, arFiles);
                                DownloadTaskEvent e = new DownloadTaskEvent(1402, cachefilesize);
                                EventBus.getDefault().post(e);
                            }
                        }
                    }});
                    thread.start();
                break;
            }
            // The payload is cast to Integer and unboxed, so a null payload throws
            // NullPointerException.
            case 1404 : {
                int nKeywordCount = (Integer)event.mMsgData;
                mHotKeywordsMgr.onReqKeywords(nKeywordCount);
                break;
            }
            // Replies 1407 and 1409 carry counts from the task manager and from the database.
            case 1406: {
                postEvent(1407, getRunningTaskCount());
                break;
            }
            case 1408: {
                postEvent(1409, getNotCompletedTaskCount());
                break;
            }
        }
    }

    /**
     * Thread-side request to add a database task; unlike 1045, a null payload is not filtered out
     * here.
     */
    public void onDownloadThreadEvent(DownloadTaskEvent event) {
        switch(event.mMsgType) {
            case 1061: {
                DownloadDBTask newDBTask = (DownloadDBTask) event.mMsgData;
                mCtrlMgr.addDBTask(newDBTask);
                break;
            }
        }
    }

    /**
     * Widens the task manager's int count to long for the reply payload.
     */
    public long getRunningTaskCount() {
        int  nCount = mTaskMgr.getDownloadTaskCount();
        return nCount;
    }

    public long getNotCompletedTaskCount() {
        long  nCount = mDBMgr.getNotCompletedDownloadCount();
        return nCount;
    }

    /**
     * Wraps any type and payload into a DownloadTaskEvent and posts it on the default EventBus.
     */
    public void postEvent(int nMsgType, Object oData) {
        DownloadTaskEvent event = new DownloadTaskEvent(nMsgType, oData);
        EventBus.getDefault().post(event);
    }

    /**
     * Called from the stop-all-play path: each queued finished play task whose database mode is
     * still 1 loses its play-file record, its local file and its row.
     */
    public void DeletePlaySuccessedTask() {
        int nCount = mSuccessMgr.getCount();
        if(nCount > 0) {
            for(int i=0; i<nCount; i++) {
                TaskStatus status = mSuccessMgr.getData(i);
                if(status != null){
                    LogUtil.d("stopPlay->DeletePlaySuccessedTask: start file , taskId=", status.mTaskId);
                    DownloadDBTask dbTask = mDBMgr.findTask(status.mAutoId);
                    if(dbTask != null && dbTask.mTaskBase.mTaskMode == 1) {
                        mFileMgr.deletePlayFile(status.mTaskId);
                        mFileMgr.delFile(dbTask.mTaskBase.mLocalUrl);
                        mDBMgr.deletePlayTask2DB(status.mAutoId);
                    }
                }
            }
        }
        // The list is cleared even for entries that were skipped, so each finished task is handled
        // at most once.
        mSuccessMgr.clear();
    }
}
