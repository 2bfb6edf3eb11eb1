/*
 * Extracts stream details for a video or bangumi episode page. parse fetches the page HTML and
 * reads its embedded initial-state JSON to find the cid. It then calls one of two playurl APIs
 * with a signed query and turns the returned durl segments into Link entries. On success one
 * result is appended to the returned VideoInfo; on any exception code and error are set instead,
 * so callers check the code rather than catching.
 */
package com.quamevan.player.common.plugins.extractor

import android.util.Log
import com.quamevan.player.common.plugins.Link
import com.quamevan.player.common.plugins.VideoInfo
import com.quamevan.player.common.plugins.VideoInfoResult
import com.quamevan.player.common.plugins.utils.HashUtils
import com.quamevan.player.common.plugins.utils.HttpUtil
import com.quamevan.player.common.plugins.utils.RegexUtil
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import org.json.JSONObject

class Bilibili {
    val bilibiliAPI = "https://interface.bilibili.com/v2/playurl?"
    val bilibiliBangumiAPI = "https://bangumi.bilibili.com/player/web_api/v2/playurl?"
    val bilibiliTokenAPI = "https://api.bilibili.com/x/player/playurl/token?"
    /**
     * appKey is sent as the appkey parameter, while secKey is never sent; it is only appended to
     * the query string before hashing.
     */
    val appKey = "YOUR_APP_KEY"
    val secKey = "YOUR_SECRET_KEY"

    private val oldIdNames = mapOf(
        0 to "自动",
        1 to "流畅",
        5 to "清晰",
        2 to "高清",
        3 to "超清",
        4 to "1080P",
    )

    /**
     * Maps the quality number reported by the playurl response to the label stored on the result;
     * a number not listed here leaves the result's quality untouched.
     */
    private val names = mapOf(
        16 to "流畅 360P",
        32 to "清晰 480P",
        48 to "高清",
        64 to "高清 720P",
        80 to "高清 1080P",
        112 to "高清 1080P+",
    )

    private val qnIds = mapOf(
        1 to 16,
        5 to 32,
        2 to 64,
        3 to 80,
        4 to 112,
    )

    private val qualityIds = mapOf(
        16 to 1,
        32 to 5,
        48 to 2,
        64 to 2,
        80 to 3,
        112 to 4,
    )

    fun parse(url: String): VideoInfo {
        val vi = VideoInfo();
        try {
            var htmlUrl = url;
            // A URL of the form .../play#123 names an episode by number; it is rewritten to the
            // ep123 page so the fetched HTML carries epInfo and mediaInfo.
            val epId = RegexUtil.match1(url, "/play#(\\d+)");
            if (epId != null) {
                htmlUrl = "https://www.bilibili.com/bangumi/play/ep$epId";
            }

            // Detection checks the rewritten URL, so every /play# link is treated as bangumi.
            val bangumi = htmlUrl.indexOf("bangumi") != -1;

            val html = HttpUtil.get(htmlUrl);
            // The lazy group captures the JSON assigned to window.__INITIAL_STATE__, stopping at
            // the first ;(function after it.
            val multiPageDataString = RegexUtil.match1(html, "window.__INITIAL_STATE__=(.+?);\\(function");
            val json = JSONObject(multiPageDataString);
            var cid = 0;
            var ssType = 0;
            if (bangumi) {
                val epInfo = json.optJSONObject("epInfo");
                // optJSONObject returns null for a missing key, so a page without epInfo,
                // mediaInfo or videoData throws here and the generic catch reports EXCEPTION.
                cid = epInfo.optInt("cid");
                val mediaInfo = json.optJSONObject("mediaInfo");
                ssType = mediaInfo.optInt("ssType");
            } else {
                val videoData = json.optJSONObject("videoData");
                cid = videoData.optInt("cid");
            }
            val api: String;
            val params: MutableMap<String, Any>;
            // Requests are signed with md5 of the query string followed by the secret key
            if (bangumi) {
                api = bilibiliBangumiAPI;
                params = mutableMapOf<String, Any>(
                    "appkey" to appKey,
                    "cid" to cid,
                    "module" to "bangumi",
                    "otype" to "json",
                    "qn" to 112,
                    "quality" to 112,
                    "season_type" to ssType,
                    "type" to ""
                );
                val str = HttpUtil.queryFromParameters(params);
                // The hash is taken before sign is put into the map, so sign is not part of the
                // hashed string; mutableMapOf keeps insertion order, so the keys iterate in the
                // order written above.
                val sign = HashUtils.md5Sum(str + secKey);
                params.put("sign", sign);
            } else {
                api = bilibiliAPI;
                params = mutableMapOf<String, Any>(
                    "appkey" to appKey,
                    "cid" to cid,
                    "otype" to "json",
                    "qn" to 112,
                    "quality" to 112,
                    "type" to ""
                );
                val str = HttpUtil.queryFromParameters(params);
                val sign = HashUtils.md5Sum(str + secKey);
                params.put("sign", sign);
            }
            // The API request carries the caller's original page URL as Referer.
            val headers = mapOf("Referer" to url);
            val data = HttpUtil.get(api, params, headers);

            val bilibili = JSONObject(data);
            vi.isvip = bilibili.optInt("vip_status") != 0;
            val autoQuality = bilibili.optInt("quality");
            val links = ArrayList<Link>();
            var totalSize = 0L;
            val durlArray = bilibili.optJSONArray("durl")
            for (i in 0 until durlArray.length()) {
                val durl = durlArray.optJSONObject(i);
                // Segment length is in milliseconds; turn it into seconds
                val length = durl.optInt("length")
                // Example: 12345 ms gives "12" plus ".345", so 12.345; 5007 gives 5.007 because of
                // the zero padding; 3000 stays "3".
                var length_str = (length / 1000).toString();
                if (length % 1000 != 0) {
                    length_str += "." + (length % 1000).toString().padStart(3, '0');
                }
                val lk = Link(
                    durl.optString("url"),
                    length_str.toFloat(),
                    durl.optInt("size")
                )
                links.add(lk);
                // The total is summed as a Long, so it can exceed the Int range even though each
                // Link takes an Int size.
                totalSize += durl.optLong("size");
            }

            // The first segment's URL becomes the primary URL list, while all segments are kept as
            // links.
            val videoResult = VideoInfoResult(arrayListOf<String>(links[0].url), links);
            videoResult.format = bilibili.optString("format");
            videoResult.length = bilibili.optLong("timelength");
            if (names.get(autoQuality) != null) {
                videoResult.quality = names.get(autoQuality)!!;
            }
            videoResult.size = totalSize;
            videoResult.headers.put("Referer", "https://www.bilibili.com/");
            vi.result.add(videoResult);
        } catch (e: UnknownHostException) {
            vi.code = VideoCode.UNKNOWNHOST;
            vi.error = Log.getStackTraceString(e);
        } catch (e: SocketTimeoutException) {
            vi.code = VideoCode.TIMEOUT;
            vi.error = Log.getStackTraceString(e);
        } catch (e: IOException) {
            vi.code = VideoCode.IO;
            vi.error = Log.getStackTraceString(e);
        } catch (e: Exception) {
            vi.code = VideoCode.EXCEPTION;
            vi.error = Log.getStackTraceString(e);
        }
        return vi;
    }

    companion object {
        private val TAG = Bilibili.Companion::class.java.simpleName
    }
}
