/*
 * Stand-in for tv.danmaku.ijk.media.player.AndroidMediaPlayer from ijkplayer: an IMediaPlayer over
 * android.media.MediaPlayer. IjkVideoView plays through it; the listeners of MediaPlayer are
 * handed on with this wrapper as the player.
 */
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;

public class AndroidMediaPlayer implements IMediaPlayer {
    protected final MediaPlayer mediaPlayer = new MediaPlayer();

    public MediaPlayer getInternalMediaPlayer() {
        return mediaPlayer;
    }

    @Override
    public long getCurrentPosition() {
        try {
            return mediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public long getDuration() {
        try {
            return mediaPlayer.getDuration();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public boolean isPlaying() {
        try {
            return mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void setOnPreparedListener(final OnPreparedListener l) {
        mediaPlayer.setOnPreparedListener(l == null ? null : mp -> l.onPrepared(this));
    }

    public void setOnCompletionListener(final OnCompletionListener l) {
        mediaPlayer.setOnCompletionListener(l == null ? null : mp -> l.onCompletion(this));
    }

    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener l) {
        mediaPlayer.setOnBufferingUpdateListener(l == null ? null
                : (mp, percent) -> l.onBufferingUpdate(this, percent));
    }

    public void setOnErrorListener(final OnErrorListener l) {
        mediaPlayer.setOnErrorListener(l == null ? null
                : (mp, what, extra) -> l.onError(this, what, extra));
    }

    public void setOnInfoListener(final OnInfoListener l) {
        mediaPlayer.setOnInfoListener(l == null ? null
                : (mp, what, extra) -> l.onInfo(this, what, extra));
    }
}
