/*
 * Parses an HTML string into a jsoup Document with no base URI, so relative links stay unresolved
 * until one is set.
 */
package com.welnolio.browser.sniffer.core

import org.jsoup.Jsoup
import org.jsoup.nodes.Document

/**
 * Parses the HTML the browser hands over into a jsoup document.
 */
class HtmlParser {
    fun parse(html: String): Document = Jsoup.parse(html)
}
