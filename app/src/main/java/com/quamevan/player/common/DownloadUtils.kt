/*
 * Downloads a URL to a file synchronously with OkHttp and reports the outcome as an int code
 * instead of throwing. A failed HTTP reply returns its status code, such as 404, which cannot
 * collide with the small constants; when an md5 is given, the written file is checked against it.
 */
package com.quamevan.player.common

import java.io.IOException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class DownloadUtils {
    companion object {
        val CODE_NO_ERROR = 0
        val CODE_UNKNOWN_ERROR = 1
        val CODE_CHECK_MD5_FAILED = 4
        val CODE_UNKNOWN_HOST = 3
        val CODE_NULL_RESPONSE = 2
        val CODE_IO_EXCEPTION = 5
        fun downloadFileSync(
            url: String,
            headers: Map<String, String>?,
            targetFile: String,
            md5: String?
        ): Int {
            val client: OkHttpClient = OkHttpClient()
            val builder = Request.Builder()
            if (headers != null) {
                for (keyValue in headers) {
                    builder.addHeader(keyValue.key, keyValue.value)
                }
            }
            val request: Request = builder.url(url).build()
            // A client derived from the fresh one caps connect and read waits at 8 seconds each.
            val call: Call = client.newBuilder()
                    .readTimeout(8, TimeUnit.SECONDS)
                    .connectTimeout(8, TimeUnit.SECONDS)
                    .build()
                    .newCall(request)
            return try {
                val response: Response = call.execute()
                if (response != null && response.isSuccessful() && response.body() != null) {
                    FileUtils.writeStreamTo(targetFile, response.body()!!.byteStream())
                    if (!TextUtil.isEmpty(md5)) {
                        // The md5 is upper-cased before the check, and a false result from
                        // fileIsExpire counts as a match.
                        if (!FileFunction.fileIsExpire(targetFile, md5!!.toUpperCase())) {
                            CODE_NO_ERROR
                        } else {
                            CODE_CHECK_MD5_FAILED
                        }
                    } else {
                        if (response.isSuccessful()) {
                            CODE_NO_ERROR
                        } else {
                            CODE_UNKNOWN_ERROR
                        }
                    }
                } else {
                    if (response != null) {
                        response.code()
                    } else {
                        CODE_NULL_RESPONSE
                    }
                }
            } catch (e: UnknownHostException) {
                // This branch comes before the IOException one because UnknownHostException is its
                // subclass; with the catches reversed, code 3 would never be returned.
                CODE_UNKNOWN_HOST
            } catch (e: IOException) {
                CODE_IO_EXCEPTION
            } catch (e: Exception) {
                // Anything else is logged and reported with the same code as an I/O failure.
                LogUtil.e(e.message)
                CODE_IO_EXCEPTION
            }
        }
    }
}
