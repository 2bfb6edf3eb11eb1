/*
 * Stand-in for com.shuyu.gsyvideoplayer.GSYVideoManager from GSYVideoPlayer: one player's media
 * engine, here an android.media.MediaPlayer, whose events go to the set GSYMediaPlayerListener.
 */
package com.shuyu.gsyvideoplayer;

import android.media.MediaPlayer;
import android.view.Surface;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * GSYVideoPlayer's manager is one shared instance reached through instance(); here each
 * StandardGSYVideoPlayer creates its own.
 */
public class GSYVideoManager {
    private MediaPlayer mediaPlayer;
    // Screen listener first, then the player view itself
    private final List<GSYMediaPlayerListener> listeners = new ArrayList<>();
    private GSYMediaPlayerListener listener;
    private boolean prepared;

    public void setListener(GSYMediaPlayerListener listener) {
        this.listener = listener;
    }

    public GSYMediaPlayerListener listener() {
        return listener;
    }

    public void addInternalListener(GSYMediaPlayerListener l) {
        listeners.add(l);
    }

    private List<GSYMediaPlayerListener> all() {
        List<GSYMediaPlayerListener> ls = new ArrayList<>(listeners);
        if (listener != null) {
            ls.add(listener);
        }
        return ls;
    }

    /** Starts preparing url; the listeners hear onPrepared or onError. */
    public void prepare(String url, Surface surface) throws IOException {
        releaseMediaPlayer();
        prepared = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            for (GSYMediaPlayerListener l : all()) l.onPrepared();
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            for (GSYMediaPlayerListener l : all()) l.onAutoCompletion();
        });
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            for (GSYMediaPlayerListener l : all()) l.onBufferingUpdate(percent);
        });
        mediaPlayer.setOnSeekCompleteListener(mp -> {
            for (GSYMediaPlayerListener l : all()) l.onSeekComplete();
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            for (GSYMediaPlayerListener l : all()) l.onError(what, extra);
            return true;
        });
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            for (GSYMediaPlayerListener l : all()) l.onInfo(what, extra);
            return false;
        });
        mediaPlayer.setOnVideoSizeChangedListener((mp, w, h) -> {
            for (GSYMediaPlayerListener l : all()) l.onVideoSizeChanged();
        });
        mediaPlayer.setDataSource(url);
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        mediaPlayer.prepareAsync();
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void setSurface(Surface surface) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    public void start() {
        if (mediaPlayer != null && prepared) mediaPlayer.start();
    }

    public void pause() {
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) mediaPlayer.pause();
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    public void seekTo(long pos) {
        if (mediaPlayer != null && prepared) mediaPlayer.seekTo((int) pos);
    }

    public int getCurrentPosition() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }
}
