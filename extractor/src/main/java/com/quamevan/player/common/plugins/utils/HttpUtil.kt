/*
 * Blocking HTTP GET helpers built on HttpURLConnection. get joins optional query parameters onto
 * the URL and sends the request with fixed timeouts, a mobile browser User-Agent and the caller's
 * headers. It returns the body decoded as UTF-8. queryFromParameters is the encoder it uses for
 * that query string.
 */
package com.quamevan.player.common.plugins.utils

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

object HttpUtil {
    private const val CONNECT_TIMEOUT = 10000
    private const val READ_TIMEOUT = 15000
    private const val USER_AGENT = "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0 Mobile Safari/537.36"

    // GET url, 返回 UTF-8 的响应正文; 非 2xx 的响应抛出 IOException
    fun get(url: String): String {
        return get(url, emptyMap(), emptyMap())
    }

    // GET url 加上 params 拼成的查询串, 带上 headers
    fun get(url: String, params: Map<String, Any>, headers: Map<String, String>): String {
        var full = url
        if (params.isNotEmpty()) {
            // Picks the joiner from the URL's tail: "a?" or "a?x=1&" need none, "a?x=1" takes "&",
            // and "a" takes "?", so {"k": 2} on "a" gives "a?k=2".
            val sep = if (url.endsWith("?") || url.endsWith("&")) "" else if (url.contains("?")) "&" else "?"
            full = url + sep + queryFromParameters(params)
        }
        val conn = URL(full).openConnection() as HttpURLConnection
        try {
            conn.connectTimeout = CONNECT_TIMEOUT
            conn.readTimeout = READ_TIMEOUT
            conn.setRequestProperty("User-Agent", USER_AGENT)
            for ((k, v) in headers) {
                // These are set after the default, so a caller's own User-Agent header replaces
                // the fixed one.
                conn.setRequestProperty(k, v)
            }
            val code = conn.responseCode
            if (code !in 200..299) {
                throw IOException("HTTP $code: $full")
            }
            // The body is read only for a 2xx status, and use closes the stream even when reading
            // throws.
            return conn.inputStream.use { String(it.readBytes(), Charsets.UTF_8) }
        } finally {
            // Runs in finally, so the connection is released after a thrown IOException as well as
            // after a normal return.
            conn.disconnect()
        }
    }

    // 按 params 的顺序拼成 k1=v1&k2=v2, 键和值都做 URL 编码
    fun queryFromParameters(params: Map<String, Any>): String {
        val sb = StringBuilder()
        for ((k, v) in params) {
            if (sb.isNotEmpty()) {
                sb.append('&')
            }
            // Each value goes through toString(), so 1 becomes "1", and URLEncoder turns a space
            // into "+", so "a b" gives "a+b".
            sb.append(URLEncoder.encode(k, "UTF-8")).append('=').append(URLEncoder.encode(v.toString(), "UTF-8"))
        }
        return sb.toString()
    }
}
