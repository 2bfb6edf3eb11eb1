/*
 * Stand-in for com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener from GSYVideoPlayer: what
 * the player's media engine reports to the screen (GSYVideoManager hands MediaPlayer's events on).
 */
package com.shuyu.gsyvideoplayer.listener;

public interface GSYMediaPlayerListener {
    void onPrepared();

    void onAutoCompletion();

    void onCompletion();

    void onBufferingUpdate(int percent);

    void onSeekComplete();

    void onError(int what, int extra);

    void onInfo(int what, int extra);

    void onVideoSizeChanged();

    void onBackFullscreen();

    void onVideoPause();

    void onVideoResume();

    void onVideoResume(boolean seek);
}
