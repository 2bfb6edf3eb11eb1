/*
 * Holds the single User-Agent header pair that SnifferTask sends with every page it fetches, so
 * sites answer as they would the mobile browser.
 */
package com.welnolio.browser.sniffer.core

/**
 * How the sniffer fetches follow-up pages itself: as the mobile browser does.
 */
object ParserConfig {
    private const val USER_AGENT = "Mozilla/5.0 (Linux; Android 10; Mobile) AppleWebKit/537.36 " +
            "(KHTML, like Gecko) Chrome/80.0 Mobile Safari/537.36"

    /** The request header sent with each fetch. */
    @JvmStatic
    fun requestPair(): Pair<String, String> = Pair("User-Agent", USER_AGENT)
}
