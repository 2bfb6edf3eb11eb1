/*
 * Keeps HTTP download tasks in a list under one ReentrantLock and looks them up by init URL. The
 * URL-based removeTask, isFinished and stopTask first find the index without holding the lock.
 * They then take the lock and search again, so the task they act on cannot be removed between
 * lookup and use. The inner findTask and getTask calls reenter the same lock.
 */
package com.quamevan.player.download.control;

import com.quamevan.player.common.download.DownloadTaskHttp;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadHttpTaskManager {

    private ArrayList<DownloadTaskHttp> mDownloadList = new ArrayList<>();
    private Lock lockTask = new ReentrantLock();

    public void addTask(DownloadTaskHttp task) {
        lockTask.lock();
        try {
            mDownloadList.add(task);
        }
        finally {
            lockTask.unlock();
        }
    }

    /**
     * Scans the whole list without breaking, so with duplicate URLs the last matching index is
     * returned; -1 when none match.
     */
    public int findTask(String strInitUrl) {
        int nIndex = -1;
        lockTask.lock();
        try {
            for (int i = 0; i < mDownloadList.size(); i++) {
                DownloadTaskHttp http = mDownloadList.get(i);
                if (http.getTaskInfo().mInitUrl.equals(strInitUrl)) {
                    nIndex = i;
                }
            }
        }
        finally {
            lockTask.unlock();
        }
        return nIndex;
    }

    public int getCount() {
        int nCount = 0;
        lockTask.lock();
        try {
            nCount = mDownloadList.size();
        }
        finally {
            lockTask.unlock();
        }
        return nCount;
    }

    public DownloadTaskHttp getTask(int nIndex) {
        DownloadTaskHttp http = null;
        lockTask.lock();
        try {
            if (nIndex  >= 0 && nIndex < mDownloadList.size()) {
                http = mDownloadList.get(nIndex);
            }
        }
        finally {
            lockTask.unlock();
        }
        return http;
    }

    /**
     * Removes the first element equal to http; null or an unlisted task gives false.
     */
    public boolean removeTask(DownloadTaskHttp http) {
        boolean bRet= false;
        lockTask.lock();
        try {
            if (http != null) {
                bRet = mDownloadList.remove(http);
            }
        }
        finally {
            lockTask.unlock();
        }
        return bRet;
    }

    public boolean removeTask(String strIniUrl) {
        boolean bret = false;
        int nIndex = findTask(strIniUrl);
        if (nIndex >= 0) {
            lockTask.lock();
            try {
                // Searching again under the lock picks up any change made since the unlocked
                // check.
                nIndex = findTask(strIniUrl);
                if (nIndex >= 0) {
                    mDownloadList.remove(nIndex);
                    bret = true;
                }
            }
            finally {
                lockTask.unlock();
            }
        }
        return bret;
    }

    public boolean isFinished(String strIniUrl) {
        boolean bret = false;
        int nIndex = findTask(strIniUrl);
        if (nIndex >= 0) {
            lockTask.lock();
            try {
                // If the task vanished after the first check, findTask gives -1 and getTask
                // returns null, so the result stays false.
                DownloadTaskHttp http = getTask(findTask(strIniUrl));
                if (http != null) {
                    bret = http.isIsFinished();
                }
            }
            finally {
                lockTask.unlock();
            }
        }
        return bret;
    }

    /**
     * nState is passed straight to setRunning; an unknown URL does nothing.
     */
    public void stopTask(String strIniUrl, int nState) {
        int nIndex = findTask(strIniUrl);
        if (nIndex >= 0) {
            lockTask.lock();
            try {
                DownloadTaskHttp http = getTask(findTask(strIniUrl));
                if (http != null) {
                    http.setRunning(nState);
                }
            }
            finally {
                lockTask.unlock();
            }
        }
    }

}
