/*
 * Turns a link into a system DownloadManager request; the caller gets back the id that
 * DownloadManager assigns and can track the download by it.
 */
package com.quamevan.player.common;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * Downloads files (such as app packages) that a web page links to.
 */
public class AppUtil {

    /**
     * Hands url to the system download manager, which downloads it in the background with a
     * notification and saves it in the public Downloads folder under the url's last path
     * segment. Returns the download id, or -1 when url is empty or the download manager is
     * missing.
     */
    public long startDownload(Context context, String url) {
        if (TextUtil.isEmpty(url)) {
            return -1;
        }
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) {
            return -1;
        }
        Uri uri = Uri.parse(url);
        String name = uri.getLastPathSegment();
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // The notification is shown while the download runs and stays after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // A url without a path, such as a bare host, has no last segment, so no title or
        // destination is set and DownloadManager uses its own defaults.
        if (!TextUtil.isEmpty(name)) {
            request.setTitle(name);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
        }
        return manager.enqueue(request);
    }
}
