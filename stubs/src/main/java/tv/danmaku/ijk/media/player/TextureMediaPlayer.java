/*
 * Stand-in for tv.danmaku.ijk.media.player.TextureMediaPlayer of the app's ijkplayer fork (the fork
 * added getTcpSpeed). The app only tests for this type and reads the speed. MediaPlayer gives no
 * network speed, so the stand-in reports 0 bytes/s.
 */
package tv.danmaku.ijk.media.player;

/**
 * Itself an AndroidMediaPlayer, not ijkplayer's proxy that wraps another player.
 */
public class TextureMediaPlayer extends AndroidMediaPlayer {

    /** Download speed of the stream in bytes per second. */
    public long getTcpSpeed() {
        return 0;
    }
}
