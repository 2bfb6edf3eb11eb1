/*
 * Single regex helper that returns the first capture group of the first match, or null.
 */
package com.quamevan.player.common.plugins.utils

import java.util.regex.Pattern

object RegexUtil {

    // text 中 pattern 第一次匹配的第一组, 没有匹配时为 null
    fun match1(text: String?, pattern: String): String? {
        if (text == null) {
            return null
        }
        val m = Pattern.compile(pattern).matcher(text)
        // A pattern with no capture group gives null here instead of letting group(1) throw.
        return if (m.find() && m.groupCount() >= 1) m.group(1) else null
    }
}
