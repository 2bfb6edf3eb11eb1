/*
 * Drives a DLNA renderer as a remote control: when the view is built it takes the selected device
 * from DLNAContainer, creates a MediaController, reads the volume range, wires the seek bars and
 * the play area, and casts the current play path. Calls to the controller run on new worker
 * threads, and their results come back through mHandler via runOnUiThread, which drops them once
 * the view is gone. The AUTO_INCREASING message forms a one-second loop that reads the renderer's
 * position into the progress bar. The duration fetched after play sets that bar's max and is
 * retried each second until it is positive. The flags set by play and pause decide what a click on
 * the play area does, and DeviceEvents received between onCreateView and onDestroyView feed new
 * input data, close the screen or step the volume.
 */
package com.quamevan.player.app_clink.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.app_clink.R;
import com.quamevan.player.app_clink.comm.DeviceEvent;
import com.quamevan.player.app_clink.dlna.ControlDataManager;
import com.quamevan.player.app_clink.dlna.ControlInputData;
import com.quamevan.player.app_clink.dlna.DLNAContainer;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.std.av.controller.MediaController;
import org.cybergarage.upnp.std.av.server.object.item.UrlItemNode;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 远程遥控板
 */
public class ControlFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "ControlFragment";

    private View mView = null;
    private SeekBar mSbPlay, mSbVoice;
    private TextView mTxtCurTime, mTxtTotalTime;
    private ImageView mImgPlay, mImgSwitchTV;
    private TextView mTxtSwitchTV, mTxtExit;
    private ImageView mImgFullScreen, mImgBack;
    private TextView mTxtDeviceName, mTxtMovieName, mTxtLinkStatus;

    private static final String MUTE = "1";
    private static final String UNMUTE = "0";
    /**
     * Text the controller may return in place of a time value; the position and duration readers
     * treat it as no answer.
     */
    private static final String NOT_IMPLEMENTED = "NOT_IMPLEMENTED";
    /**
     * Milliseconds used both as the position poll interval and as the duration retry delay.
     */
    private static final int RETRY_TIME = 1000;

    /**
     * mPlaying is set when the renderer accepts play and cleared by a successful pause. mPaused
     * marks a successful pause, so a click resumes without sending the URI again. mStartAutoPlayed
     * latches once the position comes within three seconds of the end.
     */
    private boolean mPlaying, mPaused, mStartAutoPlayed;
    /**
     * Media length in whole seconds, parsed from the renderer's duration; it stays 0 until known,
     * and position readings above it are dropped.
     */
    private int mMediaDuration;

    /**
     * Message codes for mHandler: AUTO_INCREASING ticks the position poll, and AUTO_PLAYING is
     * scheduled near the end of the media.
     */
    private static final int AUTO_INCREASING = 8001;
    private static final int AUTO_PLAYING = 8002;
    private static final String ZEROTIME = "00:00:00";

    /**
     * Holds the cast input data given through setControlData; getCurrentPlayPath reads it.
     */
    private ControlDataManager mDataManager = null;

    private MediaController mController;
    private Device mDevice;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment. Each
     * AUTO_INCREASING tick clears any queued ticks, asks for the position and queues the next tick
     * one second later, so the loop runs until stopAutoIncreasing is called.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AUTO_INCREASING:
                    stopAutoIncreasing();
                    getPositionInfo();
                    startAutoIncreasing();
                    break;
            }
        }
    };

    public ControlFragment() {
        // Gives the fragment an empty arguments Bundle when none is set, and the data manager
        // exists from construction, so setControlData works before the view is created.
        if (getArguments() == null) {
            setArguments(new Bundle());
        }

        mDataManager = new ControlDataManager(UtilBase.getAppContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_control, container, false);
        // initView needs the views that findView looks up, and the event bus is registered last so
        // events only arrive once those views exist.
        findView(mView);
        initView();
        registerEventBus();
        return mView;
    }

    @Override
    public void onDestroyView() {
        // Unregistering first stops new events, and clearing both message kinds keeps the poll and
        // the end timer from firing after the views go.
        unregisterEventBus();
        stopAutoIncreasing();
        stopAutoPlaying();
        super.onDestroyView();
    }

    /**
     * Only stores the data; it takes effect at the next play(getCurrentPlayPath()), from initView
     * or from a click while neither playing nor paused.
     */
    public void setControlData(ControlInputData inputData) {
        mDataManager.setFilmData(inputData);
    }

    private void findView(View v) {
        mSbPlay = (SeekBar) v.findViewById(R.id.sb_play_progress);
        mSbVoice = (SeekBar) v.findViewById(R.id.sb_voice);
        mTxtCurTime = (TextView) v.findViewById(R.id.txt_cur_time);
        mTxtTotalTime = (TextView) v.findViewById(R.id.txt_total_time);
        mImgPlay = (ImageView) v.findViewById(R.id.img_play_control);
        mImgSwitchTV = (ImageView) v.findViewById(R.id.img_switch_tv);
        mTxtSwitchTV = (TextView) v.findViewById(R.id.txt_switch_devices);
        mTxtExit = (TextView) v.findViewById(R.id.txt_exit);
        mImgFullScreen = (ImageView) v.findViewById(R.id.img_fullscreen);
        mImgBack = (ImageView) v.findViewById(R.id.img_back);
        mTxtDeviceName = (TextView) v.findViewById(R.id.txt_device_name);
        mTxtMovieName = (TextView) v.findViewById(R.id.txt_movie_name);
        mTxtLinkStatus = (TextView) v.findViewById(R.id.txt_link_status);
    }

    protected void initView() {
        mDevice = DLNAContainer.getInstance().getSelectedDevice();
        setController(new MediaController());

        // Without a selected device, setup stops after showing the device-is-null status, and the
        // seek bars and play area get no listeners.
        if (mController == null || mDevice == null) {
            setLinkStatus(R.string.device_isnull);
            return;
        }

        // Reads the volume range on a worker thread to set the volume bar's max.
        getMaxVolumn();

        // Dragging stops the poll so renderer readings cannot move the thumb. On release the poll
        // restarts and the thumb position, taken as seconds, is sent as an hh:mm:ss seek target;
        // for example, progress 125 seeks to 00:02:05.
        mSbPlay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                startAutoIncreasing();
                int progress = seekBar.getProgress();
                seek(secToTime(progress));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                stopAutoIncreasing();
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Keeps the current-time label in step with every progress change, whether it
                // comes from the poll or from the user.
                mTxtCurTime.setText(secToTime(progress));
                if (fromUser) {
                    stopAutoIncreasing();
                }
            }
        });

        // The volume bar reacts to no touch; its value changes only through setVolume and
        // getVolume, driven by the 1615 event.
        mSbVoice.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }


            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });

        mView.findViewById(R.id.fl_play).setOnClickListener(this);
        // Casting starts as soon as setup finishes, using the path chosen by getCurrentPlayPath.
        play(getCurrentPlayPath());
    }

    // the address of the cast input data (the film's play address, else the item's url or path);
    // the fixed sample video address without one
    private String getCurrentPlayPath() {
        ControlInputData data = mDataManager.getFilmData();
        if (data != null && !TextUtils.isEmpty(data.mPlayUrl)) {
            return data.mPlayUrl;
        }
        if (data != null && !TextUtils.isEmpty(data.url)) {
            return data.url;
        }
        if (data != null && !TextUtils.isEmpty(data.path)) {
            return data.path;
        }
        return "http://video19.ifeng.com/video07/2013/11/11/281708-102-007-1138.mp4";
    }

    /**
     * Moves the bar only when the renderer accepts the level, so the bar keeps showing the
     * renderer's level rather than the request.
     */
    private synchronized void setVolume(int size) {
        boolean isSuccess = mController.setVolume(mDevice, size);

        if (isSuccess)
            mSbVoice.setProgress(size);
    }

    private synchronized void getVolume() {
        // A null answer leaves the bar as it is; any other text is parsed as an integer level.
        String strVol = mController.getVolume(mDevice);

        if (strVol != null) {
            mSbVoice.setProgress(Integer.parseInt(strVol));
        }
    }

    /**
     * true shows the play arrow, meaning ready to start, and false shows the pause icon while
     * playing; callers pass the opposite of their play result.
     */
    private void showPlay(boolean play) {
        if (play)
            mImgPlay.setImageResource(R.drawable.ic_play_arrow);
        else
            mImgPlay.setImageResource(R.drawable.ic_pause);
    }

    private void setTotalTime(String strTime) {
        mTxtTotalTime.setText(strTime);
    }

    private void setCurrentTime(String strTime) {
        mTxtCurTime.setText(strTime);
    }

    private synchronized void play(final String path) {
        // The UI and both timers are reset before the remote call, so a poll or end timer left
        // from the last media cannot fire against the new one.
        mPaused = false;
        showPlay(true);
        setCurrentTime(ZEROTIME);
        setTotalTime(ZEROTIME);
        getActivity().setTitle(path);
        stopAutoIncreasing();
        stopAutoPlaying();

        new Thread() {
            @Override
            public void run() {
                // Describes the media to the renderer as a movie item whose URL and resource are
                // the given path, with a fixed creator, title and ID.
                UrlItemNode uin = new UrlItemNode();

                uin.setUPnPClass("object.item.videoItem.movie");
                uin.setCreator("welnolioVideo");
                uin.setTitle("welnolio");
                uin.setID(123);
                uin.setUrl(path);// 保存当前视频的地址
                uin.setResource(path, "");

                boolean successed = mController.setAVTransportURI(mDevice, uin);
                // If the renderer rejects the URI nothing further happens: the play arrow and the
                // zero times set above stay.
                if (!successed) {
                    LogUtil.d(TAG, "set url failed");
                } else {
                    final boolean isSuccess = mController.play(mDevice);

                    if (isSuccess)
                        LogUtil.d(TAG, "play success");
                    else
                        LogUtil.d(TAG, "play failed..");

                    // The duration is fetched even when play fails; the poll starts only on
                    // success.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            LogUtil.d(TAG, "play success and start to get media duration");
                            if (isSuccess) {
                                mPlaying = true;
                                startAutoIncreasing();
                            }

                            showPlay(isSuccess ? false : true);
                            getMediaDuration();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * A reading is parsed to seconds and dropped when it is empty, not implemented, zero or below,
     * or past mMediaDuration, so no reading moves the bar until the duration is known. For
     * example, with a duration of 600, a reading of 00:09:58 gives 598. That moves the bar, and
     * because it is within three seconds of the end, AUTO_PLAYING is scheduled after
     * (600-598)*1000 = 2000 ms.
     */
    private synchronized void getPositionInfo() {
        new Thread() {
            @Override
            public void run() {
                final String strValue = mController.getPositionInfo(mDevice);
                LogUtil.d(TAG, "Get position info and the value is " + strValue);

                if (TextUtils.isEmpty(strValue)) {
                    return;
                } else if (NOT_IMPLEMENTED.equals(strValue)) {
                    return;
                }

                final int currentPosition = getIntLength(strValue);

                if (currentPosition <= 0 || currentPosition > mMediaDuration) {
                    return;
                }

                mSbPlay.setProgress(getIntLength(strValue));

                runOnUiThread(new Runnable() {
                    public void run() {
                        // mStartAutoPlayed keeps later polls from scheduling the end timer again.
                        if (currentPosition >= mMediaDuration - 3 && mMediaDuration > 0 && !mStartAutoPlayed) {
                            mStartAutoPlayed = true;
                            LogUtil.d(TAG, "start auto play next video");
                            stopAutoPlaying();
                            startAutoPlaying((mMediaDuration - currentPosition) * 1000);
                        }
                    }
                });
            }

        }.start();
    }

    /**
     * Expects the range as two space-separated numbers and takes the second as the max. For
     * example, "0 80" sets the max to 80, while a second value of 0 or below gives 100; any other
     * shape leaves the max unchanged.
     */
    private synchronized void getMaxVolumn() {
        new Thread() {
            @Override
            public void run() {
                String strValue = mController.getVolumeDbRange(mDevice);
                String MaxValue = "";

                if (strValue == null || strValue.equals("")) {
                    return;
                }

                String[] dbRange = strValue.split(" ");

                if (dbRange.length == 2) {
                    MaxValue = dbRange[1];

                    int maxVolumnValue = Integer.parseInt(MaxValue);

                    if (maxVolumnValue <= 0) {
                        mSbVoice.setMax(100);
                    } else {
                        mSbVoice.setMax(maxVolumnValue);
                    }
                }
            }

        }.start();
    }

    private void setLinkStatus(String strText) {
        // Skips when the status view is absent.
        if (mTxtLinkStatus != null) {
            mTxtLinkStatus.setText(strText);
        }
    }

    private void setLinkStatus(int nResId) {
        if (mTxtLinkStatus != null) {
            mTxtLinkStatus.setText(TextUtil.getString(nResId));
        }
    }

    private void setController(MediaController mc) {
        mController = mc;
    }

    // the worker threads' answers reach the remote on the main thread, only while its view is
    // there: after Back the fragment has no activity left
    private void runOnUiThread(final Runnable action) {
        // The getView check is made when the posted action runs, not when it is posted, so a
        // result that arrives after the view is destroyed is dropped.
        mHandler.post(new Runnable() {
            public void run() {
                if (getView() != null) {
                    action.run();
                }
            }
        });
    }

    /**
     * Each call queues one more tick; stopAutoIncreasing removes all queued ticks at once.
     */
    private void startAutoIncreasing() {
        mHandler.sendEmptyMessageDelayed(AUTO_INCREASING, RETRY_TIME);
    }

    private void stopAutoIncreasing() {
        mHandler.removeMessages(AUTO_INCREASING);
    }

    /**
     * Delay in milliseconds.
     */
    private void startAutoPlaying(long DelayTimes) {
        mHandler.sendEmptyMessageDelayed(AUTO_PLAYING, DelayTimes);
    }

    private void stopAutoPlaying() {
        mHandler.removeMessages(AUTO_PLAYING);
    }

    /**
     * Formats seconds as hh:mm:ss. Below an hour the hour field is 00, so 125 gives 00:02:05. For
     * 3725, minute is 62, so hour becomes 1, minute 2 and second 3725-3600-120 = 5, giving
     * 01:02:05. Zero or less gives 00:00:00, and 100 hours or more gives 99:59:59.
     */
    public static String secToTime(int time) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;

        if (time <= 0)
            return "00:00:00";
        else {
            minute = time / 60;

            if (minute < 60) {
                second = time % 60;
                timeStr = "00:" + unitFormat(minute) + ":" + unitFormat(second);
            } else {
                hour = minute / 60;

                if (hour > 99)
                    return "99:59:59";

                minute = minute % 60;
                second = time - hour * 3600 - minute * 60;

                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
            }
        }

        return timeStr;
    }

    /**
     * Pads 0 to 9 with a leading zero and prints 10 to 60 as they are; a negative value or one
     * above 60 becomes 00.
     */
    public static String unitFormat(int i) {
        String retStr = null;

        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else if (i >= 10 && i <= 60)
            retStr = "" + i;
        else
            retStr = "00";

        return retStr;
    }

    /**
     * Turns h:m:s or m:s text into seconds, so 01:02:05 gives 3600+120+5 = 3725 and 02:05 gives
     * 125. Empty text or any other number of fields gives 0. A field that fails to parse ends the
     * sum there and returns what was added before it.
     */
    private int getIntLength(final String strLength) {
        int intLength = 0;

        if (TextUtils.isEmpty(strLength))
            return intLength;

        String[] strTime = strLength.split(":");

        try {
            if (strTime.length == 3) {
                intLength += Integer.parseInt(strTime[0]) * 60 * 60;
                intLength += Integer.parseInt(strTime[1]) * 60;
                intLength += Integer.parseInt(strTime[2]);
            } else if (strTime.length == 2) {
                intLength += Integer.parseInt(strTime[0]) * 60;
                intLength += Integer.parseInt(strTime[1]);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return intLength;
    }

    private synchronized void seek(final String target) {
        // The seek runs off the main thread. The bar moves to the target only if the renderer
        // accepts it, and the poll then resumes only while mPlaying is set.
        new Thread() {
            @Override
            public void run() {
                boolean isSuccess = mController.seek(mDevice, target);

                if (isSuccess) {
                    mSbPlay.setProgress(getIntLength(target));
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mPlaying)
                            startAutoIncreasing();
                        else
                            stopAutoIncreasing();
                    }
                });
            }
        }.start();
    }

    /**
     * Fills a MediaInfo from the renderer and parses its duration to seconds. A positive result
     * sets the total-time label and the bar's max, and any other answer retries one second later.
     * When getMediaInfo itself returns false, no retry is scheduled.
     */
    private synchronized void getMediaDuration() {
        new Thread() {
            @Override
            public void run() {
                MediaController controller = new MediaController();
                // MediaInfo is an inner class, so it needs an enclosing MediaController; this
                // local instance only serves as that holder, while mController makes the request.
                MediaController.MediaInfo MediaInfo = controller.new MediaInfo();

                if (mController.getMediaInfo(mDevice, MediaInfo)) {
                    final String mediaDuration = MediaInfo.mediaDuration;
                    // Written on the worker thread before the UI step reads it; getPositionInfo
                    // checks readings against it.
                    mMediaDuration = getIntLength(mediaDuration);
                    LogUtil.d(TAG, "Get media duration and the value is " + mMediaDuration);

                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (TextUtils.isEmpty(mediaDuration)) {
                                reGetMediaDuration(mediaDuration);
                            } else if (NOT_IMPLEMENTED.equals(mediaDuration)) {
                                reGetMediaDuration(mediaDuration);
                            } else if (mMediaDuration > 0) {
                                mTxtTotalTime.setText(mediaDuration);
                                mSbPlay.setMax(mMediaDuration);
                            } else
                                reGetMediaDuration(mediaDuration);
                        }
                    });
                }
            }

            // retries fetching the duration after RETRY_TIME ms
            private void reGetMediaDuration(final String mediaDuration) {
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        LogUtil.e(TAG, "Get media duration failed, retry later.Duration:" + mediaDuration + "intLength:" + mMediaDuration);
                        getMediaDuration();
                    }
                }, RETRY_TIME);
            }
        }.start();
    }

    /**
     * Resumes the loaded media without sending the URI again. mPlaying follows the result, and the
     * poll restarts only on success.
     */
    private synchronized void play() {
        new Thread() {
            @Override
            public void run() {
                final boolean isSuccess = mController.play(mDevice);
                if (isSuccess) {
                    mPlaying = true;
                    LogUtil.d(TAG, "Go on to play success");
                } else {
                    mPlaying = false;
                    LogUtil.d(TAG, "Go on to play failed.");
                }

                runOnUiThread(new Runnable() {
                    public void run() {
                        showPlay(isSuccess ? false : true);
                        if (isSuccess)
                            startAutoIncreasing();
                    }
                });
            }
        }.start();
    }

    private synchronized void pause() {
        // Both timers stop and the play arrow shows before the renderer is asked. On failure the
        // pause icon returns and the poll restarts.
        stopAutoIncreasing();
        stopAutoPlaying();
        showPlay(true);

        new Thread() {
            @Override
            public void run() {
                final boolean isSuccess = mController.pause(mDevice);
                runOnUiThread(new Runnable() {
                    public void run() {
                        showPlay(isSuccess ? true : false);
                        if (isSuccess) {
                            // mPaused sends the next click to play() rather than to a fresh cast.
                            mPaused = true;
                            mPlaying = false;
                            mHandler.removeMessages(AUTO_PLAYING);
                        } else
                            startAutoIncreasing();
                    }
                });
            }
        }.start();
    }

    @Override
    public void onClick(View v) {

        // While playing, a click pauses. While paused, it resumes. Otherwise, on first start or
        // after a failed play, it casts the current path again.
        int nId = v.getId();
        if (nId == R.id.fl_play) {
            if (mPlaying) {
                pause();
            } else if (mPaused) {
                play();
            } else {
                play(getCurrentPlayPath());
            }
        }
    }

    /**
     * EventBus delivers this on the main thread, so it may touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeviceEvent deviceEvent) {
        switch (deviceEvent.mMsgType) {

            // Only 1605 carries ControlInputData.
            case 1605: {
                ControlInputData inputData = (ControlInputData) deviceEvent.mMsgData;
                setControlData(inputData);
                break;
            }
            // the host's Back leaves the remote
            case 1610:
                finish();
                break;
            // the phone's volume keys step the renderer's volume by the percent they carry
            case 1615: {
                // The event carries an Integer, which this cast unboxes.
                final int step = (int) deviceEvent.mMsgData;
                if (mController != null && mDevice != null) {
                    // Runs on a new thread because both volume calls go to the renderer. It first
                    // reads the renderer's level into the bar, then sends that level plus step,
                    // clamped to 0..max; for example, with max 100, level 95 and step 10, it sends
                    // 100.
                    new Thread(() -> {
                        getVolume();
                        setVolume(Math.max(0, Math.min(mSbVoice.getMax(), mSbVoice.getProgress() + step)));
                    }).start();
                }
                break;
            }
            default:
                break;
        }
    }
}
