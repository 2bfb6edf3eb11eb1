/*
 * A process-wide singleton that drives the database update as four chained stages: check and
 * download, merge, unzip, and increment into the destination database. Each stage runs in its own
 * helper and reports back through DownloadTaskEvent messages, which the fragment forwards to
 * onEvent. A success event stores the produced file path and starts the next stage. A failure
 * event records the stage in mCurStep, so a later 1215 event reruns just that stage with the
 * stored paths.
 */
package com.quamevan.player.updatedb;

import android.content.Context;

import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.TaskStatus;
import com.altevia.player.db.film.FilmDBUtil;

import java.io.File;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class UpdateDBManager extends UpdateDBBase {

    private static UpdateDBManager mInstance = null;
    /**
     * Guards the lazy creation in getInstance; later calls get the existing instance and their URL
     * and path are ignored.
     */
    private static Lock lockInstance = new ReentrantLock();

    /**
     * Values for mCurStep; retry() handles 0 to 3, and any other value does nothing.
     */
    private static final int RETRY_STEP_DOWNLOAD = 0;
    private static final int RETRY_STEP_MERGE = 1;
    private static final int RETRY_STEP_UNZIP = 2;
    private static final int RETRY_STEP_INCREMENT = 3;
    private static final int RETRY_STEP_DONE = 9;

    private HttpDownloadDB mDownloadDB;
    private MergeDB mMergeDB;
    private UnzipDB mUnzipDB;
    private IncrementDB mIncreDB;

    private String mSavePath = "";
    private String mDownloadUrl = "";
    /**
     * Set only by failure events in onEvent and read when a 1215 retry arrives.
     */
    private int mCurStep = RETRY_STEP_DOWNLOAD;

    private String mDownloadZipFullPath = "";           //the download zip file path
    private String mMergedFullPath = "";                //Full path of the merged file.
    private String mUnzipFullPath = "";                 // db file to be increment to the dest db

    public static UpdateDBManager getInstance(Context context, String strUrl, String strSavePath) {
        lockInstance.lock();
        try {
            if (mInstance == null) {
                mInstance = new UpdateDBManager(context, strUrl, strSavePath);
            }

        } finally {
            lockInstance.unlock();
        }
        return mInstance;
    }


    public UpdateDBManager(Context context, String strUrl, String strSavePath) {
        super(context);
        mDownloadUrl = strUrl;
        mSavePath = strSavePath;
        mCurStep = RETRY_STEP_DOWNLOAD;

        mDownloadDB = new HttpDownloadDB(context, mSavePath);
        mMergeDB = new MergeDB(context);
        mUnzipDB = new UnzipDB(context);
        mIncreDB = new IncrementDB(context);
    }

    public String getSavePath() {
        return mSavePath;
    }

    /**
     * True only when the increment helper reports a non-empty database path and a file exists at
     * that path.
     */
    public boolean isDBFileExist() {
        String strPath = "";
        if (mUnzipDB != null) {
            strPath = mIncreDB.getDBFilePath();
        }

        boolean bExist = strPath.length() > 0 && FileFunction.fileIsExists(strPath);
        return bExist;
    }

    /**
     * Returns true while the persisted update step is below 4.
     */
    public boolean CheckUpdateDB() {
        boolean bContinue = false;
        if (getPrefUpdateDBStep() < 4) {
            bContinue = true;
        }
        return bContinue;
    }

    public void start() {
        startDownloadDB();
    }

    /**
     * Builds the check URL from the saved data version. If recommend data is missing, the version
     * and stored step go back to 0, so the server sends a full database. For example, saved
     * version 12 with no recommend rows requests "...db_version=0".
     */
    private void startDownloadDB() {
        int nVersion = getSavedDataVersion();
        /** Reset the version when the recommend data is empty. */
        if (nVersion > 0 && FilmDBUtil.getRecommendCount() <= 0) {
            nVersion = 0;
            setSavedDataVersion(nVersion);
            setPrefUpdateDBStep(0);
        }
        String strUrl = mDownloadUrl + String.valueOf(nVersion);
        mDownloadDB.CheckNewVersion(strUrl);
    }

    private void startMergeDB(String strFilePath) {
        MergeDB.MergeParam param = new MergeDB.MergeParam();
        param.mSrcFile = strFilePath;
        mMergeDB.MergeInThread(param);
    }

    /**
     * Unzips the file at mMergedFullPath into a "tmp_db" folder under the save path.
     */
    private void startUnzipDB(String strFilePath) {
        UnzipDB.UnzipParam param = new UnzipDB.UnzipParam();
        param.mZipFile = mMergedFullPath;
        param.mDestFolder = new File(mSavePath, "tmp_db").getAbsolutePath();
        mUnzipDB.unzipInThread(param);
    }

    /**
     * Passes along the update mode learned from the version check, so the increment helper uses
     * the mode the server returned.
     */
    private void startIncrementDB(String strUpzipPath) {
        mIncreDB.startUpdateDataInThread(strUpzipPath, mDownloadDB.getUpdateMode());
    }

    /**
     * Restarts one stage from the paths stored by earlier successes; retrying merge, unzip or
     * increment needs the previous stage's path to have been set.
     */
    public void retry(int nStep) {
        switch (nStep) {
            case RETRY_STEP_DOWNLOAD:
                startDownloadDB();
                break;
            case RETRY_STEP_MERGE:
                startMergeDB(mDownloadZipFullPath);
                break;
            case RETRY_STEP_UNZIP:
                startUnzipDB(mMergedFullPath);
                break;
            case RETRY_STEP_INCREMENT:
                startIncrementDB(mUnzipFullPath);
                break;
            default:
                break;
        }
    }

    /**
     * Advances the pipeline: each success event stores its output path and starts the next stage,
     * and each failure event records which stage to retry.
     */
    public void onEvent(DownloadTaskEvent event) {
        switch (event.mMsgType) {
            case 1006:{
                TaskStatus taskStatus = (TaskStatus) event.mMsgData;
                // Status 2 means the peer-to-peer download finished; peer-to-peer is stopped
                // before the merge reads the file.
                if (taskStatus.mTaskStatus == 2) {
                    mDownloadZipFullPath = mDownloadDB.getSaveFullPath();
                    mDownloadDB.stopP2PDownload();
                    startMergeDB(mDownloadZipFullPath);
                }
                break;
            }
            case 1214:
            case 1204:
                mDownloadZipFullPath = (String) event.mMsgData;
                startMergeDB(mDownloadZipFullPath);
                // Both direct-download success types clear the peer-to-peer flag after the merge
                // has been started.
                setUsedP2PDownload(false);
                break;
            case 1203:
                mCurStep = RETRY_STEP_DOWNLOAD;
                break;
            case 1208:
                mMergedFullPath = (String) event.mMsgData;
                startUnzipDB(mMergedFullPath);
                break;
            case 1207:
                mCurStep = RETRY_STEP_MERGE;
                break;
            case 1212:
                mUnzipFullPath = (String) event.mMsgData;
                startIncrementDB(mUnzipFullPath);
                break;
            case 1211:
                mCurStep = RETRY_STEP_UNZIP;
                break;
            case 1221: {
                // After the increment, the journal is deleted and the film database session is
                // reset, so later reads see the updated data; then 1298 reports completion.
                mIncreDB.deleteDBJournal(mIncreDB.mDestDBFile);
                FilmDBUtil.resetSession(getContext());
                postEvent(1298, null);
                break;
            }
            case 1219:
                mCurStep = RETRY_STEP_INCREMENT;
                break;
            case 1224:
                mCurStep = RETRY_STEP_DOWNLOAD;
                // A file error sends the retry back to a fresh download and deletes the downloaded
                // database first.
                mDownloadDB.deleteDB();
                break;
            case 1215:{
                retry(mCurStep);
                break;
            }
            case 1298:
                // Persists the new data version only once the whole pipeline has finished, so an
                // interrupted update asks again with the old version.
                setSavedDataVersion(mDownloadDB.getDataVersion());
                break;
            default:
                break;
        }
    }

    /**
     * Only the download helper is told to clean up; the other stage helpers and the singleton stay
     * as they are.
     */
    public void onDestory(){
        if (mDownloadDB != null) {
            mDownloadDB.onDestory();
        }
    }
}
