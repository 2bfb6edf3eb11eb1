/*
 * Builds two Retrofit instances when the companion is first used, one rooted at the service
 * address and one at the video statistics address. The report functions merge the caller's fields
 * with device info and serialize them to JSON. They sign that JSON with an MD5 over it, the send
 * time and a fixed salt, then enqueue the request so the callback fires asynchronously.
 * checkVersion instead executes synchronously and blocks its caller until the check returns.
 */
package com.quamevan.player.common.api.retrofit

import com.quamevan.player.common.FileFunction
import com.quamevan.player.common.LogUtil
import com.quamevan.player.common.UtilBase
import com.quamevan.player.common.api.retrofit.model.UpdateInfo
import com.google.gson.Gson
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.TreeMap
import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitClient {

    companion object {
        val sRetrofit: Retrofit = Retrofit.Builder()
                .baseUrl(RetrofitApi.baseServiceUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(ToStringConverterFactory())
                .build()

        /**
         * Retrofit asks converter factories in the order they were added, so
         * StringConverterFactory gets the first chance at each body type here, ahead of Gson.
         */
        val tjRetrofit: Retrofit = Retrofit.Builder()
                .baseUrl(RetrofitApi.baseTjVideoUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(StringConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()

        fun getTJRetInstance(): Retrofit = tjRetrofit

        fun getSRetInstance(): Retrofit = sRetrofit

        fun reportTj(path: String, logs: Map<String, Any>, callback: Callback<String>) {
            val dataTime = System.currentTimeMillis()
            val devInfo = UtilBase.getDeviceInfo(UtilBase.getAppContext())

            // The TreeMap orders keys, so the JSON, and with it the signature, never depends on
            // the caller's map order. Later puts win, so device info overrides caller fields with
            // the same key, and the fixed fields below override both.
            val logsTemp = TreeMap<String, Any>()
            logsTemp.putAll(logs)
            logsTemp.putAll(devInfo)
            logsTemp["vMemo"] = ""
            logsTemp["client_pkgname"] = UtilBase.getAppContext().packageName
            // Falls back to -999 when no version code is available.
            logsTemp["client_appcode"] = UtilBase.getVersionCode() ?: -999
            logsTemp["client_ver"] = UtilBase.getVersionName()
            logsTemp["os"] = 0
            logsTemp["userid"] = ""
            val logString = Gson().toJson(logsTemp)
            // The same dataTime is sent as dateTime, so the receiver can rebuild this string and
            // check the hash.
            val sign = FileFunction.MD5String(logString + dataTime.toString() + "SIGN_SALT_PLACEHOLDER")
            UtilBase.getTJService().report(path, RetrofitApi.tjIVersion, dataTime, sign, logString).enqueue(callback)
        }

        /**
         * Signs the same way as reportTj but leaves out the client package, version, os and userid
         * fields, and always posts to the requrl path.
         */
        fun reportReqVideourl(logs: Map<String, Any>, callback: Callback<String>) {
            val dataTime = System.currentTimeMillis()
            val devInfo = UtilBase.getDeviceInfo(UtilBase.getAppContext())

            val logsTemp = TreeMap<String, Any>()
            logsTemp.putAll(logs)
            logsTemp.putAll(devInfo)
            logsTemp["vMemo"] = ""
            val logString = Gson().toJson(logsTemp)
            val sign = FileFunction.MD5String(logString + dataTime.toString() + "SIGN_SALT_PLACEHOLDER")

            val path = "requrl"

            UtilBase.getTJService().report(path, RetrofitApi.tjIVersion, dataTime, sign, logString).enqueue(callback)
        }

        @Throws(IOException::class)
        fun checkVersion(client: String, platform: String, currentVersion: Int): UpdateInfo? {
            try {
                val rep = UtilBase.getSService().checkVideoPluginVer(client, platform).execute()
                if (rep.isSuccessful) {
                    val info = rep.body()
                    if (info != null && info.appcode > currentVersion) {
                        return info
                    }
                }
            } catch (e: UnknownHostException) {
                LogUtil.e(e.message)
            } catch (e: SocketTimeoutException) {
                LogUtil.e(e.message)
            } catch (e: ConnectException) {
                LogUtil.e(e.message)
            }
            return null
        }
    }
}
