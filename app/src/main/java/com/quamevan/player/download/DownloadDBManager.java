/*
 * Maps DownloadHistory rows to DownloadDBTask objects and back, and answers the download screens'
 * queries. Static look-ups serve callers without a manager; instance methods run the queries and
 * counts, and the writes go through updateRow's load, edit and update step. Rows with
 * TASK_MODE_PLAY form the play cache and are left out of every download list and count. The load
 * methods query on a new thread and post each row, then a count, as DownloadTaskEvent objects, so
 * receivers see the rows before the total. Most failures are caught and printed, and the caller
 * gets 0, "", null or false instead.
 */
package com.quamevan.player.download;

import android.content.Context;

import com.altevia.player.db.user.DaoSession;
import com.altevia.player.db.user.DownloadHistoryDao;
import com.altevia.player.db.user.bean.DownloadHistory;
import com.quamevan.player.common.download.DownloadDBTask;
import com.quamevan.player.common.download.DownloadTaskBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.TaskCookFeedback;
import com.quamevan.player.common.download.TaskStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Download task database (table DownloadHistory of the user DB). One row per task; play tasks
 * (mode 1, "play while downloading") are kept too and make up the play cache.
 * Status: 0 idle, 1 running, 2 done, 3 failed, 4 stopped.
 */
public class DownloadDBManager extends DBManagerBase {

    /**
     * Space figures sent with the low-space prompt (1402).
     */
    public static class CacheFileSize {
        public long mFreeSize = 0;
        /**
         * getPlayCache adds to this field and to mPlayCacheCount rather than setting them, so pass
         * a fresh object or earlier totals are counted again.
         */
        public long mPlayCacheSize = 0;         // 边下边播缓存大小
        public int mPlayCacheCount = 0;
    }

    /**
     * Task counts for the tab titles (1007).
     */
    public static class ReportDownloadCount {
        /**
         * Filled by getDownloadCount from two count queries; play tasks are counted in neither.
         */
        public int mDownloadingCount = 0;
        public int mDoneCount = 0;
    }

    public DownloadDBManager(Context context) {
        super(context);
    }

    /**
     * Every DAO call goes through the shared session, so static and instance callers read and
     * write the same table.
     */
    private static DownloadHistoryDao getDao(Context context) {
        DaoSession session = getSession(context);
        return session.getDownloadHistoryDao();
    }

    private DownloadHistoryDao getDao() {
        return getDao(getContext());
    }

    /**
     * Nullable columns read as 0, so Entity2Task never unboxes a null.
     */
    private static long toLong(Long value) {
        return value == null ? 0 : value;
    }

    private static int toInt(Integer value) {
        return value == null ? 0 : value;
    }

    private static boolean isPlayMode(DownloadHistory entity) {
        return toInt(entity.getDownload_mode()) == DownloadTaskBase.TASK_MODE_PLAY;
    }

    /**
     * Builds a new DownloadDBTask with its DownloadTaskBase and TaskStatus from one row; null in
     * gives null out. Url, path, source and name columns become "" when null and a missing stage
     * id becomes -1, while stage name, image and reserve2 are copied as stored.
     */
    public static DownloadDBTask Entity2Task(DownloadHistory entity) {
        if (entity == null) {
            return null;
        }
        DownloadDBTask dbTask = new DownloadDBTask();
        dbTask.mAutoId = toLong(entity.getId());
        dbTask.mCreateTime = toLong(entity.getCreate_time());
        dbTask.mFinishedTime = toLong(entity.getDone_time());

        DownloadTaskBase task = new DownloadTaskBase();
        task.mFilm_auto_id = toLong(entity.getFilm_auto_id());
        task.mFilm_id = entity.getFilm_id();
        task.mSource = entity.getSource() == null ? "" : entity.getSource();
        task.mName = entity.getName() == null ? "" : entity.getName();
        task.mFilm_stage_auto_id = entity.getFilm_stage_id() == null ? -1 : entity.getFilm_stage_id();
        task.mFilm_stage_name = entity.getFilm_stage_name();
        task.mImgPath = entity.getImage_url();
        task.mDownloadUrl = entity.getDownload_path() == null ? "" : entity.getDownload_path();
        task.mLocalUrl = entity.getLocal_path() == null ? "" : entity.getLocal_path();
        task.mDownloadSize = toLong(entity.getDownload_size());
        task.mTotalSize = toLong(entity.getTotal_size());
        task.mTaskMode = toInt(entity.getDownload_mode());
        task.mSubfilecount = toInt(entity.getSub_file_count());
        task.mDownloadFileIndex = toInt(entity.getDownload_file_index());
        task.mInitUrl = entity.getInit_url() == null ? "" : entity.getInit_url();
        task.mBtIndexes = entity.getReserve2();

        TaskStatus status = new TaskStatus();
        status.mAutoId = dbTask.mAutoId;
        status.mTaskStatus = toInt(entity.getStatus());
        status.mDownloadSize = task.mDownloadSize;
        status.mFileSize = task.mTotalSize;
        status.mTaskMode = task.mTaskMode;
        // Percent comes from bytes when the total is known, otherwise from the sub-file index of a
        // group. 300 of 1200 bytes gives 25; with no total, file index 3 of 4 gives 75. With
        // neither, mPercent is not set here.
        if (task.mTotalSize > 0) {
            status.mPercent = (int) (task.mDownloadSize * 100 / task.mTotalSize);
        } else if (task.mSubfilecount > 0) {
            status.mPercent = task.mDownloadFileIndex * 100 / task.mSubfilecount;
        }
        task.mStatus = status;
        dbTask.mTaskBase = task;
        return dbTask;
    }

    /**
     * One task per row, in query order.
     */
    private static List<DownloadDBTask> toTasks(List<DownloadHistory> list) {
        List<DownloadDBTask> arTasks = new ArrayList<>();
        for (DownloadHistory entity : list) {
            arTasks.add(Entity2Task(entity));
        }
        return arTasks;
    }

    // ---------------------------------------------------------------- static look-ups

    /**
     * The stored progress of a task in percent, 0 when unknown.
     */
    public static int getDownloadPercent(Context context, long nAutoId) {
        try {
            DownloadHistory entity = getDao(context).load(nAutoId);
            if (entity != null) {
                DownloadDBTask dbTask = Entity2Task(entity);
                // Status 2 reports 100 even when the stored sizes say less, for example when no
                // total was written.
                if (dbTask.mTaskBase.mStatus.mTaskStatus == 2) {
                    return 100;
                }
                return dbTask.mTaskBase.mStatus.mPercent;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Adds up the play cache (files of play tasks) into fileSize and lists the files in arFiles.
     */
    public static void getPlayCache(Context context, CacheFileSize fileSize, ArrayList<String> arFiles) {
        try {
            // Only paths that are existing regular files are counted. Rows with an empty path or a
            // deleted file are skipped, so mPlayCacheCount can be lower than the number of play
            // rows.
            List<DownloadHistory> list = getDao(context).queryBuilder()
                    .where(DownloadHistoryDao.Properties.Download_mode.eq(DownloadTaskBase.TASK_MODE_PLAY)).list();
            for (DownloadHistory entity : list) {
                String strPath = entity.getLocal_path();
                if (strPath == null || strPath.length() == 0) {
                    continue;
                }
                File file = new File(strPath);
                if (file.isFile()) {
                    fileSize.mPlayCacheSize += file.length();
                    fileSize.mPlayCacheCount++;
                    if (arFiles != null) {
                        arFiles.add(strPath);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Local file of a finished download of this film stage, or "" when there is none.
     */
    public static String getDownloadUrl(Context context, long nFilmAutoId, long nStageAutoId) {
        try {
            // The newest finished row comes first. A row whose file is gone from disk is passed
            // over for the next one, and "" is returned when none is left.
            List<DownloadHistory> list = getDao(context).queryBuilder()
                    .where(DownloadHistoryDao.Properties.Film_auto_id.eq(nFilmAutoId),
                            DownloadHistoryDao.Properties.Film_stage_id.eq(nStageAutoId),
                            DownloadHistoryDao.Properties.Status.eq(2),
                            DownloadHistoryDao.Properties.Download_mode.notEq(DownloadTaskBase.TASK_MODE_PLAY))
                    .orderDesc(DownloadHistoryDao.Properties.Done_time).list();
            for (DownloadHistory entity : list) {
                String strPath = entity.getLocal_path();
                if (strPath != null && new File(strPath).exists()) {
                    return strPath;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Those of the given links that already have a download task (by init or download url).
     */
    public static Set<String> findTaskList(Context context, List<String> arUrls) {
        Set<String> found = new HashSet<>();
        // Returns before any query is built with an empty IN list.
        if (arUrls == null || arUrls.isEmpty()) {
            return found;
        }
        try {
            List<DownloadHistory> list = getDao(context).queryBuilder()
                    .whereOr(DownloadHistoryDao.Properties.Init_url.in(arUrls),
                            DownloadHistoryDao.Properties.Download_path.in(arUrls)).list();
            // One query matches either column, and the loop records whichever column actually
            // matched. A task found through its download path therefore adds that link, not its
            // init url.
            for (DownloadHistory entity : list) {
                if (arUrls.contains(entity.getInit_url())) {
                    found.add(entity.getInit_url());
                }
                if (arUrls.contains(entity.getDownload_path())) {
                    found.add(entity.getDownload_path());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return found;
    }

    // ---------------------------------------------------------------- queries

    /**
     * All download tasks (no play tasks), newest first.
     */
    public List<DownloadDBTask> getDownloadList() {
        return toTasks(getDao().queryBuilder()
                .where(DownloadHistoryDao.Properties.Download_mode.notEq(DownloadTaskBase.TASK_MODE_PLAY))
                .orderDesc(DownloadHistoryDao.Properties.Create_time).list());
    }

    /**
     * The download tasks of one film, newest first.
     */
    public List<DownloadDBTask> getDownloadList(Long nFilmAutoId) {
        // A null film id gives an empty list, and no query runs.
        if (nFilmAutoId == null) {
            return new ArrayList<>();
        }
        return toTasks(getDao().queryBuilder()
                .where(DownloadHistoryDao.Properties.Film_auto_id.eq(nFilmAutoId),
                        DownloadHistoryDao.Properties.Download_mode.notEq(DownloadTaskBase.TASK_MODE_PLAY))
                .orderDesc(DownloadHistoryDao.Properties.Create_time).list());
    }

    /**
     * The newest download task of one film stage, or null.
     */
    public DownloadDBTask getDownload(Long nFilmAutoId, Long nStageId) {
        if (nFilmAutoId == null || nStageId == null) {
            return null;
        }
        // Descending create time with limit(1) picks the latest row when a stage was downloaded
        // more than once.
        List<DownloadHistory> list = getDao().queryBuilder()
                .where(DownloadHistoryDao.Properties.Film_auto_id.eq(nFilmAutoId),
                        DownloadHistoryDao.Properties.Film_stage_id.eq(nStageId),
                        DownloadHistoryDao.Properties.Download_mode.notEq(DownloadTaskBase.TASK_MODE_PLAY))
                .orderDesc(DownloadHistoryDao.Properties.Create_time).limit(1).list();
        return list.isEmpty() ? null : Entity2Task(list.get(0));
    }

    public DownloadDBTask findTask(long nAutoId) {
        try {
            // load returns null for an unknown id, and Entity2Task passes that null through.
            return Entity2Task(getDao().load(nAutoId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The task with this init url, or null.
     */
    public DownloadDBTask findTask(String strInitUrl) {
        DownloadHistory entity = findEntity(strInitUrl);
        return entity == null ? null : Entity2Task(entity);
    }

    /**
     * Init url is the key saveNewTask2DB uses to refuse duplicates; only the first match is read.
     */
    private DownloadHistory findEntity(String strInitUrl) {
        if (strInitUrl == null) {
            return null;
        }
        List<DownloadHistory> list = getDao().queryBuilder()
                .where(DownloadHistoryDao.Properties.Init_url.eq(strInitUrl)).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Row id of the play task with this init url, 0 when it is not a play task.
     */
    public long isPlayTask(String strInitUrl) {
        DownloadHistory entity = findEntity(strInitUrl);
        // A row in a download mode also gives 0, the same as no row at all.
        if (entity != null && isPlayMode(entity)) {
            return toLong(entity.getId());
        }
        return 0;
    }

    /**
     * Not finished download tasks, oldest first: the order they are started in.
     */
    public List<DownloadHistory> getNextTask() {
        // Only status 2 is excluded, so failed and stopped rows come back along with idle and
        // running ones. Unlike the look-ups above, this method does not catch exceptions.
        return getDao().queryBuilder()
                .where(DownloadHistoryDao.Properties.Status.notEq(2),
                        DownloadHistoryDao.Properties.Download_mode.notEq(DownloadTaskBase.TASK_MODE_PLAY))
                .orderAsc(DownloadHistoryDao.Properties.Create_time).list();
    }

    public long getNotCompletedDownloadCount() {
        try {
            return getDao().queryBuilder()
                    .where(DownloadHistoryDao.Properties.Status.notEq(2),
                            DownloadHistoryDao.Properties.Download_mode.notEq(DownloadTaskBase.TASK_MODE_PLAY))
                    .count();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public ReportDownloadCount getDownloadCount() {
        ReportDownloadCount count = new ReportDownloadCount();
        // Rows are split on status 2 alone, so failed and stopped tasks count as downloading.
        count.mDoneCount = (int) getDao().queryBuilder()
                .where(DownloadHistoryDao.Properties.Status.eq(2),
                        DownloadHistoryDao.Properties.Download_mode.notEq(DownloadTaskBase.TASK_MODE_PLAY))
                .count();
        count.mDownloadingCount = (int) getNotCompletedDownloadCount();
        return count;
    }

    // ---------------------------------------------------------------- writes

    /**
     * Stores a new task. Returns null when a task with the same init url is already stored.
     */
    public synchronized DownloadDBTask saveNewTask2DB(DownloadTaskBase task) {
        try {
            // The method is synchronized with the other writers of this instance, so the duplicate
            // check and the insert run together. A second task with the same init url gets null
            // and is not stored.
            if (findEntity(task.mInitUrl) != null) {
                return null;
            }
            // A task without a status is stored with a default one and keeps it, so the caller's
            // object carries the row id afterwards.
            if (task.mStatus == null) {
                task.mStatus = new TaskStatus();
            }
            // The same time goes into the row and into the returned DownloadDBTask. The done time
            // stays 0 until a status of 2 is written.
            long nNow = getCurTime();
            DownloadHistory entity = new DownloadHistory();
            entity.setFilm_auto_id(task.mFilm_auto_id);
            entity.setFilm_id(task.mFilm_id);
            entity.setSource(task.mSource);
            entity.setName(task.mName);
            entity.setFilm_stage_id(task.mFilm_stage_auto_id);
            entity.setFilm_stage_name(task.mFilm_stage_name);
            entity.setImage_url(task.mImgPath);
            entity.setDownload_path(task.mDownloadUrl);
            entity.setLocal_path(task.mLocalUrl);
            entity.setDownload_size(task.mDownloadSize);
            entity.setDownload_mode(task.mTaskMode);
            entity.setSub_file_count(task.mSubfilecount);
            entity.setDownload_file_index(task.mDownloadFileIndex);
            entity.setTotal_size(task.mTotalSize);
            entity.setCreate_time(nNow);
            entity.setDone_time(0L);
            entity.setStatus(task.mStatus.mTaskStatus);
            entity.setInit_url(task.mInitUrl);
            entity.setReserve2(task.mBtIndexes);
            // insert returns the new row id. It is written back into the caller's task status so
            // later UpdateStatus calls can find the row.
            long nAutoId = getDao().insert(entity);

            DownloadDBTask dbTask = new DownloadDBTask();
            dbTask.mAutoId = nAutoId;
            dbTask.mCreateTime = nNow;
            dbTask.mTaskBase = task;
            task.mStatus.mAutoId = nAutoId;
            task.mStatus.mTaskMode = task.mTaskMode;
            return dbTask;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Loads the row, lets change() edit it and writes it back. False when the row is gone.
     */
    private interface RowChange {
        void change(DownloadHistory entity);
    }

    /**
     * Each edit loads a fresh row and writes all of its columns back. Holding the lock keeps two
     * edits from this instance from overwriting each other. A missing row or any exception gives
     * false.
     */
    private synchronized boolean updateRow(long nAutoId, RowChange change) {
        try {
            DownloadHistory entity = getDao().load(nAutoId);
            if (entity == null) {
                return false;
            }
            change.change(entity);
            getDao().update(entity);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A play task becomes a normal download.
     */
    public void updatePlayStatu2Download(long nAutoId) {
        // Only the mode changes. After it, deletePlayTask2DB keeps the row and the download lists
        // include it.
        UpdateTaskMode(nAutoId, DownloadTaskBase.TASK_MODE_DOWNLOAD);
    }

    public void UpdateTaskMode(long nAutoId, final int nMode) {
        updateRow(nAutoId, new RowChange() {
            @Override
            public void change(DownloadHistory entity) {
                entity.setDownload_mode(nMode);
            }
        });
    }

    /**
     * Progress and state; sizes only when known. Status 2 also stamps the done time.
     */
    public void UpdateStatus(long nAutoId, final TaskStatus status) {
        // A size of zero or less is ignored, so a status without sizes keeps the stored ones. Each
        // update with status 2 stamps the current time again.
        updateRow(nAutoId, new RowChange() {
            @Override
            public void change(DownloadHistory entity) {
                entity.setStatus(status.mTaskStatus);
                if (status.mDownloadSize > 0) {
                    entity.setDownload_size(status.mDownloadSize);
                }
                if (status.mFileSize > 0) {
                    entity.setTotal_size(status.mFileSize);
                }
                if (status.mTaskStatus == 2) {
                    entity.setDone_time(getCurTime());
                }
            }
        });
    }

    /**
     * The engine has created the task: the row gets its local file.
     */
    public void UpdateTaskFeedback(final TaskCookFeedback feedback) {
        // No file name means there is no local file to record, so the row is left as it is.
        if (feedback.mFileName == null || feedback.mFileName.length() == 0) {
            return;
        }
        updateRow(feedback.mAutoId, new RowChange() {
            @Override
            public void change(DownloadHistory entity) {
                // The save directory and the file name are joined, so directory dir and file a.mp4
                // give the absolute path of dir/a.mp4. The download path is replaced only when a
                // non-empty url comes with the feedback.
                entity.setLocal_path(new File(feedback.mSavePath, feedback.mFileName).getAbsolutePath());
                if (feedback.strUrl != null && feedback.strUrl.length() > 0) {
                    entity.setDownload_path(feedback.strUrl);
                }
            }
        });
    }

    /**
     * A finished group: the row points at the local playlist.
     */
    public void UpdateGroupDone(long nAutoId, final String strLocalPlay, final TaskStatus status) {
        updateRow(nAutoId, new RowChange() {
            @Override
            public void change(DownloadHistory entity) {
                // Marks the group done directly rather than through UpdateStatus. With no file
                // size, the downloaded size serves as the total. The file index is set to the
                // sub-file count, so a percent worked out from sub-files reads 100, for example 4
                // of 4.
                entity.setLocal_path(strLocalPlay);
                entity.setStatus(2);
                entity.setDownload_size(status.mDownloadSize);
                entity.setTotal_size(status.mFileSize > 0 ? status.mFileSize : status.mDownloadSize);
                entity.setDone_time(getCurTime());
                Integer nCount = entity.getSub_file_count();
                if (nCount != null) {
                    entity.setDownload_file_index(nCount);
                }
            }
        });
    }

    /**
     * Stores a group's progress: the sub-file index and count that Entity2Task turns into a
     * percent when no total size is stored.
     */
    public void saveGroupDownloadIndex(long nAutoId, final int nIndex, final int nCount) {
        updateRow(nAutoId, new RowChange() {
            @Override
            public void change(DownloadHistory entity) {
                entity.setDownload_file_index(nIndex);
                entity.setSub_file_count(nCount);
            }
        });
    }

    /**
     * A single-file task whose file is already complete on disk (size reached, no partial file
     * left by the engine) is marked done and returned; otherwise null.
     */
    public DownloadDBTask XunLeiDownloadFinished(long nAutoId) {
        DownloadDBTask dbTask = findTask(nAutoId);
        // Only single-file modes are checked here; group and unknown-mode tasks always return
        // null.
        if (dbTask == null || dbTask.mTaskBase.mTaskMode == DownloadTaskBase.TASK_MODE_GROUP
                || dbTask.mTaskBase.mTaskMode == DownloadTaskBase.TASK_MODE_UNKNOW) {
            return null;
        }
        String strPath = dbTask.mTaskBase.mLocalUrl;
        long nTotal = dbTask.mTaskBase.mTotalSize;
        if (strPath == null || strPath.length() == 0 || nTotal <= 0) {
            return null;
        }
        File file = new File(strPath);
        // All the tests must pass: the path is a regular file, its length has reached the stored
        // total, and no .part or .cfg file of the same name lies beside it.
        if (!file.isFile() || file.length() < nTotal
                || new File(strPath + ".part").exists() || new File(strPath + ".cfg").exists()) {
            return null;
        }
        TaskStatus status = new TaskStatus();
        status.mTaskStatus = 2;
        status.mDownloadSize = nTotal;
        status.mFileSize = nTotal;
        // The row is written first, then the returned copy is brought in line with status 2, full
        // size and 100 percent.
        UpdateStatus(nAutoId, status);
        dbTask.mTaskBase.mStatus.mTaskStatus = 2;
        dbTask.mTaskBase.mStatus.mDownloadSize = nTotal;
        dbTask.mTaskBase.mStatus.mPercent = 100;
        return dbTask;
    }

    public synchronized void deleteTask2DB(long nAutoId) {
        try {
            // Only the row is removed; files on disk are not touched here.
            getDao().deleteByKey(nAutoId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes a play task's row; a row that has become a download stays.
     */
    public synchronized void deletePlayTask2DB(long nAutoId) {
        try {
            // The row is loaded first so its mode can be checked. A row switched to download mode
            // by updatePlayStatu2Download survives.
            DownloadHistory entity = getDao().load(nAutoId);
            if (entity != null && isPlayMode(entity)) {
                getDao().delete(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the rows (the lists have already dropped them), then posts the new counts (1007).
     * bDownloaded: the rows come from the downloaded list.
     */
    public void deleteTaskFromDBInThread(final ArrayList<DownloadDatasProvider.TaskRequestDelete> arDeleteList,
                                         final boolean bDownloaded) {
        // Copied before the thread starts, so later changes to the caller's list do not change
        // which rows are deleted. Rows are deleted one by one, and the counts are posted once
        // after all of them.
        final ArrayList<DownloadDatasProvider.TaskRequestDelete> arList = new ArrayList<>(arDeleteList);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (DownloadDatasProvider.TaskRequestDelete req : arList) {
                    deleteTask2DB(req.mAutoId);
                }
                postEvent(new DownloadTaskEvent(1007, getDownloadCount()));
            }
        }).start();
    }

    // ---------------------------------------------------------------- loads posted as events

    /**
     * Every download task for the lists: finished ones as 1032, the others as 1005 (oldest first,
     * so the newest ends on top), then the counts as 1007.
     */
    public void restoreTask() {
        // Each row is posted as its own event in rising create time, and the counts come last.
        List<DownloadHistory> list = getDao().queryBuilder()
                .where(DownloadHistoryDao.Properties.Download_mode.notEq(DownloadTaskBase.TASK_MODE_PLAY))
                .orderAsc(DownloadHistoryDao.Properties.Create_time).list();
        for (DownloadHistory entity : list) {
            DownloadDBTask dbTask = Entity2Task(entity);
            int nType = dbTask.mTaskBase.mStatus.mTaskStatus == 2 ? 1032 : 1005;
            postEvent(new DownloadTaskEvent(nType, dbTask));
        }
        postEvent(new DownloadTaskEvent(1007, getDownloadCount()));
    }

    /**
     * restoreTask runs on this new thread, so the caller does not wait. A failure is printed, and
     * no further events are posted.
     */
    public void loadTaskFromDBInThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    restoreTask();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Not finished downloads, each as 1045, to be started again.
     */
    public void loadNotCompletedTaskFromDBInThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Posted in getNextTask order, oldest first, so tasks are restarted in the
                    // order they were created.
                    for (DownloadHistory entity : getNextTask()) {
                        postEvent(new DownloadTaskEvent(1045, Entity2Task(entity)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The play cache: each play task as 1302, then their number as 1303.
     */
    public void loadPlayFromDBInThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<DownloadHistory> list = getDao().queryBuilder()
                            .where(DownloadHistoryDao.Properties.Download_mode.eq(DownloadTaskBase.TASK_MODE_PLAY))
                            .orderAsc(DownloadHistoryDao.Properties.Create_time).list();
                    for (DownloadHistory entity : list) {
                        postEvent(new DownloadTaskEvent(1302, Entity2Task(entity)));
                    }
                    // The count is every play row found, including rows whose files no longer
                    // exist.
                    postEvent(new DownloadTaskEvent(1303, list.size()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void postDownloadCountInThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Posts the counts only; no rows are sent.
                    postEvent(new DownloadTaskEvent(1007, getDownloadCount()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
