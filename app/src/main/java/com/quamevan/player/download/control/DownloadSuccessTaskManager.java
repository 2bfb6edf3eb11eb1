/*
 * Holds the statuses of finished tasks in a list guarded by lockTask. addTask appends a status
 * only when findTask finds no entry with the same mAutoId. Readers can take the count, an entry by
 * index, or a shallow copy of the whole list.
 */
package com.quamevan.player.download.control;

import com.quamevan.player.common.download.TaskStatus;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadSuccessTaskManager {
    private ArrayList<TaskStatus> mSuccessedList = new ArrayList<>();
    private Lock lockTask = new ReentrantLock();

    /**
     * Returns true only when the status was appended, and false when an entry with the same
     * mAutoId was already present.
     */
    public boolean addTask(TaskStatus status) {
        boolean bRet = false;
        if  (findTask(status) == -1) {
            lockTask.lock();
            try {
                bRet = mSuccessedList.add(status);
            } finally {
                lockTask.unlock();
            }
        }
        return bRet;
    }

    public int findTask(TaskStatus status) {
        int nIndex = -1;
        lockTask.lock();
        try {
            for (int i=0; i < mSuccessedList.size(); i++) {
                // Stops at the first match. A null argument with a non-empty list throws here;
                // that is swallowed and -1 is returned.
                if (mSuccessedList.get(i).mAutoId == status.mAutoId) {
                    nIndex = i;
                    break;
                }
            }
        } catch (Throwable e) {
            // errors are ignored; the current result is returned
        } finally {
            lockTask.unlock();
        }
        return nIndex;
    }

    public int getCount() {
        int nCount = 0;
        lockTask.lock();
        try {
            nCount = mSuccessedList.size();
        } catch (Throwable e) {
            // errors are ignored; the current result is returned
        } finally {
            lockTask.unlock();
        }
        return nCount;
    }

    public TaskStatus getData(int nIndex) {
        TaskStatus retStatus = null;
        lockTask.lock();
        try {
            // Out-of-range indexes, negative or at least the size, give null instead of throwing;
            // with 3 entries, getData(3) returns null.
            if (nIndex >= 0 && nIndex < mSuccessedList.size()) {
                retStatus = mSuccessedList.get(nIndex);
            }
        } catch (Throwable e) {
            // errors are ignored; the current result is returned
        } finally {
            lockTask.unlock();
        }
        return retStatus;
    }

    public void clear() {
        lockTask.lock();
        try {
            mSuccessedList.clear();
        } finally {
            lockTask.unlock();
        }
    }

    public ArrayList<TaskStatus> cloneData() {
        ArrayList<TaskStatus> cloneList;
        lockTask.lock();
        try {
            // ArrayList.clone copies the list but not the TaskStatus objects, so callers share the
            // elements and can iterate the copy without holding the lock.
            cloneList = (ArrayList<TaskStatus>)mSuccessedList.clone();
        } finally {
            lockTask.unlock();
        }
        return cloneList;
    }
}
