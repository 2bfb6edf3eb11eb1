/*
 * Tracks the download tasks currently running as a list of database rows matched by mAutoId.
 * addRunningTask skips a row whose id is already listed. Lookup, removal, the mode queries and the
 * count all work under mLockTask. The two findRunningTask overloads take no lock of their own; the
 * other methods here call them while already holding mLockTask, which ReentrantLock permits.
 */
package com.quamevan.player.download.control;

import com.quamevan.player.common.download.DownloadDBTask;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadRunningManager {
    /**
     * A null passed to addRunningTask is added, because findRunningTask(null) returns -1. The
     * lookups skip null slots.
     */
    private ArrayList<DownloadDBTask> mRunningTaskList = new ArrayList<DownloadDBTask>();
    protected Lock mLockTask = new ReentrantLock();

    public void addRunningTask(DownloadDBTask dbTask) {
        mLockTask.lock();
        try {
            if (findRunningTask(dbTask) == -1) {
                mRunningTaskList.add(dbTask);
            }
        } finally {
            mLockTask.unlock();
        }
    }

    /**
     * Scans the whole list without breaking, so it returns the index of the last row with a
     * matching mAutoId. It returns -1 for a null argument or when nothing matches.
     */
    public int findRunningTask(DownloadDBTask dbTask) {
        int nIndex = -1;

        if (dbTask == null) {
            return nIndex;
        }
        DownloadDBTask db = null;
        for (int i = 0; i < mRunningTaskList.size(); i++) {
            db = mRunningTaskList.get(i);
            if (db == null) {
                continue;
            }
            if (db.mAutoId == dbTask.mAutoId) {
                nIndex = i;
            }
        }
        return nIndex;
    }

    public int findRunningTask(long nAutoId) {
        int nIndex = -1;

        // Any id of -1 or lower is rejected up front, so findRunningTask(-1) returns -1 without
        // scanning.
        if (nAutoId <= -1) {
            return nIndex;
        }
        DownloadDBTask db = null;
        for (int i = 0; i < mRunningTaskList.size(); i++) {
            db = mRunningTaskList.get(i);
            if (db == null) {
                continue;
            }
            if (db.mAutoId == nAutoId) {
                nIndex = i;
            }
        }
        return nIndex;
    }

    public void removeTask(long nAutoId) {
        mLockTask.lock();
        try {
            int nIndex = findRunningTask(nAutoId);
            // Only the one index found is removed; the list is left unchanged when the id is not
            // listed.
            if (nIndex >= 0)
                mRunningTaskList.remove(nIndex);
        } finally {
            mLockTask.unlock();
        }
    }

    /**
     * Returns the listed row for nAutoId only when its task mode is 2. It returns null when the
     * mode differs, the id is not listed, or the lookup throws.
     */
    public DownloadDBTask nextGroupTask(long nAutoId) {
        DownloadDBTask dbRetTask = null;
        mLockTask.lock();
        try {
            int nIndex = findRunningTask(nAutoId);
            if (nIndex >= 0) {
                DownloadDBTask dbTask = mRunningTaskList.get(nIndex);
                if (dbTask != null && dbTask.mTaskBase.mTaskMode == 2) {
                    dbRetTask = dbTask;
                }
            }
        } catch (Throwable e) {
            // errors are ignored; the current result is returned
        } finally {
            mLockTask.unlock();
        }
        return dbRetTask;
    }

    public int getTaskCount() {
        int nCount = 0;
        mLockTask.lock();
        try {
            nCount = mRunningTaskList.size();
        } catch (Throwable e) {
            // errors are ignored; the current result is returned
        } finally {
            mLockTask.unlock();
        }
        return nCount;
    }

    public int getTaskMode(long nAutoId) {
        // 9 is returned when the id is not listed or the lookup throws; otherwise the listed row's
        // mTaskMode is returned.
        int nModeType = 9;
        mLockTask.lock();
        try {
            int nIndex = findRunningTask(nAutoId);
            if (nIndex >= 0) {
                nModeType = mRunningTaskList.get(nIndex).mTaskBase.mTaskMode;
            }
        } catch (Throwable e) {
            // errors are ignored; the current result is returned
        } finally {
            mLockTask.unlock();
        }
        return nModeType;
    }

    public void clear() {
        mLockTask.lock();
        try {
            mRunningTaskList.clear();
        } finally {
            mLockTask.unlock();
        }
    }
}
