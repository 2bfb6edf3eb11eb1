/*
 * Stateless MD5 helper that hashes a string's UTF-8 bytes and writes the 16-byte digest as hex.
 */
package com.quamevan.player.common.plugins.utils

import java.security.MessageDigest

object HashUtils {

    // 字符串(UTF-8)的 MD5, 32 位小写十六进制
    fun md5Sum(text: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        val sb = StringBuilder(digest.size * 2)
        for (b in digest) {
            // The 0xff mask keeps a negative byte in 0..255, so -1 prints as "ff" rather than
            // "ffffffff", giving exactly two digits per byte and 32 in all.
            sb.append(String.format("%02x", b.toInt() and 0xff))
        }
        return sb.toString()
    }
}
