package com.quamevan.player.common.plugins

// 二跳插件解析结果对象
class NewVideoInfo(
        var code: Int = 0, // 解析结果码, 0 为成功, PluginMidWareManager.CODE_IS_VIP 表示转为Vip
        var error: String = "", // 失败时插件给出的错误描述
        var result: ArrayList<NewVideoInfoResult> = ArrayList(), // 每个清晰度一条播放结果
        var groupFlag: Int = 1 // 视频资源播放来自分片组还是服务器文件, 同 NewVideoInfoResult
)
