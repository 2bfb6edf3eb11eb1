/*
 * Plain Int status constants for VideoInfo.code, where 0 means success and 1 to 4 name the kind of
 * failure.
 */
package com.quamevan.player.common.plugins.extractor

// 提取器的解析结果码, 宿主通过 "getErrStr" 取它们的说明
object VideoCode {
    const val SUCCESS = 0
    const val UNKNOWNHOST = 1 // 找不到视频网站的服务器
    const val TIMEOUT = 2 // 连接或读取超时
    const val IO = 3 // 网络读写出错, 或网站返回错误
    const val EXCEPTION = 4 // 页面或接口数据无法解析
}
