/*
 * Deletes downloaded task files from disk, either on a new thread per request or through a polling
 * thread that the constructor starts. The polling thread takes task ids queued by deletePlayFile
 * and matches each against play files registered with addPlayFile. It deletes the match's file and
 * its ".cfg" companion, then drops the entry from the list. The queue, the play file list and the
 * running flag are shared between threads and accessed under the instance lock. Clearing the flag,
 * which finalize also does, ends the polling loop.
 */
package com.quamevan.player.download;

import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.FileUtils;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.download.TaskCookFeedback;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class DownloadFileManager {
    protected DownloadDatasProvider.TaskRequestDelete mRequestDelete = null;
    protected ArrayList<DownloadDatasProvider.TaskRequestDelete> mDeleteAutoIdList;
    protected ArrayList<TaskCookFeedback> mPlayFileList = new ArrayList<>();
    /**
     * First-in-first-out list of task ids awaiting deletion by the polling thread; the methods
     * here touch it only under the instance lock.
     */
    public Queue<Long> mReqDeleteTaskList = new LinkedList<>();

    protected boolean bReqDelRunning = false;

    public DownloadFileManager() {
        setReqDelRunning(true);
        //开始处理请求删除播放文件的功能..
        DoDeletePlayFileThread();
    }

    @Override
    protected void finalize(){
        setReqDelRunning(false);
    }

    public boolean delFile(String strFile) {
        boolean bRet = false;
        try {
            bRet = FileUtils.deleteFile(strFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bRet;
    }


    public boolean safeDelFile(String strFile) {
        boolean bDataRet = false;

        // Makes up to 50 attempts 200 ms apart, so a file that cannot be deleted blocks the caller
        // for about 10 seconds. It returns true only when a delete succeeded; a file that is
        // already absent yields false.
        for (int nTimes = 50; nTimes > 0; nTimes--) {
            if (!FileUtils.fileIsExists(strFile)) {
                break;
            }
            boolean bRet = delFile(strFile);
            if (bRet) {
                bDataRet = bRet;
                break;
            }
            mySleep(200);
        }

        return bDataRet;
    }


    public boolean safeDelXLFile(String strFile) {
        boolean bDataRet = false;
        boolean bExtRet = false;
        // Both deletions always run, because neither result gates the other. The result is true
        // only if both the data file and its ".cfg" file were deleted, so a missing ".cfg" makes
        // it false.
        bDataRet = safeDelFile(strFile);
        bExtRet = safeDelFile(strFile + ".cfg");
        return bDataRet && bExtRet;
    }


    public static void mySleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    protected void delTaskFile(String strPath, int nTaskMode) {
        if (strPath != null) {
            File file = new File(strPath);
            if (file.exists()) {
                //如果是m3u8的任务，直接删除任务所在文件夹即可
                if ((strPath.indexOf("m3u8_play") > 0) || nTaskMode == 2 || nTaskMode == 9) {
                    String strFilePath = strPath;
                    if (file.isFile()) {
                        strFilePath = FileUtils.getParentPath(strPath);
                    }
                    File filePath = new File(strFilePath);
                    FileFunction.deleteDir(filePath);
                } else {
                    if (file.isFile() && file.exists()) {
                        // Other tasks delete the single file plus its ".cfg" companion, with
                        // retries.
                        safeDelXLFile(strPath);
                    }

                }
            }
        }
    }


    public void delSingleFileInTread(DownloadDatasProvider.TaskRequestDelete delTask) {
        // The field keeps the latest request. The thread deletes the request passed in.
        mRequestDelete = delTask;
        final DownloadDatasProvider.TaskRequestDelete reqDelete = delTask;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (reqDelete != null) {
                    String strPath = reqDelete.mLocalUrl;
                    delTaskFile(strPath, reqDelete.mTaskMode);
                }
            }
        });
        thread.start();
    }


    public void delFileInThread(ArrayList<DownloadDatasProvider.TaskRequestDelete> arAutoIdList) {
        mDeleteAutoIdList = arAutoIdList;
        final ArrayList<DownloadDatasProvider.TaskRequestDelete> deleteList = arAutoIdList;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The thread walks the same list object it was given, deleting the entries in
                // order.
                for (int i = 0; i < deleteList.size(); i++) {
                    DownloadDatasProvider.TaskRequestDelete reqDel = deleteList.get(i);
                    String strPath = reqDel.mLocalUrl;
                    delTaskFile(strPath, reqDel.mTaskMode);
                }
            }
        });
        thread.start();
    }


    public void addPlayFile(TaskCookFeedback cook) {
        synchronized (this) {
            mPlayFileList.add(cook);
        }
    }

    public void removePlayFile(TaskCookFeedback cook) {
        synchronized (this) {
            mPlayFileList.remove(cook);
        }
    }

    public TaskCookFeedback findPlayFile(long nTaskId) {
        synchronized (this) {
            TaskCookFeedback cook = null;
            for (int i = 0; i < mPlayFileList.size(); i++) {
                // Returns the first registered play file with this task id, or null when there is
                // none.
                if (nTaskId == mPlayFileList.get(i).nTaskId) {
                    cook = mPlayFileList.get(i);
                    break;
                }
            }
            return cook;
        }
    }


    public boolean isReqDelRunning() {
        synchronized (this) {
            return bReqDelRunning;
        }
    }

    public void setReqDelRunning(boolean bRunning) {
        synchronized (this) {
            bReqDelRunning = bRunning;
        }
    }


    public void addReqDelTask(long nTaskId) {
        synchronized (this) {
            mReqDeleteTaskList.add(nTaskId);
        }
    }

    public Long popReqDelTask() {
        synchronized (this) {
            if (mReqDeleteTaskList.isEmpty()) {
                // -1 is the empty-queue sentinel, so a queued id of -1 cannot be told apart from
                // having no work.
                return -1l;
            } else {
                return mReqDeleteTaskList.poll();
            }
        }
    }


    public void DoDeletePlayFileThread() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Long nTaskId;
                // The flag is checked on each pass, with a 100 ms sleep between polls, so a stop
                // takes effect after the current item and at most one sleep.
                while (isReqDelRunning()) {
                    nTaskId = popReqDelTask();
                    if (nTaskId != -1l) {
                        TaskCookFeedback cook = findPlayFile(nTaskId);
                        if (cook != null) {
                            File file = new File(cook.mSavePath, cook.mFileName);
                            // A regular file is deleted together with its ".cfg" companion;
                            // anything else at that path is handed to deleteDir as a folder.
                            if (file.isFile() && file.exists()) {
                                boolean bDel = file.delete();
                                File cfgFile = new File(cook.mSavePath, cook.mFileName + ".cfg");
                                if (cfgFile.isFile() && cfgFile.exists()) {
                                    cfgFile.delete();
                                }
                                LogUtil.d("stopPlay->DoDeletePlayFileThread: delete file [", file.getAbsolutePath(), "],ret=", bDel);
                            } else {
                                FileFunction.deleteDir(file);
                            }
                        }
                        // The entry is dropped after handling, so a repeated id finds nothing. Ids
                        // with no registered play file are simply discarded.
                        removePlayFile(cook);
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        thread.start();
    }


    public void deletePlayFile(long nTaskId) {
        // Only enqueues the id. Deletion happens later on the polling thread, and only if a play
        // file with this id was added before the id is popped.
        addReqDelTask(nTaskId);
    }


}
