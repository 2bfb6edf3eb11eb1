/*
 * Keeps the download cache location and download preferences in one private SharedPreferences file
 * named by KEY_CACHE_PATH, and offers storage helpers around it. Constructing an instance asks for
 * storage permission, then fills list_sd_path under mSdLock, from USBDrive on TV builds or from
 * writable app-specific external folders otherwise. setDefaultPathForCache and
 * setDefaultOnlyPathForCache take the first listed folder, cut it back to its disk root, rebuild
 * the app cache folder on that disk and store both paths. The static getters read the same keys
 * back with fixed defaults. The remaining helpers measure free and total space, format byte
 * counts, test whether a directory is writable, delete files or trees, and parse the output of the
 * mount command.
 */
package com.quamevan.player.common.download;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.util.Log;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.USBDrive;
import com.quamevan.player.common.UtilBase;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;

/**
 * 缓存路径及下载相关设置的存取工具
 */
public class CacheSettingUtil {

    private static final String TAG = "CacheSettingUtil";

    //配置好缓存路径
    public static final String KEY_CACHE_PATH = "sharePCachePath";

    //应用在多个Android设备上文件存储根目录
    public static final String ANDROID_PATH = "/Android/data/";

    //最终目录缓存
    public static final String APP_PATH = "/files/DataSuperPlayerCache/";

    /**
     * Both permissions are requested together by verifyStoragePermissions, but only the write
     * permission is checked before asking.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Request code passed to requestPermissions; the calling Activity receives it back in its
     * permission result callback.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * Held while the constructor's scans fill list_sd_path; it is public, so other code can lock
     * the same object around the list.
     */
    public Lock mSdLock = new ReentrantLock();
    /**
     * The three flags are written only by setDefaultPathForCache: non-WiFi download off, automatic
     * download on, and the low-space prompt still shown.
     */
    private boolean isAllownDownAndUpload = false;
    private boolean isAutomaticDown = true;

    private boolean isNotPromptAnymore = false;

    /**
     * Candidate storage folders. On phones each entry is an app-specific external files folder
     * that passed the write test; on TV builds the list object is replaced by the one USBDrive
     * returns. The list stays empty if no folder qualifies or the scan fails early.
     */
    public List<String> list_sd_path = new ArrayList<>();

    /**
     * The permission request returns at once without waiting for the user's answer, so the scan
     * that follows runs under whatever access is already granted. The folder write test is what
     * decides which folders get listed.
     */
    public CacheSettingUtil(Context context) {
        verifyStoragePermissions(context);

        try {
            if (UtilBase.isTVPackage()) {
                getAllStoragePath4TV(context);
            } else {
                getAllStoragePath(context);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the same list object the instance fills, so a caller's changes affect later
     * default-path picks.
     */
    public List<String> getListPath() {
        return list_sd_path;
    }

    /**
     * If the write permission is missing, the context is cast to Activity, so it must be an
     * Activity in that case or a ClassCastException is thrown. The answer arrives later in that
     * Activity's callback with request code 1.
     */
    public static void verifyStoragePermissions(Context context) {
        int permission = ActivityCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE);
        }
    }

    /**
     * Saves the full cache folder under "cachePath" and its disk root under "cacheDiskPath".
     * commit writes synchronously, so a read right after sees the new values.
     */
    public void storagePathInSP(Context context, String cachePath, String cacheDiskPath) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(KEY_CACHE_PATH,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();//获取编辑器
        editor.putString("cachePath", cachePath);
        editor.putString("cacheDiskPath", cacheDiskPath);
        editor.commit();
    }

    /**
     * Returns only the full cache path, or an empty string when none has been saved.
     */
    public static String getStoragePathInSP(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(KEY_CACHE_PATH,
                Context.MODE_PRIVATE);
        String strFullPath = mSharedPreferences.getString("cachePath", "");
        return strFullPath;
    }

    /**
     * Reads both saved paths into one SettingPath; each field is an empty string when its key has
     * never been written.
     */
    public static SettingPath getStoragePathInSP2(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(KEY_CACHE_PATH,
                Context.MODE_PRIVATE);
        String strDiskPath = mSharedPreferences.getString("cacheDiskPath", "");
        String strFullPath = mSharedPreferences.getString("cachePath", "");
        SettingPath path = new SettingPath(strFullPath, strDiskPath);
        return path;
    }

    /**
     * Flag for downloading on networks other than WiFi; getAllowNonWifiInSP reads it back with a
     * default of false.
     */
    public static void setAllowNonWifiInSP(Context context, boolean isAllow) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(KEY_CACHE_PATH,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();//获取编辑器
        editor.putBoolean("isAllowNonWifiDown", isAllow);
        editor.commit();
    }

    public static boolean getAllowNonWifiInSP(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(KEY_CACHE_PATH,
                Context.MODE_PRIVATE);
        boolean isAllow = mSharedPreferences.getBoolean("isAllowNonWifiDown", false);
        return isAllow;
    }

    /**
     * Automatic-download flag; getIsAutomaticDown reads it back with a default of true.
     */
    public static void setIsAutomaticDown(Context context, boolean isAutomaticDown) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(KEY_CACHE_PATH,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();//获取编辑器
        editor.putBoolean("isAutomaticDown", isAutomaticDown);
        editor.commit();
    }

    public static boolean getIsAutomaticDown(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(KEY_CACHE_PATH,
                Context.MODE_PRIVATE);
        boolean isAutomatic = mSharedPreferences.getBoolean("isAutomaticDown", true);
        return isAutomatic;
    }

    /**
     * Flag for suppressing the low-space prompt; getIsNotPromptAnymore reads it back with a
     * default of false.
     */
    public static void setIsNotPromptAnymore(Context context, boolean isNotPromptAnymore) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(KEY_CACHE_PATH,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();//获取编辑器
        editor.putBoolean("isNotPromptAnymore", isNotPromptAnymore);
        editor.commit();
    }

    public static boolean getIsNotPromptAnymore(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(KEY_CACHE_PATH,
                Context.MODE_PRIVATE);
        boolean isNotPromptAnymore = mSharedPreferences.getBoolean("isNotPromptAnymore", false);
        return isNotPromptAnymore;
    }


    /**
     * Any exception while writing is swallowed, so a failed write leaves the earlier value in
     * place.
     */
    public static void setFirstRun(Context context, boolean isFirstIn) {
        try {
            SharedPreferences mSharedPreferences = context.getSharedPreferences(
                    KEY_CACHE_PATH,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();//获取编辑器
            editor.putBoolean("is_first_in", isFirstIn);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public static boolean isFirstRun(Context context) {
        // Starts as true, so a new install, a missing key or any exception during the read all
        // count as a first run.
        boolean isFirstIn = true;
        try {
            SharedPreferences mSharedPreferences = context.getSharedPreferences(
                    KEY_CACHE_PATH,
                    Context.MODE_PRIVATE);
            if (null != mSharedPreferences) {
                isFirstIn = mSharedPreferences.getBoolean("is_first_in", true);
            }
        } catch (Exception e) {
        }
        return isFirstIn;
    }


    /**
     * The path is valid only if the stored disk root reports more than 100 * 1024 * 1024 =
     * 104,857,600 free bytes. The int product fits and is widened to long for the comparison, and
     * any exception yields false.
     */
    public static boolean isValidDefaultPath(Context context) {
        boolean isValid = false;
        try {
            SharedPreferences mSharedPreferences = context.getSharedPreferences(KEY_CACHE_PATH,
                    Context.MODE_PRIVATE);
            String strDiskPath = mSharedPreferences.getString("cacheDiskPath", "");
            if (getAvailableMemoryInfo2(context, strDiskPath) > (100 * 1024 * 1024)) {//100M 以上
                isValid = true;
            }
        } catch (Exception e) {
        }
        return isValid;
    }

    /**
     * Picks the first listed folder. For example, "/storage/emulated/0/Android/data/p/files" gives
     * the disk "/storage/emulated/0" and the full path
     * "/storage/emulated/0/Android/data/<package>/files/DataSuperPlayerCache/". Both are saved
     * with this instance's three default flags, and nothing is saved when the disk path comes out
     * empty.
     */
    public void setDefaultPathForCache(Context context) {
        // the storage folders are the app's own folders on each disk: their disk is the part before /Android/data/
        String strDiskPath = convertFull2DiskPath(calcMaxPath(list_sd_path));
        String strFullPath = convertDisk2FullPath(strDiskPath);
        if (strDiskPath.length() > 0 && strFullPath.length() > 0) {
            setPathForCache(context, strFullPath, strDiskPath, isAllownDownAndUpload, isAutomaticDown, isNotPromptAnymore);
        }
    }

    /**
     * Makes the same pick as setDefaultPathForCache, but uses the three-argument overload, so it
     * posts the path event and leaves the download flags untouched.
     */
    public void setDefaultOnlyPathForCache(Context context) {
        String strDiskPath = convertFull2DiskPath(calcMaxPath(list_sd_path));
        String strFullPath = convertDisk2FullPath(strDiskPath);
        if (strDiskPath.length() > 0 && strFullPath.length() > 0) {
            setPathForCache(context, strFullPath, strDiskPath);
        }
    }

    /**
     * 计算优先存储路径（取列表中的第一个路径）
     */
    public String calcMaxPath(List<String> arPath) {
        // Returns the first entry, or an empty string for an empty list; the loop breaks after one
        // element, so sizes are never compared.
        String strMaxSizePath = "";
        for (int i = 0; i < arPath.size(); i++) {
            strMaxSizePath = arPath.get(i);
            break;
        }
        return strMaxSizePath;
    }

    // 去掉"/Android/data/"及之后的路径
    public static String convertFull2DiskPath(String strFullPath) {
        // indexOf finds the first "/Android/data/". The pos > 0 test returns the input unchanged
        // when there is no match or the match is at index 0. For example,
        // "/storage/ABCD-1234/Android/data/x/files" becomes "/storage/ABCD-1234".
        int pos = strFullPath.indexOf(CacheSettingUtil.ANDROID_PATH);
        String strDiskPath = strFullPath;
        if (pos > 0) {
            strDiskPath = strFullPath.substring(0, pos);
        }
        return strDiskPath;
    }

    /**
     * Appends "/Android/data/" + package name + "/files/DataSuperPlayerCache/" to the disk root,
     * so the result always ends with a slash.
     */
    public static String convertDisk2FullPath(String strDiskPath) {
        String strAppPath = CacheSettingUtil.ANDROID_PATH + UtilBase.getPackageName()
                + CacheSettingUtil.APP_PATH;
        String strFullPath = strDiskPath + strAppPath;
        return strFullPath;
    }

    public void setPathForCache(Context context, String strFullPath, String strDiskPath) {
        // A DownloadTaskEvent with code 1015 and the new full path is posted through EventBus
        // before the preferences are written.
        DownloadTaskEvent event = new DownloadTaskEvent(1015, strFullPath);
        EventBus.getDefault().post(event);
        storagePathInSP(context, strFullPath, strDiskPath);
    }

    /**
     * All five values go through one editor and one commit, so they are stored together. Unlike
     * the three-argument overload, this one posts no event.
     */
    public void setPathForCache(Context context, String strFullPath, String strDiskPath,
                                boolean isAllow, boolean isAutomaticDownUnderWifi, boolean isNotPromptAnymoreWhenMemoryNotEnough) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(KEY_CACHE_PATH,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();//获取编辑器
        editor.putString("cachePath", strFullPath);
        editor.putString("cacheDiskPath", strDiskPath);
        editor.putBoolean("isAllowNonWifiDown", isAllow);
        editor.putBoolean("isAutomaticDown", isAutomaticDownUnderWifi);
        editor.putBoolean("isNotPromptAnymore", isNotPromptAnymoreWhenMemoryNotEnough);
        editor.commit();
    }

    /**
     * Returns -1 when there is no active network; otherwise returns NetworkInfo.getType(), for
     * example ConnectivityManager.TYPE_WIFI or TYPE_MOBILE.
     */
    public static int getNetInfoType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return -1;
        }
        return networkInfo.getType();
    }

    public static long getAvailableMemoryInfo2(Context context, String path) {
        // The free byte count comes entirely from DownloadSpaceChecker.getFreeExternalSize for the
        // given path.
        long freeSize = DownloadSpaceChecker.getFreeExternalSize(path);
        return freeSize;
    }

    /**
     * Total bytes are block size times block count; for example, 4096-byte blocks times 1,000,000
     * blocks gives 4,096,000,000. Any exception, such as StatFs rejecting a missing path, is
     * printed and 0 is returned.
     */
    public static long getTotalMemoryInfo2(Context context, String path) {
        long totalMemory = 0;
        try {
            long blockSize;
            long blockCounts;
            StatFs stat = new StatFs(path);
            // API 18 added the long getters. Older releases use the int getters, whose values are
            // stored in long variables so the product is still computed in long.
            if (Build.VERSION.SDK_INT >= 18) {
                blockSize = stat.getBlockSizeLong();
                blockCounts = stat.getBlockCountLong();
            } else {
                blockSize = stat.getBlockSize();
                blockCounts = stat.getBlockCount();
            }
            totalMemory = blockSize * blockCounts;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalMemory;
    }

    /**
     * Recursively sums file lengths under a directory, and a non-directory path returns its own
     * length. An exception inside a listing is printed and the sum gathered so far is returned.
     */
    public static long getFolderSize(String path) {
        long size = 0;
        File file = new File(path);
        if (file.isDirectory()) {
            try {
                File[] fileList = file.listFiles();
                for (int i = 0; i < fileList.length; i++) {
                    if (fileList[i].isDirectory()) {
                        size = size + getFolderSize(fileList[i].getAbsolutePath());
                    } else {
                        size = size + fileList[i].length();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            size = size + file.length();
        }
        return size;
    }

    /**
     * Divides by 1024 at each step and stops at the first unit below 1024, rounding half up to two
     * decimals. For example, 1536 gives 1.5 KB, shown as "1.50KB". A value under 1024 is printed
     * as a double, so 500 gives "500.0B".
     */
    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return size + "B";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Going through Double.toString makes the BigDecimal hold the short decimal form of
            // the double before rounding.
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
        }
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP)
                .toPlainString() + "TB";
    }

    /**
     * getExternalFilesDirs returns one app folder per volume, and an entry is null when its volume
     * is unavailable, so null entries are skipped. Each remaining folder is kept only if a test
     * file can be created in it. Any Throwable ends the scan silently and keeps the folders added
     * so far, and the finally block always releases mSdLock.
     */
    private void getAllStoragePath(Context mContext) throws IOException {
        mSdLock.lock();
        try {
            File[] fs = ContextCompat.getExternalFilesDirs(mContext, "");
            for (File f : fs) {
                if (f != null && detectSDCardAvailability(mContext, f.getAbsolutePath())) {
                    list_sd_path.add(f.getAbsolutePath());
                }
            }
            Log.d(TAG, "getAllStoragePath: mobile 所有路径--" + list_sd_path);
        } catch (Throwable e) {
        } finally {
            mSdLock.unlock();
        }

    }

    /**
     * The list object is replaced by USBDrive's result. If that call throws, the empty list made
     * at construction remains.
     */
    private void getAllStoragePath4TV(Context mContext) throws IOException {
        mSdLock.lock();
        try {
            list_sd_path = USBDrive.Companion.getPathList(mContext);
            Log.d(TAG, " getAllStoragePath4TV: tv 所有路径--" + list_sd_path);
        } catch (Throwable e) {
        } finally {
            mSdLock.unlock();
        }
    }

    //通过创建测试文件检测目录是否可写
    public static boolean detectSDCardAvailability(Context context, String path) {
        boolean isEnable = false;
        try {
            Date now = new Date();
            long times = now.getTime();
            // The test file name is the directory plus the current time in milliseconds with
            // ".test", for example "<dir>/<millis>.test".
            String fileName = path + java.io.File.separator + times + ".test";
            //根据时间创建文件，然后删除 ，如果无异常，则目录可用
            File file = new File(fileName);
            file.createNewFile();
            // The result is true whenever a file of that name exists after the create call, and
            // that file is then deleted. Any exception, such as a missing directory or no
            // permission, leaves the result false.
            if (file.exists()) {
                file.delete();
                isEnable = true;
            }
        } catch (Exception e) {
        }

        return isEnable;
    }


    public static void openFileLocation(Context context, String path) {
        try {
            File file = new File(path);
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            Uri uri = Uri.fromFile(file);
            intent.setDataAndType(uri, "*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //删除指定文件
    public static boolean deleteFile(String filePath) {
        // Returns true when the path does not exist and true for a regular file whatever
        // File.delete returns. Returns false when the path exists but is not a regular file, such
        // as a directory. The missing-file and non-file cases are also reported through
        // MobclickAgent.
        boolean flag = true;
        File file = new File(filePath);
        if (!file.exists()) {
            LogUtil.d("文件不存在" + file);
            MobclickAgent.reportError(UtilBase.getAppContext(), "删除文件失败： 文件不存在");
            flag = true;
        } else {
            if (file.isFile()) {
                file.delete();
            } else {
                MobclickAgent.reportError(UtilBase.getAppContext(), "文件删除exception: !file.isFile()");
                flag = false;
            }
        }
        return flag;
    }

    /**
     * 删除目录（文件夹）以及目录下的文件
     *
     * @param dir 被删除目录的文件路径
     * @return 目录删除成功返回true，否则返回false
     */
    public static boolean deleteDirectory(String dir) {
        //如果dir不以文件分隔符结尾，自动添加文件分隔符
        if (!dir.endsWith(File.separator))
            dir = dir + File.separator;
        File dirFile = new File(dir);
        //如果dir对应的文件不存在，或者不是一个目录，则退出
        if ((!dirFile.exists()) || (!dirFile.isDirectory())) {
            MobclickAgent.reportError(UtilBase.getAppContext(), "deleteDirectory: \"删除目录失败\"+dir+\"目录不存在！\"");
            LogUtil.d(TAG, "deleteDirectory: \"删除目录失败\"+dir+\"目录不存在！\"");
            return false;
        }
        // For an empty directory flag stays true, so the method goes straight to deleting the
        // directory itself.
        boolean flag = true;
        //删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        // Deletion is depth-first: files go through deleteFile and subdirectories through a
        // recursive call. The first false stops the loop and keeps the current directory. A file
        // that deleteFile could not remove shows up later as a failure of the final
        // dirFile.delete.
        for (int i = 0; i < files.length; i++) {
            //删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) {
                    LogUtil.d(TAG, "deleteDirectory: 删除目录失败");
                    break;
                }
            }
            //删除子目录
            else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
        }
        if (!flag) {
            LogUtil.d(TAG, "deleteDirectory: 删除目录失败");
            return false;
        }
        //删除当前空目录
        if (dirFile.delete()) {
            System.out.println("删除目录" + dir + "成功！");
            return true;
        } else {
            MobclickAgent.reportError(UtilBase.getAppContext(), "删除当前目录失败");
            return false;
        }

    }

    /**
     * For a directory, deletes its children the same way deleteDirectory does, then tries to
     * delete the directory itself, and returns the children's flag. For anything else, returns
     * deleteFile's result. Exceptions in the directory branch are reported and printed, and flag
     * keeps its last value.
     */
    public static boolean removeTargetPathCache(String absolutePath) {

        boolean flag = true;
        File targetPath = new File(absolutePath);


        if (targetPath.isDirectory()) {//1.如果是目录，删除其中内容后再删除目录本身
            try {
                File[] files = targetPath.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isFile()) {
                        //删除子文件
                        flag = deleteFile(files[i].getAbsolutePath());
                        if (!flag) {
                            MobclickAgent.reportError(UtilBase.getAppContext(), "删除文件失败： flag == false");
                            break;
                        }
                    } else {

                        //删除子目录
                        flag = deleteDirectory(files[i].getAbsolutePath());
                        if (!flag) {
                            MobclickAgent.reportError(UtilBase.getAppContext(), "删除文件夹失败： flag == false");
                            break;
                        }
                    }
                }
                // This delete runs even after the loop broke on a failed child, and its result
                // does not change the returned flag.
                targetPath.delete();
            } catch (Exception e) {
                MobclickAgent.reportError(UtilBase.getAppContext(), e);
                e.printStackTrace();
            }

        } else {//2.如果不是目录，直接删除文件

            flag = deleteFile(targetPath.getAbsolutePath());
            if (!flag) {
                LogUtil.d("删除" + targetPath.getName() + "失败");
            }

        }
        return flag;
    }

    /**
     * Builds a list of candidate storage roots. The primary external storage is added first when
     * it is mounted, is a directory and is writable, followed by mount points parsed from the
     * output of the "mount" command.
     */
    public List<String> getExtSDCardPathsByMount(Context context) {
        List<String> paths = new ArrayList<>();
        String extFileStatus = Environment.getExternalStorageState();
        File extFile = Environment.getExternalStorageDirectory();

        ContextCompat.getExternalFilesDirs(context, "data");

        if (extFileStatus.equals(Environment.MEDIA_MOUNTED)
                && extFile.exists() && extFile.isDirectory()
                && extFile.canWrite()) {
            paths.add(extFile.getAbsolutePath());
        }
        try {
            Process process = Runtime.getRuntime().exec("mount");
            InputStream is = process.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line = null;
            int mountPathIndex = 1;
            // Only lines that mention fat, fuse or storage are kept, and any line containing
            // secure, asec, firmware, shell, obb, legacy or data is dropped.
            while ((line = br.readLine()) != null) {
                // format of sdcard file system: vfat/fuse
                if ((!line.contains("fat")
                        && !line.contains("fuse") && !line
                        .contains("storage"))
                        || line.contains("secure")
                        || line.contains("asec")
                        || line.contains("firmware")
                        || line.contains("shell")
                        || line.contains("obb")
                        || line.contains("legacy") || line.contains("data")) {
                    continue;
                }

                // Columns are split on single spaces and the second one is taken as the mount
                // point. For example, "/dev/fuse /storage/ABCD-1234 fuse rw 0 0" gives
                // "/storage/ABCD-1234".
                String columns[] = line.split(" ");
                // Lines with fewer than two columns are skipped, so columns[1] always exists
                // below.
                if (columns.length <= mountPathIndex) {
                    continue;
                }

                String mountPath = columns[mountPathIndex];

                // The mount point must contain a slash and must not contain "data" or "Data".
                if (!mountPath.contains("/")
                        || mountPath.contains("data")
                        || mountPath.contains("Data")) {
                    continue;
                }
                File mountRoot = new File(mountPath);

                detectSDCardAvailability(UtilBase.getAppContext(), mountPath);
                if (!mountRoot.exists() || !mountRoot.isDirectory()) {
                    continue;
                }


                // The primary storage root is skipped here because it was already handled before
                // the loop.
                boolean equalsToPrimarySD = mountPath.equals(extFile
                        .getAbsolutePath());
                if (equalsToPrimarySD) {
                    continue;
                }
                paths.add(mountPath);


            }

        } catch (IOException e) {
            // An IOException from exec or from reading ends the parsing, and the paths collected
            // so far are still returned.
            e.printStackTrace();
        }
        return paths;
    }


    /**
     * Holds the full cache folder path and its disk root, as getStoragePathInSP2 reads them from
     * the preferences.
     */
    public static class SettingPath {
        public String mFullPath;
        public String mDiskPath;

        public SettingPath(String strFullPath, String strDiskPath) {
            mFullPath = strFullPath;
            mDiskPath = strDiskPath;
        }
    }


}
