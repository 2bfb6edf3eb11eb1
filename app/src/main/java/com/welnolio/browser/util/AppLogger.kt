/*
 * Thin pass-through to LogUtil; each method forwards its arguments unchanged.
 */
package com.welnolio.browser.util

import com.quamevan.player.common.LogUtil

/**
 * Log front of the browser screens, handing on to the app's LogUtil (one tag, arguments joined
 * with spaces). Callers use it both directly and as AppLogger.logger.
 */
object AppLogger {

    /** The same logger, for the callers that write AppLogger.logger.log(...). */
    @JvmStatic
    val logger: AppLogger
        get() = this

    @JvmStatic
    fun log(vararg args: Any?) = LogUtil.d(*args)

    @JvmStatic
    fun i(vararg args: Any?) = LogUtil.i(*args)

    /**
     * Warnings go out at LogUtil's error level.
     */
    @JvmStatic
    fun warn(msg: String) = LogUtil.e(msg)

    @JvmStatic
    fun e(tr: Throwable) = LogUtil.e(tr)
}
