/*
 * Builds API addresses from one fixed HTTPS host; getVersionCheckAPI("7","android") gives the host
 * plus /api/get_version?productid=7&platform=android.
 */
package com.quamevan.player.common

class Urls {
    companion object {
        val API_DOMAIN: String = "api.example"
        val API_HOST: String = "https://$API_DOMAIN"
        fun getVersionCheckAPI(client: String, platform: String): String {
            return API_HOST + "/api/get_version" +
                    "?productid=" + client +
                    "&platform=" + platform
        }
    }
}
