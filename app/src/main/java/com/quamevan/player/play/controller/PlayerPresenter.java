/*
 * Shows buffering progress in the loading card. onBufferingStart resets the percentage to 0 and
 * shows the card with zero rates, setLoadRateViewText raises the shown percentage and speed, and
 * onBufferingEnd hides the card. The class also holds an optional PopupTip that it can dismiss.
 */
package com.quamevan.player.play.controller;

import android.view.View;
import android.widget.TextView;

import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.widget.PopupTip;
import com.quamevan.player.play.R;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.TextureMediaPlayer;

public class PlayerPresenter {

    /*
     * 加载的百分比
     * */
    private AtomicInteger currentPercent = new AtomicInteger(0);

    /*
    * loading的wrapper，显示缓冲进度
    * */
    private View loadingWrapper;

    /*
    * loading percent进度显示
    * */
    private TextView loadRateView, downloadRateView;


    /*
    * 选择下载的控件
    * */
    private PopupTip popupTip;


    /**
     * root must contain loading_wrapper, load_rate and download_rate. popupTip stays null until
     * setPopupTip is called, and until then hideBtDlPopup does nothing.
     */
    public PlayerPresenter(View root) {
        loadingWrapper = root.findViewById(R.id.loading_wrapper);

        loadRateView = (TextView) root.findViewById(R.id.load_rate);
        downloadRateView = (TextView) root.findViewById(R.id.download_rate);
    }

    public void hideBtDlPopup() {
        if (popupTip != null) {
            popupTip.dismiss();
        }
    }

    public void showBufferingProgress(boolean show) {

    }

    public void setLoadRateViewText(IMediaPlayer mp, int percent) {
        // Accepts only values above the last shown one and no greater than 100. For example, after
        // 40, a report of 35 or 120 is ignored, while 60 is shown as " 60%". The download speed is
        // shown only for a TextureMediaPlayer, and the card is hidden once 100 is reached while
        // the player is playing.
        if (percent <= 100 && percent > currentPercent.get()) {
            currentPercent.set(percent);
            loadRateView.setText(
                    String.format(Locale.getDefault(), " %d%%", currentPercent.get())
            );

            if (mp instanceof TextureMediaPlayer) {
                long speed = ((TextureMediaPlayer) mp).getTcpSpeed();
                downloadRateView.setText(TextUtil.forMatSpeed(speed));
            }

            if (currentPercent.get() == 100 && mp.isPlaying()) {
                loadingWrapper.setVisibility(View.GONE);
            }
        }
    }

    public void onBufferingStart() {
        // Resetting to 0 lets a new buffering round display low percentages again after an earlier
        // round reached a higher value.
        currentPercent.set(0);
        loadingWrapper.setVisibility(View.VISIBLE);
        downloadRateView.setText(String.format(Locale.getDefault(), "%dkb/s  ", 0));
        loadRateView.setText("0%");
    }

    public void onBufferingEnd() {
        loadingWrapper.setVisibility(View.GONE);
    }

    public PopupTip getPopupTip() {
        return popupTip;
    }

    public void setPopupTip(PopupTip popupTip) {
        this.popupTip = popupTip;
    }
}
