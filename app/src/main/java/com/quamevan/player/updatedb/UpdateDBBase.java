/*
 * Shared base for the database update steps: it posts progress and result codes as
 * DownloadTaskEvent objects on the default EventBus and keeps resume state in the WM_SERVICE
 * SharedPreferences file. The stored state covers the current step, the extracted file path, a
 * database MD5, a data version and whether P2P download was used, each behind a getter and setter
 * pair. Subclasses such as UnzipDB compare the saved step with the UPDATE_STEP constants to skip
 * work already done.
 */
package com.quamevan.player.updatedb;

import android.content.Context;
import android.content.SharedPreferences;

import com.quamevan.player.common.download.DownloadTaskEvent;
import com.altevia.player.db.film.FilmDBUtil;

import org.greenrobot.eventbus.EventBus;

public class UpdateDBBase extends FilmDBUtil {
    /**
     * Steps run from 0 to 4 and callers compare them with >=, so their relative order must be
     * kept; 0 is also what is read when no step was saved.
     */
    public static final int UPDATE_STEP_START = 0;
    public static final int UPDATE_STEP_DOWNLOAD = 1;
    public static final int UPDATE_STEP_MERGE = 2;
    public static final int UPDATE_STEP_UNZIP = 3;
    public static final int UPDATE_STEP_REPLACE = 4;

    protected static final String WM_SERVICES = "WM_SERVICE";
    protected static final String UPDATE_DATAVERSION = "UPDATE_DATAVERSION";
    protected static final String UPDATE_DB_MD5 = "UPDATE_DB_MD5";
    protected static final String UPDATE_UNZIPFILEPATH = "UPDATE_UNZIPFILEPATH";
    protected static final String UPDATE_STEP = "UPDATE_STEP";
    protected static final String UPDATE_USED_P2P = "UPDATE_USED_P2P";

    protected Context mContext = null;

    /**
     * getContext and every preference accessor rely on this context.
     */
    public UpdateDBBase(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * EventBus posts from the caller's thread, so events from UnzipDB's worker are delivered on
     * that thread unless a subscriber chooses another thread mode.
     */
    public void postEvent(int nMsgtype, Object oData) {
        DownloadTaskEvent event = new DownloadTaskEvent(nMsgtype, oData);
        EventBus.getDefault().post(event);
    }

    public void setNotCompleteDBMD5(String strMD5) {
        // Mode 0 is the value of Context.MODE_PRIVATE, so every accessor opens the same private
        // file; commit writes synchronously and its boolean result is ignored.
        SharedPreferences sp = getContext().getSharedPreferences(WM_SERVICES, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(UPDATE_DB_MD5, strMD5);
        editor.commit();
    }

    public String getNoteCompleteDBMD5() {
        SharedPreferences sp = getContext().getSharedPreferences(WM_SERVICES, Context.MODE_PRIVATE);
        // Empty string when no MD5 has been stored.
        String strValue = sp.getString(UPDATE_DB_MD5, "");
        return strValue;
    }

    public int getPrefUpdateDBStep() {
        SharedPreferences sp = getContext().getSharedPreferences(WM_SERVICES, Context.MODE_PRIVATE);
        // A missing key yields 0, which equals UPDATE_STEP_START.
        int nValue = sp.getInt(UPDATE_STEP, 0);
        return nValue;
    }

    protected void setPrefUpdateDBStep(int nStep) {
        SharedPreferences sp = getContext().getSharedPreferences(WM_SERVICES, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(UPDATE_STEP, nStep);
        editor.commit();
    }

    protected String getPrefUnzipFilePath() {
        SharedPreferences sp = getContext().getSharedPreferences(WM_SERVICES, Context.MODE_PRIVATE);
        // Empty when unset; UnzipDB also checks that the file exists before reusing it.
        String strValue = sp.getString(UPDATE_UNZIPFILEPATH, "");
        return strValue;
    }

    protected void setPrefUnzipFilePath(String strPath) {
        SharedPreferences sp = getContext().getSharedPreferences(WM_SERVICES, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(UPDATE_UNZIPFILEPATH, strPath);
        editor.commit();
    }

    protected void setSavedDataVersion(int nDataVersion) {
        SharedPreferences sp = getContext().getSharedPreferences(WM_SERVICES, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(UPDATE_DATAVERSION, nDataVersion);
        editor.commit();
    }

    protected int getSavedDataVersion() {
        SharedPreferences sp = getContext().getSharedPreferences(WM_SERVICES, Context.MODE_PRIVATE);
        // 0 when no version has been stored.
        int nValue = sp.getInt(UPDATE_DATAVERSION, 0);
        return nValue;
    }

    protected void setUsedP2PDownload(boolean bRet) {
        SharedPreferences sp = getContext().getSharedPreferences(WM_SERVICES, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(UPDATE_USED_P2P, bRet);
        editor.commit();
    }

    protected boolean isUsedP2PDownload() {
        SharedPreferences sp = getContext().getSharedPreferences(WM_SERVICES, Context.MODE_PRIVATE);
        // false when never set.
        boolean nValue = sp.getBoolean(UPDATE_USED_P2P, false);
        return nValue;
    }
}
