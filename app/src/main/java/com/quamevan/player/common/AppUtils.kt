/*
 * Gathers static helpers that delegate to UtilBase, plus one flag that the update-check code sets
 * and reads through shouldShowUpdateTips.
 */
package com.quamevan.player.common

import android.app.Activity
import android.content.Context

/**
 * App-wide context, channel name and whether update-check results are told to the user.
 */
object AppUtils {
    /**
     * Set while the user himself asked for an update check; the silent check at start tells
     * nothing when there is no update or the answer is unreadable.
     */
    @Volatile
    @JvmStatic
    var updateTipsWanted = false

    @JvmStatic
    fun getContext(): Context = UtilBase.getAppContext()

    /**
     * The CHANNEL_NAME of the manifest, read through the activity or else the app.
     */
    @JvmStatic
    fun getChannel(activity: Activity?): String = UtilBase.getChannel(activity ?: getContext())

    /**
     * The flag is volatile, so a value set on another thread is seen here.
     */
    @JvmStatic
    fun shouldShowUpdateTips(): Boolean = updateTipsWanted
}
