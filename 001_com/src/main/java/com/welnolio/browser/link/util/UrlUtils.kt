package com.welnolio.browser.link.util

/**
 * Recognises text that is a download link.
 */
object UrlUtils {
    /** Schemes that only ever name something to download. */
    private val DL_SCHEMES = listOf("magnet:?", "ed2k://", "thunder://", "ftp://", "flashget://", "qqdl://")

    /** An http(s) url whose path ends in a torrent or video file, with an optional query. */
    private val DL_FILE_URL = Regex(
            """^https?://\S+\.(torrent|mp4|mkv|avi|rmvb|rm|flv|wmv|mov|ts|m3u8)([?#]\S*)?$""",
            RegexOption.IGNORE_CASE)

    /**
     * True when text, trimmed, is one download link: a magnet, ed2k, thunder, ftp, flashget or
     * qqdl link, or an http(s) link to a torrent or video file. Null, blank text or text with
     * more than a link is false.
     */
    @JvmStatic
    fun isDownloadLink(text: String?): Boolean {
        val t = text?.trim() ?: return false
        if (t.isEmpty() || t.any { it.isWhitespace() }) return false
        return DL_SCHEMES.any { t.startsWith(it, ignoreCase = true) } || DL_FILE_URL.matches(t)
    }
}
