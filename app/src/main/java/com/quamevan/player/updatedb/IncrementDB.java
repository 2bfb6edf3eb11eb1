/*
 * Applies a downloaded database update to the local database file named by DATEBASENAME, on a
 * background thread started by startUpdateDataInThread. Mode "all" renames the prepared file over
 * the database. Mode "append" runs the file as a SQL script inside one transaction through
 * executeSql(String), which splits it into statements with isSqlLineEnd. Progress goes out as
 * event 1220 and the outcome as 1221 or 1219. Update step 4 in preferences marks a finished
 * update, so repeat calls skip the work; it is set only after the replacement or the whole script
 * succeeded.
 */
package com.quamevan.player.updatedb;

import android.content.Context;
import android.database.SQLException;
import android.util.Log;

import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.UtilBase;
import com.altevia.player.db.film.DaoSession;
import com.altevia.player.db.film.FilmDBUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.greenrobot.greendao.database.Database;

public class IncrementDB extends UpdateDBBase {
    /**
     * Absolute path of the local database, taken from the context's database directory.
     */
    public String mDestDBFile;
    /**
     * mUnzipPath and mUpdateMode are written before the worker thread starts and read by it.
     */
    public String mUnzipPath;
    public static final String DATEBASENAME = "filmscrapy";
    public String mUpdateMode;

    public IncrementDB(Context context) {
        super(context);
        mContext = context;
        mDestDBFile = context.getDatabasePath(DATEBASENAME).getAbsolutePath();
    }

    /**
     * Runs one statement on the session database with no transaction; an SQLException is printed
     * and swallowed.
     */
    public void TestexecSql(String strSql) {
        DaoSession daoSession = FilmDBUtil.getSession(getContext());
        Database db = daoSession.getDatabase();
        try {
            db.execSQL(strSql);
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    public String getDBFilePath() {
        return mDestDBFile;
    }

    public void startUpdateDataInThread(String strUnzipPath, String strUpdateMode) {
        mUnzipPath = strUnzipPath;
        mUpdateMode = strUpdateMode;
        Thread thread = new Thread(new Runnable() {
            public void run() {
                postEvent(1218, null);
                String strDBFilePath = getDBFilePath();
                int nUpdateStep = getPrefUpdateDBStep();
                // Counted as done only when step 4 is recorded and the database file still exists;
                // then 1221 carries the path.
                boolean bUpdated = nUpdateStep >= 4 && FileFunction.fileIsExists(strDBFilePath);
                if (bUpdated) {
                    postEvent(1221, strDBFilePath);

                } else {
                    if (mUpdateMode.equals("all")) {
                        boolean bRetReplace = moveFile(mDestDBFile, mUnzipPath);
                        if (bRetReplace) {
                            postEvent(1221, null);
                        } else {
                            postEvent(1219, null);
                        }

                    } else if (mUpdateMode.equals("append")) {
                        // Reached with step 4 only when the database file is missing; it then
                        // reports success without running the script.
                        if (getPrefUpdateDBStep() >= 4) {
                            postEvent(1221, null);
                        } else {
                            int nSuccessed = -1;
                            try {
                                nSuccessed = executeSql(mUnzipPath);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // An empty script returns 0, so it counts as a failure here; on
                            // success step 4 is saved and then the script file is removed.
                            if (nSuccessed > 0) {
                                postEvent(1221, null);
                                setPrefUpdateDBStep(4);
                                FileFunction.deleteFile(mUnzipPath);
                            } else {
                                postEvent(1219, null);
                            }
                        }

                    } else {
                        // Any other mode reports 1219 with the mode string as data.
                        postEvent(1219, mUpdateMode);
                    }
                }


            }
        });
        thread.start();
    }


    public void deleteDBJournal(String strDBPath) {
        try {
            // SQLite keeps its rollback journal next to the database under this suffix.
            String strPathJournal = strDBPath + "-journal";
            File file = new File(strPathJournal);
            if (file.exists() && file.isFile()) {
                boolean bRet = file.delete();
                if (UtilBase.isDebug()) {
                    LogUtil.d("deleteDBJournal:delete file=", strPathJournal,
                            ", ret=", bRet);
                }
            } else {
                if (UtilBase.isDebug()) {
                    LogUtil.d("deleteDBJournal:delete file=", strPathJournal,
                            ", not exist.");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            if (UtilBase.isDebug()) {
                LogUtil.d("deleteDBJournal:delete file=", strDBPath + "-journal , err=", e.getMessage());
            }

        }
    }

    // A statement is complete when it ends with ';' and its single quotes are balanced.
    public boolean isSqlLineEnd(String strLine) {
        boolean bRet1 = false;
        int nLen = strLine.length();
        // Callers never pass an empty string, since they only append non-empty lines; an empty one
        // would make charAt(-1) throw. Example: INSERT INTO t VALUES('a;b'); ends with ';' and has
        // two quotes, so it is complete, while a line ending in ('a; has one quote and keeps
        // accumulating.
        if (strLine.charAt(nLen - 1) == ';') {
            bRet1 = true;
        }
        boolean bRet2 = false;
        if (bRet1) {
            int nSymbolCount = 0;
            for (int i = 0; i < strLine.length(); i++) {
                if (strLine.charAt(i) == '\'') {
                    nSymbolCount++;
                }

            }
            bRet2 = (nSymbolCount % 2 == 0);
        }

        return bRet1&&bRet2;
    }

    /**
     * Runs the script without a transaction and, in debug builds, logs the elapsed milliseconds.
     */
    public int executeSql2(String strPath) throws Exception {
        long nTime = 0;
        if (UtilBase.isDebug()) {
            nTime = System.currentTimeMillis();
        }

        int nSuccessed = 0;
        DaoSession daoSession = FilmDBUtil.getSession(getContext());
        Database db = daoSession.getDatabase();
        nSuccessed = executeSql(db, strPath);
        if (UtilBase.isDebug()) {
            long nUsed = System.currentTimeMillis() - nTime;
            LogUtil.d("IncrementDB->executeSql2:time = ", nUsed);
        }

        return nSuccessed;

    }

    /**
     * Executes each statement on its own: a failing one is printed and skipped, and the return
     * value counts only those that ran. A statement still unterminated at end of file is never
     * executed.
     */
    public int executeSql(Database db, String strPath) {
        File file = new File(strPath);
        int nSuccessed = 0;
        try {

            InputStreamReader isr = new InputStreamReader(new FileInputStream(file));
            BufferedReader br = new BufferedReader(isr);
            String line = "";
            int nLineCount = 0;
            // The mark limit is the file length in bytes, which is at least the number of chars
            // read, so reset after the counting pass succeeds.
            br.mark((int) file.length());
            // first pass: count non-empty lines for progress reporting
            while ((line = br.readLine()) != null) {
                if (line.length() > 0) {
                    nLineCount++;
                }
            }
            br.reset();
            System.currentTimeMillis();

            int nCount = 0;
            String strSql = "";
            while ((line = br.readLine()) != null) {
                if (line.length() > 0) {
                    // Non-empty lines are joined with newlines until isSqlLineEnd reports a whole
                    // statement; blank lines are dropped and not counted.
                    strSql += (strSql.length() > 0 ? "\n" : "") + line;
                } else {
                    continue;
                }
                nCount++;

                boolean bMatch = isSqlLineEnd(strSql);
                if (bMatch) {
                    try {
                        db.execSQL(strSql);
                        nSuccessed++;

                    } catch (SQLException sqle) {
                        sqle.printStackTrace();

                    }
                    strSql = "";
                    if ((nCount % 300 == 0) || nCount >= nLineCount) {
                        postEvent(1220, (int) (nCount * 100.0F / nLineCount));
                    } else {
                        continue;
                    }
                } else {

                    continue;
                }

            }
            br.close();
            isr.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return nSuccessed;
    }

    /**
     * Same splitting as the other overload, but all statements share one transaction. One
     * SQLException or any read error leaves it unmarked, endTransaction then rolls it back, and 0
     * is returned.
     */
    public int executeSql(String strPath) {
        File file = new File(strPath);
        int nSuccessed = 0;
        boolean bFailed = false;
        Database dbTrans = null;
        try {

            InputStreamReader isr = new InputStreamReader(new FileInputStream(file));
            BufferedReader br = new BufferedReader(isr);
            DaoSession daoSession = FilmDBUtil.getSession(getContext());
            Database db = daoSession.getDatabase();
            db.beginTransaction();
            // dbTrans is set only after beginTransaction, so the finally block ends a transaction
            // only if one began.
            dbTrans = db;
            String line = "";
            int nLineCount = 0;
            br.mark((int) file.length());
            // first pass: count non-empty lines for progress reporting
            while ((line = br.readLine()) != null) {
                if (line.length() > 0) {
                    nLineCount++;
                }
            }
            br.reset();
            System.currentTimeMillis();

            int nCount = 0;
            String strSql = "";
            while ((line = br.readLine()) != null) {
                if (line.length() > 0) {
                    strSql += (strSql.length() > 0 ? "\n" : "") + line;
                } else {
                    continue;
                }

                boolean bMatch = isSqlLineEnd(strSql);
                if (bMatch) {

                    try {
                        db.execSQL(strSql);
                        nSuccessed++;

                    } catch (SQLException sqle) {
                        sqle.printStackTrace();
                        bFailed = true;
                    }
                    postEvent(1220, (int) (nCount * 100.0F / nLineCount));
                    strSql = "";

                }
                nCount++;

            }
            if (!bFailed) {
                db.setTransactionSuccessful();
            }
            br.close();
            isr.close();
        } catch (Throwable e) {
            e.printStackTrace();
            bFailed = true;
        } finally {
            if (dbTrans != null) {
                dbTrans.endTransaction();
            }
        }
        return bFailed ? 0 : nSuccessed;
    }

    /**
     * Returns whether the statement ran without an SQLException.
     */
    private boolean execSQL(Database db, String strSql) {
        boolean bRet = false;
        try {
            db.execSQL(strSql);
            bRet = true;
        } catch (SQLException sqle) {
            sqle.printStackTrace();

        }
        return bRet;

    }

    public boolean replaceFile(String strDestFile, String strNewFile) {
        boolean bRet = false;
        // Skips the work once step 4 is saved. The old file is removed before copying, and the
        // source is deleted only after a successful copy.
        if (getPrefUpdateDBStep() >= 4) return true;

        FileFunction.deleteFile(strDestFile);
        bRet = copyFile(strNewFile, strDestFile);
        if (bRet) {
            setPrefUpdateDBStep(4);
            FileFunction.deleteFile(strNewFile);
        }
        return bRet;

    }

    public boolean copyFile(String oldPath, String newPath) {
        // Returns true only when the source exists and the copy finishes without an exception.
        boolean bRet = false;
        int nPrePercent = -1;
        try {
            long bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { // 文件存在时
                InputStream inStream = new FileInputStream(oldPath); // 读入原文件
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                long length = oldfile.length();
                while ((byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread; // 字节数 文件大小
                    fs.write(buffer, 0, byteread);
                    // Example: a 10000-byte file after its first 1444-byte read gives 14; an event
                    // is posted only when the percentage changes.
                    int nPercent = (int) (bytesum * 100.0 / length);
                    if (nPrePercent != nPercent) {
                        postEvent(1220, nPercent);
                    }
                    nPrePercent = nPercent;
                }
                inStream.close();
                fs.close();
                return true;
            }
        } catch (Exception e) {
            Log.i("ERROR", "复制单个文件操作出错");
            e.printStackTrace();

        }
        return bRet;

    }

    /**
     * Moves the new file onto the destination with File.renameTo, which returns false rather than
     * copying when the move is not possible, for instance across file systems.
     */
    public boolean moveFile(String strDestFile, String strNewFile) {
        boolean bRet = false;
        // Skips the move when step 4 is saved and the destination exists.
        if (getPrefUpdateDBStep() >= 4 && FileFunction.fileIsExists(strDestFile)) {
            bRet = true;
            return bRet;
        }

        try {
            postEvent(1220, 10);
            File afile = new File(strNewFile);
            if (afile.renameTo(new File(strDestFile))) {
                postEvent(1220, 100);
                bRet = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Step 4 is saved only after a successful rename.
        if (bRet) {
            setPrefUpdateDBStep(4);
            FileFunction.deleteFile(strNewFile);
        }
        return bRet;
    }
}
