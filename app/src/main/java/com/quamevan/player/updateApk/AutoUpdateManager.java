/*
 * Checks for and downloads app updates, reporting every step through EventBus as an
 * AutoUpdateEvent rather than returning results to callers. checkUpdate runs on a worker thread,
 * copies the server answer into the caller's UpdateInfo and posts whether an update is offered.
 * The caller then hands that info to setUpdateInfo before calling download, because download and
 * getApkPath read only mUpdateInfo. At most one download runs at a time, since download cancels
 * the previous handler first. The static updateProgress method turns the posted events into
 * visibility changes and text on the progress banner.
 */
package com.quamevan.player.updateApk;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.UtilBase;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * App self-update: check the update server, download the offered apk (xUtils HttpUtils) and report
 * every step as an AutoUpdateEvent; HomePresenter shows the dialog (1807) and installs (1810).
 */
public class AutoUpdateManager {
    /** Update server: answers an UpdateInfo as JSON for the product and the installed version code. */
    public static final String UPDATE_URL = "https://recommend.player.example/gsbtools/get_apk_version";

    /**
     * Set by setUpdateInfo; a null value makes download post 1814 and makes getApkPath use an
     * empty version.
     */
    private UpdateInfo mUpdateInfo;
    /**
     * The download in progress, or null when none is running; cancel clears it.
     */
    private HttpHandler<File> mHandler;

    public void setUpdateInfo(UpdateInfo info) {
        mUpdateInfo = info;
    }

    public UpdateInfo getUpdateInfo() {
        return mUpdateInfo;
    }

    private static void post(int type, Object data) {
        EventBus.getDefault().post(new AutoUpdateEvent(type, data));
    }

    /**
     * Blocking (run on a worker thread). Fills info from the server and posts 1807 (code 200 with a
     * version code above the installed one), 1812 (already newest) or 1814 (no readable answer).
     * Returns whether an update is offered.
     */
    public boolean checkUpdate(UpdateInfo info) {
        // A missing version code is treated as 0, both in the query and in the newer-version test.
        Integer ver = UtilBase.getVersionCode();
        String url = UPDATE_URL + "?productid=" + UtilBase.getAppContext().getPackageName()
                + "&platform=android&appcode=" + (ver == null ? 0 : ver);
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(8000);
            con.setReadTimeout(8000);
            // Reading the stream throws for an HTTP error status, so a failed request ends in the
            // catch block and posts 1814.
            InputStream in = con.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Reads the whole body in 4 KB chunks before parsing; read returns -1 at end of
            // stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            in.close();
            // An empty body parses to null and is reported as 1814; malformed JSON throws and is
            // reported the same way by the catch block.
            UpdateInfo got = new Gson().fromJson(bos.toString("UTF-8"), UpdateInfo.class);
            if (got == null) {
                post(1814, null);
                return false;
            }
            // The fields are copied into the caller's object instead of replacing it, so the
            // caller's reference now holds the server's answer.
            info.code = got.code;
            info.version = got.version;
            info.appcode = got.appcode;
            info.tips = got.tips;
            info.force = got.force;
            info.url = got.url;
            info.md5 = got.md5;
            // All three checks must hold: with installed code 57, an answer of code 200 and
            // appcode 58 with a url posts 1807; appcode 57, or a missing url, posts 1812.
            if (info.code == 200 && info.url != null && info.appcode > (ver == null ? 0 : ver)) {
                post(1807, info);
                return true;
            }
            post(1812, info);
        } catch (Exception e) {
            LogUtil.e(e);
            post(1814, null);
        } finally {
            if (con != null) {
                // The connection is released on every path, including the early return and
                // exceptions.
                con.disconnect();
            }
        }
        return false;
    }

    /** Where the apk of this update is saved: the app's external (else internal) files dir. */
    public String getApkPath() {
        Context ctx = UtilBase.getAppContext();
        // The external files dir can be null, for example when shared storage is unavailable; the
        // internal files dir is then used.
        File dir = ctx.getExternalFilesDir(null);
        if (dir == null) {
            dir = ctx.getFilesDir();
        }
        String version = mUpdateInfo == null ? "" : mUpdateInfo.version;
        // For version "2.1" the file is update_2.1.apk in that directory, so each version gets its
        // own file name.
        return new File(dir, "update_" + version + ".apk").getAbsolutePath();
    }

    /** Downloads the apk of setUpdateInfo's info, posting 1809 (percent), 1810 (path) or 1816. */
    public void download() {
        if (mUpdateInfo == null || mUpdateInfo.url == null) {
            post(1814, null);
            return;
        }
        // Stops any earlier download so that only one handler writes to the apk file.
        cancel();
        final String target = getApkPath();
        mHandler = new HttpUtils().download(mUpdateInfo.url, target, true, false, new RequestCallBack<File>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                if (total > 0) {
                    // current * 100 is computed in long before dividing, so large files do not
                    // overflow: 500000 of 2000000 bytes gives 25; an unknown total posts no
                    // progress.
                    post(1809, (int) (current * 100 / total));
                }
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // Reports the path computed before the download began, not the path in the
                // response.
                post(1810, target);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                post(1816, error);
            }
        });
    }

    /** Stops a running download (the dialog's ignore, 1817). */
    public void cancel() {
        if (mHandler != null) {
            // Clearing the handler lets repeated cancel calls, and the cancel inside download, do
            // nothing when no download is running.
            mHandler.cancel();
            mHandler = null;
        }
    }

    /**
     * Home screen's update banner: shown with the percent while the apk downloads (when showProgress),
     * hidden when it ends, fails or is cancelled. Views may be null.
     */
    public static void updateProgress(Context context, RelativeLayout layout, TextView txtProgress,
                                      AutoUpdateEvent event, boolean showProgress) {
        if (layout == null || txtProgress == null || event == null) {
            return;
        }
        switch (event.type) {
            case 1809:
                // Visibility is set again on every progress event, so the banner reappears if it
                // was hidden while the download goes on.
                layout.setVisibility(showProgress ? View.VISIBLE : View.GONE);
                txtProgress.setText(event.data + "%");
                break;
            case 1810:
            case 1814:
            case 1816:
            case 1817:
                layout.setVisibility(View.GONE);
                break;
            // Other types, such as 1807 or 1812, leave the banner as it is.
            default:
                break;
        }
    }
}
