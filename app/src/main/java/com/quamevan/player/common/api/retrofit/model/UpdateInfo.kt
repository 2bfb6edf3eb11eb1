package com.quamevan.player.common.api.retrofit.model

/**
 * The version server's answer for a product (get_version): the newest plug-in's version code,
 * where to download it, and the md5 of that file. Every field has a default, so Gson builds it
 * through the no-argument constructor and a field missing from the JSON keeps its default.
 */
data class UpdateInfo(
        var appcode: Int = 0,
        var url: String? = null,
        var md5: String? = null
)
