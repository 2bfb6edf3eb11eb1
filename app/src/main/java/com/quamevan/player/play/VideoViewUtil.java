/*
 * Static helpers that pause an IjkVideoView or a SuperPlayer's view and toggle a SuperPlayer's
 * media controller. Each skips the call when the player passed in is null.
 */
package com.quamevan.player.play;

import com.quamevan.player.play.widget.SuperPlayer;

import tv.danmaku.ijk.media.player.widget.IjkVideoView;

public class VideoViewUtil {

    public static void play(IjkVideoView videoView, String url, int position) {
    }

    public static void pause(IjkVideoView videoView, boolean isAuto) {
        if (videoView != null) {
            videoView.pause(isAuto);
        }
    }

    /**
     * Delegates to the IjkVideoView overload, which also checks the inner videoView for null.
     */
    public static void pause(SuperPlayer superPlayer, boolean isAuto) {
        if (superPlayer != null) {
            pause(superPlayer.videoView, isAuto);
        }
    }

    public static void pauseFromUser(SuperPlayer superPlayer) {
        if (superPlayer != null) {
            superPlayer.videoView.pause(true);
        }
    }

    public static void setEnable(SuperPlayer superPlayer, boolean enable) {
        if (superPlayer != null) {
            superPlayer.mCustomMediaController.setEnabled(enable);
        }
    }
}
