/*
 * Holds the rows of one download list in memory, newest first, keyed by row id (mAutoId). Every
 * method is synchronized on the provider, so event threads and the UI can edit and read it at the
 * same time. Updates find a row by id with a linear search and change it in place. The boolean or
 * position they return tells the caller whether, and where, to redraw.
 */
package com.quamevan.player.download;

import com.quamevan.player.common.download.TaskCookFeedback;
import com.quamevan.player.common.download.TaskStatus;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Rows of one download list (downloading or downloaded), newest first. The managers post the
 * rows; the fragments keep them here and the adapter draws them.
 */
public class DownloadDatasProvider {

    /**
     * One row as the list shows it.
     */
    public static class TaskShowUIInfo {
        /**
         * Starts non-null; updateFeedback, updateData and updateWaittingState write into it
         * without checking.
         */
        public TaskStatus mStatus = new TaskStatus();
        public String mInitUrl = "";
        public String mDownloadUrl = "";
        public String mFilm_stage_name = "";
        public String mImgPath = "";
        public String mName = "";
        public String mSource = "";
        public String mLocalUrl = "";
        public long mAutoId = 0;
        public int mTaskMode = 0;
        public long mFilmAutoId = 0;
        public long mStageId = 0;
        public boolean mIsPlayed = false;
        public long mSubGroupId = 0;
    }

    /**
     * What a delete request needs to stop the engine task and remove its files and rows.
     */
    public static class TaskRequestDelete {
        public long mTaskId = 0;
        public long mAutoId = 0;
        public String mLocalUrl = "";
        public int mTaskMode = 0;
        public long mFilmAutoId = 0;

        public TaskRequestDelete(TaskShowUIInfo info) {
            // The engine task id is kept in the status; a row without a status gives 0.
            mTaskId = info.mStatus != null ? info.mStatus.mTaskId : 0;
            mAutoId = info.mAutoId;
            mLocalUrl = info.mLocalUrl;
            mTaskMode = info.mTaskMode;
            mFilmAutoId = info.mFilmAutoId;
        }

        /**
         * This constructor leaves the task mode at 0.
         */
        public TaskRequestDelete(long nAutoId, long nTaskId, String strUrl, long nFilmAutoId) {
            mAutoId = nAutoId;
            mTaskId = nTaskId;
            mLocalUrl = strUrl;
            mFilmAutoId = nFilmAutoId;
        }
    }

    private final ArrayList<TaskShowUIInfo> mDatas = new ArrayList<>();

    /**
     * Searches from the top and returns -1 when the id is absent. addData never adds a second row
     * with the same id.
     */
    public synchronized int findRow(long nAutoId) {
        for (int i = 0; i < mDatas.size(); i++) {
            if (mDatas.get(i).mAutoId == nAutoId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A row already in the list is replaced in place; a new one goes on top. Always true, the
     * list changed.
     */
    public synchronized boolean addData(TaskShowUIInfo info) {
        int nPos = findRow(info.mAutoId);
        if (nPos >= 0) {
            mDatas.set(nPos, info);
        } else {
            // Inserted at index 0, so the list stays newest first when rows arrive oldest first,
            // as restoreTask posts them.
            mDatas.add(0, info);
        }
        return true;
    }

    /**
     * Stores the engine task id that task creation gave the row. True if a row changed.
     */
    public synchronized boolean updateFeedback(TaskCookFeedback feedback) {
        int nPos = findRow(feedback.mAutoId);
        if (nPos < 0) {
            return false;
        }
        TaskShowUIInfo info = mDatas.get(nPos);
        info.mStatus.mTaskId = feedback.nTaskId;
        info.mSubGroupId = feedback.mSubGroupId;
        return true;
    }

    /**
     * Copies the progress into the row. Returns true when the whole list must be redrawn (the
     * row is unknown); otherwise false, with the row position in outPos[0].
     */
    public synchronized boolean updateData(TaskStatus status, int[] outPos) {
        int nPos = findRow(status.mAutoId);
        if (outPos != null && outPos.length > 0) {
            // outPos receives -1 for an unknown row, and in that case the caller redraws the whole
            // list.
            outPos[0] = nPos;
        }
        if (nPos < 0) {
            return true;
        }
        TaskShowUIInfo info = mDatas.get(nPos);
        info.mStatus.copyValues(status);
        // The row's own id is put back after the copy, so the status always matches its row.
        info.mStatus.mAutoId = info.mAutoId;
        return false;
    }

    /**
     * A play address made for a row (e.g. the local playlist of a group). True if a row changed.
     */
    public synchronized boolean updateData(DownloadPlayUrl urlInfo) {
        int nPos = findRow(urlInfo.mAutoId);
        if (nPos < 0) {
            return false;
        }
        mDatas.get(nPos).mLocalUrl = urlInfo.mPlayUrl;
        return true;
    }

    /**
     * Returns the position the row had, or -1 when it was not in the list.
     */
    public synchronized int removeData(long nAutoId) {
        int nPos = findRow(nAutoId);
        if (nPos >= 0) {
            mDatas.remove(nPos);
        }
        return nPos;
    }

    public synchronized int getCount() {
        return mDatas.size();
    }

    public synchronized void clear() {
        mDatas.clear();
    }

    /**
     * A copy, so the receiver can walk it while rows come and go.
     */
    public synchronized ArrayList<TaskShowUIInfo> getDatas() {
        // A shallow copy: the list is new, but the rows are the same objects, so edits made
        // through them show in the provider.
        return new ArrayList<>(mDatas);
    }

    public synchronized TaskShowUIInfo getRowData(int nPos) {
        if (nPos < 0 || nPos >= mDatas.size()) {
            return null;
        }
        return mDatas.get(nPos);
    }

    /**
     * Removes the rows at the given positions, highest first so the others keep their place.
     */
    public synchronized void deleteData(ArrayList<Integer> arPos) {
        ArrayList<Integer> arSorted = new ArrayList<>(arPos);
        // Descending order matters. Removing positions 1 and 3 in rising order would shift the
        // second target down to 2 and delete the wrong row. Null and out-of-range positions are
        // skipped.
        Collections.sort(arSorted, Collections.<Integer>reverseOrder());
        for (Integer nPos : arSorted) {
            if (nPos != null && nPos >= 0 && nPos < mDatas.size()) {
                mDatas.remove(nPos.intValue());
            }
        }
    }

    /**
     * Rows in the waiting list that are not running show as idle (0, waiting). True if any row
     * changed.
     */
    public synchronized boolean updateWaittingState(ArrayList<Long> arAutoId) {
        boolean bChanged = false;
        if (arAutoId == null) {
            return false;
        }
        for (TaskShowUIInfo info : mDatas) {
            // Running (1) and idle (0) rows are left alone; done, failed or stopped rows listed in
            // arAutoId are set to 0. contains works on the Long list because info.mAutoId is boxed
            // to Long.
            if (arAutoId.contains(info.mAutoId) && info.mStatus.mTaskStatus != 1
                    && info.mStatus.mTaskStatus != 0) {
                info.mStatus.mTaskStatus = 0;
                bChanged = true;
            }
        }
        return bChanged;
    }
}
