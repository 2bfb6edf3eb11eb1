/*
 * Classifies strings with prefix checks and regexes: whole download links, web addresses, search
 * result pages, BT links and blocked app schemes. ENGINES ties spinner positions to result pages
 * and query parameters, so searchUrl builds those addresses and getEngineType, extractQuery and
 * getKeyword read them back. clean names a download link by its scheme, decoding thunder links
 * first.
 */
package com.welnolio.browser.link.util

import android.net.Uri
import android.util.Base64
import java.net.URLDecoder
import java.net.URLEncoder

/**
 * Tells what a typed text or a page address is: a download link, a web address, a search
 * engine's results page (and its query), a BT link; and names download links.
 */
object UrlUtils {
    /** Schemes that only ever name something to download. */
    private val DL_SCHEMES = listOf("magnet:?", "ed2k://", "thunder://", "ftp://", "flashget://", "qqdl://")

    /** An http(s) url whose path ends in a torrent or video file, with an optional query. */
    private val DL_FILE_URL = Regex(
            """^https?://\S+\.(torrent|mp4|mkv|avi|rmvb|rm|flv|wmv|mov|ts|m3u8)([?#]\S*)?$""",
            RegexOption.IGNORE_CASE)

    /**
     * The search engines in the order of the engine spinner (0 Shenma, 1 Baidu, 2 Sogou,
     * 3 Duoji): the results page and the parameter holding the query.
     */
    private val ENGINES = listOf(
            "https://m.sm.cn/s" to "q",
            "https://m.baidu.com/s" to "word",
            "https://m.sogou.com/web/searchList.jsp" to "keyword",
            "https://www.dogedoge.com/results" to "q")

    /**
     * WEB_URL needs at least one host character after the scheme and no whitespace anywhere.
     */
    private val WEB_URL = Regex("""^https?://[^\s/?#]+\S*$""", RegexOption.IGNORE_CASE)
    private val URL_IN_TEXT = Regex("""https?://[^\s<>"']+""", RegexOption.IGNORE_CASE)
    private val BT_IN_URL = Regex("""(magnet:\?[^\s&"'<>]+(?:&[^\s&"'<>]+)*|ed2k://\|[^\s"'<>]+|thunder://[A-Za-z0-9+/=]+)""",
            RegexOption.IGNORE_CASE)
    private const val VIDEO_SUFFIXES = """(\.(mp4|mkv|avi|rmvb|rm|flv|wmv|mov|3gp|ts|m3u8))(\?\S*)?$"""

    /**
     * True when text, trimmed, is one download link: a magnet, ed2k, thunder, ftp, flashget or
     * qqdl link, or an http(s) link to a torrent or video file. Null, blank text or text with
     * more than a link is false.
     */
    @JvmStatic
    fun isDownloadLink(text: String?): Boolean {
        val t = text?.trim() ?: return false
        // Any whitespace inside means more than one token, so a link followed by words is
        // rejected.
        if (t.isEmpty() || t.any { it.isWhitespace() }) return false
        return DL_SCHEMES.any { t.startsWith(it, ignoreCase = true) } || DL_FILE_URL.matches(t)
    }

    /** True when text is one http(s) address. */
    @JvmStatic
    fun isWebUrl(text: String?): Boolean = text != null && WEB_URL.matches(text.trim())

    /** The first http(s) address inside a longer text, or null. */
    @JvmStatic
    fun findUrl(text: String?): String? = text?.let { URL_IN_TEXT.find(it)?.value }

    /** The results page of engine [type] (the spinner position) for [query]. */
    @JvmStatic
    fun searchUrl(type: Int, query: String): String {
        val (page, param) = ENGINES[type]
        // type must be a spinner position 0 to 3, since other values fall outside ENGINES and
        // throw; the query is form-encoded, so a space becomes +.
        return page + "?" + param + "=" + URLEncoder.encode(query, "UTF-8")
    }

    /** The engine (spinner position) whose results page [url] is, else -1. */
    @JvmStatic
    fun getEngineType(url: String?): Int {
        val u = url?.trim() ?: return -1
        // An engine page also matches when written with http instead of https; the page must be
        // followed directly by ?, so a different path on the same host gives -1.
        return ENGINES.indexOfFirst { (page, _) ->
            u.startsWith("$page?", true) || u.startsWith(page.replaceFirst("https:", "http:") + "?", true)
        }
    }

    /** True when [url] is a search engine's results page. */
    @JvmStatic
    fun isSearchUrl(url: String?): Boolean = getEngineType(url) >= 0

    /** The query of a search engine's results page, or null for any other address. */
    @JvmStatic
    fun extractQuery(url: String?): String? {
        val type = getEngineType(url)
        if (type < 0) return null
        // url is not null here, since getEngineType returns -1 for null; a blank or missing query
        // gives null.
        return param(url!!.trim(), ENGINES[type].second)?.takeIf { it.isNotBlank() }
    }

    /** The decoded value of query parameter [name] of [url] ("+" is a space), or null. */
    private fun param(url: String, name: String): String? {
        // Only the part between ? and # is read, and parameters match by exact name, so looking up
        // dn does not pick up a parameter such as xdn.
        val query = url.substringAfter('?', "").substringBefore('#')
        val raw = query.split('&').firstOrNull { it.startsWith("$name=") }?.substringAfter('=') ?: return null
        return try {
            // A malformed % escape makes decode throw, and the parameter then counts as missing.
            URLDecoder.decode(raw, "UTF-8")
        } catch (e: Exception) {
            null
        }
    }

    /** The searched words of a results page address (as [extractQuery]). */
    @JvmStatic
    fun getKeyword(url: String?): String? = extractQuery(url)

    /** A BT download link itself: magnet, ed2k, thunder, or a .torrent file. */
    @JvmStatic
    fun isBtLink(url: String?): Boolean {
        val u = url?.trim() ?: return false
        return u.startsWith("magnet:?", true) || u.startsWith("ed2k://", true)
                || u.startsWith("thunder://", true)
                || Regex("""^https?://\S+\.torrent([?#]\S*)?$""", RegexOption.IGNORE_CASE).matches(u)
    }

    /**
     * A web address that carries a BT link in it (e.g. a jump page's "?url=magnet:..."): the
     * address and the BT link, or null.
     */
    @JvmStatic
    fun extractBtUrl(url: String?): Pair<String, String>? {
        val u = url?.trim() ?: return null
        if (!u.startsWith("http", true)) return null
        val decoded = try {
            // The whole address is decoded first, so a BT link written with %3A and %3F escapes in
            // a query parameter is found; the pair still holds the address as given, and a
            // malformed escape leaves it undecoded.
            URLDecoder.decode(u, "UTF-8")
        } catch (e: Exception) {
            u
        }
        return BT_IN_URL.find(decoded)?.let { Pair(u, it.value) }
    }

    /** A web page that is not a search engine's results page. */
    @JvmStatic
    fun isOtherSite(url: String?): Boolean = isWebUrl(url) && !isSearchUrl(url)

    /** An Android intent address ("intent:..."), which pages use to open apps. */
    @JvmStatic
    fun isIntentUrl(url: String?): Boolean = url?.trim()?.startsWith("intent:", true) == true

    /**
     * An address the browser does not open: an app's own scheme (neither web, page-local nor a
     * download link).
     */
    @JvmStatic
    fun isBlocked(url: String?): Boolean {
        val scheme = url?.trim()?.substringBefore(':', "")?.lowercase() ?: return false
        // Text with no colon yields an empty scheme and is never blocked.
        if (scheme.isEmpty()) return false
        // A magnet, ed2k or thunder link has a scheme outside the list but is a download link, so
        // it stays unblocked; an intent: address is blocked here.
        return scheme !in listOf("http", "https", "about", "javascript", "data", "file", "blob")
                && !isDownloadLink(url)
    }

    /** The regex of the video file endings (with an optional query), for "name + suffix" checks. */
    @JvmStatic
    fun getSuffixes(): String = VIDEO_SUFFIXES

    /** The file name of an ed2k link (ed2k://|file|name|size|hash|/), or null. */
    @JvmStatic
    fun decodeEd2k(link: String?): String? {
        val parts = link?.trim()?.split('|') ?: return null
        if (parts.size < 4 || !parts[0].equals("ed2k://", true) || !parts[1].equals("file", true)) return null
        return try {
            URLDecoder.decode(parts[2], "UTF-8").takeIf { it.isNotBlank() }
        } catch (e: Exception) {
            null
        }
    }

    /** The address inside a thunder link (thunder://base64("AA" + url + "ZZ")), or null. */
    @JvmStatic
    fun decodeThunder(link: String?): String? {
        val l = link?.trim() ?: return null
        if (!l.startsWith("thunder://", true)) return null
        return try {
            val text = String(Base64.decode(l.substring(10), Base64.DEFAULT), Charsets.UTF_8)
            if (text.startsWith("AA") && text.endsWith("ZZ")) text.substring(2, text.length - 2) else null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The name a download link shows: a magnet's dn, an ed2k file name, the file of a thunder
     * link's address, an address's file name; null when it has none.
     */
    @JvmStatic
    fun clean(url: String?): String? {
        val u = url?.trim() ?: return null
        return try {
            // Checked in order: magnet, ed2k, thunder, then any other address, whose last path
            // segment names it only when it contains a dot, e.g. /v/a.mp4 gives a.mp4.
            when {
                // For example a magnet whose dn parameter is My+Film is named My Film.
                u.startsWith("magnet:?", true) -> param(u, "dn")?.takeIf { it.isNotBlank() }
                u.startsWith("ed2k://", true) -> decodeEd2k(u)
                // The inner address is named by clean again, so a thunder link to a file address
                // is named by that file.
                u.startsWith("thunder://", true) -> decodeThunder(u)?.let { clean(it) }
                else -> Uri.parse(u).lastPathSegment?.takeIf { it.contains('.') }
            }
        } catch (e: Exception) {
            null
        }
    }
}
