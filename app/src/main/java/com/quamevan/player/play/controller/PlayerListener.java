/*
 * Reacts to ijkplayer and network callbacks for one playback session. It turns them into calls on
 * PlayerOperator for playback and controller, and on PlayerPresenter for buffering and popup UI.
 * isLocalPath, fixed at construction, decides which network changes pause playback or show a
 * toast. onPrepared starts playback and shows the controls, onInfo pauses and resumes around
 * buffering, and onError reports a failure with a message.
 */
package com.quamevan.player.play.controller;

import com.quamevan.player.common.NetUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.play.R;
import com.quamevan.player.play.widget.SuperPlayer;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PlayerListener implements IMediaPlayer.OnInfoListener, IMediaPlayer.OnBufferingUpdateListener, SuperPlayer.OnNetChangeListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnPreparedListener {


    private PlayerPresenter playerPresenter;
    private PlayerOperator playerOperator;
    private boolean isLocalPath = false;

    public PlayerListener(PlayerPresenter playerPresenter, PlayerOperator playerOperator, boolean isLocalPath) {
        this.playerPresenter = playerPresenter;
        this.playerOperator = playerOperator;
        this.isLocalPath = isLocalPath;
    }

    @Override
    public void onWifi() {
    }

    @Override
    public void onMobile() {
        // Only network streams are paused on a mobile connection. The toast appears in both cases.
        if (!isLocalPath) {
            playerOperator.pause(false);
        }
        ToastUtils.show(TextUtil.getString(R.string.player_not_wifi));
    }

    @Override
    public void onDisConnect() {
        if (!isLocalPath) {
            ToastUtils.show(TextUtil.getString(R.string.net_disconnect));
        }
    }

    @Override
    public void onNoAvailable() {
        if (isLocalPath) {
            ToastUtils.show(TextUtil.getString(R.string.net_not_available));
        }
    }


    @Override
    public void onPrepared(IMediaPlayer mp) {            //准备就绪可开始缓冲
        playerOperator.setEnable(true);
        playerPresenter.hideBtDlPopup();
        playerOperator.hideVideoChangeLoading();
        playerPresenter.showBufferingProgress(true);
        playerOperator.start(false);
        playerOperator.showController();
        playerOperator.updatePausePlay(true, true);
        // isInitialized makes the showController(-1) call happen once per listener instance, on
        // the first prepare where playback is already running.
        if (playerOperator.isPlaying() && !isInitialized) {
            playerOperator.showController(-1);
            isInitialized = true;
        }
        // A speed above 1 is applied again to the newly prepared player. Normal or slower speed is
        // left as it is.
        if (playerOperator.getSpeed() > 1) {
            playerOperator.setSpeed(playerOperator.getSpeed());
        }
    }

    private boolean isInitialized = false;

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {         //缓冲
        // On buffering start, playback is paused with the true flag if it is running. On buffering
        // end, start(true) resumes it if it is not already playing. The buffer-ended flag is set
        // first in both cases.
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:                    //开始缓冲
                playerOperator.setBufferEnded(false);
                if (playerOperator.isPlaying()) {
                    playerOperator.pause(true);
                }
                playerPresenter.onBufferingStart();        //进行buffering提示
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:                    //缓冲结束

                playerOperator.setBufferEnded(true);
                if (!playerOperator.isPlaying()) {
                    playerOperator.start(true);
                }
                playerPresenter.onBufferingEnd();        //结束buffering提示
                break;
            default:
                break;
        }
        // Returns true for every info code, including codes that are not handled here.
        return true;
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        playerPresenter.setLoadRateViewText(mp, percent);
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // With no network, the failure message asks the user to retry once the network is
        // available. Otherwise the toast carries what, extra and position: what 1, extra -1004 at
        // position 5000 give the code 1_-1004_5000.
        if (!NetUtil.Companion.isNetworkAvailable(UtilBase.getAppContext())) {
            ToastUtils.show(TextUtil.getString(R.string.net_not_available));
            playerOperator.onFailed(true, TextUtil.getString(R.string.retry_after_net_available));
        } else {
            ToastUtils.show(TextUtil.getString(R.string.occur_error_during_playing, "(" + what + "_" + extra + "_" + mp.getCurrentPosition()) + ")");
            String reason = TextUtil.getString(R.string.occur_error_during_playing, "(" + what + "_" + extra + ")", 1003);
            playerOperator.onFailed(true, reason);
        }
        // Returning true reports the error as handled by this listener.
        return true;
    }
}
