/*
 * Turns database task rows queued for restore into UI display records and announces each one on
 * the EventBus. addRestore appends rows under mLockRestore. Each DoRunning call polls one row and
 * converts it with DownloadUtils.DBTask2ShowInfo. It then fills in a missing local path from the
 * base class's getSaveFolder, sets status 4 and posts a DownloadTaskEvent with code 1002.
 */
package com.quamevan.player.download.control;

import android.content.Context;

import com.quamevan.player.common.download.DownloadDBTask;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.download.DownloadDBManager;
import com.quamevan.player.download.DownloadDatasProvider;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;

public class DownloadRestoreManager extends DownloadManagerBase {
    private Queue<DownloadDBTask> mRestoreDBList = new LinkedList<DownloadDBTask>();
    protected Lock mLockRestore = new ReentrantLock();
    private DownloadDBManager mDBMgr;

    public DownloadRestoreManager(Context context, DownloadDBManager dbMgr,
                                  String strPath) {
        super(context);
        mDBMgr = dbMgr;
        // mSavePath is inherited from the base class and is set from the constructor argument.
        mSavePath = strPath;
    }

    public void addRestore(DownloadDBTask dbTask) {
        mLockRestore.lock();
        try {
            mRestoreDBList.add(dbTask);
        } finally {
            mLockRestore.unlock();
        }
    }

    public DownloadDBTask popRestore() {
        DownloadDBTask dbTask = null;
        mLockRestore.lock();
        try {
            // An empty queue leaves dbTask null, and DoRunning then does nothing.
            if (!mRestoreDBList.isEmpty())
                dbTask = mRestoreDBList.poll();
        } catch (Throwable e) {
            // errors are ignored; the current result is returned
        } finally {
            mLockRestore.unlock();
        }
        return dbTask;
    }

    @Override
    public boolean DoRunning() {
        boolean bRet = false;
        DownloadDBTask dbRestore = popRestore();
        if (dbRestore != null) {
            long nGroupId = 0;
            DownloadDatasProvider.TaskShowUIInfo taskShow = DownloadUtils
                    .DBTask2ShowInfo(dbRestore);
            // nGroupId is never changed, so every restored record gets sub-group id 0.
            taskShow.mSubGroupId = nGroupId;

            String strLocalUrl = taskShow.mLocalUrl;
            // A null or empty local path is replaced by getSaveFolder for the row's task base. A
            // non-empty path taken from the row is kept as is.
            if (strLocalUrl == null || strLocalUrl.length() <= 0) {
                strLocalUrl = getSaveFolder(dbRestore.mTaskBase);
                taskShow.mLocalUrl = strLocalUrl;
            }

            taskShow.mStatus.mTaskStatus = 4;

            DownloadTaskEvent event = new DownloadTaskEvent(1002,
                    taskShow);
            EventBus.getDefault().post(event);
            // True means one row was consumed and posted; false means the queue was empty.
            bRet = true;
        }

        return bRet;
    }
}
