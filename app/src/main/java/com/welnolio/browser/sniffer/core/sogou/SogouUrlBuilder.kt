/*
 * Builds a results page address from UrlUtils.searchUrl with engine number 2 and appends the
 * config entries to it; the empty default config leaves it unchanged.
 */
package com.welnolio.browser.sniffer.core.sogou

import com.welnolio.browser.link.util.UrlUtils
import java.net.URLEncoder

/**
 * The Sogou results page of a query; the config adds Sogou's own parameters to it.
 */
object SogouUrlBuilder {
    @JvmStatic
    fun build(query: String, config: Map<String, String>): String {
        val url = StringBuilder(UrlUtils.searchUrl(2, query))
        // Entries follow the map's iteration order, and only values are URL-encoded as UTF-8, so a
        // value "a b" goes in as "a+b" while keys go in as given.
        config.forEach { (k, v) -> url.append('&').append(k).append('=').append(URLEncoder.encode(v, "UTF-8")) }
        return url.toString()
    }

    /** No extra parameters: the page the search box opens. */
    @JvmStatic
    fun defaultConfig(): Map<String, String> = emptyMap()
}
