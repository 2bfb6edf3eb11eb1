/*
 * Dispatches every host request by its first argument. A page URL is matched to a site by host,
 * parsed by that site's extractor, and turned into NewVideoInfo wrapped in a ParseResult that the
 * host queries again. Headers from a parse are kept per source in the companion map, so a later
 * "headers" request returns those of the latest parse of that source. For the one source named
 * below, each result's links are written into an ffconcat file in a new cache folder, and the
 * file's path replaces them. filterQuality and errStr only read results and VideoCode values.
 */
package com.quamevan.player.common.plugins

import com.quamevan.player.common.plugins.extractor.Bilibili
import com.quamevan.player.common.plugins.extractor.VideoCode
import com.quamevan.player.common.UtilBase
import java.io.File
import java.net.URI
import java.nio.file.Files
import java.util.concurrent.ConcurrentHashMap

/**
 * 插件入口: PluginMidWareManager 从插件 jar 里按这个类名创建它, 所有请求都经 doSomeThing:
 *  "parserNew", url, source       -> ParseResult(再问它 "getNewVideoInfo" / "isVip"), 没有能解析该页面的网站时为 null
 *  "filterQuality", NewVideoInfo  -> Pair(清晰度, 播放链接)
 *  "headers", source              -> 该来源最近一次解析给出的播放请求头
 *  "source_support", source, 宿主 versionCode, 宿主包名 -> Boolean
 *  "getErrStr", code              -> 结果码的说明
 */
class PluginMidWareApi2 : BasePluginDefault() {

    // 一个视频网站: 它在影片库里的来源名, 页面的域名, 解析方法
    private class Site(val sources: Set<String>, val domain: String, val parser: (String) -> VideoInfo)

    /**
     * siteOfUrl and siteOfSource both take the first match, so the order of this list decides
     * between overlapping sites.
     */
    private val sites = listOf(
            Site(setOf(PluginMidWareManager.SOURCE_BILIBILI), "bilibili.com") { Bilibili().parse(it) }
    )

    override fun doSomeThing(vararg args: Any?): Any? {
        // Arguments of the wrong type become null through as?, so a bad call yields null or false
        // rather than a cast exception; a missing or unknown command gives null.
        return when (args.getOrNull(0)) {
            "parserNew" -> parse(args.getOrNull(1) as? String, args.getOrNull(2) as? String)
            "filterQuality" -> (args.getOrNull(1) as? NewVideoInfo)?.let { filterQuality(it) }
            "headers" -> headers[args.getOrNull(1) as? String ?: ""]
            "source_support" -> siteOfSource(args.getOrNull(1) as? String) != null
            "getErrStr" -> errStr(args.getOrNull(1) as? Int)
            else -> null
        }
    }

    private fun parse(url: String?, source: String?): BasePluginDefault? {
        if (url == null) {
            return null
        }
        // A URL whose host matches no site returns null, which the host reads as not supported.
        val site = siteOfUrl(url) ?: return null
        val vi = site.parser(url)
        // 播放和下载时宿主按来源要请求头, 记下这次解析给的
        val h = vi.result.firstOrNull()?.headers
        if (source != null && h != null && h.isNotEmpty()) {
            // A copy is stored, so later changes to the extractor's map do not reach the shared
            // map.
            headers[source] = HashMap(h)
        }
        val results = ArrayList<NewVideoInfoResult>()
        for (r in vi.result) {
            // 分片的链接都交给宿主, 第一个就是提取器给的播放链接
            var playlink = if (r.links.isEmpty()) r.playlink else r.links.map { it.url }
            // 哔哩哔哩的链接宿主按 ffconcat 列表读(播放和分组下载都经 pullAwayConcat 取走它所在的目录)
            if (source == PluginMidWareManager.SOURCE_BILIBILI && playlink.isNotEmpty()) {
                // All links of one result become one file; for example, links a and b give
                // "ffconcat version 1.0\nfile a\nfile b\n", and the list then holds only that
                // file's path.
                playlink = listOf(writeConcat(playlink))
            }
            results.add(NewVideoInfoResult(playlink, r.quality, "", r.format, r.length, r.size, 1))
        }
        return ParseResult(NewVideoInfo(vi.code, vi.error, results, 1), vi.isvip)
    }

    private fun writeConcat(links: List<String>): String {
        // Each call creates its own folder under the app's cache dir, so taking away one list's
        // folder leaves the other lists in place.
        val dir = Files.createTempDirectory(UtilBase.getAppContext().cacheDir.toPath(), "concat").toFile()
        val concat = File(dir, "list.concat")
        concat.writeText("ffconcat version 1.0\n" + links.joinToString("") { "file $it\n" })
        return concat.absolutePath
    }

    // 取第一个有链接的结果(提取器已按网站给出的最好清晰度请求)
    private fun filterQuality(info: NewVideoInfo): Pair<String, String>? {
        for (r in info.result) {
            val link = r.playlink.firstOrNull()
            // A result with no link, or with an empty first link, is skipped.
            if (!link.isNullOrEmpty()) {
                return Pair(r.quality, link)
            }
        }
        return null
    }

    private fun errStr(code: Int?): String {
        return when (code) {
            VideoCode.SUCCESS -> "解析成功"
            VideoCode.UNKNOWNHOST -> "无法连接视频网站"
            VideoCode.TIMEOUT -> "连接视频网站超时"
            VideoCode.IO -> "读取视频页面失败"
            VideoCode.EXCEPTION -> "视频页面解析失败"
            else -> "未知错误"
        }
    }

    private fun siteOfSource(source: String?): Site? {
        return sites.firstOrNull { source != null && source in it.sources }
    }

    private fun siteOfUrl(url: String): Site? {
        val host = try {
            // A malformed URL, or one without a host, gives null instead of throwing.
            URI(url).host
        } catch (e: Exception) {
            null
        } ?: return null
        // Matches the domain itself or any of its subdomains: m.bilibili.com ends with
        // ".bilibili.com", while xbilibili.com does not, because the dot is required.
        return sites.firstOrNull { host == it.domain || host.endsWith("." + it.domain) }
    }

    // "parserNew" 的结果, 宿主再向它要 "getNewVideoInfo" 和 "isVip"
    class ParseResult(private val info: NewVideoInfo, private val vip: Boolean) : BasePluginDefault() {
        /**
         * Holds one parse's result for the host's follow-up requests; any other command gives
         * null.
         */
        override fun doSomeThing(vararg args: Any?): Any? {
            return when (args.getOrNull(0)) {
                "getNewVideoInfo" -> info
                "isVip" -> vip
                else -> null
            }
        }
    }

    /**
     * The map is shared by all plug-in instances and threads, which is why it is a concurrent map;
     * an entry stays until a later parse of the same source replaces it.
     */
    companion object {
        // 来源 -> 最近一次解析给出的请求头
        private val headers = ConcurrentHashMap<String, Map<String, String>>()
    }
}
