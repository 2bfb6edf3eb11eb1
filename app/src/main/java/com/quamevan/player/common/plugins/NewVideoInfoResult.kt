package com.quamevan.player.common.plugins

// 二跳插件返回数据结果对象
class NewVideoInfoResult(
        var playlink: List<String>, // 分片播放链接
        var quality: String = "", // 清晰度
        var audioLang: String = "", // 音频语言
        var format: String = "", // 视频格式
        var length: Long = 0L, // 视频时长
        var size: Long = 0L, // 视频大小
        var groupFlag: Int = 1 // 视频资源播放来自分片组还是服务器文件
)
