package com.quamevan.player.common.plugins

// 视频的一个分片: 播放地址, 时长(秒), 大小(字节)
class Link(
        var url: String,
        var length: Float = 0f,
        var size: Int = 0
)
