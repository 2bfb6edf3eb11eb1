/*
 * Holds pending delete requests so that later work can claim the request for one task id. Adding
 * and claiming run under the instance lock. A claim returns the first request whose mTaskId
 * matches and removes it from the list, or returns null when none match.
 */
package com.quamevan.player.download;

import java.util.ArrayList;

public class DownloadRawDelTask {
    private ArrayList<DownloadDatasProvider.TaskRequestDelete> mDeleteTaskList = new ArrayList<DownloadDatasProvider.TaskRequestDelete>();

    public void addDelTask(DownloadDatasProvider.TaskRequestDelete delTask) {
        synchronized (this){
            mDeleteTaskList.add(delTask);
        }
    }

    /**
     * Scans from the front and returns the first matching index, or -1 when nothing matches. With
     * duplicate ids, later entries stay until claimed again.
     */
    public int findDelTask(long nTaskId){
        int nPos = -1;
        for(int i = 0;i < mDeleteTaskList.size();i++){
            if(mDeleteTaskList.get(i).mTaskId == nTaskId){
                nPos = i;
                break;
            }
        }

        return nPos;
    }

    public DownloadDatasProvider.TaskRequestDelete isDelTaskAndRemove(long nTaskId){
        synchronized (this){
            DownloadDatasProvider.TaskRequestDelete delTask = null;
            int nPos = findDelTask(nTaskId);

            if(nPos > -1){
                delTask = mDeleteTaskList.get(nPos);
                mDeleteTaskList.remove(nPos);
            }

            return delTask;
        }
    }


}
