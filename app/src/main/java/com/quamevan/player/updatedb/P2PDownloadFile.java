/*
 * Queues download requests, turns them into P2SP tasks on one background thread, and polls those
 * tasks' status on a second thread. addDownloadFile puts a DownloadFile on a queue guarded by
 * lockRawTask. The creation thread pops each entry and calls CreateTask, which skips URLs already
 * registered, builds and starts the task through CreateHttpTask, registers it with addTaskId and
 * posts event 1011. The checking thread walks the inherited mTaskIdList one index per pass,
 * applies pending control requests, reads status through CheckingAndPostTask, releases tasks that
 * end and posts event 1006. Both loops run only while mRunningState is true.
 */
package com.quamevan.player.updatedb;

import android.content.Context;
import android.widget.Toast;

import com.quamevan.player.common.FileUtils;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UmengUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.DownloadManagerBase;
import com.quamevan.player.common.download.DownloadManagerXL;
import com.quamevan.player.common.download.DownloadSpaceNotifyManager;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.TaskCookFeedback;
import com.quamevan.player.common.download.TaskStatus;
import com.xunlei.downloadlib.parameter.GetDownloadLibVersion;
import com.xunlei.downloadlib.parameter.GetTaskId;
import com.xunlei.downloadlib.parameter.P2spTaskParam;
import com.xunlei.downloadlib.parameter.UrlQuickInfo;
import com.xunlei.downloadlib.parameter.XLTaskInfo;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;

/**
 * xlDownloadManager, mTaskIdList and lockTask are not declared here and come from the superclass;
 * every read or change of mTaskIdList in this class is made under lockTask.
 */
public class P2PDownloadFile extends DownloadManagerXL {

    public P2PDownloadFile(Context context, String strSavePath, String strAppVersion) {
        super(context, strSavePath, strAppVersion);
    }

    /**
     * The one flag that keeps both worker loops alive; it is only read or written inside
     * synchronized(this) through the getter and setter.
     */
    private boolean mRunningState = false;

    /**
     * LinkedList is not thread-safe, so every add and poll goes through lockRawTask; the caller
     * threads and the creation thread share this queue.
     */
    private Queue<DownloadFile> mDownFileList = new LinkedList<DownloadFile>();
    private Lock lockRawTask = new ReentrantLock();

    /**
     * removeTask uses it to drop the notification keyed by a task's mInitUrl, for every task mode
     * except 2.
     */
    private DownloadSpaceNotifyManager mNotifyMgr = new DownloadSpaceNotifyManager();

    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Gates the verbose per-pass logs, so they print only when the build is debug and mPrintLog is
     * set.
     */
    public boolean isPrintLog() {
        if (!UtilBase.isDebug()) {
            return false;
        }
        return mPrintLog;
    }

    private boolean mPrintLog = true;

    ////////////////////////////////////////////////////////////////
    //对外开放的接口
    public boolean Init() {
        // On failure a toast is shown, no thread is started, and false is returned.
        boolean bRet = initXunlei();
        if (!bRet) {
            Toast.makeText(this.getContext(),
                    "P2PDownloadFile:init p2p component failed", Toast.LENGTH_SHORT).show();
        } else {
            // Order matters: RunCheckingStatusThread sets the running flag to true, and the
            // creation loop checks that flag on entry, so starting the creation thread first would
            // make it exit at once.
            RunCheckingStatusThread();
            RunCreateTaskInThread();
        }

        // Runs whether or not initialisation succeeded.
        if (UtilBase.isDebug()) {
            GetDownloadLibVersion libVersion = new GetDownloadLibVersion();
            xlDownloadManager.getDownloadLibVersion(libVersion);
            LogUtil.d("P2PDownloadFile: DownloadLibVersion version = ", libVersion.mVersion);
        }

        return bRet;
    }

    @Override
    public void unInit() {
        super.unInit();
    }

    public void addDownloadFile(String strRemoteUrl, String strLocal, int nCreateMode) {
        try {
            // The method only enqueues and returns; the task is created later, when the creation
            // thread pops this entry.
            lockRawTask.lock();
            DownloadFile task = new DownloadFile();
            task.mRemoteUrl = strRemoteUrl;
            task.mLocalPath = strLocal;
            task.mCreateMode = nCreateMode;
            mDownFileList.add(task);
        } finally {
            lockRawTask.unlock();
        }
    }

    public void addDownloadFile(DownloadFile task) {
        try {
            lockRawTask.lock();
            mDownFileList.add(task);
        } finally {
            lockRawTask.unlock();
        }
    }

    /**
     * Returns null when the queue is empty, which the creation thread treats as the cue to sleep
     * 200 ms.
     */
    public DownloadFile popDownloadFile() {
        DownloadFile RawTask = null;
        try {
            lockRawTask.lock();
            if (!mDownFileList.isEmpty()) {
                RawTask = mDownFileList.poll();
            } else {
                RawTask = null;
            }
        } finally {
            lockRawTask.unlock();
        }

        return RawTask;
    }


    public int getDownloadTaskCount() {
        int nTaskCount = getTaskCount();
        return nTaskCount;
    }

    @Override
    public void removeTask(long nTaskId) {
        try {
            lockTask.lock();
            boolean bFound = false;

            for (int i = 0; i < mTaskIdList.size(); ++i) {
                DownloadManagerBase.TaskCook cook = mTaskIdList.get(i);
                if (nTaskId == cook.mTaskId) {
                    if (cook.mTaskMode != 2) {
                        mNotifyMgr.removeNotify(mTaskIdList.get(i).mInitUrl);
                    }
                    mTaskIdList.remove(i);
                    bFound = true;
                    break;
                }
            }

            if (UtilBase.isDebug()) {
                if (!bFound) {
                    LogUtil.d("P2PDownloadFile:removeTask failed , id = ", nTaskId);
                } else {
                    LogUtil.d("P2PDownloadFile:removeTask successed , id = ", nTaskId);
                }
            }
        } finally {
            lockTask.unlock();
        }
    }

    // 线程函数
    public void RunCreateTaskInThread() {
        // Requests are handled one at a time, and CreateTask can block while a mode 0 task is
        // polled, so later entries wait in the queue. Each task gets a fresh TaskCookFeedback
        // because that object is handed out in the posted event. When the flag turns false the
        // loop ends and any entries still queued stay there.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                while (getRunningState()) {
                    DownloadFile rawTask = popDownloadFile();
                    if (rawTask != null) {
                        TaskCookFeedback TaskInfo = new TaskCookFeedback();
                        CreateTask(rawTask, TaskInfo);
                    } else {
                        mySleep(200);
                    }
                }
            }
        });
        thread.start();

    }

    /**
     * Builds and starts one task and fills outTaskFeedback only once both create and start return
     * 9000. On any earlier failure it returns that code and leaves the feedback untouched.
     */
    public int CreateHttpTask(String strRemoteUrl, String strLocalUrl, int nCreateMode, TaskCookFeedback outTaskFeedback) {

        String url = strRemoteUrl;

        // If parsing gives null or only whitespace, the URL is used as given.
        String realUrl = xlDownloadManager.parserThunderUrl(url);
        if ( realUrl == null || TextUtil.isEmpty(realUrl.trim()) ) {
            realUrl = url;
        }

        String strFileName = "";
        String strFilePath = "";
        // Only mode 1 splits strLocalUrl into a folder and a file name; every other mode passes
        // empty strings for both.
        if (nCreateMode == 1) {
            strFilePath = FileUtils.getParentPath2(strLocalUrl);
            strFileName = FileUtils.getFileName2(strLocalUrl);
        }

        P2spTaskParam p2spTaskParam = new P2spTaskParam(
                strFileName, strFilePath, realUrl, "", "", "", "", nCreateMode,
                getSeqId(-1L, url));

        GetTaskId taskId = new GetTaskId();

        int nError = xlDownloadManager.createP2spTask(p2spTaskParam, taskId);
        if (UtilBase.isDebug()) {
            if (nError == 9128) {
            }
        }
        // A create result other than 9000 is returned as is, and the lines below are skipped.
        if (nError == 9000) {

            // Origin and user agent are set on the created task before startTask is called.
            xlDownloadManager.setDownloadTaskOrigin(taskId.getTaskId(), "BT");
            xlDownloadManager.setOriginUserAgent(taskId.getTaskId(),
                    "AndroidDownloadManager/6.0.1 (Linux; U; Android 6.0.1; MI 5 Build/MXB48T)");

            // The start result replaces the create result, so the caller sees the first step that
            // did not return 9000.
            nError = xlDownloadManager.startTask(taskId.getTaskId());
            if (UtilBase.isDebug()) {
                if (nError == 9128) {
                }
            }

            if (nError == 9000) {
                UrlQuickInfo urlQuickInfo = new UrlQuickInfo();

                // In mode 0, getUrlQuickInfo is polled every 100 ms while mState stays 1, with one
                // more 100 ms sleep after the loop ends; the creation thread is blocked for that
                // whole time.
                if (nCreateMode == 0) {
                    while (true) {
                        xlDownloadManager.getUrlQuickInfo(taskId.getTaskId(), urlQuickInfo);
                        if (urlQuickInfo.mState != 1) {
                            break;
                        } else {
                            mySleep(100);
                        }
                    }

                    mySleep(100);
                }

                //查询任务状态，有错误则停止并释放任务
                int nTaskError = getTaskError(taskId.getTaskId());
                // A nonzero task error replaces nError, so CreateTask will not register the task.
                // The task is stopped with reason 193 and released here, yet the feedback below
                // still carries its id.
                if (nTaskError != 0) {
                    nError = nTaskError;
                    xlDownloadManager.stopTaskWithReason(taskId.getTaskId(), 193);
                    xlDownloadManager.releaseTask(taskId.getTaskId());
                }

                outTaskFeedback.nTaskId = taskId.getTaskId();
                // The feedback keeps the URL as passed in, not realUrl; CreateTask registers and
                // checks duplicates by that same URL.
                outTaskFeedback.strUrl = url;
                outTaskFeedback.mSavePath = strFilePath;
                outTaskFeedback.mFileName = strFileName;
                outTaskFeedback.nErrorCode = nError;
                // mAutoId is set from the clock in milliseconds at the moment the feedback is
                // filled.
                outTaskFeedback.mAutoId = System.currentTimeMillis();
            }
        }

        return nError;
    }

    //任务已存在时返回 9103，否则返回创建结果
    public int CreateTask(DownloadFile rawTask, TaskCookFeedback outTaskInfo) {
        // When a task with this URL exists, 9103 is returned before any event is posted or the
        // feedback is touched. Otherwise the task is registered only on 9000 (with 0 as the third
        // argument), any other code is reported as a string, and event 1011 is posted either way.
        int nError;

        int nTaskId = isExistTask(rawTask.mRemoteUrl);
        if (nTaskId >= 0) {//任务存在
            return 9103;
        }

        nError = CreateHttpTask(rawTask.mRemoteUrl, rawTask.mLocalPath, rawTask.mCreateMode, outTaskInfo);

        if (nError == 9000) {
            //加入任务队列
            addTaskId(outTaskInfo, rawTask.mRemoteUrl,0);
        } else {
            UmengUtils.reportBTError(getContext(),String.valueOf(nError));
        }

        // When create or start fails, CreateHttpTask never writes the feedback, so this line is
        // the only place the error code lands.
        outTaskInfo.nErrorCode = nError;
        DownloadTaskEvent event = new DownloadTaskEvent(1011,outTaskInfo);
        EventBus.getDefault().post(event);

        return nError;
    }

    //设置当前状态正在运行创建任务线程
    public void setRunningState(boolean bRunning) {
        synchronized (this) {
            mRunningState = bRunning;
        }
    }

    public boolean getRunningState() {
        synchronized (this) {
            return mRunningState;
        }
    }

    // 启动检测常驻线程,唯一线程，不允许同时进行多个检测
    //线程函数
    @Override
    public void RunCheckingStatusThread() {
        // The flag is set before the thread starts, so a second call sees true and no second
        // checking thread is made.
        if (!getRunningState()) {
            setRunningState(true);
            Thread thread = new Thread(new Runnable() {
                public void run() {

                    // A round-robin cursor into mTaskIdList. With three tasks and one 100 ms sleep
                    // per pass, it visits index 0, 1, 2, 0, and so on, so each task is checked
                    // about every 300 ms plus the work time.
                    int nIndex = 0;

                    while (getRunningState()) { //循环

                        if (isPrintLog()) {
                            LogUtil.d("RunCheckingStatusThread: start... ");
                        }

                        long nTaskCount = getTaskCount();
                        // While no task exists the loop only sleeps 500 ms, and nIndex keeps its
                        // value.
                        if (nTaskCount <= 0) {
                            mySleep(500);
                            if (isPrintLog()) {
                                LogUtil.d("RunCheckingStatusThread: continue getTaskCount <= 0  ");
                            }
                            continue;
                        }

                        // nIndex can be -1 after a removal at index 0, and it can be past the end
                        // once the list shrinks. For example, with count 2 and nIndex 2, both fall
                        // back to 0.
                        if (nIndex < 0) {
                            nIndex = 0;
                        }

                        if (nIndex >= nTaskCount) {
                            nIndex = 0;
                        }

                        DownloadManagerBase.TaskCook taskCook = getTaskId(nIndex);

                        long nTaskId = -1;
                        // Continues without sleeping or moving nIndex, so the same index is tried
                        // again at once.
                        if (taskCook == null) {
                            if (isPrintLog()) {
                                LogUtil.d("RunCheckingStatusThread: continue taskCook == 0");
                            }
                            continue;
                        }

                        nTaskId = taskCook.mTaskId;

                        // One pending control request is popped on every pass that checks a P2P
                        // task. It is applied to the task id it carries, which need not be the
                        // task being checked at nIndex.
                        DownloadManagerBase.TaskRawControl RawState = taskCook.mUsedP2P ? popTaskRawState() : null;

                        boolean bHasContrlStop = false;

                        if (taskCook.mUsedP2P == true) { //判断是否是P2P任务
                            if (RawState != null) {
                                // State 0 is ignored. Both state 1 and state 2 stop the requested
                                // task with reason 193 and set bHasContrlStop, and that flag then
                                // skips the status-driven stop call for the task being checked.
                                if (RawState.mState == 0) { //None

                                } else if (RawState.mState == 1) { //停止任务
                                    xlDownloadManager.stopTaskWithReason(RawState.mTaskId, 193);
                                    bHasContrlStop = true;
                                    mySleep(100);
                                    LogUtil.d("stopPlay:request task stop , task id = " + RawState.mTaskId);
                                } else if (RawState.mState == 2) { //删除任务
                                    xlDownloadManager.stopTaskWithReason(RawState.mTaskId, 193);
                                    bHasContrlStop = true;
                                    mySleep(100);
                                    // No entry is removed here. Combined with the increment at the
                                    // end of the pass, this makes the same index be checked again
                                    // next pass.
                                    nIndex = nIndex - 1;
                                }
                            }

                            TaskStatus sendStatus = new TaskStatus();
                            // On status 2, 4, 3 or 0 the task is stopped, released and removed, in
                            // that order. If getTaskInfo fails, CheckingAndPostTask returns 0
                            // while sendStatus says 4, so the idle branch stops the task with the
                            // getTaskInfo error code and removes it.
                            int nStatus = CheckingAndPostTask(taskCook, sendStatus);
                            if (nStatus == 2) { //单个成功了
                                xlDownloadManager.stopTaskWithReason(nTaskId, 0);
                                xlDownloadManager.releaseTask(nTaskId);
                                removeTask(nTaskId);
                                // removeTask shifts later entries down, so the decrement and the
                                // end-of-pass increment land on the entry that moved into this
                                // slot. With [A,B,C] at index 1, B finishes, the list becomes
                                // [A,C], and the next pass checks C at index 1.
                                nIndex = nIndex - 1;
                                LogUtil.d("RunCheckingStatusThread:release task on TASK_SUCCESS, id = " + nTaskId);
                            } else if (nStatus == 4) {  //被停止了
                                // Status 4, 3 and 0 stop the task with its own reported error
                                // code, unless a control request already issued a stop during this
                                // pass.
                                if (!bHasContrlStop) {
                                    xlDownloadManager.stopTaskWithReason(taskCook.mTaskId, sendStatus.mErrorCode);
                                    LogUtil.d("RunCheckingStatusThread:try stopTaskWithReason, task status is stopped,  err = ", sendStatus.mErrorCode);
                                }
                                xlDownloadManager.releaseTask(nTaskId);
                                removeTask(nTaskId);
                                nIndex = nIndex - 1;
                                LogUtil.d("DownloadTaskManager:release task on TASK_STOPPED, id = " + nTaskId);
                            } else if (nStatus == 3) {  //失败了
                                if (!bHasContrlStop) {
                                    xlDownloadManager.stopTaskWithReason(taskCook.mTaskId, sendStatus.mErrorCode);
                                    LogUtil.d("RunCheckingStatusThread:try stopTaskWithReason, task status is failed,  err = ", sendStatus.mErrorCode);
                                }
                                xlDownloadManager.releaseTask(nTaskId);
                                removeTask(nTaskId);
                                nIndex = nIndex - 1;
                                LogUtil.d("RunCheckingStatusThread:release task on TASK_FAILED, id = " + nTaskId);
                            } else if (nStatus == 0) { //空闲状态
                                if (!bHasContrlStop) {
                                    xlDownloadManager.stopTaskWithReason(taskCook.mTaskId, sendStatus.mErrorCode);
                                    LogUtil.d("RunCheckingStatusThread:try stopTaskWithReason, task status is idle,  err = ", sendStatus.mErrorCode);
                                }
                                xlDownloadManager.releaseTask(nTaskId);
                                removeTask(nTaskId);
                                nIndex = nIndex - 1;
                                LogUtil.d("RunCheckingStatusThread:release task on TASK_IDLE, id = " + nTaskId);
                            } else if (nStatus == 1) {

                            } else {
                                if (isPrintLog()) {
                                    LogUtil.d("stopPlay:task nStatus = " + nStatus);
                                }
                            }

                            //发送UI消息
                            DownloadTaskEvent event = new DownloadTaskEvent(1006, sendStatus);
                            EventBus.getDefault().post(event);
                        }

                        // Both branches sleep 100 ms, so the pass delay is the same on every
                        // package type.
                        if (UtilBase.isTVPackage()) {
                            mySleep(100);
                        } else {
                            mySleep(100);
                        }

                        nIndex = nIndex + 1;

                        if (isPrintLog()) {
                            LogUtil.d("RunCheckingStatusThread: end...");
                        }
                    }

                    LogUtil.d("RunCheckingStatusThread stop.");
                }
            });
            // Only the thread's priority is raised; its sleeps still space out the passes.
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.start();
        }
    }

    //返回当前的状态，是成功还是失败，正在下载中
    public int CheckingAndPostTask(DownloadManagerBase.TaskCook task, TaskStatus sendOutStatus) {
        // The return value is the library's task status when getTaskInfo returns 9000. Otherwise
        // it stays 0, while sendOutStatus gets status 4 and the failing code. Callers must pass a
        // fresh TaskStatus, because fields are only written, never cleared.
        int nStatus = 0;

        XLTaskInfo taskInfo = new XLTaskInfo();

        if (isPrintLog()) {
            LogUtil.d("RunCheckingStatusThread: CheckingAndPostTask getTaskInfo start ...  ");
        }
        int nErrorCode = xlDownloadManager.getTaskInfo(task.mTaskId, 1, taskInfo);
        if (isPrintLog()) {
            LogUtil.d("RunCheckingStatusThread: CheckingAndPostTask getTaskInfo end ...  , speed = ", taskInfo.mDownloadSpeed);
        }
        // Progress, size, speed and error come from the library, and the ids and mode come from
        // the TaskCook, so listeners can map the event back to their own entry.
        if (nErrorCode == 9000) {
            nStatus = taskInfo.mTaskStatus;
            sendOutStatus.mTaskStatus = taskInfo.mTaskStatus;
            sendOutStatus.mDownloadSize = taskInfo.mDownloadSize;
            sendOutStatus.mDownloadSpeed = taskInfo.mDownloadSpeed;
            sendOutStatus.mFileSize = taskInfo.mFileSize;
            sendOutStatus.mTaskId = task.mTaskId;
            sendOutStatus.mAutoId = task.mAutoId;
            sendOutStatus.mSubGroupId = task.mSubGroupId;
            sendOutStatus.mTaskMode = task.mTaskMode;
            sendOutStatus.mErrorCode = taskInfo.mErrorCode;

            if (UtilBase.isDebug()) {
                if (nStatus == 3
                        || nStatus == 4
                        || nStatus == 0) {
                    if (UtilBase.isDebug()) {
                        if (taskInfo.mErrorCode == 111154) {
                        }
                    }
                    LogUtil.d("error", "DownloadTaskManager:CheckingAndPostTask->task is stopped , status=", nStatus);
                }

                if (nStatus == 2) {
                    long nTime = System.currentTimeMillis();
                    LogUtil.d("任务下载完成(" + nTime + ")!");
                }

                if (taskInfo.mDownloadSpeed == 0) {
                }
            }

        } else {
            sendOutStatus.mTaskId = task.mTaskId;
            sendOutStatus.mAutoId = task.mAutoId;
            sendOutStatus.mTaskMode = task.mTaskMode;
            sendOutStatus.mSubGroupId = task.mSubGroupId;
            sendOutStatus.mTaskStatus = 4;
            sendOutStatus.mErrorCode = nErrorCode;
            LogUtil.d("stopPlay:CheckingAndPostTask->getTaskInfo is failed. err = ", nErrorCode);
        }

        return nStatus;
    }

    /**
     * Walks the list from the end under lockTask, then stops each task with reason 193 and
     * releases it. Entries stay in mTaskIdList, and any exception is caught and printed so the
     * lock is still released.
     */
    protected void stopAllTask() {
        LogUtil.d("stopAllTask:mTaskIdList = ", mTaskIdList.size(), " start ...");
        try {
            lockTask.lock();

            for (int i = mTaskIdList.size() - 1; i >= 0; i--) {
                DownloadManagerBase.TaskCook cook = mTaskIdList.get(i);
                if (cook != null) {
                    xlDownloadManager.stopTaskWithReason(cook.mTaskId, 193);
                    xlDownloadManager.releaseTask(cook.mTaskId);
                }
                LogUtil.d("stopAllTask: cook.mTaskMode = ", cook.mTaskMode, " , taskid=" + cook.mTaskId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lockTask.unlock();
        }
    }

    ////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////

    //文件原始属性
    public static class DownloadFile {
        public String mLocalPath;//文件存放路径
        public String mRemoteUrl;//文件远程地址
        /**
         * Value 1 splits mLocalPath into a folder and a name for the task, and 0 also makes
         * creation wait on the URL quick info.
         */
        public int mCreateMode = 0;//任务创建模式
    }
}
