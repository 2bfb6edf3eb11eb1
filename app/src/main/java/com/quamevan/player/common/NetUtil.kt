/*
 * Answers connectivity questions through the platform ConnectivityManager and WifiManager, formats
 * IPv4 addresses, and asks the version-check endpoint from Urls whether a newer build exists.
 * checkVersion fetches JSON with OkHttp and parses it with Gson into UpdateInfo; the helpers read
 * state on each call and keep nothing between calls.
 */
package com.quamevan.player.common

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import com.quamevan.player.common.api.retrofit.model.UpdateInfo
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.io.IOException
import java.io.InputStream
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okio.BufferedSource
import okio.Okio
import okio.Source

class NetUtil {
    companion object {
        fun isNetworkAvailable(context: Context): Boolean {
            // Unlike isWIFIAvailable, this tests isAvailable rather than isConnected and accepts
            // any network type.
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = manager.activeNetworkInfo
            return info != null && info.isAvailable
        }

        fun isWIFIAvailable(context: Context): Boolean {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val ni = cm.activeNetworkInfo
            return ni != null && ni.type == ConnectivityManager.TYPE_WIFI && ni.type == ConnectivityManager.TYPE_WIFI && ni.isConnected
        }

        /**
         * Reads the IPv4 address of the current Wi-Fi connection through the application context
         * and formats it with intIP2StringIP.
         */
        val wifiHostIP: String?
            get() {
                val wifiManager = UtilBase.getAppContext()
                        .getSystemService(Context.WIFI_SERVICE) as WifiManager
                val wifiInfo = wifiManager.connectionInfo
                val ipAddress = wifiInfo.ipAddress
                return intIP2StringIP(ipAddress)
            }

        /**
         * The int holds the lowest byte as the first octet, so 0x0100A8C0 becomes 192.168.0.1.
         */
        fun intIP2StringIP(ip: Int): String {
            return (ip and 0xFF).toString() + "." +
                    (ip shr 8 and 0xFF) + "." +
                    (ip shr 16 and 0xFF) + "." +
                    (ip shr 24 and 0xFF)
        }

        /**
         * True only when neither an available active network nor a connected Wi-Fi network is
         * found.
         */
        fun ifNotConnectWithWifi(context: Context): Boolean {
            return !isNetworkAvailable(context) && !isWIFIAvailable(context)
        }

        /**
         * Returns UpdateInfo only when the server's appcode is greater than currentVersion, for
         * example appcode 12 against 11; equal or lower codes, a non-success status, a missing
         * body, malformed JSON, or an unknown host, timeout or refused connection all yield null.
         * Other IOExceptions reach the caller.
         */
        @Throws(IOException::class)
        fun checkVersion(client: String, platform: String, currentVersion: Int): UpdateInfo? {
            var json: String? = null
            var info: UpdateInfo? = null
            var req: Request
            var rep: Response
            var gSon: Gson?
            var body: ResponseBody?
            try {
                val okHttpClient = OkHttpClient()
                val reqBuilder = Request.Builder()
                req = reqBuilder.get().url(Urls.getVersionCheckAPI(client, platform)).build()
                rep = okHttpClient.newCall(req).execute()
                if (!rep.isSuccessful()) {
                    return null
                }
                body = rep.body()
                if (body != null) {
                    json = body.string()
                }
                gSon = Gson()
                if (json == null) {
                    return null
                }
            } catch (ex: UnknownHostException) {
                LogUtil.e(ex.message)
                return null
            } catch (ex: SocketTimeoutException) {
                LogUtil.e(ex.message)
                return null
            } catch (ex: ConnectException) {
                LogUtil.e(ex.message)
                return null
            }
            // A JsonSyntaxException returns info, which is still null at that point.
            try {
                try {
                    info = gSon!!.fromJson(json, UpdateInfo::class.java)
                } catch (ex: JsonSyntaxException) {
                    return info
                }
                return if (info != null && info.appcode > currentVersion) {
                    info
                } else {
                    null
                }
            } catch (ex: UnknownHostException) {
                LogUtil.e(ex.message)
                return null
            } catch (ex: SocketTimeoutException) {
                LogUtil.e(ex.message)
                return null
            } catch (ex: ConnectException) {
                LogUtil.e(ex.message)
                return null
            }
        }

        /**
         * Reads the stream to its end and decodes all of it as UTF-8 into one string.
         */
        fun readInputStream(inputStream: InputStream): String {
            val source: Source
            source = Okio.source(inputStream)
            val bufferSource: BufferedSource = Okio.buffer(source)
            return bufferSource.readUtf8()
        }

        /**
         * Classifies the active network: 0 when there is none, 1 when one exists but is not
         * connected, then 2 for Ethernet, 3 for Wi-Fi, 4 for mobile with subtype 1 through 15, and
         * -1 for any other connected type or subtype.
         */
        val networkType: Int
            @SuppressLint("MissingPermission")
            get() {
                // 1 survives only for a present but unconnected network, since every other branch
                // overwrites it.
                var network = 1
                val connectMgr = UtilBase.getAppContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo = connectMgr.activeNetworkInfo
                if (networkInfo != null) {
                    if (networkInfo.isConnected) {
                        if (networkInfo
                                        .type == ConnectivityManager.TYPE_ETHERNET
                        ) {
                            network = 2
                        } else if (networkInfo
                                        .type == ConnectivityManager.TYPE_WIFI
                        ) {
                            network = 3
                        } else if (networkInfo
                                        .type == ConnectivityManager.TYPE_MOBILE &&
                                // known mobile subtypes, GPRS up to HSPAP
                                networkInfo.subtype in 1..15
                        ) {
                            network = 4
                        } else {
                            network = -1
                        }
                    }
                } else {
                    network = 0
                }
                return network
            }
    }
}
