/*
 * Queues download requests and turns them into running tasks on a background thread. P2P requests
 * go through the superclass's Xunlei manager, and the rest go through an HTTP task manager. A
 * second, high-priority thread visits one registered task per pass. On each pass it applies at
 * most one queued stop request, checks the task's status, posts a status event, and releases and
 * removes tasks that are done, failed, stopped or idle. Both threads loop while the shared running
 * flag is set. The queue is guarded by lockRawTask and the task list by the inherited lockTask.
 * The stop-play methods drop mode-1 requests and release mode-1 tasks, and they wait on the
 * cook-loop flag so they don't run in the middle of a status pass.
 */
package com.quamevan.player.download;

import android.content.Context;
import android.widget.Toast;

import com.quamevan.player.common.FileUtils;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.UmengUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.DownloadManagerBase;
import com.quamevan.player.common.download.DownloadManagerXL;
import com.quamevan.player.common.download.DownloadSpaceNotifyManager;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.DownloadTaskHttp;
import com.quamevan.player.common.download.TaskCookFeedback;
import com.quamevan.player.common.download.TaskStatus;
import com.quamevan.player.download.control.DownloadHttpTaskManager;
import com.xunlei.downloadlib.parameter.GetDownloadLibVersion;
import com.xunlei.downloadlib.parameter.XLTaskInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;

public class DownloadTaskManager extends DownloadManagerXL {

	/**
	 * Set to true by RunCheckingStatusThread. Both worker loops run only while it is true, and
	 * every read and write goes through synchronized(this).
	 */
	private boolean mRunningState = false;
	/**
	 * FIFO of requests waiting for the create thread. Every access holds lockRawTask.
	 */
	private Queue<DownloadRawTask> mRawTaskList = new LinkedList<DownloadRawTask>();
	private Lock lockRawTask = new ReentrantLock();
	/**
	 * Remembers the init URLs for which event 1403 was already posted, so it is posted once per
	 * URL. removeTask drops the entry unless the task's mode is 2.
	 */
	private DownloadSpaceNotifyManager mNotifyMgr = new DownloadSpaceNotifyManager();
	/**
	 * A value of 0 means no play task. Any positive id makes getDownloadTaskCount leave that task
	 * out of the count.
	 */
	private long mCurPlayTaskId = 0;
	private final int MAX_DOWNLOAD_TASK_COUNT = 3; // 最大下载任务数
	private boolean mNetworkAllowed = true;

    /**
     * Starts true. The status loop sets it to false while it works on a task, and stopCookPlayTask
     * waits for it to become true again.
     */
    private boolean mCookLoopDone = true;
    private Lock lockCookLoop = new ReentrantLock();

    public DownloadTaskManager(Context ctx, String strSavePath, String appVersion) {
		super(ctx, strSavePath, appVersion);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

    /**
     * HTTP downloads are looked up, stopped and removed by their init URL.
     */
    private DownloadHttpTaskManager mHttpMgr = new DownloadHttpTaskManager();

    private boolean mPrintLog = true;
    private int mMaxDownloadTaskCount = MAX_DOWNLOAD_TASK_COUNT;

    /**
     * Logs only in debug builds, and only while mPrintLog is set.
     */
    public boolean isPrintLog()
    {
        return UtilBase.isDebug() ? mPrintLog : false;
    }
    
    public int getMaxDownloadTaskCount()
    {
        return mMaxDownloadTaskCount;
    }

    /**
     * Example: with the limit at 3 and 4 tasks registered, one of them the play task, the count is
     * 3. Since 3 > 3 is false, the new download is refused.
     */
    public boolean isAllowDownload()
    {
        return isNetworkAllowed() && getMaxDownloadTaskCount() > getDownloadTaskCount();
    }
    
    public boolean isNetworkAllowed()
    {
        boolean bRet = DownloadSettings.isAllowStartTask(getContext());
        return bRet;
    }

    public void setNetworkAllowed(boolean bAllowed)
    {
        synchronized (this){
            mNetworkAllowed = bAllowed;
        }
    }

	public void setPlayTaskId(long nId) {
		mCurPlayTaskId = nId;
	}

	public long getPlayTaskId() {
		return mCurPlayTaskId;
	}
	
    /**
     * Does nothing without a play task. Otherwise it stops the task with reason 193 and releases
     * it right away, and resetting the id frees its slot in getDownloadTaskCount.
     */
    public void releasePlayTaskId() {
        if (mCurPlayTaskId <= 0)
            return;
        xlDownloadManager.stopTaskWithReason(mCurPlayTaskId, 193);
        xlDownloadManager.releaseTask(mCurPlayTaskId);
        mCurPlayTaskId = 0;
    }

	/**
	 * The TV variant first queues a state-1 control request so the status loop stops the task. It
	 * then waits 300 ms, which matches one TV pass of that loop, before it stops and releases the
	 * task itself and ignores any exception the library throws.
	 */
	public void releasePlayTaskId4TV() {
		if (mCurPlayTaskId <= 0)
			return;

        addTaskRawControl(mCurPlayTaskId,1);
        try {Thread.sleep(300); } catch (InterruptedException e) {e.printStackTrace();}
        try {
            xlDownloadManager.stopTaskWithReason(mCurPlayTaskId, 0);
            xlDownloadManager.releaseTask(mCurPlayTaskId);
        } catch ( Exception e ) {
            e.printStackTrace();
        }
		mCurPlayTaskId = 0;
	}

	public boolean isPlayTaskId(long nTagId) {
		return mCurPlayTaskId == nTagId;
	}

	/**
	 * If initXunlei fails, only a toast is shown and neither worker thread starts. In debug builds
	 * the library version is queried and logged whether or not init succeeded.
	 */
	public boolean Init() {
		boolean bRet = initXunlei();
		if (bRet == false) {
            Toast.makeText(getContext(), "init p2p component failed", Toast.LENGTH_SHORT).show();
		} else {
			// The status thread sets the running flag the create loop checks, so it starts first.
			RunCheckingStatusThread();
			RunCreateTaskInThread();
		}
        if (UtilBase.isDebug()) {
            GetDownloadLibVersion libVersion = new GetDownloadLibVersion();
            xlDownloadManager.getDownloadLibVersion(libVersion);
            LogUtil.d("DownloadManagerXL: DownloadLibVersion version = " , libVersion.mVersion);
        }
		return bRet;
	}

	@Override
	public void unInit() {
		super.unInit();
	}

	/**
	 * A request that is not mode 1 must pass isAllowDownload. It is checked up to 10 times, 50 ms
	 * apart, so about 500 ms in all; if every check fails, the request is dropped and only a debug
	 * log records it. Mode-1 requests skip the check, and the break in the finally block ends the
	 * loop after the first add.
	 */
	public void addRawTask(DownloadRawTask task) {
        boolean bRet = false;
        int nTryTimes = 10;

        while ( nTryTimes > 0 ) {
            if (!isAllowDownload() && task.mTaskMode != 1 ) {
                nTryTimes--;
                mySleep(50);
                if (UtilBase.isDebug())
                    LogUtil.d("DownloadTaskManager:addRawTask-> add task failed , try it again(" , nTryTimes , ") times , savepath=" , task.mSavePath);
                continue;
            }

            lockRawTask.lock();
            try {
                bRet = mRawTaskList.add(task);
            } finally {
                lockRawTask.unlock();
                break;
            }
        }

		if (!bRet && UtilBase.isDebug())
        {
            int nMaxCount = getMaxDownloadTaskCount();
            int nTaskCount = getDownloadTaskCount();
            LogUtil.d("DownloadTaskManager:addRawTask-> add task failed , savepath=" , task.mSavePath
                    , " MaxCount=" , nMaxCount , ",TaskCount=" , nTaskCount);
        }
	}

	/**
	 * Returns null when the queue is empty, which the create thread treats as "nothing to do".
	 */
	public DownloadRawTask popRawTask() {
		DownloadRawTask RawTask = null;
		lockRawTask.lock();
		try {
			if (!mRawTaskList.isEmpty())
				RawTask = mRawTaskList.poll();
		} finally {
			lockRawTask.unlock();
		}
		return RawTask;
	}

	/**
	 * Example: 4 registered tasks while play id 7 is set gives 4 - 1 = 3 download tasks.
	 */
	public int getDownloadTaskCount() {
		int nPlayTaskCount = 0;
		if (getPlayTaskId() > 0) {
			nPlayTaskCount = 1;
		}
		int nTaskCount = getTaskCount() - nPlayTaskCount;
		return nTaskCount;
	}

    @Override
    public void removeTask(long nTaskId) {
        boolean bFound = false;
        lockTask.lock();
        try {
            for (int i = 0; i < mTaskIdList.size(); i++) {
                TaskCook cook = mTaskIdList.get(i);
                if (nTaskId == cook.mTaskId) {
                    if (cook.mTaskMode != 2)
                        mNotifyMgr.removeNotify(mTaskIdList.get(i).mInitUrl);
                    mTaskIdList.remove(i);
                    bFound = true;
                    break;
                }
            }
        } finally {
            lockTask.unlock();
        }

        if (UtilBase.isDebug()) {
            if (!bFound)
                LogUtil.d("DownloadTaskManager:removeTask failed , id = ",
                        nTaskId);
            else
                LogUtil.d("DownloadTaskManager:removeTask successed , id = ",
                        nTaskId);
        }
    }

	/**
	 * Takes at most one request per pass and sleeps 200 ms when the queue is empty. The create
	 * methods post their own result events, so their return codes are ignored here.
	 */
	public void RunCreateTaskInThread() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				while (getRunningState()) {
					DownloadRawTask rawTask = popRawTask();
                    if (rawTask != null) {
                        TaskCookFeedback TaskInfo = new TaskCookFeedback();
                        if (rawTask.mUsedP2P) {
                            CreateTask(rawTask, TaskInfo);
                        } else {
                            CreateHttpTask(rawTask, TaskInfo);
                        }
                    } else {
                        mySleep(200);
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * A URL that the HTTP manager already holds gets 9103 and no event is posted. Otherwise a new
     * DownloadTaskHttp is created. On 9000 it is registered both in the task list and in the HTTP
     * manager; any other code is reported. Either way, event 1011 carries TaskInfo with the code.
     */
    public int CreateHttpTask(DownloadRawTask rawTask, TaskCookFeedback TaskInfo) {
        int nError;

        // 判断是否已经在下载任务
        if (mHttpMgr.findTask(rawTask.mInitUrl) >= 0) {
            nError = 9103;
        } else {
            DownloadTaskHttp  task = new DownloadTaskHttp(getContext(), getSavePath(), "1.0");
            nError = task.CreateTask(rawTask, TaskInfo);
            if (nError == 9000) {
                // 检查磁盘空间
                if (!mNotifyMgr.isExist(rawTask.mInitUrl)) {
                    DownloadTaskEvent msg = new DownloadTaskEvent(1403, null);
                    EventBus.getDefault().post(msg);
                    mNotifyMgr.addNotify(rawTask.mInitUrl);
                }

                addTaskId(TaskInfo, rawTask);
                mHttpMgr.addTask(task);
            } else {
                UmengUtils.reportBTError(getContext(), String.valueOf(nError));
            }
            TaskInfo.nErrorCode = nError;
            DownloadTaskEvent msg = new DownloadTaskEvent(1011, TaskInfo);
            EventBus.getDefault().post(msg);
        }
        return nError;
    }

    @Override
	public int CreateTask(DownloadRawTask rawTask, TaskCookFeedback TaskInfo) {
		int nError;

		// 判断是否已经在下载任务
        if (isExistTask(rawTask.mInitUrl) >= 0) {
            nError = 9103;
		} else {
			FileUtils.makeDirs(rawTask.mSavePath);
			nError = super.CreateTask(rawTask, TaskInfo);
			if (nError == 9000) {
				// 检查磁盘空间
                if (!mNotifyMgr.isExist(rawTask.mInitUrl)) {
					DownloadTaskEvent msg = new DownloadTaskEvent(
							1403,
							null);
					EventBus.getDefault().post(msg);
                    mNotifyMgr.addNotify(rawTask.mInitUrl);
				}
				LogUtil.d("DownloadTaskManager->CreateTask: url=" , rawTask.mStrUrl , " , localfile=" , TaskInfo.mFileName);

			} else {
				UmengUtils.reportBTError(getContext(), String.valueOf(nError));
			}
			TaskInfo.nErrorCode = nError;
			DownloadTaskEvent msg = new DownloadTaskEvent(
					1011, TaskInfo);
			EventBus.getDefault().post(msg);
		}
		return nError;
	}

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

    @Override
    public void RunCheckingStatusThread() {
        if (!getRunningState()) {
            setRunningState(true);
        }
        else
            return;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // nIndex walks the list round-robin. After a removal, nIndex-- together with the
                // ++ at the end keeps the same slot. Example: for [A,B,C] at index 1, B finishes
                // and is removed, the index goes to 0 and then back to 1, so C is checked next.
                int nIndex = 0;
                while (getRunningState()) {
                    if (isPrintLog()) LogUtil.d("RunCheckingStatusThread: start... ");

                    // Marked done before a possible sleep or continue, so stopCookPlayTask isn't
                    // held up while there is nothing to check.
                    setCookLoopDone(true);

                    long nTaskCount = getTaskCount();
                    if (nTaskCount <= 0) {
                        mySleep(500);
                        if (isPrintLog()) LogUtil.d("RunCheckingStatusThread: continue getTaskCount <= 0  ");
                        continue;
                    }

                    // The list can shrink between passes. Example: index 3 with 2 tasks wraps to
                    // 0.
                    if (nIndex < 0) nIndex = 0;
                    if (nIndex >= nTaskCount) nIndex = 0;

                    TaskCook taskCook = getTaskId(nIndex);

                    if (taskCook == null) {
                        if (isPrintLog()) LogUtil.d("RunCheckingStatusThread: continue taskCook == 0");
                        continue;
                    }
                    // From here to the end of the pass, stopCookPlayTask waits instead of touching
                    // the task list.
                    setCookLoopDone(false);

                    long nTaskId = taskCook.mTaskId;
                    // One control request is taken per pass, whichever task is current. Both
                    // branches stop RawState.mTaskId, which can differ from taskCook.
                    TaskRawControl RawState = popTaskRawState();
                    boolean bHasContrlStop = false;
                    if (taskCook.mUsedP2P) {
                        // States 1 and 2 both stop the requested task with reason 193, and
                        // bHasContrlStop keeps the branches below from stopping it again. State 2
                        // also decrements nIndex, so the same slot is visited again on the next
                        // pass.
                        if (RawState != null && RawState.mState != 0) {
                            if (RawState.mState == 1) {
                                xlDownloadManager.stopTaskWithReason(RawState.mTaskId, 193);
                                bHasContrlStop = true;
                                mySleep(100);
                                LogUtil.d("stopPlay:request task stop , task id = " + RawState.mTaskId);
                            } else if (RawState.mState == 2) {
                                xlDownloadManager.stopTaskWithReason(RawState.mTaskId, 193);
                                bHasContrlStop = true;
                                mySleep(100);
                                nIndex--;
                            }
                        }

                        // While downloads aren't allowed by the settings, every P2P task that
                        // isn't mode 1 is stopped on each pass, and mode-1 tasks keep running.
                        if (!isNetworkAllowed() && taskCook.mTaskMode != 1) {
                            xlDownloadManager.stopTaskWithReason(taskCook.mTaskId, 193);
                        }

                        TaskStatus sendStatus = new TaskStatus();
                        int nStatus = CheckingAndPostTask(taskCook, sendStatus);

                        // Status 2 is logged as TASK_SUCCESS. The play task is only taken off the
                        // list here; stopping and releasing it is left to releasePlayTaskId.
                        if (nStatus == 2) {

                            if (!isPlayTaskId(nTaskId)) {
                                xlDownloadManager.stopTaskWithReason(nTaskId, 0);
                                xlDownloadManager.releaseTask(nTaskId);
                            }
                            removeTask(nTaskId);
                            nIndex--;
                            LogUtil.d("RunCheckingStatusThread:release task on TASK_SUCCESS, id = " + nTaskId);
                        } else if (nStatus == 4) {

                            if (!bHasContrlStop) {
                                xlDownloadManager.stopTaskWithReason(taskCook.mTaskId, sendStatus.mErrorCode);
                                LogUtil.d("RunCheckingStatusThread:try stopTaskWithReason, task status is stopped,  err = " ,sendStatus.mErrorCode);
                            }
                            xlDownloadManager.releaseTask(nTaskId);
                            removeTask(nTaskId);
                            nIndex--;
                            LogUtil.d("DownloadTaskManager:release task on TASK_STOPPED, id = " + nTaskId);

                        } else if (nStatus == 3) {

                            if (!bHasContrlStop) {
                                xlDownloadManager.stopTaskWithReason(taskCook.mTaskId, sendStatus.mErrorCode);
                                LogUtil.d("RunCheckingStatusThread:try stopTaskWithReason, task status is failed,  err = " ,sendStatus.mErrorCode);
                            }
                            xlDownloadManager.releaseTask(nTaskId);
                            removeTask(nTaskId);
                            nIndex--;
                            LogUtil.d("RunCheckingStatusThread:release task on TASK_FAILED, id = " + nTaskId);

                        } else if (nStatus == 0) {

                            if (!bHasContrlStop) {
                                xlDownloadManager.stopTaskWithReason(taskCook.mTaskId, sendStatus.mErrorCode);
                                LogUtil.d("RunCheckingStatusThread:try stopTaskWithReason, task status is idle,  err = " ,sendStatus.mErrorCode);
                            }
                            xlDownloadManager.releaseTask(nTaskId);
                            removeTask(nTaskId);
                            nIndex--;
                            LogUtil.d("RunCheckingStatusThread:release task on TASK_IDLE, id = " + nTaskId);

                        } else if (nStatus != 1 && isPrintLog()) {
                            LogUtil.d("stopPlay:task nStatus = " + nStatus);
                        }

                        // Event 1006 is posted on every P2P pass, including the pass that removes
                        // the task.
                        DownloadTaskEvent msg = new DownloadTaskEvent(
                                1006, sendStatus);
                        EventBus.getDefault().post(msg);
                    } else {
                        // The control request's task is looked up by id to get its URL. If it
                        // isn't found, nothing is stopped, but the 100 ms wait still happens.
                        // State 2 doesn't revisit the slot on this path.
                        if (RawState != null && RawState.mState != 0) {
                            TaskCook stopCook = findTaskCook(RawState.mTaskId);
                            if (RawState.mState == 1) {
                                if (stopCook != null)
                                    mHttpMgr.stopTask(stopCook.mInitUrl, 2);
                                mySleep(100);
                            } else if (RawState.mState == 2) {
                                if (stopCook != null)
                                    mHttpMgr.stopTask(stopCook.mInitUrl, 2);
                                mySleep(100);
                            }
                        }

                        // A finished HTTP task is removed from both the HTTP manager and the task
                        // list.
                        boolean bRet = mHttpMgr.isFinished(taskCook.mInitUrl);
                        if (bRet) {
                            mHttpMgr.removeTask(taskCook.mInitUrl);
                            removeTask(taskCook.mTaskId);
                            nIndex--;
                        }
                    }
                    setCookLoopDone(true);
                    // The pause between passes is 300 ms on TV builds and 100 ms otherwise.
                    if (UtilBase.isTVPackage()) {
                        mySleep(300);
                    } else {
                        mySleep(100);
                    }
                    nIndex++;

                    if (isPrintLog()) LogUtil.d("RunCheckingStatusThread: end...");
                }
                LogUtil.d("RunCheckingStatusThread stop.");
            }
        });

        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    /**
     * Queries the library for the task. On 9000 it copies the library's fields into sendOutStatus
     * and returns the library status. On a query failure it fills status 4 with the query's error
     * code but returns 0, so the caller takes its status-0 branch and releases the task.
     */
    public int CheckingAndPostTask(TaskCook task, TaskStatus sendOutStatus) {
        XLTaskInfo taskInfo = new XLTaskInfo();
        int nStatus = 0;
        if (isPrintLog())
            LogUtil.d("RunCheckingStatusThread: CheckingAndPostTask getTaskInfo start ...  ");

        int nErrorCode = xlDownloadManager.getTaskInfo(task.mTaskId, 1, taskInfo);

        if (isPrintLog())
            LogUtil.d("RunCheckingStatusThread: CheckingAndPostTask getTaskInfo end ...  , speed = " , taskInfo.mDownloadSpeed);

        if (nErrorCode == 9000) {
            nStatus = taskInfo.mTaskStatus;

            sendOutStatus.mTaskStatus = nStatus;
            sendOutStatus.mDownloadSize = taskInfo.mDownloadSize;
            sendOutStatus.mDownloadSpeed = taskInfo.mDownloadSpeed;
            sendOutStatus.mFileSize = taskInfo.mFileSize;
            sendOutStatus.mTaskId = task.mTaskId;
            sendOutStatus.mAutoId = task.mAutoId;
            sendOutStatus.mSubGroupId = task.mSubGroupId;
            sendOutStatus.mTaskMode = task.mTaskMode;
            sendOutStatus.mErrorCode = taskInfo.mErrorCode;

            // The checks in this block only log, and only in debug builds.
            if (UtilBase.isDebug()) {
                if (nStatus == 3
                        || nStatus == 4
                        || nStatus == 0
                ) {
                    if (UtilBase.isDebug() && taskInfo.mErrorCode == 111154) {
                    }
                    LogUtil.d("error" , "DownloadTaskManager:CheckingAndPostTask->task is stopped , status=" , nStatus);
                }
                if (nStatus == 2) {
                    // 下载完成，可以调用DownloadManager.releaseTask释放资源
                    long nTime = System.currentTimeMillis();
                    LogUtil.d("任务下载完成("+nTime+")!");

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

            LogUtil.d("stopPlay:CheckingAndPostTask->getTaskInfo is failed. err = ",  nErrorCode);
        }

        return nStatus;
    }

    /**
     * Releases the play task directly, drops queued mode-1 requests, then releases registered
     * mode-1 tasks, in that order.
     */
    public void stopAllPlayTask() {
		// 停止播放的下载
		releasePlayTaskId();
		stopRawPlayTask();
		stopCookPlayTask();
	}

	/**
	 * Unlike stopAllPlayTask, the TV path touches only the play task id.
	 */
	public void stopAllPlayTask4TV() {
		// 停止播放的下载
        LogUtil.d("stopPlay:releasePlayTaskId start ");
		releasePlayTaskId4TV();
        LogUtil.d("stopPlay:releasePlayTaskId end ");
	}

    /**
     * Drains the whole queue under the lock. It keeps requests that are not mode 1, discards
     * mode-1 and null entries, and re-adds the kept ones in their original order.
     */
    protected void stopRawPlayTask() {
        lockRawTask.lock();

        try {
            ArrayList<DownloadRawTask> arRestoreList = new ArrayList<DownloadRawTask>();
            while (!mRawTaskList.isEmpty()) {
                DownloadRawTask task = mRawTaskList.poll();
                if (task != null && task.mTaskMode != 1) {
                    arRestoreList.add(task);
                }
            }
            for (int i = 0; i < arRestoreList.size(); i++) {
                mRawTaskList.add(arRestoreList.get(i));
            }
        } finally {
            lockRawTask.unlock();
        }
    }

    /**
     * Acts only if the status loop finishes its pass within about 5 s; otherwise nothing is
     * stopped. For each mode-1 task it queues a state-1 control request and releases the library
     * task. It does not remove entries from mTaskIdList itself.
     */
    protected void stopCookPlayTask() {

        LogUtil.d("stopPlay->stopCookPlayTask:mTaskIdList = ", mTaskIdList.size() , " start ...");
        try {
            if (isCookLoopDone()) {
                lockTask.lock();
                try {
                    // Walks from the end of the list, so the index stays valid even if entries are
                    // removed during the walk.
                    for (int i = mTaskIdList.size() - 1; i >= 0; i--) {
                        TaskCook cook = mTaskIdList.get(i);
                        if (cook != null && cook.mTaskMode == 1) {
                            addTaskRawControl(cook.mTaskId, 1);
                            xlDownloadManager.releaseTask(cook.mTaskId);
                        }
                        if (cook != null) {
                            LogUtil.d("stopPlay->stopCookPlayTask: cook.mTaskMode = " , cook.mTaskMode , " , taskid=" + cook.mTaskId);
                        }
                    }
                } finally {
                    lockTask.unlock();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On TV builds the flag is never written, which pairs with isCookLoopDone always returning
     * true there.
     */
    protected void setCookLoopDone(boolean bDone) {
        if (UtilBase.isTVPackage() )
            return;
        lockCookLoop.lock();
        try {
            mCookLoopDone = bDone;
        } finally {
            lockCookLoop.unlock();
        }
    }

    /**
     * Returns the last value seen. It is false only when the loop is still busy after about 100
     * polls.
     */
    protected boolean isCookLoopDone() {
        if (UtilBase.isTVPackage() )
            return true;
        // wait up to 100 * 50ms for the status loop to finish its current task
        for (int nTimes = 100; nTimes > 0; nTimes--) {
            if (!mCookLoopDone) {
                mySleep(50);
            } else {
                break;
            }
        }
        return mCookLoopDone;
    }



}
