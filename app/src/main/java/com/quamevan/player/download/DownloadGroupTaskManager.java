/*
 * Holds an in-memory list of segmented download tasks, each a DownloadGroupTask found by init URL,
 * sub-group id or auto id. addTask downloads the task's playlist (an ffconcat file for the
 * bilibili source, M3U8 otherwise), parses it and queues the task only if files remain. addTask2
 * rebuilds a task from a playlist already stored on disk and always queues it. Adding, getTask and
 * removeTask synchronize on the manager; the find methods and delete helpers do not. File deletion
 * runs on new threads and returns at once.
 */
package com.quamevan.player.download;

import android.util.Log;

import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.VideoUtil;
import com.quamevan.player.common.download.DownloadGroupTask;
import com.quamevan.player.common.download.TaskCookFeedback;

import java.io.File;
import java.util.ArrayList;

public class DownloadGroupTaskManager {

    /**
     * Positions returned by the add methods are indexes into this list. They shift when removeTask
     * removes an earlier entry.
     */
    public ArrayList<DownloadGroupTask> mTaskList = new ArrayList<>();
    /**
     * The last task that addTask found fully downloaded (return -2); it is kept here instead of
     * being queued.
     */
    protected DownloadGroupTask mLastGroupTask;

    /**
     * Linear scan that returns the first match, or -1 when none match; the two overloads below
     * work the same way.
     */
    public int findTask(String strUrl){
        int nRet = -1;
        for(int i = 0;i < mTaskList.size();i++){
            if(mTaskList.get(i).mInitUrl.equals(strUrl)){
                nRet = i;
                break;
            }
        }
        return nRet;
    }
    public int findTask(long nvalue){
        int nRet = -1;
        for(int i = 0;i < mTaskList.size();i++){
            if(mTaskList.get(i).mSubGroupId == nvalue){
                nRet = i;
                break;
            }
        }
        return nRet;
    }
    public int findTaskByAutoId(long nAutoId){
        int nRet = -1;
        for(int i = 0;i < mTaskList.size();i++){
            if(mTaskList.get(i).mAutoId == nAutoId){
                nRet = i;
                break;
            }
        }
        return nRet;
    }
    /**
     * Always appends and returns the new index, even when the playlist folder cannot be prepared;
     * the task then has no local paths or file lists. The sub-group id comes from the current
     * milliseconds, so two tasks added in the same millisecond share it and findTask(long) returns
     * the earlier one.
     */
    public int addTask2(String strInitUrl,String strDownloadUrl,long nAutoId, long nDownloadSize, long nTotalSize, String strSavePath, String strSource){
        synchronized (this){
            int nRet;
            DownloadGroupTask task = new DownloadGroupTask();
            task.mInitUrl = strInitUrl;
            task.mStrUrl = strDownloadUrl;
            task.mSubGroupId = System.currentTimeMillis();
            task.mSavePath = strSavePath;
            task.mAutoId = nAutoId;
            task.mDownloadSize = nDownloadSize;
            task.mSource = strSource;

            if(strSource.equals(VideoUtil.SOURCE_BILIBILI)){
                String strM3u8Folder = task.initM3U8Folder(strSavePath);
                if(strM3u8Folder.length() > 0){
                    // The file name is the MD5 of the init URL plus an extension, so one init URL
                    // always maps to one playlist file in the folder.
                    String strConcatFile = FileFunction.MD5String(strInitUrl) + ".ffconcat";
                    File fileSourcePath = new File(strM3u8Folder, strConcatFile);

                    task.mSrcLocalPath =  fileSourcePath.getAbsolutePath();
                    File downloadFilePath = new File(task.mSrcLocalPath);
                    task.mLocalParentPath = downloadFilePath.getParent();
                    //获取已经下载的文件信息
                    task.mDownloadFiles = DownloadGroupTask.seachFiles(task.mLocalParentPath);
                    task.ParseFFConcat(task.mSrcLocalPath);

                }

                mTaskList.add(task);
                nRet = mTaskList.size() - 1;
            }
            else {
                String strM3u8Folder = task.initM3U8Folder(strSavePath);
                if(strM3u8Folder.length() > 0){
                    String strM3u8File = FileFunction.MD5String(strInitUrl) + ".m3u8";
                    File fileSourcePath = new File(strM3u8Folder, strM3u8File);

                    task.mSrcLocalPath =  fileSourcePath.getAbsolutePath();
                    File downloadFilePath = new File(task.mSrcLocalPath);
                    task.mLocalParentPath = downloadFilePath.getParent();
                    //获取已经下载的文件信息
                    task.mDownloadFiles = DownloadGroupTask.seachFiles(task.mLocalParentPath);
                    task.ParserM3U8(task.mSrcLocalPath);

                }

                mTaskList.add(task);
                nRet = mTaskList.size() - 1;
            }

            return nRet;
        }

    }

    public DownloadGroupTask getLastGroupTask(){
        return mLastGroupTask;
    }

    /**
     * Returns the new index when files remain, -2 when every listed file is already downloaded
     * (kept in mLastGroupTask), or -1 when the playlist could not be saved locally. For example, a
     * playlist of 10 files with 10 on disk returns -2, and with 9 on disk it is queued.
     */
    public int addTask(String strInitUrl,String strDownloadUrl,long nAutoId, long nDownloadSize, long nTotalSize, String strSavePath, String strSource){
        synchronized (this){
            int nRet;
            DownloadGroupTask task = new DownloadGroupTask();
            task.mInitUrl = strInitUrl;
            task.mStrUrl = strDownloadUrl;
            task.mSubGroupId = System.currentTimeMillis();
            task.mSavePath = strSavePath;
            task.mAutoId = nAutoId;
            task.mSource = strSource;

            if(strSource.equals(VideoUtil.SOURCE_BILIBILI)){
                String strLocalFile = task.downloadFFConcat(strDownloadUrl, strSavePath);
                if(FileFunction.fileIsExists(strLocalFile)){
                    task.ParseFFConcat(strLocalFile);
                    LogUtil.d("DownloadGroupTaskManager->addTask:localfile="
                            ,strSavePath
                            ,", filecount="
                            ,task.mAllFiles.size());
                    // The next download index starts at the number of files already downloaded, so
                    // work resumes after them.
                    task.setDownloadIndex(task.getDownloadFileCount());
                    task.mDownloadSize = nDownloadSize;
                    // Only a positive caller total replaces the size the parser produced.
                    if(nTotalSize > 0){
                        task.mFileTotalSize = nTotalSize;
                    }

                    if(task.mAllFiles.size() > task.mDownloadFiles.size()){
                        mTaskList.add(task);
                        nRet = mTaskList.size() - 1;
                    }
                    else{
                        mLastGroupTask = task;
                        nRet = -2;
                    }

                }
                else {
                    Log.i("DownloadManager", "add group Task file is not exist");
                    nRet = -1;
                }
            }
            else {
                String strLocalFile = task.downloadM3U8(strDownloadUrl, strSavePath);
                if(FileFunction.fileIsExists(strLocalFile)){
                    task.ParserM3U8(strLocalFile);
                    LogUtil.d("DownloadGroupTaskManager->addTask:localfile="
                            ,strSavePath
                            ,", filecount="
                            ,task.mAllFiles.size());
                    task.setDownloadIndex(task.getDownloadFileCount());
                    task.mDownloadSize = nDownloadSize;
                    if(nTotalSize > 0){
                        task.mFileTotalSize = nTotalSize;
                    }
                    if(task.mAllFiles.size() > task.mDownloadFiles.size()){
                        mTaskList.add(task);
                        nRet = mTaskList.size() - 1;
                    }
                    else {
                        mLastGroupTask = task;
                        nRet = -2;
                    }
                }
                else {
                    Log.i("DownloadManager", "add group Task file is not exist");
                    nRet = -1;
                }
            }

            return nRet;
        }

    }

    /**
     * Returns null for any position outside the list instead of throwing.
     */
    public DownloadGroupTask getTask(int nPos){
        synchronized (this){
            DownloadGroupTask task = null;
            if(nPos > -1 && nPos < mTaskList.size()){
                task =  mTaskList.get(nPos);
            }
            return task;
        }

    }
    /**
     * A regular file is deleted directly. Any other path, including a directory or one that does
     * not exist, goes to deleteDir. Null or empty paths are ignored.
     */
    protected void delFile(String strPath){
        boolean bRet = strPath != null && strPath.length()>0;
        if(bRet){
            File file = new File(strPath);
            if(file.isFile()){
                file.delete();
            }
            else{
                FileFunction.deleteDir(file);

            }
        }
    }

    private DownloadDatasProvider.TaskRequestDelete mDelTask = null;
    /**
     * Deletion runs on a new thread, so this returns before the file is gone. The thread reads the
     * request passed to this call.
     */
    public void delSingleFileInThread(DownloadDatasProvider.TaskRequestDelete deleteData){
        mDelTask = deleteData;
        final DownloadDatasProvider.TaskRequestDelete delTask = deleteData;
        Thread delete = new Thread(new Runnable() {
            @Override
            public void run() {
                String strPath = delTask.mLocalUrl;
                delFile(strPath);
            }
        });
        delete.start();
    }

    ArrayList<DownloadDatasProvider.TaskRequestDelete> mDeleteAutoIdList;
    /**
     * Deletes each request's local path in turn on one background thread. The thread reads the
     * list passed to this call.
     */
    public void delFileInThread(ArrayList<DownloadDatasProvider.TaskRequestDelete> autoIdList){
        mDeleteAutoIdList = autoIdList;
        final ArrayList<DownloadDatasProvider.TaskRequestDelete> deleteList = autoIdList;
        Thread delete = new Thread(new Runnable() {
            @Override
            public void run() {
                // Paths are deleted one after another; the result of each delete is ignored and
                // the loop continues.
                for(int i = 0;i < deleteList.size();i++){
                    String strPath = deleteList.get(i).mLocalUrl;
                    delFile(strPath);
                }
            }
        });
        delete.start();
    }
    public void UpdateTaskFeedback(TaskCookFeedback TaskInfo){
        int nPos = findTask(TaskInfo.strUrl);
        if(nPos >= 0){
            getTask(nPos);
        }
    }

    /**
     * Scans from the end and removes only the first match it finds, which is the last entry with
     * that auto id.
     */
    public void removeTask(long nAutoId){
        synchronized (this){
            for(int i = mTaskList.size() - 1;i >= 0;i--){
                if(mTaskList.get(i).mAutoId == nAutoId){
                    mTaskList.remove(i);
                    break;
                }
            }
        }

    }
}
