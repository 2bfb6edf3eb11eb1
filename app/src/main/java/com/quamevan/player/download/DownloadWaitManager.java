/*
 * Queues raw download tasks and releases them to a DownloadTaskManager from a background polling
 * thread. Init sets the running flag, starts that thread and then initializes the task manager;
 * unInit clears the flag so the loop ends. Each pass pops one task and decides whether to hand it
 * over. The decision uses the task's mode, the manager's current download count, the maximum task
 * count and a list of group init URLs; a task that is not handed over goes back at the tail. The
 * queue has its own ReentrantLock, while the group list, maximum count and running flag use the
 * object's monitor, so the loop and caller threads can share them.
 */
package com.quamevan.player.download;

import android.content.Context;

import com.quamevan.player.common.download.DownloadManagerBase;
import com.quamevan.player.common.download.DownloadManagerXL;
import com.quamevan.player.common.download.TaskCookFeedback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

////////////////////////////////////////////////////////////////////////////////
/// manage waitting and downloading raw tasks
///
////////////////////////////////////////////////////////////////////////////////
public class DownloadWaitManager {

    /**
     * execute the task of execution
     *
     */
    private DownloadTaskManager mTaskMgr;

    /**
     * the list of non conforming task criteria
     * waiting to execute
     */
    private Queue<DownloadManagerXL.DownloadRawTask> mRawTaskList = new LinkedList<DownloadManagerXL.DownloadRawTask>();
    /**
     * lock of mRawTaskList
     */
    private Lock lockRawTask = new ReentrantLock();

    /**
     * The maximum number of download tasks in the system
     */
    private int mMaxDownloadTaskCount = 1;

    /**
     * An array of urls, each of which corresponds to a batch task
     */
    private ArrayList<String> mGroupInitUrlList = new ArrayList<String>();

    /**
     * Read at the top of each polling pass; once false, the loop in RunWaitTaskInThread ends and
     * its thread exits.
     */
    private boolean mRunningState = false;


    public DownloadWaitManager(Context context, String strSavePath, String strAppVersion){
        // Only builds the task manager; no thread runs and the manager is not initialized until
        // Init is called.
        mTaskMgr = new DownloadTaskManager(context, strSavePath, strAppVersion);
    }

    public void Init()
    {
        // The flag is set before the thread starts because the loop tests it first and would exit
        // at once if it were still false.
        setRunningState(true);
        RunWaitTaskInThread();

        mTaskMgr.Init();
    }

    public void unInit()
    {
        // Only stops the polling loop, which notices on its next pass; tasks still in mRawTaskList
        // stay there and the task manager is not told.
        setRunningState(false);
    }
    ////////////////////////////////////////////////////////////////////////
    ///maintain urls that are being group downloaded
    ////////////////////////////////////////////////////////////////////////
    public boolean addGroupUrl(String strIniUrl)
    {
        synchronized(this)
        {
            // Check and add happen under one monitor, so two threads cannot both add the same URL;
            // returns true only when the URL was new.
            int nIndex = findGroupUrl(strIniUrl);
            if(nIndex < 0)
            {
                mGroupInitUrlList.add(strIniUrl);
                return true;
            }
        }
        return false;
    }

    public void removeGroupUrl(String strIniUrl)
    {
        synchronized(this)
        {
            int nIndex = findGroupUrl(strIniUrl);
            if(nIndex >= 0)
            {
                mGroupInitUrlList.remove(nIndex);
            }
        }
    }

    public int findGroupUrl(String strIniUrl)
    {
        // Linear scan with equals that returns the first match or -1. It takes no lock itself;
        // every caller in this class holds the object monitor around it.
        int nIndex = -1;
        for(int i = 0; i < mGroupInitUrlList.size(); ++i)
        {
            if(mGroupInitUrlList.get(i).equals(strIniUrl))
            {
                nIndex = i;
                break;
            }
        }
        return nIndex;
    }

    public boolean isGroupUrl(String strIniUrl)
    {
        synchronized(this)
        {
            int nIndex = findGroupUrl(strIniUrl);
            return  nIndex >= 0;
        }
    }

    public int getGroupUrlCount()
    {
        synchronized(this)
        {
            return mGroupInitUrlList.size();
        }
    }

    ////////////////////////////////////////////////////////////////////////
    ///Maximum Concurrent Download Task
    ////////////////////////////////////////////////////////////////////////
    public int getMaxTaskCount()
    {
        return mMaxDownloadTaskCount;
    }

    public void setMaxTaskCount(int nCount)
    {
        synchronized(this)
        {
            // Read only by the polling loop when it admits a task, so a new value applies from the
            // next admission decision.
            mMaxDownloadTaskCount = nCount;
        }
    }

    ////////////////////////////////////////////////////////////////////////
    ///Find the task object in the task manager
    ////////////////////////////////////////////////////////////////////////
    public DownloadManagerBase.TaskCook findTaskCook(String strInitUrl)
    {
        return mTaskMgr.findTaskCook(strInitUrl);
    }

    public DownloadManagerBase.TaskCook findTaskCook(long nTaskId)
    {
        return mTaskMgr.findTaskCook(nTaskId);
    }

    public TaskCookFeedback updateTaskMode(String strInitUrl, int nTaskMode)
    {
        return mTaskMgr.updateTaskMode(strInitUrl, nTaskMode);
    }

    ////////////////////////////////////////////////////////////////////////
    /// operate on the played task
    ////////////////////////////////////////////////////////////////////////
    public void setPlayTaskId(long nId)
    {
        mTaskMgr.setPlayTaskId(nId);
    }

    public long getPlayTaskId()
    {
        return mTaskMgr.getPlayTaskId();
    }

    public void releasePlayTaskId()
    {
        mTaskMgr.releasePlayTaskId();
    }

    ////////////////////////////////////////////////////////////////////////
    /// libaray raw waittting raw task
    ////////////////////////////////////////////////////////////////////////
    public void addWaitTask(DownloadManagerXL.DownloadRawTask task)
    {
        lockRawTask.lock();
        try
        {
            // Appended at the tail with no duplicate check; findSameRawTask lets a caller check
            // for the same init URL first.
            mRawTaskList.add(task);
        }
        finally
        {
            lockRawTask.unlock();
        }
    }

    public void removeWaitTask(String strInitUrl)
    {
        lockRawTask.lock();
        try
        {
            DownloadManagerXL.DownloadRawTask item = null;
            Iterator<DownloadManagerXL.DownloadRawTask> it = mRawTaskList.iterator();
            while(it.hasNext())
            {
                item = it.next();
                if(item.mInitUrl.equals(strInitUrl))
                {
                    // The element is removed through the queue rather than the iterator, which
                    // works only because the loop breaks at once and never advances the iterator
                    // again.
                    mRawTaskList.remove(item);
                    break;
                }
            }

        }
        finally
        {
            lockRawTask.unlock();
        }
    }

    public DownloadManagerXL.DownloadRawTask popWaitTask()
    {
        /*
        take the first waiting task from the queue
         */
        DownloadManagerXL.DownloadRawTask task = null;
        lockRawTask.lock();
        try
        {
            // An empty queue yields null, which the polling loop treats as nothing to do.
            if(!mRawTaskList.isEmpty()){
                task = mRawTaskList.poll();
            }
        }
        finally
        {
            lockRawTask.unlock();
        }
        return task;
    }

    public DownloadManagerXL.DownloadRawTask findSameRawTask(String strInitUrl)
    {
        lockRawTask.lock();
        try
        {
            // Returns the first queued task with the given init URL, or null; the task stays in
            // the queue.
            DownloadManagerXL.DownloadRawTask task = null;
            for(DownloadManagerXL.DownloadRawTask item:mRawTaskList)
            {
                if(item.mInitUrl.equals(strInitUrl))
                {
                    task = item;
                    break;
                }
            }
            return task;
        }
        finally
        {
            lockRawTask.unlock();
        }
    }

    public void onTaskFinished(int nTaskMode, String strInitUrl)
    {
    }

    public void setRunningState(boolean bRunning)
    {
        synchronized(this)
        {
            mRunningState = bRunning;
        }
    }

    public boolean getRunningState()
    {
        synchronized(this)
        {
            return mRunningState;
        }
    }

    ///////////////////////////////////////////////////////
    /// management task
    ///////////////////////////////////////////////////////
    public void addTaskRawControl(long nTaskId, int nState)
    {
        // A nonzero state first drops the first waiting raw task with the same init URL, so that
        // queued copy is not later handed to the task manager; state 0 goes straight through. The
        // id must be known to the task manager, since its TaskCook is dereferenced without a
        // check.
        if(nState != 0)
        {
            DownloadManagerBase.TaskCook task = mTaskMgr.findTaskCook(nTaskId);
            String strInitUrl = task.mInitUrl;
            removeWaitTask(strInitUrl);
        }

        mTaskMgr.addTaskRawControl(nTaskId, nState);
    }

    public void RunWaitTaskInThread()
    {
        /*poll the waiting queue and hand tasks to the task manager when allowed*/
        Thread thdWaitTask = (new Thread(new Runnable() {
            @Override
            public void run() {
                // Each call starts a new thread; Init calls this once. The flag is checked once
                // per pass, so after unInit one more task decision can still happen.
                while(getRunningState())
                {
                    DownloadManagerXL.DownloadRawTask task = popWaitTask();
                    if(task != null){
                        boolean bProcessed = false;
                        // Mode 1 is handed over without checking the download count or the group
                        // list.
                        if(task.mTaskMode == 1)
                        {
                            bProcessed = true;
                        }else{
                            int nDownloadCount = mTaskMgr.getDownloadTaskCount();

                            // Modes 0 and 2 need room under the limit. With max 3, two running
                            // downloads leave room; with three, the task is re-queued.
                            if(getMaxTaskCount() > nDownloadCount)
                            {
                                if(task.mTaskMode == 2)
                                {
                                    /*if the batch task is used, the max_task_count
                                    * corresponds to the maximim number allowed by the user,
                                    * and the mMaxDownloadTaskCount
                                    * corresponds to the maximum number of concurrent task
                                    * Supported by the system
                                    * */
                                    if(isGroupUrl(task.mInitUrl))
                                    {
                                        // A batch whose init URL is already registered is admitted
                                        // without taking another group slot.
                                        bProcessed = true;
                                    }
                                    else if(getGroupUrlCount() + nDownloadCount < getMaxTaskCount())
                                    {
                                        // A new batch also counts the registered groups against
                                        // the limit. With max 3, one download and one group gives
                                        // 1 + 1 < 3, so it is admitted and registered; with two
                                        // groups, 2 + 1 is not below 3 and it waits.
                                        addGroupUrl(task.mInitUrl);
                                        bProcessed = true;
                                    }
                                }
                                else if(task.mTaskMode == 0)
                                {
                                    bProcessed = true;
                                }
                            }
                        }

                        // Tasks not admitted go back to the tail, so a blocked task moves behind
                        // later ones; a mode other than 0, 1 or 2 is never admitted and keeps
                        // cycling.
                        if(bProcessed){
                            mTaskMgr.addRawTask(task);
                        }else{
                            addWaitTask(task);
                        }
                        // Both branches sleep, so the loop examines at most one task every 100 ms.
                        mySleep(100);
                    }else{
                        mySleep(100);
                    }
                }

            }
        }));

        thdWaitTask.start();
    }

    /**
     * An interrupt is printed and swallowed without restoring the thread's interrupt status, so
     * the caller carries on as if the sleep had completed.
     */
    public static void mySleep(long millis)
    {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


}
