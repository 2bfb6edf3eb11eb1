/*
 * Retrofit endpoint declarations. report posts to a caller-chosen path with every value, the JSON
 * logs included, sent as query parameters, and checkVideoPluginVer fetches update info by product
 * id and platform.
 */
package com.quamevan.player.common.api.retrofit

import com.quamevan.player.common.api.retrofit.model.UpdateInfo
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface RetrofitService {
    @POST("{path}")
    fun report(@Path("path") path: String, @Query("iVersion") iVersion: Int, @Query("dateTime") dateTime: Long, @Query("sign") sign: String, @Query("logs") logs: String): Call<String>


    @GET("get_version")
    fun checkVideoPluginVer(@Query("productid") productId: String, @Query("platform")platform: String): Call<UpdateInfo>
}
