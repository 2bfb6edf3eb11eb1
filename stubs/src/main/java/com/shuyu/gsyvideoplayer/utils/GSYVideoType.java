/*
 * Stand-in for com.shuyu.gsyvideoplayer.utils.GSYVideoType from GSYVideoPlayer: the process-wide
 * show type (scaling) and render settings that players built afterwards use.
 */
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {
    // Show types: 0 default, 1 16:9, 2 4:3, -4 full screen crop
    private static int showType = 0;
    // Render types: 0 texture view, 1 surface view
    private static int renderType = 0;
    private static boolean mediaCodec;
    private static boolean mediaCodecTexture;

    public static int getShowType() {
        return showType;
    }

    public static void setShowType(int type) {
        showType = type;
    }

    public static int getRenderType() {
        return renderType;
    }

    public static void setRenderType(int type) {
        renderType = type;
    }

    public static void enableMediaCodec() {
        mediaCodec = true;
    }

    public static void disableMediaCodec() {
        mediaCodec = false;
    }

    public static boolean isMediaCodec() {
        return mediaCodec;
    }

    public static void enableMediaCodecTexture() {
        mediaCodecTexture = true;
    }

    public static void disableMediaCodecTexture() {
        mediaCodecTexture = false;
    }

    public static boolean isMediaCodecTexture() {
        return mediaCodecTexture;
    }
}
