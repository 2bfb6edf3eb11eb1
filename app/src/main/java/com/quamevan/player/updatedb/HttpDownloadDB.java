/*
 * Checks a remote update descriptor over HTTP GET and, when it parses as acceptable, downloads the
 * file it points to into mSavePath under a name equal to its MD5. CheckNewVersion's callback hands
 * the JSON to ParseJson, which stores the result in mUpdateInfo. startDownloadInThread then runs
 * StartDownload on a new thread, which reads mUpdateInfo and sets mSaveFullPath. The transfer goes
 * either through xUtils HttpUtils or through a P2PDownloadFile created on first use, and outcomes
 * are reported mainly as numbered events. Preferences from UpdateDBBase record the in-progress
 * MD5, the update step and whether P2P was used.
 */
package com.quamevan.player.updatedb;

import android.content.Context;
import android.os.Environment;

import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.FileUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class HttpDownloadDB extends UpdateDBBase {
    public static final int PARSE_NO_ERROR = 0;
    public static final int PARSE_CODE_ERROR = 1;
    public static final int PARSE_LOWAPP_ERROR = 2;
    public static final int PARSE_NOTEXIST_ERROR = 3;
    /**
     * Directory that receives the download; the full file path is this directory joined with the
     * remote MD5.
     */
    private String mSavePath = "";
    /**
     * Replaced on every ParseJson call and read by the download code, so ParseJson must run before
     * StartDownload, getDataVersion or getUpdateMode.
     */
    private UpdateDBInfo mUpdateInfo = null;
    private String mSaveFullPath = "";
    /**
     * Created on the first startP2PDownload call and reused afterwards.
     */
    private P2PDownloadFile mP2PDownload = null;

    public HttpDownloadDB(Context context) {
        super(context);
        mSavePath = Environment.getExternalStorageDirectory().getPath();
    }

    public HttpDownloadDB(Context context, String strPath) {
        super(context);
        mSavePath = strPath;
    }


    public String getSaveFullPath() {
        return mSaveFullPath;
    }

    /**
     * Returns true only if the handler is already in SUCCESS when send returns; the parse result
     * and any follow-up arrive later through the callback as events.
     */
    public boolean CheckNewVersion(String strUrl) {
        if (UtilBase.isDebug()) {
        }
        postEvent(1201, null);
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000 * 10);
        HttpHandler handler = http.send(HttpRequest.HttpMethod.GET,
                strUrl,
                null,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {


                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        String strJson = responseInfo.result;
                        int nCode = ParseJson(strJson);
                        // Only PARSE_NO_ERROR moves on to the download; every other result posts
                        // an event and stops.
                        switch (nCode) {
                            case PARSE_NO_ERROR:
                                startDownloadInThread();
                                break;
                            case PARSE_CODE_ERROR:
                                // mUpdateInfo is not null here because ParseJson assigns it before
                                // parsing.
                                postEvent(1203, mUpdateInfo.mMessage);
                                break;
                            case PARSE_LOWAPP_ERROR:
                                postEvent(1217, null);
                                break;
                            case PARSE_NOTEXIST_ERROR:
                                postEvent(1298, null);
                                break;

                        }

                    }


                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        // Code 0 is posted straight to EventBus as a DownloadTaskEvent; any other
                        // code goes through postEvent with the message.
                        if (exception.getExceptionCode() == 0) {
                            DownloadTaskEvent event = new DownloadTaskEvent(1223, null);
                            EventBus.getDefault().post(event);

                        } else {
                            postEvent(1203, msg);
                        }

                    }


                });

        // Event 1213 is posted here only when the handler has already failed by the time send
        // returns; later failures go through onFailure.
        HttpHandler.State state = handler.getState();
        if (state == HttpHandler.State.FAILURE) {
            postEvent(1213, null);

        }
        return state == HttpHandler.State.SUCCESS;
    }

    /**
     * Moves StartDownload off the calling thread, which for CheckNewVersion is the HTTP callback;
     * StartDownload recomputes the same path itself.
     */
    public void startDownloadInThread() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                final String strUrl = mUpdateInfo.mLink;
                final String strRemoteMD5 = mUpdateInfo.mMD5;
                final String strFileName = strRemoteMD5;
                String strLocalPath = new File(mSavePath,
                        strFileName).getAbsolutePath();
                mSaveFullPath = strLocalPath;
                StartDownload();

            }
        });
        thread.start();
    }

    public boolean isRequireLowApp(int nLowAppCode) {
        // Accepts any required value up to 1: a descriptor asking for 1 or 0 passes, one asking
        // for 2 gives PARSE_LOWAPP_ERROR.
        return 1 >= nLowAppCode;

    }

    public int ParseJson(String strJson) {
        // Starts as PARSE_CODE_ERROR, so a parse exception or any status other than 200 or 404
        // returns it; example: status 500 gives PARSE_CODE_ERROR.
        int nStatus = PARSE_CODE_ERROR;
        try {

            mUpdateInfo = new UpdateDBInfo();
            mUpdateInfo.Parse(strJson);
            if (mUpdateInfo.mCode == 200) {
                boolean bRet = isRequireLowApp(mUpdateInfo.mMinAppVersion);
                if (bRet) {
                    nStatus = PARSE_NO_ERROR;
                } else {
                    nStatus = PARSE_LOWAPP_ERROR;
                }

            } else if (mUpdateInfo.mCode == 404) {
                nStatus = PARSE_NOTEXIST_ERROR;
            }
        } catch (Exception e) {

        }
        return nStatus;
    }

    public void deleteDB() {
        // Deletes whatever path the last StartDownload or startDownloadInThread computed.
        FileFunction.deleteFile(mSaveFullPath);
    }

    public boolean StartDownload() {
        boolean bRet = true;
        if (mUpdateInfo == null) return false;

        int nOldVersion = getSavedDataVersion();
        int nNewVersion = mUpdateInfo.mCurVersion;
        // Example: saved version 7 and descriptor version 7 post 1222 and return true without
        // touching the file.
        if (nOldVersion >= nNewVersion) {
            bRet = true;
            postEvent(1222, null);
            return bRet;
        }

        String strUrl = mUpdateInfo.mLink;
        final String strRemoteMD5 = mUpdateInfo.mMD5;
        final String strFileName = strRemoteMD5;

        String strLocalPath = new File(mSavePath,
                strFileName).getAbsolutePath();
        mSaveFullPath = strLocalPath;
        boolean bSameMD5 = getNoteCompleteDBMD5().equals(strRemoteMD5);
        // When the recorded in-progress MD5 equals the remote one and fileIsExpire reports false
        // for the file, the download is skipped and event 1214 carries the path.
        if (bSameMD5) {
            boolean bRedownload = FileFunction.fileIsExpire(strLocalPath,
                    strRemoteMD5);
            if (!bRedownload) {
                bRet = true;
                postEvent(1214, strLocalPath);
                return bRet;
            }
        } else {
            // Otherwise any file already at the path is deleted, so the resuming download starts
            // from zero.
            FileFunction.deleteFile(strLocalPath);
        }
        // Recorded before the transfer starts, so a later run can recognise the same target.
        setNotCompleteDBMD5(strRemoteMD5);
        setPrefUpdateDBStep(1);


        // Debug builds and installs that used P2P before always take the P2P path; only the
        // remaining case uses HTTP and clears the P2P flag.
        if (UtilBase.isDebug()) {
            startP2PDownload(mUpdateInfo.mLink, mSaveFullPath);
        } else if (isUsedP2PDownload()) {
            startP2PDownload(mUpdateInfo.mLink, mSaveFullPath);
        } else {

            setUsedP2PDownload(false);

            HttpUtils http = new HttpUtils();
            http.configCurrentHttpCacheExpiry(1000 * 6);

            HttpHandler<File> handler = http.download(strUrl,
                    strLocalPath,
                    true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
                    true, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
                    new RequestCallBack<File>() {

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                            super.onLoading(total, current, isUploading);
                            // Example: total 2000 and current 500 give 25. With total 0 the double
                            // division yields NaN or infinity, which the cast turns into 0 or
                            // Integer.MAX_VALUE.
                            int nPercent = (int) (current * 100.0 / total);
                            postEvent(1202, nPercent);
                            if (UtilBase.isDebug()) {
                                if (nPercent > 40) {
                                }
                            }
                        }

                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            onDownloadFinished();

                        }


                        @Override
                        public void onFailure(HttpException exception, String msg) {
                            int nCode = exception.getExceptionCode();
                            // A connection reset switches this download to P2P with the same link
                            // and path; startP2PDownload also sets the P2P flag, so later
                            // StartDownload calls go straight to P2P.
                            boolean bRet = isECONNRESET(msg);
                            if (bRet) {
                                startP2PDownload(mUpdateInfo.mLink, mSaveFullPath);
                                return;
                            }
                            if (nCode == 0) {
                                DownloadTaskEvent event = new DownloadTaskEvent(1213, null);
                                EventBus.getDefault().post(event);

                            } else if (nCode == 416) {
                                // range not satisfiable: the file is already complete
                                onDownloadFinished();
                            } else {
                                postEvent(1203, msg);
                            }

                        }
                    });
            HttpHandler.State state = handler.getState();
            if (state == HttpHandler.State.FAILURE) {
                postEvent(1213, null);

            }
            // As in CheckNewVersion, the result is the handler state right after download returns,
            // not the final outcome.
            bRet = state == HttpHandler.State.SUCCESS;

        }

        return bRet;
    }


    private void onDownloadFinished() {
        // The finished file is checked against mUpdateInfo.mMD5 with fileIsExpire; a failed check
        // deletes it and posts 1213, a passing one posts 1204 with the path.
        if (FileFunction.fileIsExpire(mSaveFullPath, mUpdateInfo.mMD5)) {
            FileFunction.deleteFile(mSaveFullPath);
            postEvent(1213, null);
        } else {
            postEvent(1204, mSaveFullPath);
        }
    }

    public int getDataVersion() {
        return mUpdateInfo.mCurVersion;
    }

    public String getUpdateMode() {
        return mUpdateInfo.mUpdatemode;
    }


    public boolean isECONNRESET(String strError) {
        boolean bRet = false;
        // True only when the text occurs after at least one other character, since a match at
        // index 0 gives 0.
        if (strError.indexOf("ECONNRESET ") > 0) {
            bRet = true;
        }
        return bRet;
    }

    public void startP2PDownload(String strUrl, String strLocal) {
        // The P2P helper is rooted at the parent directory of the first local path passed in, and
        // Init runs once; later calls reuse it for any path.
        if (mP2PDownload == null) {
            String strParentPath = FileUtils.getParentPath2(strLocal);
            mP2PDownload = new P2PDownloadFile(getContext(), strParentPath, UtilBase.getVersionName());
            mP2PDownload.Init();

        }

        int nCreateMode = 1;

        mP2PDownload.addDownloadFile(strUrl, strLocal, nCreateMode);
        setUsedP2PDownload(true);
    }

    /**
     * Only clears the running state; onDestory also calls stopAllTask.
     */
    public void stopP2PDownload() {
        if (mP2PDownload != null) {
            mP2PDownload.setRunningState(false);
        }
    }

    public void onDestory() {
        if (mP2PDownload != null) {
            mP2PDownload.setRunningState(false);
            mP2PDownload.stopAllTask();
        }
    }
}
