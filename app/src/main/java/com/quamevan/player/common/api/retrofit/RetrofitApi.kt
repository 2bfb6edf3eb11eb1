/*
 * Constant base addresses and the report protocol version used by the Retrofit clients; the two
 * used as Retrofit base URLs end in a slash, so relative endpoint paths resolve beneath them.
 */
package com.quamevan.player.common.api.retrofit

class RetrofitApi {
    companion object {
        // 这是服务接口的调用请求地址
        const val baseServiceUrl = "https://recommend.player.example/gsbtools/"

        const val baseDomain = "player.example/"

        const val baseTjUrl = "http://tj.player.example/"

        // 这是统计接口的调用地址
        const val baseTjVideoUrl = "http://tj.player.example/gm202/report/wm/video/"

        // 这是H5分享页面的地址
        const val baseShareUrl = "http://www.player.example//share.php?url="

        /**
         * Sent as the iVersion query value on every report request.
         */
        const val tjIVersion = 3
    }
}
