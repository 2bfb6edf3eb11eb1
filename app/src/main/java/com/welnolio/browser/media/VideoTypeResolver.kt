/*
 * Maps a play uri to a player type by case-sensitive prefix, e.g. /sdcard/a.mp4 gives 1; other
 * schemes, or upper-case ones, give null.
 */
package com.welnolio.browser.media

/**
 * The player's video type from its play uri: 1 local file, 2 content uri, 3 online stream.
 * Type 4 (online, cached while playing) is only asked for through the VIDEO_TYPE extra.
 */
object VideoTypeResolver {
    fun resolve(uri: String): Int? = when {
        uri.startsWith("content://") -> 2
        uri.startsWith("http://") || uri.startsWith("https://") -> 3
        uri.startsWith("file://") || uri.startsWith("/") -> 1
        else -> null
    }
}
