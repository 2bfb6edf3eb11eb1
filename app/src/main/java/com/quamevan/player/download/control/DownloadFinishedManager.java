/*
 * Passes completion statuses from download threads to the control manager one at a time. addStatus
 * queues a status under lockTask, and each DoRunning pass pops the oldest and hands it to
 * onTaskFinished.
 */
package com.quamevan.player.download.control;

import android.content.Context;

import com.quamevan.player.common.download.TaskStatus;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadFinishedManager extends DownloadManagerBase {

    /**
     * First-in, first-out, so statuses are handled in the order they were added.
     */
    private Queue<TaskStatus> mTaskStatus = new LinkedList<>();
    private Lock lockTask = new ReentrantLock();
    private DownloadControlManager mCtrlMgr = null;

    public DownloadFinishedManager(final Context context, DownloadControlManager ctrlMgr) {
        super(context);
        mCtrlMgr = ctrlMgr;
    }

    public void addStatus(TaskStatus status) {
        lockTask.lock();
        try {
            mTaskStatus.add(status);
        }
        finally {
            lockTask.unlock();
        }
    }

    /**
     * Returns null when the queue is empty.
     */
    public TaskStatus popStatus() {
        TaskStatus task = null;
        lockTask.lock();
        try {
            if (!mTaskStatus.isEmpty()) {
                task = mTaskStatus.poll();
            }
        }
        finally {
            lockTask.unlock();
        }
        return task;
    }


    /**
     * Returns true only when a status was handled; an empty queue gives false.
     */
    @Override
    public boolean DoRunning() {
        boolean bRet = false;
        TaskStatus taskStatus = popStatus();
        if (taskStatus != null) {
            mCtrlMgr.onTaskFinished(taskStatus);
            bRet = true;
        }
        return bRet;
    }
}
