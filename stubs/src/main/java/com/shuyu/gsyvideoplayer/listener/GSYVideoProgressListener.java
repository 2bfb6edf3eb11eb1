/*
 * Stand-in for com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener from GSYVideoPlayer:
 * playback progress, sent by StandardGSYVideoPlayer while it plays.
 */
package com.shuyu.gsyvideoplayer.listener;

public interface GSYVideoProgressListener {
    void onProgress(int progress, int secProgress, int currentPosition, int duration);
}
