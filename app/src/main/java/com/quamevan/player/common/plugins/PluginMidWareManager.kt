/*
 * Resolves video links through a plugin class that is loaded at runtime from a dex jar, and
 * reshapes the plugin's answers for the player. loadPluginInJar first asks the update service for
 * the plugin version. It keeps the jar in the private dex folder if its md5 is still current,
 * downloads it otherwise, and falls back to the copy bundled as a raw resource. loadPlugin then
 * adds the jar to the class loader and creates the plugin instance, which is kept in the shared
 * plugin field. Every other call reaches that instance through doSomeThing with a command name and
 * its arguments, while plugin and ifNeedCheckUpgrade together decide when a new load runs.
 */
package com.quamevan.player.common.plugins

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import androidx.core.content.ContextCompat
import com.quamevan.player.common.DownloadUtils
import com.quamevan.player.common.FileFunction
import com.quamevan.player.common.FileUtils
import com.quamevan.player.common.LogUtil
import com.quamevan.player.common.R
import com.quamevan.player.common.TextUtil
import com.quamevan.player.common.UtilBase
import com.quamevan.player.common.api.retrofit.RetrofitClient
import com.quamevan.player.common.api.retrofit.model.UpdateInfo
import java.io.File
import java.io.IOException

class PluginMidWareManager {
    companion object {
        /**
         * Sentinel that parser writes into NewVideoInfo.code when the plugin reports a VIP-only
         * link; getErrStr answers it with a fixed message instead of asking the plugin.
         */
        val CODE_IS_VIP = -1000
        /**
         * Source display names, used as the source argument in the plugin calls below.
         */
        val SOURCE_SOHU = "搜狐"
        val SOURCE_YOUKU = "优酷"
        val SOURCE_BT_DYG = "电影港"
        val SOURCE_BILIBILI = "哔哩哔哩"
        val SOURCE_MANGGUO = "芒果"
        val SOURCE_TECENT = "腾讯"
        val SOURCE_AIQIYI = "爱奇艺"
        val SOURCE_TUDOU = "土豆"
        val SOURCE_BEST_TV = "百事通"
        /**
         * loadPluginInJar runs only while this is true and no plugin is held; it is cleared after
         * each load and set again by pluginParse when a parse fails.
         */
        var ifNeedCheckUpgrade = true
        /**
         * Absolute path of the app's private dex directory, ending in a separator so that file
         * names can be appended directly.
         */
        val pluginDir = UtilBase.getAppContext().getDir("dex", Context.MODE_PRIVATE)
                .absoluteFile.toString() + File.separator
        val pluginPkg = pluginDir + "plugins_dex.jar"
        /**
         * Plugin instance shared by every call; null until a load succeeds, and reset to null by
         * pluginParse before a retry.
         */
        var plugin: BasePluginDefault? = null

        /**
         * Returns the plugin's icon for a source, cached in the cache directory under the source
         * name, e.g. origin X is stored at cacheDir/X. A cached file is reused; otherwise it is
         * downloaded synchronously, so this call blocks its thread. With no plugin, no URL or no
         * file after the download, a bundled default drawable is returned.
         */
        fun getOriginDrawable(origin: String):Drawable?{
            plugin?.let { it ->
                val url = it.getOriginDrawable(origin)
                url?.let {
                    val path = "${UtilBase.getAppContext().getCacheDir().absolutePath}${File.separator}$origin"
                    if (File(path).exists()){
                        return BitmapDrawable(UtilBase.getAppContext().resources,path)
                    }
                    // Blocking download with no md5 check; the existence check below decides
                    // whether it worked.
                    DownloadUtils.downloadFileSync(url,null,path,null)
                   if (File(path).exists()){
                       return BitmapDrawable(UtilBase.getAppContext().resources,path)
                   }
                }
            }

            return ContextCompat.getDrawable(UtilBase.getAppContext(),R.drawable.ic_video_tv)
        }

        /**
         * Version number sent with the update check in loadPluginInJar.
         */
        fun getVersionCode(): Int {
            return 26
        }

        /**
         * Loads the plugin if needed and parses the URL. If that parse fails and the load reported
         * CODE_NO_ERROR, meaning a verified or freshly downloaded jar, the plugin is dropped and
         * loaded again from the bundled copy for a second try. Afterwards ifNeedCheckUpgrade stays
         * true only if the retry failed too, so the next call checks for an update again.
         */
        fun pluginParse(url: String, source: String, isRetry: Boolean): NewVideoInfo? {
            val code = loadPluginInJar(pluginPkg, false)
            var info = parser(plugin, url, source)
            if (plugin == null) {
                LogUtil.e("第一次获取Plugin失败")
            }
            if (info == null && code == DownloadUtils.CODE_NO_ERROR) {
                LogUtil.e("第一次解析失败")
                // Both resets are needed, otherwise loadPluginInJar would return at once without
                // loading anything.
                plugin = null
                ifNeedCheckUpgrade = true
                // forceUseLocal writes the bundled jar over the downloaded one before loading.
                loadPluginInJar(pluginPkg, true)
                info = parser(plugin, url, source)
                if (plugin == null) {
                    LogUtil.e("第二次获取Plugin失败")
                }
                ifNeedCheckUpgrade = info == null
            }
            return info
        }

        /**
         * Two-step plugin protocol: parserNew returns another BasePluginDefault holding the parse
         * result, which is then asked for getNewVideoInfo and isVip. Any answer that is not such
         * an object wrapping a NewVideoInfo gives null. A true isVip replaces the code with
         * CODE_IS_VIP; a false or non-Boolean answer keeps the plugin's code.
         */
        private fun parser(plugin: BasePluginDefault?, url: String, source: String): NewVideoInfo? {
            val result = plugin?.doSomeThing("parserNew", url, source)
            when (result) {
                is BasePluginDefault -> {
                    val ret = result.doSomeThing("getNewVideoInfo")
                    val isVip = result.doSomeThing("isVip")
                    if (ret != null && ret is NewVideoInfo) {
                        ret.code = if (isVip is Boolean) {
                            if (isVip) CODE_IS_VIP else ret.code
                        } else {
                            ret.code
                        }
                        return ret
                    }
                }
            }
            return null
        }

        /**
         * Returns -1 without doing anything while a plugin is held or no check is needed.
         * Otherwise it returns 0 when the bundled jar was used, or the download result, which is
         * CODE_NO_ERROR when the existing jar's md5 already matches. The version check and the
         * download run synchronously on the caller's thread. Whatever the outcome, the jar is then
         * loaded and ifNeedCheckUpgrade is cleared.
         */
        fun loadPluginInJar(pluginPkg: String, forceUseLocal: Boolean): Int {

            var code = -1
            if (plugin != null || !ifNeedCheckUpgrade) {
                return code
            }
            var updateInfo: UpdateInfo? = null

            try {
                // An IOException here leaves updateInfo null, which selects the bundled jar below.
                updateInfo = RetrofitClient.checkVersion("super_video_player",
                        "android", getVersionCode())
            } catch (e: IOException) {
                LogUtil.e(e)
            }

            if (forceUseLocal || updateInfo == null || updateInfo?.url == null) {
                // use local plugin if strategy need
                code = 0
                copyLocalPlugin(pluginPkg)
            } else {
                // The existing jar is kept only when the server sent an md5, the file exists and
                // fileIsExpire reports it as current.
                if (!TextUtil.isEmpty(updateInfo?.md5) &&
                        File(pluginPkg).exists() &&
                        !FileFunction.fileIsExpire(pluginPkg, updateInfo?.md5)) {
                    code = DownloadUtils.CODE_NO_ERROR
                } else {
                    // Removes the outdated jar so that the download writes a fresh file.
                    File(pluginPkg).delete()
                    try {
                        // The md5 is passed to the download; any result other than CODE_NO_ERROR
                        // falls back to the bundled jar.
                        code = DownloadUtils.downloadFileSync(updateInfo?.url!!, null, pluginPkg, updateInfo?.md5)
                        if (code != DownloadUtils.CODE_NO_ERROR) {
                            code = 0
                            copyLocalPlugin(pluginPkg)
                        }
                    } catch (e: IOException) {
                        code = 0
                        copyLocalPlugin(pluginPkg)
                    }
                }
            }

            plugin = loadPlugin(pluginPkg)
            ifNeedCheckUpgrade = false
            return code
        }

        /**
         * Writes the raw resource plugins_dex to pluginPath.
         */
        private fun copyLocalPlugin(pluginPath: String) {
            //copy from raw if needed
            FileUtils.copyRawTo(UtilBase.getAppContext(), R.raw.plugins_dex, pluginPath, true)
        }

        /**
         * Adds the jar to this class's class loader, as a secondary dex on API 24 and above or
         * through DexLoaderUtil injection below that, then creates PluginMidWareApi2 by name. Only
         * ClassCastException and ClassNotFoundException are caught and give null; any other
         * exception reaches the caller.
         */
        fun loadPlugin(pluginPath: String): BasePluginDefault? {
            var bpd: BasePluginDefault? = null
            try {
                val dexes = ArrayList<File>()
                dexes.add(File(pluginPkg))
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    MultiDexLoader.installSecondaryDexes(javaClass.classLoader, File(pluginDir), dexes)
                } else {
                    DexLoaderUtil.injectAboveEqualApiLevel14(pluginPath,
                            UtilBase.getAppContext().getDir("dex", Context.MODE_PRIVATE)
                                    .absolutePath, null,
                            "com.quamevan.player.common.plugins.PluginMidWareApi2")
                }
                bpd = DexLoaderUtil.loadClass(javaClass.classLoader,
                        "com.quamevan.player.common.plugins.PluginMidWareApi2").newInstance() as BasePluginDefault
            } catch (e: ClassCastException) {
                e.printStackTrace()
                bpd = null
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
                bpd = null
            }

            return bpd
        }

        /**
         * Always returns null; the arguments reach the plugin only while one is loaded.
         */
        fun getPlayerType(vararg arg: String): String? {

            when (plugin) {
                is BasePluginDefault -> {
                    // the whole argument array is handed over as a single element
                    plugin!!.doSomeThing(arg)
                }
            }
            return null
        }

        /**
         * CODE_IS_VIP is answered locally, and any other code goes to the plugin's getErrStr
         * command, whose answer is turned into text with toString. With no plugin the result is
         * null, even for CODE_IS_VIP.
         */
        fun getErrStr(code: Int): String? {
           var result:Any?
            if (plugin != null) {
                loadPluginInJar(pluginPkg, false)
            }
            when (plugin) {
                is BasePluginDefault -> {
                    if (code == CODE_IS_VIP) {
                        return "视频链接由免费转变为Vip"
                    } else {
                        result = plugin?.doSomeThing("getErrStr", code)
                        if (result != null ){
                            return result.toString()
                        }
                    }
                }
            }
            return null
        }

        /**
         * Expects exactly two arguments, a command name and a source, and joins the plugin's
         * header map into one string stored under the key headers. Each entry is written as key:
         * value followed by CRLF, in the map's iteration order; e.g. {Referer=r, UA=u} gives
         * Referer: r\r\nUA: u\r\n.
         */
        fun getPlayHeader(vararg arg: String): Map<String, String>? {
            if (arg.size != 2) {
                return null
            }
            val options = getPlayHeaderMap(*arg)
            options?.let {
                var headersStr = ""
                val headers = HashMap<String, String>()
                for (key in options.keys) {
                    headersStr += (key.toString() + ": " + options[key] + "\r\n")
                }
                headers.put("headers", headersStr)
                return headers
            }
            return null
        }

        /**
         * Uses the same two-argument contract, but copies each header as its own string entry; it
         * returns an empty map instead of null when the plugin gives no map.
         */
        fun getIjkPlayHeader(vararg arg: String): Map<String, String>? {
            if (arg.size != 2) {
                return null
            }
            val options = getPlayHeaderMap(*arg)
            val headers = HashMap<String,String>()
            options?.let {
                for (key in options.keys) {
                    headers.put("$key", "${options[key]}")
                }
            }
            return headers
        }

        /**
         * Asks the plugin to choose a quality for the info and accepts only a Pair of two Strings,
         * which is copied into a new Pair; any other answer, or no plugin, gives null.
         */
        fun filterQuality(info: NewVideoInfo): Pair<String,String>?{
            if (plugin!=null){
                loadPluginInJar(pluginPkg, false)
            }
            var result: Any?
            when (plugin) {
                is BasePluginDefault -> {
                    result = plugin!!.doSomeThing("filterQuality", info)
                    if (result != null && result is Pair<*, *> &&
                            result.first is String &&
                            result.second is String) {
                        return Pair("${result.first}","${result.second}")
                    }
                }
            }
            return null
        }

        /**
         * Wraps getPlayHeader's single-entry map once more, so the resulting value is headers:
         * followed by the already joined header string and CRLF.
         */
        private fun getHeaders(source:String): HashMap<String, String>? {
            val options = PluginMidWareManager.getPlayHeader("headers", source)
            options?.let {
                var headersStr = ""
                val headers = HashMap<String, String>()
                for (key in options.keys) {
                    headersStr += (key.toString() + ": " + options[key] + "\r\n")
                }
                headers.put("headers", headersStr)
                return headers
            }
            return null
        }

        /**
         * Sends arg[0] as the command and arg[1] as its argument to the plugin and returns the
         * answer only if it is a Map. Any other number of arguments, or no plugin, gives null.
         */
        fun getPlayHeaderMap(vararg arg: String): Map<*, *>? {
            if (plugin != null ) {
                loadPluginInJar(pluginPkg, false)
            }

            var result: Any?
            if (plugin is BasePluginDefault && arg.size == 2) {
                when (plugin) {
                    is BasePluginDefault -> {
                        result = plugin!!.doSomeThing(arg[0], arg[1])
                        if (result != null && result is Map<*, *>) {
                            return result
                        } else {
                            return null
                        }
                    }
                }

            }
            return null
        }

        /**
         *  return 0 present support the source ,-1 present unknown, other present not support
         */
        fun isSupport(source: String): ERR_CODE {
            // Maps the plugin's source_support answer, whose call also carries the app version and
            // package name: true gives CODE_NO_ERROR, false gives CODE_NOT_SUPPORT, and null, a
            // non-Boolean answer or no plugin gives CODE_NOT_EXIST.
            var result: Any?

            if (plugin != null) {
                when (plugin) {
                    is BasePluginDefault -> {
                        result = plugin!!.doSomeThing("source_support", source, UtilBase.getVersionCode(),
                                UtilBase.getAppContext().packageName)
                        return if (result != null && result is Boolean && result) {
                            ERR_CODE.CODE_NO_ERROR
                        } else if (result is Boolean && !result) {
                            ERR_CODE.CODE_NOT_SUPPORT
                        } else {
                            ERR_CODE.CODE_NOT_EXIST
                        }
                    }
                }

            }
            return ERR_CODE.CODE_NOT_EXIST
        }

        /**
         * For a path ending in .concat, deletes the whole directory that contains it, e.g.
         * /a/b/x.concat removes /a/b.
         */
        private fun deleteCachedConcat(concat: String) {
            if (concat.endsWith(".concat")) {
                val i = concat.lastIndexOf(File.separator)
                val s = concat.substring(0,i)
                FileUtils.deleteFolder(s)
            }
        }

        /**
         * Moves a .concat file to dest. It creates dest's parent folder if missing or deletes an
         * existing dest, copies the file, and on success deletes the folder that held the source,
         * then returns dest. A failed copy, a missing file or another extension returns url
         * unchanged.
         */
        fun pullAwayConcat(url: String,dest:String): String?{
            val concatFile = File(url)
            if (url.endsWith(".concat") && concatFile.exists()) {
                val destFile = File(dest)
                if (!destFile.parentFile.exists()) {
                    destFile.parentFile.mkdirs()
                } else {
                    if (destFile.exists()) {
                        destFile.delete()
                    }
                }
                val succeed = FileFunction.copyFile(concatFile.absolutePath, destFile.absolutePath)
                if (succeed) {
                    val s = url.substring(0,url.lastIndexOf(File.separator))
                    FileUtils.deleteFolder(s)
                    return dest
                }
                return url
            }
            return url
        }
    }

    /**
     * Result type of isSupport; each constant carries the number described in isSupport's doc
     * comment.
     */
    enum class ERR_CODE(value: Int) {
        CODE_NOT_EXIST(-1),
        CODE_NOT_SUPPORT(1),
        CODE_NO_ERROR(0)
    }
}
