/*
 * Runs Merge on a new thread with the paths held in MergeParam. Merge posts events 1205 and 1208,
 * the latter carrying the source path, and raises the update step to 2 if it was lower.
 */
package com.quamevan.player.updatedb;

import android.content.Context;

public class MergeDB extends UpdateDBBase {

    public MergeParam mMergeParam;

    public MergeDB(Context context) {
        super(context);
    }

    public static class MergeParam {
        public String mSrcFile;
        public String mIncrementFile;
        public String mMergeFile;

    }


    public void MergeInThread(MergeParam param) {
        mMergeParam = param;
        Thread thread = new Thread(new Runnable() {
            public void run() {
                Merge(mMergeParam.mSrcFile, mMergeParam.mIncrementFile
                        , mMergeParam.mMergeFile);

            }
        });
        thread.start();
    }


    protected boolean Merge(String strSrcFile, String strIncrementFile, String strMergeFile) {
        boolean bRet = true;
        // Both branches post the same events; only the step write differs, and the result is
        // always true.
        if (getPrefUpdateDBStep() >= 2) {
            postEvent(1205, null);
            postEvent(1208, strSrcFile);
        } else {
            postEvent(1205, null);
            postEvent(1208, strSrcFile);
            setPrefUpdateDBStep(2);
        }
        return bRet;
    }
}
