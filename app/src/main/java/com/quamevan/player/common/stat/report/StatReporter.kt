/*
 * Holds four report fields as empty strings until initialize sets them all at once. @JvmStatic
 * gives Java callers static getters, and the private setters leave initialize as the only way to
 * change the values.
 */
package com.quamevan.player.common.stat.report

/**
 * Common fields of the sniffer's statistics reports: product, platform, version and channel,
 * set once at the home screen's start.
 */
object StatReporter {
    @JvmStatic
    var product = ""
        private set
    @JvmStatic
    var platform = ""
        private set
    @JvmStatic
    var version = ""
        private set
    @JvmStatic
    var channel = ""
        private set

    @JvmStatic
    fun initialize(product: String, platform: String, version: String, channel: String) {
        this.product = product
        this.platform = platform
        this.version = version
        this.channel = channel
    }
}
