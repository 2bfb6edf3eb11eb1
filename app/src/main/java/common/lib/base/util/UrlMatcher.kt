/*
 * Parses the link, rejects anything but http and https, then checks the lowercased path against
 * each listed extension.
 */
package common.lib.base.util

import android.net.Uri

/**
 * Tells whether a web page's link points straight at a file to download rather than at a page.
 */
object UrlMatcher {
    /** The file types an in-app web page downloads in the background. */
    private const val DEFAULT_SUFFIXES = "apk"

    /**
     * True when [url] is an http(s) link whose path ends in one of [suffixes], a `|`-separated
     * list of file extensions without the dot (case-insensitive). A blank [suffixes] means the
     * default list ("apk"). The query and fragment are ignored.
     */
    fun matches(url: String?, suffixes: String): Boolean {
        if (url.isNullOrBlank()) return false
        val uri = Uri.parse(url.trim())
        val scheme = uri.scheme?.lowercase() ?: return false
        if (scheme != "http" && scheme != "https") return false
        // A path such as /dl/App.APK is lowercased to /dl/app.apk and so matches apk.
        val path = uri.path?.lowercase() ?: return false
        // Only a blank list gets the default; "|" is not blank, splits into empty entries, and so
        // matches nothing.
        val list = suffixes.ifBlank { DEFAULT_SUFFIXES }
        return list.split('|').map { it.trim().lowercase() }.filter { it.isNotEmpty() }
                .any { path.endsWith(".$it") }
    }
}
