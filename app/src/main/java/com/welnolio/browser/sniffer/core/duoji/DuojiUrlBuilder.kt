/*
 * Builds a results page address from UrlUtils.searchUrl with engine number 3.
 */
package com.welnolio.browser.sniffer.core.duoji

import com.welnolio.browser.link.util.UrlUtils

/**
 * The Duoji results page of a query.
 */
object DuojiUrlBuilder {
    @JvmStatic
    fun build(query: String): String = UrlUtils.searchUrl(3, query)
}
