/*
 * Stand-in for the Xunlei download engine's P2spTaskParam (com.xunlei.downloadlib), which the Maven registry does
 * not serve. Built by the app with the 9-argument constructor and passed to createP2spTask().
 */
package com.xunlei.downloadlib.parameter;

public class P2spTaskParam {
    public String mFileName;
    public String mFilePath;
    public String mUrl;
    public String mCookie;
    public String mRefUrl;
    public String mUser;
    public String mPass;
    public int mCreateMode;
    public long mSeqId;

    public P2spTaskParam(String fileName, String filePath, String url, String cookie, String refUrl,
                         String user, String pass, int createMode, long seqId) {
        mFileName = fileName;
        mFilePath = filePath;
        mUrl = url;
        mCookie = cookie;
        mRefUrl = refUrl;
        mUser = user;
        mPass = pass;
        mCreateMode = createMode;
        mSeqId = seqId;
    }
}
