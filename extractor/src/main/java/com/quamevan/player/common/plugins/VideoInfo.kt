/*
 * Mutable holder that starts as a success, with no error, no VIP flag and an empty result list.
 */
package com.quamevan.player.common.plugins

import com.quamevan.player.common.plugins.extractor.VideoCode

// 提取器的解析结果; code 为 VideoCode, 失败时 error 是异常信息
class VideoInfo {
    var code: Int = VideoCode.SUCCESS
    var error: String = ""
    var isvip: Boolean = false // 视频需要Vip才能看
    var result: ArrayList<VideoInfoResult> = ArrayList()
}
