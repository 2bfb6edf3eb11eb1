/*
 * Gives each download control worker its own thread and its own stop flag. StartRunningThread
 * makes a thread named after the subclass; the thread calls DoRunning until StopRunningThread
 * clears the flag. After a pass with no work it sleeps 100 ms. The save path is a static shared by
 * every manager. getSaveFolder turns a task into its folder under that path, and postEvent puts
 * DownloadTaskEvents on the default bus.
 */
package com.quamevan.player.download.control;

import android.content.Context;

import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.FileUtils;
import com.quamevan.player.common.download.DownloadTaskBase;
import com.quamevan.player.common.download.DownloadTaskEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * Base of the download control workers: one thread per manager that calls DoRunning over and
 * over, and sleeps a little whenever a pass found nothing to do.
 */
public abstract class DownloadManagerBase {
    /** Save path shared by all managers; DownloadMainManagerEx.setSavePath changes it for all. */
    protected static String mSavePath = "";

    private Context mContext;
    /**
     * Both fields are volatile so the worker sees a stop or a replaced thread without taking the
     * lock.
     */
    private volatile Thread mThread = null;
    private volatile boolean mRunning = false;

    public DownloadManagerBase(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public static void setSavePath(String strPath) {
        mSavePath = strPath;
    }

    public static String getSavePath() {
        return mSavePath;
    }

    /**
     * One pass of the worker. Returns true when it did some work, so the next pass follows at
     * once; false makes the thread sleep before the next pass.
     */
    public abstract boolean DoRunning();

    public void StartRunningThread() {
        synchronized (this) {
            // A second start while running does nothing, so one manager never runs two workers.
            if (mRunning) {
                return;
            }
            mRunning = true;
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The loop also ends when mThread no longer points at this thread. After a
                    // stop and a restart, the old worker exits instead of running beside the new
                    // one.
                    while (mRunning && Thread.currentThread() == mThread) {
                        boolean bWorked = false;
                        try {
                            bWorked = DoRunning();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (!bWorked) {
                            // An idle manager polls every 100 ms instead of spinning.
                            mySleep(100);
                        }
                    }
                }
            }, getClass().getSimpleName());
            mThread.start();
        }
    }

    public void StopRunningThread() {
        synchronized (this) {
            // The flag is cleared before the interrupt, so a worker woken early from its sleep
            // sees the stop and leaves the loop.
            mRunning = false;
            if (mThread != null) {
                mThread.interrupt();
                mThread = null;
            }
        }
    }

    public boolean isRunning() {
        return mRunning;
    }

    /**
     * If no local file exists, the folder is "__" + name + stage + "__" + MD5(init url) + "__"
     * under the save path; otherwise the folder of the local file.
     */
    public String getSaveFolder(DownloadTaskBase task) {
        String strLocalPath = task.mLocalUrl;
        // A missing or vanished local file falls back to the computed folder. For name "Film" and
        // stage "E1" it is __FilmE1__<MD5 of init url>__, so the same url always maps to the same
        // folder.
        if (strLocalPath == null || !FileUtils.fileIsExists(strLocalPath)) {
            String strUrlMD5 = FileFunction.MD5String(task.mInitUrl);
            String strStage = task.mFilm_stage_name == null ? "" : task.mFilm_stage_name;
            String strRealName = "__" + task.mName + strStage + "__" + strUrlMD5 + "__";
            return new File(mSavePath, strRealName).getAbsolutePath();
        }
        // Once a local file exists, its own folder wins, even if the save path has changed since.
        return FileUtils.getParentPath(strLocalPath);
    }

    public void postEvent(int nMsgType, Object oData) {
        EventBus.getDefault().post(new DownloadTaskEvent(nMsgType, oData));
    }

    public static void mySleep(long nMillis) {
        try {
            Thread.sleep(nMillis);
        } catch (InterruptedException e) {
            // The interrupt flag is set again after an interrupted sleep, so the caller can still
            // see that a stop was asked for.
            Thread.currentThread().interrupt();
        }
    }
}
