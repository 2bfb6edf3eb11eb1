/*
 * Drives the P2P download engine: it initialises and shuts the engine down and turns
 * DownloadRawTask requests into running engine tasks. CreateTask resolves the link and picks a
 * file name. It then creates either a torrent task or a P2SP task, starts it and checks it for an
 * early error. On failure it stops and releases the task; on success it fills the feedback and
 * registers the task with the base class. Engine calls return 9000 on success, and the last engine
 * code is what CreateTask returns.
 */
package com.quamevan.player.common.download;

import android.content.Context;

import com.quamevan.player.common.FileFunction;
import com.xunlei.downloadlib.XLDownloadManager;
import com.xunlei.downloadlib.parameter.BtIndexSet;
import com.xunlei.downloadlib.parameter.BtTaskParam;
import com.xunlei.downloadlib.parameter.GetTaskId;
import com.xunlei.downloadlib.parameter.P2spTaskParam;
import com.xunlei.downloadlib.parameter.TorrentFileInfo;
import com.xunlei.downloadlib.parameter.TorrentInfo;
import com.xunlei.downloadlib.parameter.UrlQuickInfo;
import com.xunlei.downloadlib.parameter.XLTaskInfo;

import java.io.File;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Task manager on the P2P download engine (XLDownloadManager).
 */
public class DownloadManagerXL extends DownloadManagerBase {

    /**
     * A process-wide counter shared by all instances; the first id it hands out is 1.
     */
    private static final AtomicLong sSeqId = new AtomicLong(0);

    protected XLDownloadManager xlDownloadManager = XLDownloadManager.getInstance();

    public DownloadManagerXL(Context context, String strSavePath, String strVer) {
        super(context, strSavePath, strVer);
    }

    /**
     * 9000 is the engine's success code.
     */
    public boolean initXunlei() {
        return xlDownloadManager.init(getContext()) == 9000;
    }

    public void unInit() {
        xlDownloadManager.uninit();
    }

    /**
     * A new sequence id for a task, unless the caller already has one (>= 0).
     */
    public long getSeqId(long nSeqId, String strUrl) {
        // Worked values: -1 gives the next counter value, and 5 is returned unchanged.
        return nSeqId >= 0 ? nSeqId : sSeqId.incrementAndGet();
    }

    public int getTaskError(long nTaskId) {
        // Returns the error code the engine records for the task; CreateTask treats 0 as no error.
        XLTaskInfo info = new XLTaskInfo();
        xlDownloadManager.getTaskInfo(nTaskId, 1, info);
        return info.mErrorCode;
    }

    /**
     * Creates and starts an engine task for rawTask. On success (9000) the feedback holds the task
     * id and the local file, and the task is registered so the status thread reports it.
     */
    @Override
    public int CreateTask(DownloadRawTask rawTask, TaskCookFeedback outTaskInfo) {
        // The engine's parse of the link is used when it is non-blank; otherwise the link is used
        // as given.
        String strRealUrl = xlDownloadManager.parserThunderUrl(rawTask.mStrUrl);
        if (strRealUrl == null || strRealUrl.trim().isEmpty()) {
            strRealUrl = rawTask.mStrUrl;
        }
        String strFileName = rawTask.mFileName;
        if (strFileName == null || strFileName.isEmpty()) {
            strFileName = getUrlFileName(strRealUrl);
        }
        GetTaskId taskId = new GetTaskId();
        int nError;
        // A non-null mBtIndexes marks a torrent task, whatever the URL looks like.
        if (rawTask.mBtIndexes != null) {
            // a .torrent task: its files go to a folder named after the torrent, all but the chosen ones left out
            strFileName = strFileName.replaceFirst("(?i)\\.torrent$", "");
            // strFileName has just lost any .torrent ending, case-insensitively. For example,
            // Show.Torrent becomes the folder mSavePath/Show. The sequence id is narrowed to int
            // here.
            nError = xlDownloadManager.createBtTask(new BtTaskParam(strRealUrl, new File(rawTask.mSavePath, strFileName).getPath(),
                    1, rawTask.mCreateMode, (int) getSeqId(-1L, rawTask.mStrUrl)), taskId);
            TorrentInfo info = new TorrentInfo();
            // Files are deselected only when both task creation and the torrent read succeed;
            // otherwise every file stays selected.
            if (nError == 9000 && xlDownloadManager.getTorrentInfo(strRealUrl, info) == 9000) {
                BtIndexSet deselect = new BtIndexSet(info.mSubFileInfo.length);
                int nCount = 0;
                for (TorrentFileInfo file : info.mSubFileInfo) {
                    // Wrapping both strings in commas makes the index match exact. With mBtIndexes
                    // "1,12", index 1 finds ",1," and stays selected. Index 2 looks for ",2,",
                    // which is absent from ",1,12,", so it is deselected even though "12" contains
                    // "2".
                    if (!("," + rawTask.mBtIndexes + ",").contains("," + file.mFileIndex + ",")) {
                        deselect.mIndexSet[nCount++] = file.mFileIndex;
                    }
                }
                // The array is trimmed to the entries actually filled. For example, with 5 files
                // and "0,2" selected, 3 indexes remain.
                deselect.mIndexSet = java.util.Arrays.copyOf(deselect.mIndexSet, nCount);
                xlDownloadManager.deselectBtSubTask(taskId.getTaskId(), deselect);
            }
        } else {
            P2spTaskParam param = new P2spTaskParam(strFileName, rawTask.mSavePath, strRealUrl, "", "", "", "",
                    rawTask.mCreateMode, getSeqId(-1L, rawTask.mStrUrl));
            nError = xlDownloadManager.createP2spTask(param, taskId);
        }
        if (nError == 9000) {
            xlDownloadManager.setDownloadTaskOrigin(taskId.getTaskId(), "BT");
            nError = xlDownloadManager.startTask(taskId.getTaskId());
            // Only tasks with mCreateMode 0 wait. The wait is up to 100 polls with mySleep(100)
            // between them, and it ends as soon as the quick-info state is no longer 1.
            if (nError == 9000 && rawTask.mCreateMode == 0) {
                // Wait until the engine has asked the source, so an early error is seen here.
                UrlQuickInfo quickInfo = new UrlQuickInfo();
                for (int i = 0; i < 100; i++) {
                    xlDownloadManager.getUrlQuickInfo(taskId.getTaskId(), quickInfo);
                    if (quickInfo.mState != 1) {
                        break;
                    }
                    mySleep(100);
                }
            }
            if (nError == 9000) {
                // A nonzero task error replaces the success code, so the caller sees the engine's
                // reason instead of 9000.
                int nTaskError = getTaskError(taskId.getTaskId());
                if (nTaskError != 0) {
                    nError = nTaskError;
                }
            }
            // Any task that ends in failure is stopped and released here, so no failed task stays
            // registered with the engine.
            if (nError != 9000) {
                xlDownloadManager.stopTaskWithReason(taskId.getTaskId(), 193);
                xlDownloadManager.releaseTask(taskId.getTaskId());
            }
        }
        // The feedback gets the error code even on failure; the id, paths and registration are set
        // only on success.
        updateFeedback(outTaskInfo, rawTask, nError);
        if (nError == 9000) {
            outTaskInfo.nTaskId = taskId.getTaskId();
            outTaskInfo.strUrl = rawTask.mStrUrl;
            // For a torrent task this is the folder named after the torrent; for a P2SP task it is
            // the file itself.
            outTaskInfo.mPlayUrl = new File(rawTask.mSavePath, strFileName).getAbsolutePath();
            outTaskInfo.mSavePath = rawTask.mSavePath;
            outTaskInfo.mFileName = strFileName;
            addTaskId(outTaskInfo, rawTask);
        }
        return nError;
    }

    /**
     * The file name a link saves under: the name carried by a magnet (dn=) or ed2k link, else the
     * last path part of the URL, else the MD5 of the URL.
     */
    public static String getUrlFileName(String strUrl) {
        String strName = "";
        try {
            if (strUrl.regionMatches(true, 0, "ed2k://", 0, 7)) {
                String[] parts = strUrl.split("\\|");
                if (parts.length > 2 && "file".equalsIgnoreCase(parts[1])) {
                    strName = URLDecoder.decode(parts[2], "UTF-8");
                }
            } else if (strUrl.regionMatches(true, 0, "magnet:", 0, 7)) {
                // The name is the text after dn= up to the next & or the end, URL-decoded. For
                // example, magnet:?xt=x&dn=A%20B&tr=y gives A B.
                int nPos = strUrl.indexOf("dn=");
                if (nPos >= 0) {
                    int nEnd = strUrl.indexOf('&', nPos);
                    strName = URLDecoder.decode(strUrl.substring(nPos + 3, nEnd < 0 ? strUrl.length() : nEnd), "UTF-8");
                }
            } else {
                String strPath = strUrl;
                int nCut = strPath.indexOf('?');
                if (nCut >= 0) {
                    strPath = strPath.substring(0, nCut);
                }
                int nScheme = strPath.indexOf("//");
                int nSlash = strPath.lastIndexOf('/');
                if (nSlash > nScheme + 1) {
                    strName = URLDecoder.decode(strPath.substring(nSlash + 1), "UTF-8");
                }
            }
        } catch (Exception e) {
            // A bad percent escape, or any other exception while parsing, falls through to the MD5
            // name.
            strName = "";
        }
        // Characters not allowed in file names become underscores; for example, a:b?.mp4 becomes
        // a_b_.mp4.
        strName = strName.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
        if (strName.isEmpty()) {
            // Derived from the URL, so the same link always gets the same fallback name.
            strName = FileFunction.MD5String(strUrl);
        }
        return strName;
    }

    /**
     * A download request handed to the engine.
     */
    public static class DownloadRawTask {
        public long mAutoID             = 0;                    // 数据库里索引ID
        public long mSubGroupID         = 0;
        public int mTaskMode            = 0;
        /**
         * CreateTask polls the engine for an early error only when this is 0.
         */
        public int mCreateMode          = 0;                    // 1: 指定本地文件名
        public String mInitUrl          = "";
        public String mStrUrl           = "";
        public String mSavePath         = "";
        public String mFileName         = "";
        public boolean mUsedP2P         = true;
        public Map<?, ?> mHttpHeaders   = null;
        /**
         * Null means a plain link task. Otherwise it holds comma-separated file indexes to keep;
         * for example, "0,3" keeps files 0 and 3.
         */
        public String mBtIndexes        = null;                 // .torrent 任务选中的文件序号
    }
}
