/*
 * Reads jsoup documents and query strings for the sniffer. extractLinks keeps a page's download
 * links once each, in page order, and pageUrls finds the next-page addresses that SnifferTask
 * fetches when a page has none. The fixed SUFFIXES list decides whether a typed query is searched
 * as is, and keywords() and KeywordSuffixes both return that same list, so the three always agree.
 */
package com.welnolio.browser.sniffer.core.analytics

import com.welnolio.browser.link.model.SnifferLink
import com.welnolio.browser.link.util.UrlUtils
import org.jsoup.nodes.Document

/**
 * Reads pages and queries for the sniffer: the download links of a page, its follow-up pages,
 * and the resource words ("suffixes") a query is best searched with.
 */
object Analytics {
    /** The resource words added to a query to find downloads. */
    private val SUFFIXES = listOf("mp4", "种子", "磁力")

    /** Link texts of a "next page" link. */
    private val NEXT_TEXTS = listOf("下一页", "下页", "next", "next page", ">")

    /** True when [url] is a search engine's results page. */
    @JvmStatic
    fun isSearchUrl(url: String?): Boolean = UrlUtils.isSearchUrl(url)

    /** True when [query] already names a resource word, so it is searched without the tip. */
    @JvmStatic
    fun canQueryDirectly(query: String): Boolean {
        // Trimming first means a trailing space still counts, and the match ignores case: "film
        // MP4 " ends with mp4 and gives true, while an empty query matches nothing.
        val q = query.trim()
        return SUFFIXES.any { q.endsWith(it, true) }
    }

    /** The resource words, for the "query + word" shortcuts. */
    @JvmStatic
    fun keywords(): List<String> = SUFFIXES

    /** The download links (video files, torrents, magnet, ed2k, thunder) of [doc], each once. */
    @JvmStatic
    fun extractLinks(doc: Document): MutableList<SnifferLink> {
        // Keyed by url in insertion order, so a url repeated on the page is listed once, under the
        // first anchor's text.
        val links = LinkedHashMap<String, SnifferLink>()
        for (a in doc.select("a[href]")) {
            // When absUrl gives an empty string, as with no base URI or a href it cannot resolve,
            // the raw attribute is tested instead.
            val url = a.absUrl("href").ifEmpty { a.attr("href") }.trim()
            if (!UrlUtils.isDownloadLink(url) || links.containsKey(url)) continue
            val title = a.text().trim().ifEmpty { UrlUtils.clean(url) ?: url }
            links[url] = SnifferLink(title, url)
        }
        return links.values.toMutableList()
    }

    /** Up to [count] follow-up ("next page") addresses of page [url]. */
    @JvmStatic
    fun pageUrls(url: String, doc: Document, count: Int): List<String> {
        // Lets absUrl resolve relative hrefs against the page address; this changes the document
        // itself, so later abs: lookups on it use the same base.
        doc.setBaseUri(url)
        // A link qualifies by rel="next" or by trimmed text equal, ignoring case, to one of
        // NEXT_TEXTS; empty results and the page itself are dropped, and duplicates are removed
        // before count applies, so count 1 gives at most one address.
        return doc.select("a[href]")
                .filter { a -> a.attr("rel") == "next" || NEXT_TEXTS.any { a.text().trim().equals(it, true) } }
                .map { it.absUrl("href") }
                .filter { it.isNotEmpty() && it != url }
                .distinct()
                .take(count)
    }

    /** The resource words KeywordsPresenter offers after a typed query. */
    object KeywordSuffixes {
        @JvmStatic
        fun suffixes(): List<String> = SUFFIXES
    }
}
