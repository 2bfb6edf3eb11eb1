/*
 * Stand-in for com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer from GSYVideoPlayer: a
 * video view (SurfaceView, back button, title) playing one url through GSYVideoManager's
 * MediaPlayer, reporting progress and state to the callbacks GSYVideoOptionBuilder sets.
 */
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

import java.io.IOException;

public class StandardGSYVideoPlayer extends FrameLayout implements SurfaceHolder.Callback {
    private final GSYVideoManager manager = new GSYVideoManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    protected final SurfaceView surfaceView;
    protected final ImageView mBackButton;
    protected final TextView mTitleTextView;
    protected final ImageView mFullscreenButton;
    protected String mUrl;
    protected String mTitle;
    protected boolean mCache;
    protected long mSeekOnStart;
    protected int mPlayPosition;
    protected boolean mIfCurrentIsFullscreen;
    protected boolean mStartAfterPrepared = true;
    protected VideoAllCallBack mVideoAllCallBack;
    protected GSYVideoProgressListener mProgressListener;
    protected LockClickListener mLockClickListener;
    protected View mThumbImageView;
    private boolean paused;
    // The video surface while it exists
    private android.view.Surface surface;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (manager.isPlaying() && mProgressListener != null) {
                int duration = manager.getDuration();
                int pos = manager.getCurrentPosition();
                int progress = duration > 0 ? (int) (pos * 100L / duration) : 0;
                // secProgress is always 0, while GSYVideoPlayer passes the buffered percentage
                // there.
                mProgressListener.onProgress(progress, 0, pos, duration);
            }
            handler.postDelayed(this, 1000);
        }
    };

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF000000);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mBackButton = new ImageView(context);
        addView(mBackButton, new LayoutParams(dp(40), dp(40)));
        mTitleTextView = new TextView(context);
        mTitleTextView.setTextColor(0xFFFFFFFF);
        LayoutParams titleLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLp.leftMargin = dp(48);
        titleLp.topMargin = dp(10);
        addView(mTitleTextView, titleLp);
        // The button gets no image or click handler here; GSYVideoPlayer's player sets both.
        mFullscreenButton = new ImageView(context);
        LayoutParams fullLp = new LayoutParams(dp(40), dp(40));
        fullLp.gravity = android.view.Gravity.BOTTOM | android.view.Gravity.END;
        addView(mFullscreenButton, fullLp);
        manager.addInternalListener(new Internal());
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density);
    }

    public GSYVideoManager getGSYVideoManager() {
        return manager;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mUrl = url;
        // cacheWithPlay is only kept; GSYVideoPlayer's player caches the stream while playing when
        // it is true.
        mCache = cacheWithPlay;
        mTitle = title;
        mTitleTextView.setText(title);
        return true;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setSeekOnStart(long seekOnStart) {
        mSeekOnStart = seekOnStart;
    }

    public void setPlayPosition(int playPosition) {
        mPlayPosition = playPosition;
    }

    /** The list position set by the builder (not the playback position). */
    public int getPlayPosition() {
        return mPlayPosition;
    }

    public int getDuration() {
        return manager.getDuration();
    }

    public int getCurrentPositionWhenPlaying() {
        return manager.getCurrentPosition();
    }

    public void setIfCurrentIsFullscreen(boolean fullscreen) {
        // Only stored: nothing here enters full screen, while GSYVideoPlayer's player switches to
        // a full-screen window.
        mIfCurrentIsFullscreen = fullscreen;
    }

    public boolean isIfCurrentIsFullscreen() {
        return mIfCurrentIsFullscreen;
    }

    public void setStartAfterPrepared(boolean startAfterPrepared) {
        mStartAfterPrepared = startAfterPrepared;
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        mVideoAllCallBack = callBack;
    }

    public void setGSYVideoProgressListener(GSYVideoProgressListener listener) {
        mProgressListener = listener;
    }

    public void setLockClickListener(LockClickListener listener) {
        // Never called here, as there is no lock button; GSYVideoPlayer calls it when its
        // full-screen lock is tapped.
        mLockClickListener = listener;
    }

    public void setThumbImageView(View view) {
        // The view is only kept and never added, while GSYVideoPlayer shows it over the video
        // until play starts.
        mThumbImageView = view;
    }

    /** Prepares the set url; it starts when prepared (if so set). */
    public void startPlayLogic() {
        if (mVideoAllCallBack != null) mVideoAllCallBack.onStartPrepared(mUrl, mTitle, this);
        try {
            manager.prepare(mUrl, surface);
        } catch (IOException | RuntimeException e) {
            if (mVideoAllCallBack != null) mVideoAllCallBack.onPlayError(mUrl, -10000, e);
        }
    }

    public void onVideoPause() {
        paused = true;
        manager.pause();
        GSYMediaPlayerListener l = manager.listener();
        if (l != null) l.onVideoPause();
    }

    public void onVideoResume() {
        if (paused) {
            paused = false;
            manager.start();
        }
        GSYMediaPlayerListener l = manager.listener();
        if (l != null) l.onVideoResume();
    }

    public void release() {
        handler.removeCallbacks(progressTick);
        manager.releaseMediaPlayer();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder.getSurface();
        manager.setSurface(surface);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surface = null;
        manager.setSurface(null);
    }

    private class Internal implements GSYMediaPlayerListener {
        @Override
        public void onPrepared() {
            if (mSeekOnStart > 0) {
                manager.seekTo(mSeekOnStart);
                mSeekOnStart = 0;
            }
            if (mStartAfterPrepared && !paused) {
                manager.start();
            }
            handler.removeCallbacks(progressTick);
            handler.post(progressTick);
            if (mVideoAllCallBack != null) mVideoAllCallBack.onPrepared(mUrl, mTitle, this);
        }

        @Override
        public void onAutoCompletion() {
            handler.removeCallbacks(progressTick);
            if (mVideoAllCallBack != null) mVideoAllCallBack.onAutoComplete(mUrl, mTitle, this);
        }

        @Override
        public void onCompletion() {
        }

        @Override
        public void onBufferingUpdate(int percent) {
        }

        @Override
        public void onSeekComplete() {
        }

        @Override
        public void onError(int what, int extra) {
            if (mVideoAllCallBack != null) mVideoAllCallBack.onPlayError(mUrl, what, extra);
        }

        @Override
        public void onInfo(int what, int extra) {
        }

        @Override
        public void onVideoSizeChanged() {
        }

        @Override
        public void onBackFullscreen() {
        }

        @Override
        public void onVideoPause() {
        }

        @Override
        public void onVideoResume() {
        }

        @Override
        public void onVideoResume(boolean seek) {
        }
    }
}
