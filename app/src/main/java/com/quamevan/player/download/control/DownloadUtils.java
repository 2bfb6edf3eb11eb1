/*
 * Turns a stored DownloadDBTask into the two shapes other code needs: a TaskShowUIInfo row for the
 * download list, and a DownloadRawTask that DownloadManagerXL can start. It also tells whether a
 * millisecond time falls today or the day before. Both conversions only read dbTask and its
 * mTaskBase, which are dereferenced without checks. The day checks rebuild their bounds from the
 * current local time on every call.
 */
package com.quamevan.player.download.control;

import com.quamevan.player.common.FileUtils;
import com.quamevan.player.common.VideoUtil;
import com.quamevan.player.common.download.DownloadDBTask;
import com.quamevan.player.common.download.DownloadManagerXL;
import com.quamevan.player.common.download.TaskStatus;
import com.quamevan.player.common.plugins.PluginMidWareManager;
import com.quamevan.player.download.DownloadDatasProvider;

import java.util.Calendar;

/**
 * Conversions between the stored download tasks and what the list and the engine take, plus the
 * day checks the favourite list groups by.
 */
public class DownloadUtils {

    /**
     * The status is a fresh copy, so changes to the shown status do not reach the DB task.
     */
    public static DownloadDatasProvider.TaskShowUIInfo DBTask2ShowInfo(DownloadDBTask dbTask) {
        DownloadDatasProvider.TaskShowUIInfo taskShow = new DownloadDatasProvider.TaskShowUIInfo();
        // A status is always created, so the list never gets a null mStatus; when the stored task
        // has none, the row keeps TaskStatus's defaults.
        taskShow.mStatus = new TaskStatus();
        if (dbTask.mTaskBase.mStatus != null) {
            taskShow.mStatus.copyValues(dbTask.mTaskBase.mStatus);
        }
        // The DB row id is set after the copy, so it wins over any id that copyValues brought
        // over; the same id is stored on the row itself below.
        taskShow.mStatus.mAutoId = dbTask.mAutoId;
        taskShow.mInitUrl = dbTask.mTaskBase.mInitUrl;
        taskShow.mDownloadUrl = dbTask.mTaskBase.mDownloadUrl;
        taskShow.mFilm_stage_name = dbTask.mTaskBase.mFilm_stage_name;
        taskShow.mImgPath = dbTask.mTaskBase.mImgPath;
        taskShow.mName = dbTask.mTaskBase.mName;
        taskShow.mSource = dbTask.mTaskBase.mSource;
        taskShow.mAutoId = dbTask.mAutoId;
        taskShow.mLocalUrl = dbTask.mTaskBase.mLocalUrl;
        taskShow.mTaskMode = dbTask.mTaskBase.mTaskMode;
        taskShow.mFilmAutoId = dbTask.mTaskBase.mFilm_auto_id;
        taskShow.mStageId = dbTask.mTaskBase.mFilm_stage_auto_id;
        taskShow.mIsPlayed = dbTask.mIsPlayed;
        return taskShow;
    }

    /**
     * Create mode 0 (no local file yet) saves under strSavePath; mode 1 resumes into the existing
     * file. Only the bilibili source gets the plug-in's HTTP headers, and so goes
     * through the HTTP task.
     */
    public static DownloadManagerXL.DownloadRawTask DBTask2DownloadTask(DownloadDBTask dbTask, String strSavePath) {
        DownloadManagerXL.DownloadRawTask rawTask = new DownloadManagerXL.DownloadRawTask();
        rawTask.mStrUrl = dbTask.mTaskBase.mDownloadUrl;
        rawTask.mInitUrl = dbTask.mTaskBase.mInitUrl;
        rawTask.mAutoID = dbTask.mAutoId;
        String strFilePath = dbTask.mTaskBase.mLocalUrl;
        // A null path and a stored path whose file no longer exists both fall back to a fresh
        // download into strSavePath.
        if (strFilePath == null || !FileUtils.fileIsExists(strFilePath)) {
            rawTask.mCreateMode = 0;
            rawTask.mSavePath = strSavePath;
        } else {
            rawTask.mCreateMode = 1;
            // On resume strSavePath is ignored; the folder and the file name both come from the
            // stored local path, so the engine writes into that same file.
            rawTask.mSavePath = FileUtils.getParentPath(strFilePath);
            rawTask.mFileName = FileUtils.getFileName(strFilePath);
        }
        rawTask.mTaskMode = dbTask.mTaskBase.mTaskMode;
        rawTask.mBtIndexes = dbTask.mTaskBase.mBtIndexes;
        // The constant is on the left, so a null mSource simply fails the test; every other source
        // keeps DownloadRawTask's default mUsedP2P and gets no headers.
        if (VideoUtil.SOURCE_BILIBILI.equals(dbTask.mTaskBase.mSource)) {
            rawTask.mHttpHeaders = PluginMidWareManager.Companion.getPlayHeaderMap("headers", dbTask.mTaskBase.mSource);
            // Only the HTTP task sends request headers.
            rawTask.mUsedP2P = false;
        }
        return rawTask;
    }

    /** The day (0:00) the given millisecond time falls in, shifted by nDayOffset days. */
    private static long dayStart(int nDayOffset) {
        // Calendar.getInstance starts from now in the default time zone. Fields are zeroed before
        // add, so the offset moves whole days, and add rolls over month and year ends. Example: at
        // 15:30 on the 31st, dayStart(1) is 0:00 on the 1st of the next month.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DAY_OF_MONTH, nDayOffset);
        return cal.getTimeInMillis();
    }

    /**
     * The range is half-open, from today's 0:00 up to but not including tomorrow's 0:00, so a time
     * exactly at the coming midnight is not today; null gives false.
     */
    public static boolean isInToday(Long nTime) {
        if (nTime == null) {
            return false;
        }
        return nTime >= dayStart(0) && nTime < dayStart(1);
    }

    /**
     * Same half-open test one day back: with today's start at T, a time of T minus 1 ms counts as
     * yesterday and T itself does not.
     */
    public static boolean isInYesday(Long nTime) {
        if (nTime == null) {
            return false;
        }
        return nTime >= dayStart(-1) && nTime < dayStart(0);
    }
}
