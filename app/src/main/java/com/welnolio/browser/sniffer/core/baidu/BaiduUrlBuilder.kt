/*
 * Builds a results page address by passing engine number 1 and the query to UrlUtils.searchUrl;
 * toSearchUrl is only an alias.
 */
package com.welnolio.browser.sniffer.core.baidu

import com.welnolio.browser.link.util.UrlUtils

/**
 * The Baidu results page of a query.
 */
object BaiduUrlBuilder {
    @JvmStatic
    fun build(query: String): String = UrlUtils.searchUrl(1, query)

    /** The same, as the sniffer panel names it. */
    @JvmStatic
    fun toSearchUrl(query: String): String = build(query)
}
