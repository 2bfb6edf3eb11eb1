/*
 * Inflates two bars, wires the buttons and the seek bar to the IjkVideoView given by setVideoView,
 * and shows or hides the bars through a main-thread Handler. The host drives it: it supplies the
 * video view and activity, calls showTime to refresh clock and progress, and passes in battery and
 * buffering state. It must also pair registerVolumeChangeReceiver with
 * unregisterVolumeChangeReceiver. lastPlayPosition only advances in showTime, only while buffering
 * is not reported, and is cleared by the host through resetLastPlayPosition.
 */
package com.quamevan.player.play.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quamevan.player.common.StringEncodeFunction;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.play.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tv.danmaku.ijk.media.player.widget.IjkVideoView;

/**
 * The on-screen controller over the video: title, battery and clock on top; play/pause, progress,
 * next, speed and full-screen below. A tap shows or hides it. SuperPlayer reads the last played
 * position from it to tell a real end of the video from an interrupted stream.
 */
public class MediaController extends FrameLayout implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    /**
     * Auto-hide delay in ms used by show().
     */
    private static final int DEFAULT_TIMEOUT = 3000;
    /**
     * Rates the speed button cycles through, in order; index 0 is normal speed.
     */
    private static final float[] SPEEDS = {1.0f, 1.25f, 1.5f, 2.0f};

    private IjkVideoView videoView;
    private Activity activity;
    private View topBar, bottomBar;
    private TextView titleView, batteryView, clockView, curTimeView, totalTimeView, speedView, tipView;
    private ImageView playPauseBtn, nextBtn, fullScreenBtn, backBtn;
    private SeekBar seekBar;
    /**
     * Bound to the main looper, so the hide tasks always touch the views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The same Runnable instances are posted each time, so removeCallbacks can cancel the pending
     * one.
     */
    private final Runnable hideTask = this::hide;
    private final Runnable hideTipTask = () -> tipView.setVisibility(GONE);

    /**
     * Mirrors the bars' visibility; taps toggle on it.
     */
    private boolean showing;
    private boolean touchEnable;
    private boolean dragging;
    /**
     * Starts true, so positions are recorded until the host reports buffering through
     * setBufferEnded(false).
     */
    private boolean bufferEnded = true;
    private int speedIndex;
    private long lastPlayPosition;
    private BroadcastReceiver volumeReceiver;

    public MediaController(Context context) {
        super(context);
        initView();
    }

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.widget_media_controller, this, true);
        topBar = v.findViewById(R.id.mediacontroller_top);
        bottomBar = v.findViewById(R.id.mediacontroller_bottom);
        titleView = (TextView) v.findViewById(R.id.mediacontroller_file_name);
        batteryView = (TextView) v.findViewById(R.id.mediacontroller_battery);
        clockView = (TextView) v.findViewById(R.id.mediacontroller_clock);
        curTimeView = (TextView) v.findViewById(R.id.mediacontroller_time_current);
        totalTimeView = (TextView) v.findViewById(R.id.mediacontroller_time_total);
        speedView = (TextView) v.findViewById(R.id.mediacontroller_speed);
        tipView = (TextView) v.findViewById(R.id.mediacontroller_tip);
        playPauseBtn = (ImageView) v.findViewById(R.id.mediacontroller_play_pause);
        nextBtn = (ImageView) v.findViewById(R.id.mediacontroller_play_next);
        fullScreenBtn = (ImageView) v.findViewById(R.id.mediacontroller_fullscreen);
        backBtn = (ImageView) v.findViewById(R.id.mediacontroller_back);
        seekBar = (SeekBar) v.findViewById(R.id.mediacontroller_seekbar);
        // Progress is in thousandths of the duration, a scale of 0 to 1000.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(this);
        playPauseBtn.setOnClickListener(this);
        fullScreenBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        speedView.setOnClickListener(this);
        // Next starts hidden; it is exposed through getImg_next, and nothing here shows it or
        // handles its click.
        nextBtn.setVisibility(GONE);
        // The bars start hidden, with showing false.
        hide();
    }

    public void setVideoView(IjkVideoView videoView) {
        this.videoView = videoView;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public ImageView getImg_next() {
        return nextBtn;
    }

    public void setFileName(String name) {
        titleView.setText(name);
    }

    /**
     * Does the same as setFileName.
     */
    public void setVideoName(String name) {
        titleView.setText(name);
    }

    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    /** A timeout of 0 or less keeps the controller shown until the next tap. */
    public void show(int timeout) {
        showing = true;
        topBar.setVisibility(VISIBLE);
        bottomBar.setVisibility(VISIBLE);
        // Refreshes the time fields at once, so the bars never appear with stale values.
        showTime();
        // Any earlier pending hide is cancelled, so each show restarts the full timeout. For
        // example, a show at 0 s and another at 2 s hide the bars at 5 s.
        handler.removeCallbacks(hideTask);
        if (timeout > 0) handler.postDelayed(hideTask, timeout);
    }

    public void hide() {
        showing = false;
        topBar.setVisibility(GONE);
        bottomBar.setVisibility(GONE);
        // Cancels a pending hide, so a manual hide followed by show(0) is not cut short.
        handler.removeCallbacks(hideTask);
    }

    public void setFullScreenUI(boolean fullScreen) {
        fullScreenBtn.setImageResource(fullScreen ? R.drawable.mc_fullscreen_exit : R.drawable.mc_fullscreen);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Play, seek, speed and next follow the enabled state; full screen and back stay usable.
        super.setEnabled(enabled);
        playPauseBtn.setEnabled(enabled);
        seekBar.setEnabled(enabled);
        speedView.setEnabled(enabled);
        nextBtn.setEnabled(enabled);
    }

    public void setTouchEnable(boolean touchEnable) {
        this.touchEnable = touchEnable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With touch off, the event is not consumed and goes on to the views below.
        if (!touchEnable) return false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Toggling only on UP means a whole tap flips the bars once; returning true for DOWN
            // is what makes the UP arrive here.
            if (showing) hide(); else show();
        }
        return true;
    }

    /** Shows the music volume for a moment whenever it changes (keys or other apps). */
    public void registerVolumeChangeReceiver(Context context) {
        // A second call is ignored until unregisterVolumeChangeReceiver clears the field; a null
        // context is ignored too.
        if (volumeReceiver != null || context == null) return;
        volumeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                AudioManager am = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
                if (am == null) return;
                int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int cur = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Integer percent: volume 7 of max 15 gives 700 / 15 = 46. A max of 0 shows 0
                // instead of dividing by zero.
                showTip(TextUtil.getString(R.string.mc_volume, max > 0 ? cur * 100 / max : 0));
            }
        };
        context.registerReceiver(volumeReceiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
    }

    public void unregisterVolumeChangeReceiver(Context context) {
        if (volumeReceiver != null && context != null) {
            // Only a receiver this controller registered is unregistered, and the field is cleared
            // so it can be registered again.
            context.unregisterReceiver(volumeReceiver);
            volumeReceiver = null;
        }
    }

    private void showTip(String text) {
        tipView.setText(text);
        tipView.setVisibility(VISIBLE);
        // Each new tip restarts the 1.5 s timer, so rapid volume changes keep the tip up.
        handler.removeCallbacks(hideTipTask);
        handler.postDelayed(hideTipTask, 1500);
    }

    public void showBattery(int percent, boolean charging) {
        batteryView.setText(TextUtil.getString(charging ? R.string.mc_battery_charging
                : R.string.mc_battery, percent));
    }

    /** Back: landscape goes back to portrait, portrait closes the screen. */
    public void callBack() {
        // Without an activity set, back does nothing.
        if (activity == null) return;
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            activity.finish();
        }
    }

    /** Ticks once a second: clock, progress, and the last played position. */
    public void showTime() {
        // The clock updates even when there is no video or it is not yet in a playback state.
        clockView.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));
        // Progress and times stay untouched until the video view exists and is in a playback
        // state.
        if (videoView == null || !videoView.isInPlaybackState()) return;
        long pos = videoView.getCurrentPosition();
        long duration = videoView.getDuration();
        // A position of 0 never replaces the stored one, and positions read while buffering are
        // ignored.
        if (bufferEnded && pos > 0) lastPlayPosition = pos;
        if (!dragging && duration > 0) {
            // The seek bar is left alone while dragging, so the thumb stays under the finger.
            // Example: position 30000 of 120000 ms gives 30000 * 1000 / 120000 = 250; the math is
            // in long before the cast.
            seekBar.setProgress((int) (pos * 1000 / duration));
        }
        curTimeView.setText(StringEncodeFunction.secToTime(pos / 1000));
        // An unknown negative duration shows as 0.
        totalTimeView.setText(StringEncodeFunction.secToTime(Math.max(duration, 0) / 1000));
    }

    /** Shows the pause icon while playing, the play icon otherwise. */
    public void updatePausePlay(boolean playing, boolean isCallback) {
        playPauseBtn.setImageResource(playing ? R.drawable.mc_pause : R.drawable.mc_play);
    }

    public float getSpeed() {
        return SPEEDS[speedIndex];
    }

    /** While buffering the player's position is not taken as the last played one. */
    public void setBufferEnded(boolean bufferEnded) {
        this.bufferEnded = bufferEnded;
    }

    public void setSecondProgress(int percent) {
        // Maps a percent to the 0 to 1000 scale: 40 gives 400.
        seekBar.setSecondaryProgress(percent * seekBar.getMax() / 100);
    }

    public void resetLastPlayPosition() {
        lastPlayPosition = 0;
    }

    public long getLastPlayPosition() {
        return lastPlayPosition;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mediacontroller_play_pause) {
            if (videoView == null) return;
            if (videoView.isPlaying()) {
                videoView.pause(true);
                updatePausePlay(false, false);
            } else {
                videoView.start(true);
                updatePausePlay(true, false);
            }
            // Restarts the auto-hide timer after a play or pause.
            show();
        } else if (id == R.id.mediacontroller_fullscreen) {
            if (activity == null) return;
            boolean landscape = activity.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE;
            // SENSOR_LANDSCAPE lets either landscape side be used when entering full screen.
            activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (id == R.id.mediacontroller_back) {
            callBack();
        } else if (id == R.id.mediacontroller_speed) {
            // Wraps around, so after 2.0 the next tap goes back to 1.0.
            speedIndex = (speedIndex + 1) % SPEEDS.length;
            speedView.setText(TextUtil.getString(R.string.mc_speed, String.valueOf(getSpeed())));
            // The text and the player rate both come from getSpeed, so they stay in step; without
            // a video view only the text changes.
            if (videoView != null) videoView.setSpeed(getSpeed());
            show();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the time text here; the actual seek waits for the release.
        // Example: duration 120000 ms at progress 250 shows 120000 * 250 / 1000 / 1000 = 30 s.
        if (fromUser && videoView != null) {
            long duration = videoView.getDuration();
            if (duration > 0) {
                curTimeView.setText(StringEncodeFunction.secToTime(duration * progress / 1000 / 1000));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        dragging = true;
        // show(0) keeps the bars up for the whole drag, with no timeout.
        show(0);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        dragging = false;
        if (videoView != null && videoView.getDuration() > 0) {
            // The duration is widened to long before multiplying, so long videos don't overflow an
            // int. Example: 120000 ms at progress 500 seeks to 60000 ms.
            videoView.seekTo((int) ((long) videoView.getDuration() * seekBar.getProgress() / 1000));
        }
        // Restarts the normal auto-hide once the drag ends.
        show();
    }
}
