/*
 * Singleton whose track() sends one start report through HttpDataClient.
 */
package com.welnolio.browser.stats.report.event

import com.quamevan.player.common.UtilBase
import com.quamevan.player.utils.HttpDataClient

/**
 * Start statistics of the browser home.
 */
class Analytics private constructor() {

    /**
     * The start ping: one "start" (action 1) product log with the app's package, version and
     * channel, sent to the statistics server on a worker thread.
     */
    fun track() {
        val context = UtilBase.getAppContext()
        // A new thread per call keeps the network report off the caller's thread; each call
        // reports again.
        Thread {
            HttpDataClient().report(context.packageName, UtilBase.getVersionName(), "1", UtilBase.getChannel(context))
        }.start()
    }

    companion object {
        @JvmStatic
        val instance = Analytics()
    }
}
