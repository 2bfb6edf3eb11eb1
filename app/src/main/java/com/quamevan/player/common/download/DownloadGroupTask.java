/*
 * Downloads a segmented video playlist (M3U8, or an ffconcat list for the bilibili source) into a
 * local folder, turns each entry into an absolute URL, and tracks which entries already exist
 * there as numbered .dat files. resetUrl fetches the playlist, parses it, and sets the download
 * index to the count of .dat files found. A caller can then loop with curUrl, curLocalName and
 * nextDownload until isDone. mAllFiles, mDownloadFiles and mDownloadIndex are shared state that
 * the parse and rescan methods replace wholesale, and generatePlay writes a "_play" copy of the
 * playlist that points at the local files.
 */
package com.quamevan.player.common.download;

import android.content.Context;
import android.util.Log;

import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.FileUtils;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.VideoUtil;
import com.quamevan.player.common.plugins.PluginMidWareManager;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DownloadGroupTask {

    /**
     * One hour in milliseconds; isTimeout compares the age of mReqPlayUrlTime against it.
     */
    public static final int MAX_TIME_OUT                    = 60*60*1000;               // 3600000

    public ArrayList<String> mDownloadFiles                 = new ArrayList<String>();            // 已经下载的文件
    public ArrayList<String> mAllFiles                      = new ArrayList<String>();            // M3U8中所有文件, 用于生成play.m3u8
    public String mSrcLocalPath, mLocalParentPath;              // m3u8文件保存路径, 所有下载保存.dat所在文件夹
    protected int mDownloadIndex                            = 0;                     // 当前下载文件编号
    public long mFileTotalSize                              = 0;                     // 文件总的大小
    public long mDownloadSize                               = 0;                     // 已经下载大小
    public String mStrUrl                                   = "";                    // M3U8或者具体
    public long mSubGroupId                                 = 0;
    public long mAutoId                                     = 0;
    public String mInitUrl                                  = "";

    public String mSavePath                                 = ""; 
    public String mSource                                   = "";

    protected M3U8Parser mParser                            = new M3U8Parser();
    protected FFConcatParser mFFParser                      = new FFConcatParser();
    public long mReqPlayUrlTime                             = 0;                     // 再次重新请求的时间
    public String mThreadDownloadUrl;
    public String mThreadDownloadLocalPath;                                          // 下载的目标路径

    public DownloadGroupTask() {
    }

    /**
     * True once at least an hour has passed since resetUrl last succeeded; while mReqPlayUrlTime
     * is still 0 it is always true.
     */
    public boolean isTimeout() {
        return (System.currentTimeMillis() - mReqPlayUrlTime) < MAX_TIME_OUT ? false : true;
    }

    /**
     * Compares counts only: 5 entries and 5 .dat files give true, and an empty playlist always
     * gives false even with files on disk.
     */
    public boolean isDone() {
        boolean bRet = false;
        if (mAllFiles != null && mDownloadFiles != null ) {
            if (mAllFiles.size() > 0 && mAllFiles.size() <= mDownloadFiles.size()) {
                bRet = true;
            }
        }
        return bRet;
    }

    protected Context mContext;

    /**
     * On success this resumes the task: the playlist is saved under mSavePath, parsed against the
     * new URL, and the index is set to the number of .dat files already on disk, so 3 files found
     * means entry 3 is next. mStrUrl is assigned before parsing because relative entries are
     * resolved against it. If the download returns an empty path nothing changes, including the
     * request time.
     */
    public void resetUrl(String strDownloadUrl) {
        if (mSource.equals(VideoUtil.SOURCE_BILIBILI)) {         // bilibili 
            String strLocalM3U8 = this.downloadFFConcat(strDownloadUrl, mSavePath);
            if (strLocalM3U8.length() > 0) {
                this.mStrUrl = strDownloadUrl;
                this.ParseFFConcat(strLocalM3U8);
                setDownloadIndex(this.getDownloadFileCount());
                this.mReqPlayUrlTime = System.currentTimeMillis();
            }
        } else {
            String strLocalM3U8 = this.downloadM3U8(strDownloadUrl, mSavePath);
            if (strLocalM3U8.length() > 0) {
                this.mStrUrl = strDownloadUrl;
                this.ParserM3U8(strLocalM3U8);
                setDownloadIndex(this.getDownloadFileCount());
                this.mReqPlayUrlTime = System.currentTimeMillis();
            }
        }
    }
    
    /**
     * Retries the parse up to 10 times, 200 ms apart, for about two seconds, stopping at the first
     * non-empty result; if every try is empty, the empty list is kept.
     */
    public void ParseFFConcat(String strLocalPath) {
        int nTimeOut = 10;
        while (nTimeOut-- > 0) {
            mAllFiles = mFFParser.Parser(strLocalPath);
            // 检查列表是否完整URL
            String strHeaderUrl = findUrlHeader(this.mStrUrl);
            for (int i = 0; i < mAllFiles.size(); i++) {
                String strSubUrl = mAllFiles.get(i);
                if(isNoHeaderUrl(strSubUrl)) {
                    mAllFiles.set(i, joinUrl(strHeaderUrl, strSubUrl));
                }

            }
            if (mAllFiles.size() > 0)
                break;
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The playlist's folder is also where entries are saved, so the rescan of .dat files there
        // replaces mDownloadFiles.
        mSrcLocalPath = strLocalPath;
        File file = new File(mSrcLocalPath);
        mLocalParentPath = file.getParent();
        mDownloadFiles = seachFiles(mLocalParentPath);
        Log.i("DOWNLOAD_MAIN", "files = " + String.valueOf(mAllFiles.size()) + ", download_files = " + String.valueOf(mDownloadFiles.size()));
    }

    /**
     * Treats the download URL itself as the single entry of the list, with no parsing or URL
     * joining.
     */
    public void ParserBiliBili(String strLocalPath, String strDownloadUrl) {
        mAllFiles.clear();
        mAllFiles.add(strDownloadUrl);
        mSrcLocalPath = strLocalPath;
        File file = new File(mSrcLocalPath);
        mLocalParentPath = file.getParent();
        mDownloadFiles = seachFiles(mLocalParentPath);
    }

    /**
     * Same flow as ParseFFConcat, but parsed with M3U8Parser.
     */
    public void ParserM3U8(String strLocalPath) {
        int nTimeOut = 10;
        while (nTimeOut-- > 0) {
            mAllFiles = mParser.Parser(strLocalPath);
            // 检查列表是否完整URL
            String strHeaderUrl = findUrlHeader(this.mStrUrl);
            for (int i = 0; i < mAllFiles.size(); i++) {
                String strSubUrl = mAllFiles.get(i);
                if(isNoHeaderUrl(strSubUrl)) {
                    mAllFiles.set(i, joinUrl(strHeaderUrl, strSubUrl));
                }

            }
            if (mAllFiles.size() > 0)
                break;
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mSrcLocalPath = strLocalPath;
        File file = new File(mSrcLocalPath);
        mLocalParentPath = file.getParent();
        mDownloadFiles = seachFiles(mLocalParentPath);
        Log.i("DOWNLOAD_MAIN", "files = " + String.valueOf(mAllFiles.size()) + ", download_files = " + String.valueOf(mDownloadFiles.size()));
    }

    /**
     * Reserves a path named after the MD5 of strUrl plus ".mp4" in the folder and deletes any file
     * already there; the folder path itself comes back only when initM3U8Folder yields an empty
     * string.
     */
    public String createBiliBiliFolder(String strUrl, String strFolderPath) {
        String strRet = strFolderPath;
        String strFolder = initM3U8Folder(strFolderPath);
        if (strFolder.length() > 0) {
            String strM3U8Name = FileFunction.MD5String(strUrl) + ".mp4";
            File file = new File(strFolder, strM3U8Name);
            file.delete();
            strRet = file.getAbsolutePath();
        }
        return strRet;
    }

    public String downloadM3U8(String strUrl, String strFolderPath) {
        return downloadMedia(strUrl, strFolderPath, ".m3u8");
    }

    public String downloadFFConcat(String strUrl, String strFolderPath) {
        return downloadMedia(strUrl, strFolderPath, ".ffconcat");
    }

    /**
     * The local name comes from the MD5 of mInitUrl, not strUrl, so refreshing the remote URL
     * overwrites the same playlist file; the static generatePlay rebuilds this same name.
     */
    private String downloadMedia(String strUrl, String strFolderPath, String strExt) {
        String strRet = "";
        String strFolder = initM3U8Folder(strFolderPath);

        if (strFolder.length() > 0) {
            String strM3U8Name = FileFunction.MD5String(mInitUrl) + strExt;
            File file = new File(strFolder, strM3U8Name);
            String strPath = file.getAbsolutePath();
            strRet = strPath;
            // A strUrl that is not an existing local file is fetched over HTTP into a ".new" file,
            // and the old playlist is replaced only after a download succeeds, so a failed attempt
            // leaves the previous copy in place.
            if(!FileUtils.fileIsExists(strUrl)) {
                File fileNew = new File(strPath + ".new");
                fileNew.delete();
                // Up to 10 attempts, 200 ms apart; if all fail the method returns "" and resetUrl
                // makes no change.
                int nTimes = 10;
                while (nTimes > 0) {
                    if (HttpConnectionUtil.downloadFile(strUrl, fileNew.getAbsolutePath(), "GET")) {
                        file.delete();
                        fileNew.renameTo(file);
                        strRet = strPath;
                        break;
                    }
                    strRet = "";
                    try {
                        Thread.sleep(200);
                        nTimes--;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // For a local source the existing target is removed and pullAwayConcat receives
                // the source and the target path; that target path is returned whatever the call
                // does.
                file.delete();
                PluginMidWareManager.Companion.pullAwayConcat(strUrl, strRet);
            }
        }
        return strRet;
    }

    /**
     * Creates the folder and any parents if missing and returns its absolute path; the result of
     * mkdirs is not checked.
     */
    public String initM3U8Folder(String strFolderPath) {
        File file = new File(strFolderPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        String strM3U8Folder = file.getAbsolutePath();
        return strM3U8Folder;
    }

    /**
     * Returns the Content-Length of a GET with a 6 s connect timeout. Any status but 200, or any
     * exception, gives 0, and a response without a length gives -1. Asking for identity encoding
     * keeps the length equal to the raw byte count.
     */
    public int getHttpFileSize(String strUrl) {
        int fileLength = 0;
        URL url;
        try {
            url = new URL(strUrl);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setConnectTimeout(6 * 1000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.setRequestProperty("Accept-Language", "zh-CN");
            conn.setRequestProperty("Referer", strUrl);
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");

            conn.connect();
            int nResponseCode = conn.getResponseCode();
            if(nResponseCode == 200) {
                fileLength = conn.getContentLength();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return fileLength;
    }

    /**
     * Sums the sizes of all entries. One entry of unknown length makes the whole total -1, so
     * sizes 100, 200 and -1 give -1, while a failed request only adds 0.
     */
    public long calcM3U8TotalSize() {
        mFileTotalSize = 0;
        for (int i = 0; i < mAllFiles.size(); i++) {
            String strUrl = mAllFiles.get(i);
            int len = getHttpFileSize(strUrl);
            if(len >= 0) {
                mFileTotalSize += len;
            } else {
                mFileTotalSize = -1;
                break;
            }
        }
        return mFileTotalSize;
    }

    /**
     * Returns "" when the index is past the end, as after nextDownload on the last entry.
     */
    public String curUrl() {
        String strReturn = "";
        if (this.mDownloadIndex >= 0 && this.mDownloadIndex < this.mAllFiles.size()) {
            strReturn = this.mAllFiles.get(this.mDownloadIndex);
        } else {
            Log.e("error", "DownloadGroupTask->cur Url is error");
        }
        return strReturn;
    }
    
    /**
     * Checks whether the .dat file for the current index is already in the playlist folder.
     */
    public boolean isExist() {
        File file = new File(mLocalParentPath, curLocalName());
        return file.exists();
    }

    /**
     * Index 7 gives "0007.dat". The width is a minimum, so 12345 gives "12345.dat". The padding
     * keeps name order equal to index order up to 9999 entries, which the name sort in seachFiles
     * depends on.
     */
    public String curLocalName() {
        String strName = "";
        if (mSource.equals(VideoUtil.SOURCE_BILIBILI)) {
            strName = String.format("%04d.dat", getDownloadIndex());
        } else {
            strName = String.format("%04d.dat", getDownloadIndex());
        }

        return strName;
    }

    public String LocalPath() {
        return this.mLocalParentPath;
    }

    /**
     * Used as the resume index, which matches the next missing entry only when the files on disk
     * are 0000 to n-1 with no gaps.
     */
    public int getDownloadFileCount() {
        return this.mDownloadFiles.size();
    }

    public void nextDownload() {
        mDownloadIndex += 1;
    }
    
    public void setDownloadIndex(int nIndex) {
        this.mDownloadIndex = nIndex;
    }

    public int getDownloadIndex() {
        return this.mDownloadIndex;
    }

    /**
     * Returns the absolute paths of the .dat files in strDir.
     */
    public static ArrayList<String> seachFiles(String strDir) {
        return seachFiles(strDir, ".dat");
    }

    /**
     * Returns absolute paths ending in strExt, ordered by name with directories first; a path that
     * is not a directory gives an empty list.
     */
    public static ArrayList<String> seachFiles(String strDir, String strExt) {
        ArrayList<String> arfiles = new ArrayList<String>();
        File fDir = new File(strDir);
        if (fDir.isDirectory()) {
            File[] files = fDir.listFiles();
            // Arrays.asList is backed by the array, so sorting the list also sorts files, which
            // the loop below walks.
            List<File> fileList = Arrays.asList(files);
            Collections.sort(fileList, new Comparator<File>(){
                @Override
                public int compare(File o1, File o2) {
                    if (o1.isDirectory() && o2.isFile())
                        return -1;
                    if (o1.isFile() && o2.isDirectory())
                        return 1;
                    return o1.getName().compareTo(o2.getName());
                }
            });
            for (File file : files) {
                String path = file.getAbsolutePath();
                if (path.endsWith(strExt))
                    arfiles.add(path);
            }
        }
        return arfiles;
    }

    /**
     * Renames each .tmp file in the folder to .dat by swapping the last extension, e.g. 0003.tmp
     * to 0003.dat; renameTo results are not checked.
     */
    public void renameFiles(String strDir) {
        File fDir = new File(strDir);
        String strExt = ".tmp";
        if (fDir.isDirectory()) {
            File[] files = fDir.listFiles();
            for (File file : files) {
                String path = file.getAbsolutePath();
                if (path.endsWith(strExt)) {
                    File afile = new File(path);
                    int nPos = path.lastIndexOf('.');
                    if (nPos > 0) {
                        String strDestFile = path.substring(0, nPos) + ".dat";
                        afile.renameTo(new File(strDestFile));
                    }
                }
            }
        }
    }

    /**
     * 存在路径  mSrcLocalPath + "_play"
     */
    public String generatePlay() {
        // Picks the parser that matches the saved playlist type. It deletes any old "_play" file
        // and rescans the folder when the counts differ, so Replace gets the current .dat list.
        BaseParser mParserBase;
        if (mSource.equals(VideoUtil.SOURCE_BILIBILI)) {
            mParserBase = mFFParser;
        } else {
            mParserBase = mParser;
        }
        String strPlayPath = mSrcLocalPath + "_play";
        FileFunction.deleteFile(strPlayPath);
        // The rescan happens only when the counts differ and the playlist file still exists;
        // otherwise the cached list is passed on.
        if(mDownloadFiles.size() != mAllFiles.size()) {
            File file = new File(mSrcLocalPath);
            if(file.exists()) {
                String strParent =  file.getParent();
                mDownloadFiles = seachFiles(strParent);
            } else {
                LogUtil.d("generatePlay->mSrcLocalPath is not exist,  ", mSrcLocalPath);
            }
        }
        mParserBase.Replace(mSrcLocalPath, strPlayPath, mDownloadFiles);
        return strPlayPath;
    }

    protected String findUrlHeader(String strUrl) {
        String strHeaderUrl = "";
        int nEndPos = strUrl.lastIndexOf('/');
        if(nEndPos > 0) {
            strHeaderUrl = strUrl.substring(0, nEndPos + 1);
        }
        return strHeaderUrl;
    }

    private String joinUrl(String strHeaderUrl, String strSubUrl) {
        if (strSubUrl.startsWith("/")) {
            int nHostPos = strHeaderUrl.indexOf("://");
            int nPathPos = nHostPos >= 0 ? strHeaderUrl.indexOf('/', nHostPos + 3) : -1;
            if (nPathPos > 0) {
                return strHeaderUrl.substring(0, nPathPos) + strSubUrl;
            }
        }
        return strHeaderUrl + strSubUrl;
    }

    protected boolean isNoHeaderUrl(String strUrl) {
        String[] arUrlHeader = {
                "http://",
                "https://",
                "ftp://"
        };
        boolean bRet = true;
        String strLowUrl = strUrl.toLowerCase();
        for (int i = 0 ; i <arUrlHeader.length; i++) {
            int nPos = strLowUrl.indexOf(arUrlHeader[i]);
            if(nPos >= 0) {
                bRet = false;
                break;
            }
        }
        return bRet;
    }
    
    /**
     * Rebuilds the playlist name from the MD5 of strInitUrl, the same name downloadMedia uses, so
     * a "_play" file can be made without a task object. strLocalPath may be the folder or an
     * existing file in it; a file is replaced by its parent.
     */
    public static String generatePlay(String strSource, String strLocalPath, String strInitUrl) {
        String strExt = "";
        if (strSource.equals(VideoUtil.SOURCE_BILIBILI)) {
            strExt = ".ffconcat";
        } else {
            strExt = ".m3u8";
        }
        String strM3U8Name = FileFunction.MD5String(strInitUrl) + strExt;
        
        File file = new File(strLocalPath);
        String strParent = strLocalPath;
        if (file.isFile() && file.exists()){
            strParent = file.getParent();
        }
        String strPlayPath = "";
        if (strSource.equals(VideoUtil.SOURCE_BILIBILI)) {
            File filePlay = new File(strParent, strM3U8Name);
            strPlayPath = filePlay.getAbsolutePath() + "_play";
            FileFunction.deleteFile(strPlayPath);
            ArrayList<String> mDownloadFiles = seachFiles(strParent);
            FFConcatParser Parser = new FFConcatParser();
            Parser.Replace(filePlay.getAbsolutePath(), strPlayPath, mDownloadFiles);
        } else {
            File filePlay = new File(strParent, strM3U8Name);
            strPlayPath = filePlay.getAbsolutePath() + "_play";
            FileFunction.deleteFile(strPlayPath);
            ArrayList<String> mDownloadFiles = seachFiles(strParent);
            M3U8Parser Parser = new M3U8Parser();
            Parser.Replace(filePlay.getAbsolutePath(), strPlayPath, mDownloadFiles);
        }
        return strPlayPath;
    }

}
