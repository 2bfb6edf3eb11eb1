package com.quamevan.player.common.download

import android.content.Context

/**
 * State of the download storage.
 */
object FileUtils {
    /** 1 when the download folder is set and has room (CacheSettingUtil.isValidDefaultPath), else 0. */
    @JvmStatic
    fun getStorageState(context: Context): Int = if (CacheSettingUtil.isValidDefaultPath(context)) 1 else 0
}
