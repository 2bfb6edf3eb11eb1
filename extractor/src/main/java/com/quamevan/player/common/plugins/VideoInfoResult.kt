/*
 * Mutable record for one quality: playlink must be given at construction, links defaults to an
 * empty list, and the other fields start empty or zero.
 */
package com.quamevan.player.common.plugins

// 提取器给出的一个清晰度的播放结果; PluginMidWareApi2 把它转成宿主的 NewVideoInfoResult
class VideoInfoResult(
        var playlink: ArrayList<String>, // 播放链接
        var links: ArrayList<Link> = ArrayList() // 全部分片
) {
    var quality: String = "" // 清晰度名称
    var format: String = "" // 视频格式
    var length: Long = 0L // 视频时长(毫秒)
    var size: Long = 0L // 全部分片的大小
    var headers: MutableMap<String, String> = LinkedHashMap() // 播放和下载时要带的请求头
}
