/*
 * Keeps a lock-guarded FIFO queue of task display records waiting to be restarted, and
 * addRestartInfo skips any record whose initial URL is already queued. Each DoRunning call takes
 * one record off the head and looks up its database row by auto id through the DB manager. If a
 * row is found, it posts event 1061 with that row through the base class. Every access to the
 * shared queue goes through mLockRestart.
 */
package com.quamevan.player.download.control;

import android.content.Context;

import com.quamevan.player.common.download.DownloadDBTask;
import com.quamevan.player.download.DownloadDBManager;
import com.quamevan.player.download.DownloadDatasProvider;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadRestartManager extends DownloadManagerBase {
    /**
     * Pending restarts in insertion order, polled from the head by popRestartInfo.
     */
    private Queue<DownloadDatasProvider.TaskShowUIInfo> mRestartList = new LinkedList<DownloadDatasProvider.TaskShowUIInfo>();
    protected Lock mLockRestart = new ReentrantLock();
    private DownloadDBManager mDBMgr;

    public DownloadRestartManager(Context context, DownloadDBManager dbMgr) {
        super(context);
        mDBMgr = dbMgr;
    }

    /**
     * Returns true on the first queued entry whose mInitUrl equals the given one. Any throw during
     * the scan, such as a queued entry with a null mInitUrl, is swallowed and the result so far is
     * returned.
     */
    public boolean finRestartInfo(DownloadDatasProvider.TaskShowUIInfo info) {
        boolean bRet = false;
        mLockRestart.lock();
        try {
            Iterator<DownloadDatasProvider.TaskShowUIInfo> itor = mRestartList.iterator();
            DownloadDatasProvider.TaskShowUIInfo next = null;
            while (itor.hasNext()) {
                next = itor.next();
                if (next.mInitUrl.equals(info.mInitUrl)) {
                    bRet = true;
                    break;
                }
            }
        } catch (Throwable e) {
            // errors are ignored; the current result is returned
        } finally {
            mLockRestart.unlock();
        }
        return bRet;
    }

    public void addRestartInfo(DownloadDatasProvider.TaskShowUIInfo info) {
        // Duplicate check by mInitUrl: when a match is found, the call adds nothing.
        boolean bRet = finRestartInfo(info);
        if (!bRet) {
            mLockRestart.lock();
            try {
                mRestartList.add(info);
            } finally {
                mLockRestart.unlock();
            }
        }
    }

    public long getRestartCount() {
        long nCount = 0;
        mLockRestart.lock();
        try {
            nCount = mRestartList.size();
        } catch (Throwable e) {
            // errors are ignored; the current result is returned
        } finally {
            mLockRestart.unlock();
        }
        return nCount;
    }

    public DownloadDatasProvider.TaskShowUIInfo popRestartInfo() {
        DownloadDatasProvider.TaskShowUIInfo info = null;
        mLockRestart.lock();
        try {
            // Returns null when the queue is empty, which DoRunning treats as no work.
            if (!mRestartList.isEmpty()) {
                info = mRestartList.poll();
            }
        } catch (Throwable e) {
            // errors are ignored; the current result is returned
        } finally {
            mLockRestart.unlock();
        }
        return info;
    }

    @Override
    public boolean DoRunning() {
        // Returns true whenever a record was dequeued, even if no database row matched its
        // mAutoId, so such a record is consumed without any event. Returns false only when the
        // queue was empty.
        boolean bRet = false;
        DownloadDatasProvider.TaskShowUIInfo taskInfo = popRestartInfo();
        if (taskInfo != null) {
            DownloadDBTask dbTask = mDBMgr.findTask(taskInfo.mAutoId);
            if (dbTask != null) {
                postEvent(1061, dbTask);
            }
            bRet = true;
        }
        return bRet;
    }
}
