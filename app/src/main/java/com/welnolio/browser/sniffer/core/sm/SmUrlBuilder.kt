/*
 * Builds a results page address from UrlUtils.searchUrl with engine number 0.
 */
package com.welnolio.browser.sniffer.core.sm

import com.welnolio.browser.link.util.UrlUtils

/**
 * The Shenma results page of a query.
 */
object SmUrlBuilder {
    @JvmStatic
    fun build(query: String): String = UrlUtils.searchUrl(0, query)
}
