/*
 * Binds to a SuperPlayer found in an inflated layout and drives its video view and media
 * controller, together with the overlay views for episode switching, retry and buffering.
 * initPlayerViews must run before the other methods, because it sets superPlayer and every overlay
 * field, and methods such as play, setVideoName and onFailed use them without a null check. play
 * records the URL and headers so that changeOptions can restart the same stream later. onFailed
 * sets the retry flag that resumePlay reads to decide whether to resume playback or keep it
 * paused.
 */
package com.quamevan.player.play.controller;

import android.app.Activity;
import android.content.Context;
import androidx.cardview.widget.CardView;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.widget.ripple.RippleTextView;
import com.quamevan.player.paly.PlayVideoEvent;
import com.quamevan.player.play.R;
import com.quamevan.player.play.SettingsDialogFragment;
import com.quamevan.player.play.VideoViewUtil;
import com.quamevan.player.play.widget.SuperPlayer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

/**
 * 对视频控制操作封闭类 避免所有代码杂揉到一起
 */
public class PlayerOperator {
    /**
     * 播放器
     */
    private SuperPlayer superPlayer;
    /**
     * Set by play and read only by changeOptions; both stay null until play has been called.
     */
    private String cacheUrl;
    private Map<String, String> cacheHeaders;

    private boolean enable;
    /**
     * 切换集数的时候show
     */
    private RelativeLayout videoChangeCover;
    /**
     * 切换集数的时候的文字
     */
    private TextView videoChangeLoading;
    private RippleTextView retryBtn;
    /**
     * “出错啦，点我重新尝试”控件
     */
    private RelativeLayout retryWrapper;

    private CardView loadingWrapper;
    private ProgressBar pb;
    private TextView downloadRateView, loadRateView;
    /**
     * True while the retry card is showing; only onFailed changes it, and resumePlay and
     * isShowIngRetry() read it.
     */
    private boolean isShowIngRetry;

    /**
     * Highest buffered percentage passed on to the controller. Only setSecondProgress writes it,
     * and nothing here resets it, so it only rises: after 40, a report of 30 is dropped and 55 is
     * forwarded.
     */
    private AtomicInteger secondProgress = new AtomicInteger(0);

    public void setVideoName(String videoName) {
        // The same string is used as both the file name and the video name.
        superPlayer.mCustomMediaController.setFileName(videoName);
        superPlayer.mCustomMediaController.setVideoName(videoName);
    }

    public void showController() {
        superPlayer.mCustomMediaController.show();
    }

    public void showController(int time) {
        superPlayer.mCustomMediaController.show(time);
    }

    public int getCurrentPosition() {
        // Returns 0 when no player is bound yet.
        return superPlayer != null ? superPlayer.videoView.getCurrentPosition() : 0;
    }

    public void setBufferSize(int bufferSize) {
    }

    public void setVideoLayout(int mVideoLayout, int screenAspectRatio) {
    }

    public void setNextBtnVisibility(int Visibility) {
        superPlayer.mCustomMediaController.getImg_next().setVisibility(Visibility);
    }

    /**
     * The isFullScreen argument is ignored. The method always hides the next button, sets the
     * player height to the video_play_player_min_height dimension and switches the controller to
     * its non-full-screen UI, which undoes makePlayerFullScreen.
     */
    public void showFullScreen(Context context, boolean isFullScreen) {
        if (superPlayer != null) {
            setNextBtnVisibility(View.GONE);
            // The layout params are changed in place and then set again so that the view applies
            // the new height.
            ViewGroup.LayoutParams viewGroup = superPlayer.getLayoutParams();
            viewGroup.height = (int) context.getResources()
                    .getDimension(R.dimen.video_play_player_min_height);
            superPlayer.setLayoutParams(viewGroup);
            superPlayer.requestLayout();
            superPlayer.mCustomMediaController.setFullScreenUI(false);
        }
    }

    /**
     * 进入全屏
     **/
    public void makePlayerFullScreen() {
        // Sets the height to MATCH_PARENT and switches the controller UI; if no player is bound,
        // nothing happens.
        if (superPlayer != null) {
            ViewGroup.LayoutParams viewGroup = superPlayer.getLayoutParams();
            viewGroup.height = ViewGroup.LayoutParams.MATCH_PARENT;
            superPlayer.setLayoutParams(viewGroup);
            superPlayer.requestLayout();
            superPlayer.mCustomMediaController.setFullScreenUI(true);
        }
    }

    /**
     * Clears any retry state through onFailed(false, null), hides the buffering card, shows the
     * episode-switch cover and the controller, and starts the video_init_loading animation on the
     * label. A null loadingText keeps the label's current text. hideVideoChangeLoading later hides
     * the cover and clears this animation.
     */
    public void showPlayerInitViews(Context context, String loadingText) {
        onFailed(false, null);
        loadingWrapper.setVisibility(View.GONE);
        videoChangeCover.setVisibility(View.VISIBLE);
        showController(0);
        if (loadingText != null)
            videoChangeLoading.setText(loadingText);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.video_init_loading);
        videoChangeLoading.setAnimation(animation);
        System.gc();
    }


    public void initController(Activity activity, ViewGroup.LayoutParams layoutParams) {
        superPlayer.initController(activity);
        superPlayer.mCustomMediaController.setLayoutParams(layoutParams);
    }

    /**
     * A single PlayerListener receives the info, buffering and prepared callbacks from the video
     * view, and the error and network-change callbacks from SuperPlayer itself.
     */
    public void initListeners(PlayerListener playerListener) {
        superPlayer.videoView.setOnInfoListener(playerListener);
        superPlayer.videoView.setOnBufferingUpdateListener(playerListener);
        superPlayer.videoView.setOnPreparedListener(playerListener);
        superPlayer.setOnErrorListener(playerListener);
        superPlayer.setOnNetChangeListener(playerListener);
    }

    public void setOnTimesErrorComplete(SuperPlayer.OnTimesErrorComplete onTimesErrorComplete) {
        superPlayer.setOnTimesErrorComplete(onTimesErrorComplete);
    }

    public void initNextStageListeners(SuperPlayer.OnNextStageListener nextStageListener) {
        superPlayer.setOnNextStageListener(nextStageListener);
    }


    public void init() {
        superPlayer.videoView.requestFocus();
    }

    public void hideVideoChangeLoading() {
        videoChangeCover.setVisibility(View.GONE);
        videoChangeLoading.clearAnimation();
    }

    public void showPlayerInitViews(Context context) {
        showPlayerInitViews(context, null);
    }


    /**
     * Both branches hide loadingWrapper, so the card ends up gone whatever the argument. In this
     * class only initViewState makes it visible.
     */
    public void showBufferingProgress(boolean show) {
        if (show) {
            loadingWrapper.setVisibility(View.GONE);
        } else {
            loadingWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * 重播
     */
    public void retryPlay(Context context, PlayVideoEvent event) {
        // Resets the overlays, then posts a new PlayVideoEvent on the default EventBus. The event
        // carries false as its first argument and copies the URL, film and stage fields from the
        // given event, so playback restarts through whichever subscriber handles it.
        showPlayerInitViews(context);
        onFailed(false, null);
        superPlayer.mCustomMediaController.show(0);
        EventBus.getDefault().post(new PlayVideoEvent(false, event.getUrl(), event.getFilmID(),
                event.getFilmMain(), event.getFilmStageId(), event.getFilmStage()));
    }

    public void pause(boolean playSate) {
        superPlayer.videoView.pause(playSate);
    }

    /**
     * Returns true only when playback was started here. Nothing happens unless lastPositionOfPlay
     * or the current position is above 0. For example, lastPositionOfPlay 5000 seeks to 5000 and
     * starts, while 0 with a current position of 12000 starts without seeking. While the retry
     * card is showing, a playing video is paused through VideoViewUtil and the result stays false.
     */
    public boolean resumePlay(int lastPositionOfPlay) {
        boolean result = false;
        if (superPlayer != null && superPlayer.videoView != null) {
            if (lastPositionOfPlay > 0 || superPlayer.videoView.getCurrentPosition() > 0) {
                if (!isShowIngRetry) {
                    if (!superPlayer.videoView.isPlaying()) {
                        superPlayer.videoView.pause(false);
                    }
                    if (lastPositionOfPlay > 0) {
                        superPlayer.videoView.seekTo(lastPositionOfPlay <= 0 ? 0
                                : lastPositionOfPlay);
                    }
                    superPlayer.videoView.start(false);
                    result = true;
                } else {
                    if (superPlayer.videoView.isPlaying()) {
                        VideoViewUtil.pause(superPlayer, true);
                    }
                }
            }
        }
        return result;
    }


    /**
     * Keeps the URL and headers before playing so that changeOptions can replay the same source.
     */
    public void play(String url, long lastPositionOfPlay, Map<String, String> headers) {
        cacheHeaders = headers;
        cacheUrl = url;
        superPlayer.play(url, lastPositionOfPlay, headers);
    }


    public void registerVolumeChangeReceiver(Context activity) {
        superPlayer.mCustomMediaController.registerVolumeChangeReceiver(activity);
    }


    /**
     * The controller is updated only when a player is bound, but the flag is stored either way.
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
        if (superPlayer != null) {
            superPlayer.mCustomMediaController.setEnabled(enable);
        }
    }

    /**
     * Acts only when the video view is in a playback state: it pauses with true, and releases the
     * player only when the argument is true. An IllegalStateException from these calls is logged
     * and not rethrown.
     */
    public void releaseVideoView(boolean callStopInIjkMediaPlayer) {
        if (superPlayer != null) {
            try {
                if (superPlayer.videoView.isInPlaybackState()) {
                    superPlayer.videoView.pause(true);
                    if (callStopInIjkMediaPlayer)
                        superPlayer.videoView.release(false); // 在这里要把播放器释放了
                }
            } catch (IllegalStateException e) {
                LogUtil.e(e);
            }
        }
    }

    /**
     * 获取视频的播放时长
     */
    public long getDuration() {
        // Reports 0 when there is no player, and also when the reported duration is negative.
        return superPlayer != null && superPlayer.videoView != null
                && superPlayer.videoView.getDuration() >= 0 ? superPlayer.videoView.getDuration()
                : 0;
    }

    /**
     * 视频是否在播放
     */
    public boolean isPlaying() {
        return superPlayer != null ? superPlayer.videoView.isPlaying() : false;
    }


    /**
     * 设置电池电量的状态
     */
    public void showBattery(int percentage, boolean charging) {
        if (superPlayer != null) {
            superPlayer.mCustomMediaController.showBattery(percentage, charging);
        }
    }


    /**
     * 注销网络监听广播
     */
    public void unregisterNetReceiver() {
        if (superPlayer != null) {
            superPlayer.unregisterNetReceiver();
        }
    }


    public void unregisterVolumeChangeReceiver(Context activity) {
        if (superPlayer != null) {
            superPlayer.mCustomMediaController.unregisterVolumeChangeReceiver(activity);
        }
    }


    public void callBack() {
        if (superPlayer != null) {
            superPlayer.mCustomMediaController.callBack();
        }
    }

    public void showTime() {
        superPlayer.mCustomMediaController.showTime();
    }

    /**
     * The cover, loading label, retry button and retry card are looked up inside the SuperPlayer.
     * The loading card, progress bar and rate labels are looked up in contentView. If contentView
     * has no video_play_super_player, superPlayer is null and the next lookup throws a
     * NullPointerException.
     */
    public void initPlayerViews(View contentView) {
        superPlayer = (SuperPlayer) contentView.findViewById(R.id.video_play_super_player);
        videoChangeCover = (RelativeLayout) superPlayer
                .findViewById(R.id.video_play_video_change_cover);
        videoChangeLoading = (TextView) superPlayer
                .findViewById(R.id.video_play_video_change_loading);
        retryBtn = (RippleTextView) superPlayer.findViewById(R.id.video_play_retry_btn);
        retryWrapper = (RelativeLayout) superPlayer.findViewById(R.id.video_play_retry_card);
        loadingWrapper = (CardView) contentView.findViewById(R.id.loading_wrapper);
        pb = (ProgressBar) contentView.findViewById(R.id.probar);
        downloadRateView = (TextView) contentView.findViewById(R.id.download_rate);
        loadRateView = (TextView) contentView.findViewById(R.id.load_rate);
    }

    public void setRetryBtnOnclickListener(View.OnClickListener listener) {
        retryBtn.setOnClickListener(listener);
    }

    /**
     * With true, the retry card is shown, the cover and buffering card are hidden, playback is
     * paused, and the button shows movieName or the retry string when movieName is null. With
     * false, the card is hidden and the flag is cleared; movieName is ignored in that case.
     */
    public void onFailed(boolean isShowIngRetry, String movieName) {
        if (isShowIngRetry) {
            this.isShowIngRetry = true;
            pause(true);
            retryWrapper.setVisibility(View.VISIBLE);
            hideVideoChangeLoading();
            loadingWrapper.setVisibility(View.GONE);
        } else {
            this.isShowIngRetry = false;
            retryWrapper.setVisibility(View.GONE);
        }
        if (isShowIngRetry) {
            if (movieName != null) {
                retryBtn.setText(movieName);
            } else {
                retryBtn.setText(TextUtil.getString(R.string.retry));
            }
            pause(true);
        }
    }

    public void setVideoChangeLoadingText(String format) {
        if (videoChangeLoading != null)
            videoChangeLoading.setText(format);
    }

    /**
     * Shows the buffering card with both rate labels emptied, ready for new progress text.
     */
    public void initViewState() {
        loadingWrapper.setVisibility(View.VISIBLE);
        downloadRateView.setText("");
        loadRateView.setText("");
    }

    public boolean isShowIngRetry() {
        return isShowIngRetry;
    }

    public boolean initializedPlayer() {
        return superPlayer != null;
    }

    public void registerNetReceiver() {
        if (superPlayer != null) {
            superPlayer.registerNetReceiver();
        }
    }

    public void updatePausePlay(boolean ifBackPlay, boolean isCallback) {
        superPlayer.mCustomMediaController.updatePausePlay(ifBackPlay, isCallback);
    }


    /**
     * 开始播放视频
     */
    public void start(boolean userStop) {
        if (superPlayer != null) {
            superPlayer.videoView.start(userStop);
        }
    }

    public float getSpeed() {
        return superPlayer.mCustomMediaController.getSpeed();
    }

    public void setSpeed(float speed) {
        if (superPlayer != null) {
            superPlayer.videoView.setSpeed(speed);
        }
    }

    public void setBufferEnded(boolean b) {
        superPlayer.mCustomMediaController.setBufferEnded(b);
    }

    /**
     * The check and the update are separate calls, so a value is forwarded only when it is
     * strictly above the stored maximum; an equal value is ignored.
     */
    public void setSecondProgress(int percent) {
        if (percent > secondProgress.get()) {
            secondProgress.set(percent);
            superPlayer.mCustomMediaController.setSecondProgress(percent);
        }
    }

    /**
     * Pauses playback, then builds an options map keyed by each setting's option; a later setting
     * with the same option replaces an earlier one. It restarts the cached URL and headers from
     * position 0 with these options, so play must have been called first, or the URL passed is
     * null.
     */
    public void changeOptions(List<SettingsDialogFragment.Setting> settings) {
        superPlayer.videoView.pause(true);
        SparseArray<Pair<String, Object>> options = new SparseArray<>();
        for (SettingsDialogFragment.Setting setting : settings) {
            options.put(setting.option, new Pair<String, Object>(setting.key, setting.value));
        }
        superPlayer.play(cacheUrl, 0, cacheHeaders, options);
    }

    public boolean isInPlaybackState() {
        return superPlayer != null && superPlayer.videoView.isInPlaybackState();
    }

}
