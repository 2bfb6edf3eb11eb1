/*
 * Wraps an IjkVideoView and its MediaController in one inflated layout, starts playback from a
 * URL, and reacts to player callbacks. Every play overload funnels into the four-argument one,
 * which sets the source, speed and render view, then seeks and starts. A completion that stops
 * more than five seconds before the end is retried from the controller's last position. A
 * lock-guarded counter decides when to give up and report an error code instead. A network
 * receiver, registered against the activity passed to initController, forwards connectivity
 * changes to an optional listener.
 */
package com.quamevan.player.play.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.NetUtil;
import com.quamevan.player.play.R;

import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.widget.IjkVideoView;

public class SuperPlayer extends RelativeLayout implements IMediaPlayer.OnErrorListener,IMediaPlayer.OnCompletionListener, View.OnClickListener {
    public IjkVideoView videoView;
    public MediaController mCustomMediaController;
    private OnNextStageListener onNextStageListener;
    private ImageView next_img;
    private boolean ifShowNextBtn;
    private NetChangeReceiver netChangeReceiver;
    private Activity activity;
    private OnNetChangeListener onNetChangeListener;
    /**
     * Starts true; while it stays true, play leaves any registered network receiver in place, and
     * when false each play call unregisters it.
     */
    private boolean isNetListener = true;
    /**
     * Passed as the what code to both error listeners once more than five early completions have
     * been retried.
     */
    private int ERR_CODE_RETRY_FAILED = 2001;
    /**
     * Counts early completions since the last reset; it goes back to 0 only after it passes 5.
     */
    private int retryCount = 0;
    /**
     * Guards the read, increment and reset of retryCount in onCompletion.
     */
    private Lock retryCountLock = new ReentrantLock();

    private IMediaPlayer.OnErrorListener onErrorListener;
    private OnTimesErrorComplete onTimesErrorComplete;

    public SuperPlayer(Context context) {
        super(context);
        initView();
    }

    public SuperPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SuperPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Called by every constructor; it links the controller to the video view before the listeners
     * are attached, so next-button clicks and player callbacks all route to this class.
     */
    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_super_player, this, true);
        videoView = (IjkVideoView) view.findViewById(R.id.video_view);
        mCustomMediaController = (MediaController) view.findViewById(R.id.view_super_player_controller);
        mCustomMediaController.setVideoView(videoView);
        next_img = mCustomMediaController.getImg_next();
        next_img.setOnClickListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
    }


    /**
     * lastPosition 0 still passes the non-negative check below, so this overload also seeks to 0
     * before starting.
     */
    public void play(String sourceUrl) {
        play(sourceUrl, 0);
    }

    /**
     * 加载视频
     */
    public void play(String sourceUrl, long lastPosition, Map<String, String> headers) {
        play(sourceUrl, lastPosition, headers, null);
    }

    /**
     * 加载视频
     */
    public void play(String sourceUrl, long lastPosition, Map<String, String> headers,
                     SparseArray<Pair<String, Object>> option) {
        // When network listening is turned off, any receiver registered earlier is dropped before
        // the new source loads.
        if (!isNetListener) {
            //注销广播接收器
            unregisterNetReceiver();
        }
        if (videoView != null) {
            if (headers != null) {
                videoView.setVideoURI(Uri.parse(sourceUrl), headers, option);
            } else {
                videoView.setVideoURI(Uri.parse(sourceUrl), null, option);
            }
            // Applies the speed the controller currently holds, so a speed chosen earlier carries
            // over to the new source.
            videoView.setSpeed(mCustomMediaController.getSpeed());
            videoView.useSurfaceRenderView();//设置渲染视图
            videoView.start(true);
            videoView.setFocusable(false);
            // Any non-negative position is sought after being cast to int; a negative one skips
            // the seek.
            if (lastPosition >= 0) {
                videoView.seekTo((int) lastPosition);
            }
            videoView.start(true);
            // onCompletion compares this recorded position with the duration, so it is reset for
            // the new source before touch is enabled.
            mCustomMediaController.resetLastPlayPosition();
            mCustomMediaController.setTouchEnable(true);
        }
    }

    public void play(String sourceUrl, long lastPosition) {
        play(sourceUrl, lastPosition, null);
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        LogUtil.d(">>>>onCompletion:", mp.getCurrentPosition(), "/", mp.getDuration());
        // 未播放到结尾时视为中断，从上次位置重试，超过5次则报错
        if (mCustomMediaController.getLastPlayPosition() < videoView.getDuration() - 5000) {
            retryCountLock.lock();
            retryCount++;
            // The sixth early completion since the last reset reports 2001 to both listeners and
            // resets the count, without seeking back.
            if (retryCount > 5) {
                if (onErrorListener != null)
                    onErrorListener.onError(mp, ERR_CODE_RETRY_FAILED, 0);
                if (onTimesErrorComplete != null)
                    onTimesErrorComplete.onTimesErrorComplete(mp, ERR_CODE_RETRY_FAILED, 0,
                            mCustomMediaController.getLastPlayPosition());
                retryCount = 0;
                retryCountLock.unlock();
            } else {
                // The lock is released before the player calls; playback resumes only when Wi-Fi
                // is available and otherwise stays paused at the old position.
                retryCountLock.unlock();
                videoView.seekTo((int) mCustomMediaController.getLastPlayPosition());
                if (NetUtil.Companion.isWIFIAvailable(getContext())) {
                    videoView.start();
                } else {
                    videoView.pause();
                }
            }
        } else {
            // Near the end the next-stage listener takes over; without one, start is called again
            // on the same video view.
            if (onNextStageListener != null) {
                onNextStageListener.onNextStage();
            } else {
                videoView.start();
            }
        }
    }

    public void setOnNextStageListener(OnNextStageListener onNextStageListener) {
        this.onNextStageListener = onNextStageListener;
    }

    @Override
    public void onClick(View v) {
        // Only the next button is wired here, and a click with no next-stage listener set does
        // nothing.
        if (v.getId() == R.id.mediacontroller_play_next && onNextStageListener != null) {
            onNextStageListener.onNextStage();
        }
    }

    public void showNextBtn(int visibility) {
        if (next_img != null)
            next_img.setVisibility(visibility);
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // Every error is forwarded to the outer listener, and returning true reports it to the
        // player as handled.
        LogUtil.d(">>>>>onError:", what, extra, mp.getCurrentPosition(), "/", mp.getDuration());
        if (onErrorListener != null) onErrorListener.onError(mp, what, extra);
        return true;
    }


    /**
     * Must run before registerNetReceiver and unregisterNetReceiver, which register on this
     * activity.
     */
    public void initController(Activity that) {
        activity = that;
        mCustomMediaController.setActivity(that);
    }

    /**
     * 动态注册广播接收器
     */
    public void registerNetReceiver() {
        // At most one receiver is registered; a call while one is held does nothing.
        if (netChangeReceiver == null) {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            netChangeReceiver = new NetChangeReceiver();
            activity.registerReceiver(netChangeReceiver, filter);
        }
    }

    /**
     * 动态注销广播接收器
     */
    public void unregisterNetReceiver() {
        if (netChangeReceiver != null) {
            activity.unregisterReceiver(netChangeReceiver);
            // Clearing the field lets a later registerNetReceiver create and register a fresh
            // receiver.
            netChangeReceiver = null;
        }
    }

    /**
     * 网络发生变化的接口监听
     */
    public interface OnNetChangeListener {
        /**
         * 当前无网络连接
         */
        void onDisConnect();

        /**
         * 当前网络不可用
         */
        void onNoAvailable();

        /**
         * 当前是WIFi网络
         */
        void onWifi();

        /**
         * 当前是移动网络
         */
        void onMobile();

    }

    public void setOnNetChangeListener(OnNetChangeListener onNetChangeListener) {
        this.onNetChangeListener = onNetChangeListener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

    public void setOnTimesErrorComplete(OnTimesErrorComplete onTimesErrorComplete) {
        this.onTimesErrorComplete = onTimesErrorComplete;
    }

    /**
     * 网络广播接收器
     */
    public class NetChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Type 3 goes to onWifi, 2 and anything from 4 up to onMobile, 1 to onDisConnect, and
            // any other value to onNoAvailable; getNetworkType is called afresh for each check.
            if (onNetChangeListener != null) {
                if (NetUtil.Companion.getNetworkType() == 3) {
                    //WIFI
                    onNetChangeListener.onWifi();
                } else if (NetUtil.Companion.getNetworkType() == 2
                        || NetUtil.Companion.getNetworkType() >= 4) {
                    //MOBILE
                    onNetChangeListener.onMobile();
                } else if (NetUtil.Companion.getNetworkType() == 1) {
                    //DISCONNECT
                    onNetChangeListener.onDisConnect();
                } else {
                    //NO AVAILABLE
                    onNetChangeListener.onNoAvailable();
                }
            }
        }
    }

    public interface OnNextStageListener {
        /**
         * play next stage film
         */
        void onNextStage();
    }

    /**
     * onCompletion passes the same 2001 code the error listener gets, 0 as the buffer length, and
     * the last play position the retries used.
     */
    public interface OnTimesErrorComplete {
        void onTimesErrorComplete(IMediaPlayer mp, int errorCode, int bufferLength, long lastPosition);
    }

}
