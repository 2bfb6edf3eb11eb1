/*
 * Stand-in for tv.danmaku.ijk.media.player.widget.IjkVideoView of the app's ijkplayer fork (a
 * FrameLayout with a render view and an ijk player). Here it is a plain video view on
 * android.media.MediaPlayer (through AndroidMediaPlayer) drawing into a SurfaceView, with the
 * members the app calls. ijk options (FFmpeg settings) have no MediaPlayer counterpart and are
 * dropped, except "user_agent", which goes out as the User-Agent header. An ffconcat list
 * (".concat", written by the plug-in path) is played from its first "file" entry.
 */
package tv.danmaku.ijk.media.player.widget;

import android.content.Context;
import android.media.PlaybackParams;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkVideoView extends FrameLayout {
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private int currentState = STATE_IDLE;
    private int targetState = STATE_IDLE;
    private int seekWhenPrepared;
    private float speed = 1.0f;

    private AndroidMediaPlayer player;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;

    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private IMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Puts a SurfaceView in the view as the render target (the fork's choice of render view). */
    public void useSurfaceRenderView() {
        if (surfaceView != null) return;
        surfaceView = new SurfaceView(getContext());
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (player != null) player.getInternalMediaPlayer().setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                if (player != null) player.getInternalMediaPlayer().setDisplay(null);
            }
        });
        // The SurfaceView always fills this view; ijkplayer's render views size themselves to the
        // video's size and aspect ratio, which nothing here does.
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
    }

    public void setVideoURI(Uri uri, Map<String, String> headers,
                            SparseArray<Pair<String, Object>> options) {
        Map<String, String> h = headers == null ? new HashMap<>() : new HashMap<>(headers);
        if (options != null) {
            for (int i = 0; i < options.size(); i++) {
                Pair<String, Object> p = options.valueAt(i);
                if (p != null && "user_agent".equals(p.first) && p.second != null) {
                    h.put("User-Agent", p.second.toString());
                }
            }
        }
        seekWhenPrepared = 0;
        openVideo(concatFirstEntry(uri), h);
        requestLayout();
        invalidate();
    }

    /** An ffconcat list is played from its first "file" line; any other uri is kept. */
    private static Uri concatFirstEntry(Uri uri) {
        String path = uri.getPath();
        if (path == null || !path.endsWith(".concat")) return uri;
        File f = new File(path);
        try (BufferedReader r = new BufferedReader(new FileReader(f))) {
            String line;
            while ((line = r.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("file ")) {
                    String entry = line.substring(5).trim();
                    if (entry.length() > 1 && entry.startsWith("'") && entry.endsWith("'")) {
                        entry = entry.substring(1, entry.length() - 1);
                    }
                    return Uri.parse(entry);
                }
            }
        } catch (IOException ignored) {
        }
        return uri;
    }

    private void openVideo(Uri uri, Map<String, String> headers) {
        release(false);
        player = new AndroidMediaPlayer();
        player.setOnPreparedListener(mp -> {
            currentState = STATE_PREPARED;
            if (onPreparedListener != null) onPreparedListener.onPrepared(mp);
            if (seekWhenPrepared != 0) seekTo(seekWhenPrepared);
            if (targetState == STATE_PLAYING) start();
        });
        player.setOnCompletionListener(mp -> {
            currentState = STATE_PLAYBACK_COMPLETED;
            targetState = STATE_PLAYBACK_COMPLETED;
            if (onCompletionListener != null) onCompletionListener.onCompletion(mp);
        });
        player.setOnErrorListener((mp, what, extra) -> {
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            return onErrorListener != null && onErrorListener.onError(mp, what, extra);
        });
        player.setOnInfoListener((mp, what, extra) ->
                onInfoListener != null && onInfoListener.onInfo(mp, what, extra));
        player.setOnBufferingUpdateListener((mp, percent) -> {
            if (onBufferingUpdateListener != null) onBufferingUpdateListener.onBufferingUpdate(mp, percent);
        });
        try {
            if (surfaceHolder != null) player.getInternalMediaPlayer().setDisplay(surfaceHolder);
            player.getInternalMediaPlayer().setDataSource(getContext(), uri, headers);
            player.getInternalMediaPlayer().prepareAsync();
            currentState = STATE_PREPARING;
        } catch (IOException | RuntimeException e) {
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            if (onErrorListener != null) onErrorListener.onError(player, 1, 0);
        }
    }

    public boolean isInPlaybackState() {
        return player != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    public void start() {
        if (isInPlaybackState()) {
            player.getInternalMediaPlayer().start();
            currentState = STATE_PLAYING;
            if (speed != 1.0f) applySpeed();
        }
        targetState = STATE_PLAYING;
    }

    /** The fork tells user starts from automatic ones; MediaPlayer starts the same way. */
    public void start(boolean byUser) {
        start();
    }

    public void pause() {
        if (isInPlaybackState() && player.isPlaying()) {
            player.getInternalMediaPlayer().pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    /** The fork tells user pauses from automatic ones; MediaPlayer pauses the same way. */
    public void pause(boolean byUser) {
        pause();
    }

    /** Releases the player; clearTargetState also forgets a pending start. */
    public void release(boolean clearTargetState) {
        if (player != null) {
            player.getInternalMediaPlayer().reset();
            player.getInternalMediaPlayer().release();
            player = null;
            currentState = STATE_IDLE;
            if (clearTargetState) targetState = STATE_IDLE;
        }
    }

    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            player.getInternalMediaPlayer().seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    public int getDuration() {
        return isInPlaybackState() ? (int) player.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) player.getCurrentPosition() : 0;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && player.isPlaying();
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        if (isPlaying()) applySpeed();
    }

    /** Only a playing player gets a rate: on MediaPlayer a rate also starts playback. */
    private void applySpeed() {
        try {
            PlaybackParams params = new PlaybackParams().setSpeed(speed);
            player.getInternalMediaPlayer().setPlaybackParams(params);
        } catch (RuntimeException ignored) {
            // a player that can't change its rate keeps playing at 1x
        }
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        onInfoListener = l;
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l) {
        onBufferingUpdateListener = l;
    }
}
