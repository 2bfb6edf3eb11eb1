/*
 * Turns a page URL and a source key into parsed video info through the plugin middleware, and
 * picks a 20dp logo drawable for each source. parserWebPage builds on parserWebPageDefault, which
 * rejects null arguments and then delegates parsing, and passes any result through the
 * middleware's quality filter. The source keys are read from the middleware companion once, when
 * the class is initialized, and getOriginDrawable compares against them. The nested VideoInfo and
 * VideoInfoResult types are plain mutable holders for a status code, quality, group flag and play
 * link.
 */
package com.quamevan.player.common;

import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;

import com.quamevan.player.common.plugins.NewVideoInfo;
import com.quamevan.player.common.plugins.PluginMidWareManager;

import kotlin.Pair;

public class VideoUtil {
    public final static String SOURCE_SOHU = PluginMidWareManager.Companion.getSOURCE_SOHU();// 搜狐视频源
    public final static String SOURCE_MANGGUO = PluginMidWareManager.Companion.getSOURCE_MANGGUO();
    public final static String SOURCE_YOUKU = PluginMidWareManager.Companion.getSOURCE_YOUKU();
    public final static String SOURCE_BT_DYG = PluginMidWareManager.Companion.getSOURCE_BT_DYG();
    public final static String SOURCE_BILIBILI = PluginMidWareManager.Companion.getSOURCE_BILIBILI();

    public final static int SOURCE_FLAG_NORMAL = 0;
    public final static int SOURCE_FLAG_BT = 1;

    /**
     * Shared by every caller and guarded by checkVersion's class-level lock, so the first call
     * flips it and later calls do nothing.
     */
    private static boolean isCheckedVersion = false;

    /**
     * Runs on each parse request, including ones that are rejected for null input, but only the
     * first call changes the flag.
     */
    private static synchronized void checkVersion() {
        if (!isCheckedVersion) {
            isCheckedVersion = true;
        }
    }

    public static NewVideoInfo parserWebPageDefault(String url, String source) {

        checkVersion();

        // Either argument being null ends the call with null before the middleware is asked to
        // parse anything.
        if (url == null || source == null) {
            return null;
        }

        return PluginMidWareManager.Companion.pluginParse(url, source, false);
    }

    /**
     * Yields null when parsing gave no result; otherwise it yields whatever pair the middleware's
     * quality filter chooses from the parsed info.
     */
    public static Pair<String, String> parserWebPage(String url, String source) {
        NewVideoInfo newVideoInfo = parserWebPageDefault(url, source);
        if (newVideoInfo == null) {
            return null;
        } else {
            return PluginMidWareManager.Companion.filterQuality(newVideoInfo);
        }
    }

    /**
     * source must be non-null, because each branch calls source.equals on it. The five built-in
     * keys are tested in order and use bundled icons. Any other key is passed to the middleware,
     * and a null answer from it falls back to the generic TV icon.
     */
    public static Drawable getOriginDrawable(String source) {
        Drawable drawable = null;
        if (source.equals(SOURCE_SOHU)) {
            drawable = ContextCompat.getDrawable(UtilBase.getAppContext(), R.mipmap.ic_sohu_logo);
            drawable.setBounds(0, 0,
                    DisplayUtil.dp2px(UtilBase.getAppContext(), 20),
                    DisplayUtil.dp2px(UtilBase.getAppContext(), 20));
        } else if (source.equals(SOURCE_BT_DYG)) {
            drawable = ContextCompat.getDrawable(UtilBase.getAppContext(), R.mipmap.ic_dianyinggang);
            drawable.setBounds(0, 0,
                    DisplayUtil.dp2px(UtilBase.getAppContext(), 20),
                    DisplayUtil.dp2px(UtilBase.getAppContext(), 20));
        } else if (source.equals(SOURCE_YOUKU)) {
            drawable = ContextCompat.getDrawable(UtilBase.getAppContext(), R.mipmap.ic_youku);
            drawable.setBounds(0, 0,
                    DisplayUtil.dp2px(UtilBase.getAppContext(), 20),
                    DisplayUtil.dp2px(UtilBase.getAppContext(), 20));
        } else if (source.equals(SOURCE_BILIBILI)) {
            drawable = ContextCompat.getDrawable(UtilBase.getAppContext(), R.mipmap.ic_bilibili);
            drawable.setBounds(0, 0,
                    DisplayUtil.dp2px(UtilBase.getAppContext(), 20),
                    DisplayUtil.dp2px(UtilBase.getAppContext(), 20));
        } else if (source.equals(SOURCE_MANGGUO)) {
            drawable = ContextCompat.getDrawable(UtilBase.getAppContext(), R.mipmap.ic_mangguo);
            drawable.setBounds(0, 0,
                    DisplayUtil.dp2px(UtilBase.getAppContext(), 20),
                    DisplayUtil.dp2px(UtilBase.getAppContext(), 20));
        } else {
            drawable = PluginMidWareManager.Companion.getOriginDrawable(source);
        }

        if (drawable == null) {
            drawable = ContextCompat.getDrawable(UtilBase.getAppContext(), R.drawable.ic_video_tv);
        }

        // Every non-null result ends up with bounds of 20dp by 20dp, whichever branch produced it.
        // The dp value is converted to pixels for the app context, so on a density-3 screen the
        // bounds are 60 by 60 px.
        if (drawable != null) {
            drawable.setBounds(0, 0,
                    DisplayUtil.dp2px(UtilBase.getAppContext(), 20),
                    DisplayUtil.dp2px(UtilBase.getAppContext(), 20));
        }

        return drawable;
    }

    /**
     * Fields keep their defaults, 0 or null, until a setter assigns them.
     */
    public static class VideoInfo {
        private int status_code;
        private VideoInfoResult result;
        private String quality;
        private int groupflag;

        public int getStatus_code() {
            return status_code;
        }

        public void setStatus_code(int status_code) {
            this.status_code = status_code;
        }

        public VideoInfoResult getResult() {
            return result;
        }

        public void setResult(VideoInfoResult result) {
            this.result = result;
        }

        public String getQuality() {
            return quality;
        }

        public int getGroupflag() {
            return groupflag;
        }

        public void setQuality(String quality) {
            this.quality = quality;
        }

        public void setGroupflag(int groupflag) {
            this.groupflag = groupflag;
        }
    }

    /**
     * The link is given at construction and can later be replaced through setPlaylink.
     */
    public static class VideoInfoResult {
        private String playlink;

        public VideoInfoResult(String playlink) {
            this.playlink = playlink;
        }

        public void setPlaylink(String playlink) {
            this.playlink = playlink;
        }

        public String getPlaylink() {
            return playlink;
        }
    }
}
