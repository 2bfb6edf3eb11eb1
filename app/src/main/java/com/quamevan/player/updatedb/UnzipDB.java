/*
 * Extracts a downloaded database archive by running a bundled 7-Zip executable in a child process,
 * and reports progress and outcome as events. unzipInThread runs on a new thread. It first reuses
 * a previously extracted file when the saved step and path show that extraction already finished;
 * otherwise it calls unzipFile, which runs decompressfor7Z and saves the first extracted path and
 * the unzip step to preferences. decompressfor7Z gets the executable from getShared7ZPath, which
 * copies it out of a raw resource when no copy exists, and maps the tool's output text to a
 * numeric result. decompress is a separate in-process ZIP reader that checks each entry against
 * the target folder with isInsideFolder.
 */
package com.quamevan.player.updatedb;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.quamevan.player.base.R;
import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipDB extends UpdateDBBase {
    /**
     * Input for unzipInThread: the archive path and the folder the tool extracts into, both passed
     * to the 7-Zip command as given.
     */
    public static class UnzipParam {
        public String mZipFile;

        public String mDestFolder;
    }

    /**
     * Holds the parameters of the latest unzipInThread call; the worker thread reads this field
     * rather than its own argument.
     */
    private UnzipParam mUnzipParam;

    public UnzipDB(Context context) {
        super(context);
    }

    /**
     * Returns the path of the 7-Zip binary, or an empty string when no copy exists and writing the
     * R.raw.sevenzipa resource fails or throws at every candidate location; the app files dir is
     * tried before external storage.
     */
    public static String getShared7ZPath(Context context) {
        String strFilePath = "";
        // Only an existing copy in the app's files dir is reused; otherwise the resource is written out below.
        String[] arPaths = {new File(context.getFilesDir().getAbsolutePath(), "Sevenza").getAbsolutePath(),
                new File(Environment.getExternalStorageDirectory(), "data/Sevenza").getAbsolutePath()};
        for (int i = 0; i < arPaths.length; i++) {
            String strPath = arPaths[i];
            if (i == 0 && FileFunction.fileIsExists(strPath)) {
                strFilePath = strPath;
                break;
            }
        }
        if (strFilePath.length() > 0) {
            // Mode 06755 gives the owner read/write/execute and group and others read/execute,
            // plus the set-user-ID and set-group-ID bits, so the file can be launched by
            // Runtime.exec.
            FileFunction.SetFilePermissions(strFilePath, 06755);
        } else {
            try {
                InputStream input = FileFunction.getInputStream4Raw(context, R.raw.sevenzipa);
                for (int i = 0; i < arPaths.length; i++) {
                    String strPath = arPaths[i];
                    File file = new File(strPath);
                    File folder = new File(file.getParent());
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    // WriteFile returning 0 counts as success; any other value moves on to the
                    // next candidate with the same stream.
                    int nRet = FileFunction.WriteFile(strPath, input);
                    if (nRet == 0) {
                        strFilePath = strPath;
                        FileFunction.SetFilePermissions(strFilePath, 06755);
                        break;
                    }
                }
                input.close();
            } catch (IOException e) {
                e.printStackTrace();

            }
        }
        return strFilePath;
    }

    /**
     * Starts extraction on a new thread and returns at once; the outcome arrives only as events:
     * 1209 at start, 1212 with the extracted or reused file path on success, 1224 when unzipFile
     * returns 2 or 3, and 1211 for anything else, such as result 9 or an empty file list. An
     * exception is printed and no further event follows the 1209.
     */
    public void unzipInThread(final UnzipParam param) {
        mUnzipParam = param;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                postEvent(1209, null);
                ArrayList<String> arOutFileList = new ArrayList<String>();
                try {
                    String strUnzipFilePath = getPrefUnzipFilePath();
                    // A saved step of UPDATE_STEP_UNZIP or later, plus an existing saved file,
                    // means an earlier run already extracted the database, so the 7-Zip call is
                    // skipped.
                    if (getPrefUpdateDBStep() >= UpdateDBBase.UPDATE_STEP_UNZIP && FileFunction.fileIsExists(strUnzipFilePath)) {
                        postEvent(1212, strUnzipFilePath);
                    } else {
                        int bRet = unzipFile(mUnzipParam.mZipFile, mUnzipParam.mDestFolder, arOutFileList);
                        if (bRet == 0 && arOutFileList.size() > 0) {
                            postEvent(1212, arOutFileList.get(0));
                        } else if (bRet == 2 || bRet == 3) {//解压文件错误
                            postEvent(1224, null);
                        } else {
                            postEvent(1211, null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Returns the decompressfor7Z result code, or 0 when the saved state shows an earlier
     * extraction, in which case the list receives the saved path. The list is filled only on
     * result 0, so the saved path and UPDATE_STEP_UNZIP are written only after a successful run,
     * with the first listed file becoming the saved path.
     */
    public int unzipFile(String strZipFile, String strFolder, ArrayList<String> arOutFileList) throws Exception {
        String strUnzipFilePath = getPrefUnzipFilePath();
        int bRet = 0;
        if (getPrefUpdateDBStep() >= UpdateDBBase.UPDATE_STEP_UNZIP && strUnzipFilePath.length() > 0 && FileFunction.fileIsExists(strUnzipFilePath)) {
            arOutFileList.add(getPrefUnzipFilePath());
        } else {
            bRet = decompressfor7Z(strZipFile, strFolder, arOutFileList);
            if (arOutFileList.size() > 0) {
                setPrefUnzipFilePath(arOutFileList.get(0));
                setPrefUpdateDBStep(UPDATE_STEP_UNZIP);
            }
        }
        return bRet;
    }

    /**
     * Runs "7z x archive -y -o<folder>" and returns 0 when the output contains "Everything is Ok",
     * 2 for "Can't open as archive" and 3 for "Archives with Errors". It returns 9 otherwise,
     * including when the folder cannot be created or no executable is available. On 0 the list
     * receives every regular file directly in the folder, including files present before the run
     * but not files in subfolders, in listFiles order, which Java does not define.
     */
    public int decompressfor7Z(String strFilePath, String strFolderPath, ArrayList<String> arFileList) {
        int bRet = 9;
        File fileFolder = new File(strFolderPath);
        if (!fileFolder.exists()) {
            boolean bmkRet = false;
            try {
                bmkRet = fileFolder.mkdirs();
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Failure is reported only when mkdirs returned false and the path is still not a
            // directory, so a folder created meanwhile still counts.
            if (!bmkRet && !fileFolder.isDirectory()) {
                return bRet;
            }
        }
        // Checks every 100 ms until the binary is present, and stops when none could be written.
        while (true) {
            String str7Zpath = getShared7ZPath(getContext());
            if (str7Zpath.length() == 0) {
                break;
            }
            File file7Z = new File(str7Zpath);
            if (file7Z.exists()) {
                // This string is only logged; the process below is started from an argument array.
                String strCmd = String.format("%s x %s -y -o%s", str7Zpath, strFilePath, strFolderPath);
                try {
                    Log.i("p7zip", strCmd);
                    Runtime rt = Runtime.getRuntime();
                    // pass arguments separately so paths are never split or reinterpreted
                    Process proc = rt.exec(new String[]{str7Zpath, "x", strFilePath, "-y", "-o" + strFolderPath});
                    InputStream stdout = proc.getInputStream();
                    InputStreamReader isr = new InputStreamReader(stdout);
                    BufferedReader br = new BufferedReader(isr);
                    StringBuffer sb = new StringBuffer();
                    String line = null;
                    int nPercent = 0;
                    int nReadCount = 0;
                    int nTotal = 20;
                    // Draining stdout before waitFor keeps the child from blocking on a full pipe;
                    // stderr is not read.
                    while ((line = br.readLine()) != null) {
                        Log.i("p7zip", line);
                        sb.append(line + "\n");
                        if (nReadCount < nTotal) {
                            nPercent = (int) (((double) nReadCount * 100 / (double) nTotal) * 0.9);
                            postEvent(1210, nPercent);
                        }
                        nReadCount++;
                    }
                    Log.i("p7zip", sb.toString());
                    int exitVal = proc.waitFor();
                    Log.i("p7zip", "Process exitValue: " + exitVal);
                    // The first matching phrase decides the result; the exit value is logged but
                    // never changes it.
                    if (sb.indexOf("Everything is Ok") >= 0) {
                        bRet = 0;
                    } else if (sb.indexOf("Can't open as archive") >= 0) {
                        bRet = 2;//文件损坏
                    } else if (sb.indexOf("Archives with Errors") >= 0) {
                        bRet = 3;
                    }
                    if (bRet == 0) {
                        File[] files = fileFolder.listFiles();
                        for (int i = 0; i < files.length; i++) {
                            if (files[i].isFile()) {
                                arFileList.add(files[i].getAbsolutePath());
                            }
                        }
                    }
                    br.close();
                    isr.close();
                    stdout.close();
                    // Evaluates to 20*100/20*0.9 = 90, so this stage never reports above 90.
                    nPercent = (int) (((double) nTotal * 100 / (double) nTotal) * 0.9);
                    postEvent(1210, nPercent);
                } catch (Throwable e) {
                    LogUtil.e(e, new Object[0]);
                    e.printStackTrace();
                }
                // Once the binary exists only one attempt is made, whether it succeeded or threw.
                break;
            } else {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        return bRet;
    }

    /**
     * Extracts a ZIP archive in process, writing each file entry under the folder and appending
     * its path to the list; it returns true or throws. Each file's progress is bytes read over
     * ZipEntry.getSize(), scaled by 0.9, and is posted only when it differs from the last posted
     * value, which carries over between entries.
     */
    private final boolean decompress(String strZipFilePath, String folderPath, ArrayList<String> arFileList) throws Exception {
        File fileFolder = new File(folderPath);
        if (!fileFolder.isDirectory() || !fileFolder.exists()) {
            fileFolder.mkdirs();
        }
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(strZipFilePath));
        ZipEntry zipEntry;
        String szName = "";

        int nPrePercent = -1;
        while ((zipEntry = inZip.getNextEntry()) != null) {
            szName = zipEntry.getName();
            if (zipEntry.isDirectory()) {
                //获取部件的文件夹名
                szName = szName.substring(0, szName.length() - 1);
                File folder = new File(folderPath + File.separator + szName);
                // An entry such as "../x" resolves outside the target and aborts the whole
                // extraction with an IOException; files already written stay on disk.
                if (!isInsideFolder(folder, fileFolder)) {
                    inZip.close();
                    throw new IOException("Zip entry is outside of the target folder: " + zipEntry.getName());
                }
                folder.mkdirs();
            } else {
                String strUnZipFile = folderPath + File.separator + szName;
                File file = new File(strUnZipFile);
                if (!isInsideFolder(file, fileFolder)) {
                    inZip.close();
                    throw new IOException("Zip entry is outside of the target folder: " + zipEntry.getName());
                }
                file.createNewFile();
                //获取文件的输出流
                FileOutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int len;

                long nTotal = zipEntry.getSize();
                long nReadLen = 0;
                int nPercent = 0;
                //读取（字节）字节到缓冲区
                while ((len = inZip.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    out.flush();
                    nReadLen += len;
                    nPercent = (int) (((double) nReadLen * 100 / (double) nTotal) * 0.9);
                    if (nPrePercent != nPercent) {
                        postEvent(1210, nPercent);
                    }
                    nPrePercent = nPercent;
                }
                out.close();
                arFileList.add(strUnZipFile);
            }
        }
        inZip.close();
        return true;
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. The separator added
     * to the prefix keeps "/data/db2/f" from matching folder "/data/db", and the folder itself
     * also counts as inside.
     */
    private static boolean isInsideFolder(File file, File folder) throws IOException {
        String strFolder = folder.getCanonicalPath();
        String strFile = file.getCanonicalPath();
        String strPrefix = strFolder.endsWith(File.separator) ? strFolder : strFolder + File.separator;
        return strFile.equals(strFolder) || strFile.startsWith(strPrefix);
    }
}
