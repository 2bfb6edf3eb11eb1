/*
 * Stand-in for com.shuyu.gsyvideoplayer.player.IjkPlayerManager from GSYVideoPlayer: only its
 * log level setting (8 = IJK_LOG_SILENT); this stand-in plays through android.media.MediaPlayer.
 */
package com.shuyu.gsyvideoplayer.player;

public class IjkPlayerManager {
    private static int logLevel = 8;

    public static void setLogLevel(int level) {
        // Only stored; in GSYVideoPlayer this sets ijkplayer's native log level.
        logLevel = level;
    }

    public static int getLogLevel() {
        return logLevel;
    }
}
