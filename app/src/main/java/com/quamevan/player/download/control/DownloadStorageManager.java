/*
 * Takes newly requested downloads from a lock-guarded FIFO queue and registers them. Each
 * DoRunning call polls one task. When no file exists at its mInitUrl, it asks the DB manager to
 * save the task as a new row and posts event 1061 with that row through the base class. If saving
 * yields no row, it first asks the task manager for a task cook on the same URL and posts a clone
 * of its feedback as event 1034. Failing that, it looks up an existing row by URL and posts 1061
 * for it with the new task mode.
 */
package com.quamevan.player.download.control;

import android.content.Context;

import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.download.DownloadDBTask;
import com.quamevan.player.common.download.DownloadTaskBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.TaskCookFeedback;
import com.quamevan.player.download.DownloadDBManager;
import com.quamevan.player.download.DownloadTaskManager;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;

public class DownloadStorageManager extends DownloadManagerBase {
    private Queue<DownloadTaskBase> mNewRawTaskList = new LinkedList<DownloadTaskBase>();
    protected Lock mLockRawTask = new ReentrantLock();
    private DownloadDBManager mDBMgr;
    private DownloadTaskManager mTaskMgr;

    public DownloadStorageManager(Context context,
                                  DownloadDBManager dbMgr, DownloadTaskManager taskMgr,
                                  String strPath) {
        super(context);
        mDBMgr = dbMgr;
        mSavePath = strPath;
        mTaskMgr = taskMgr;
    }

    public void addDownload(DownloadTaskBase dbTask) {
        mLockRawTask.lock();
        try {
            mNewRawTaskList.add(dbTask);
        } finally {
            mLockRawTask.unlock();
        }
    }

    public DownloadTaskBase popDownload() {
        DownloadTaskBase dbTask = null;
        mLockRawTask.lock();
        try {
            if (!mNewRawTaskList.isEmpty())
                dbTask = mNewRawTaskList.poll();
        } catch (Throwable e) {
            // errors are ignored; the current result is returned
        } finally {
            mLockRawTask.unlock();
        }
        return dbTask;
    }

    @Override
    public boolean DoRunning() {
        boolean bRet = false;
        DownloadTaskBase task = popDownload();
        // Empty queue: nothing to do, so false is returned.
        if (task == null) {
            return bRet;
        }

        // When a file already exists at mInitUrl, the popped task is dropped with no event and
        // DoRunning returns false.
        if (!FileFunction.fileIsExists(task.mInitUrl)) {
            DownloadDBTask dbTask = mDBMgr.saveNewTask2DB(task);
            if (dbTask == null) {
                com.quamevan.player.common.download.DownloadManagerBase.TaskCook tc = mTaskMgr.findTaskCook(task.mInitUrl);
                if (tc != null) {
                    // The request's mode is set on the clone rather than on tc.feedback itself.
                    TaskCookFeedback dbTaskFeedback = tc.feedback.clone();
                    dbTaskFeedback.mTaskMode = task.mTaskMode;
                    DownloadTaskEvent event = new DownloadTaskEvent(1034,
                            dbTaskFeedback);
                    EventBus.getDefault().post(event);
                    return true;
                }

                dbTask = mDBMgr.findTask(task.mInitUrl);
                if (dbTask != null) {
                    // The stored row takes the mode of the new request before it is posted.
                    dbTask.mTaskBase.mTaskMode = task.mTaskMode;
                    postEvent(1061, dbTask);
                }
            } else {
                postEvent(1061, dbTask);
            }
            // True even when neither a task cook nor a stored row was found and nothing was
            // posted.
            bRet = true;
        }
        return bRet;
    }
}
