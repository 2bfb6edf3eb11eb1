package com.quamevan.player.common.download;

import android.content.Context;

/**
 * Download storage checks of the browser screens.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * 1 when the download storage path set in the app has room (as CacheSettingUtil checks it),
     * else 0.
     */
    public static int getStorageState(Context context) {
        return CacheSettingUtil.isValidDefaultPath(context) ? 1 : 0;
    }
}
