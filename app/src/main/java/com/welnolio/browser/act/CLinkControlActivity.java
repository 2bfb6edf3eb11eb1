/*
 * Hosts a ControlFragment that is built from the ControlInputData passed in the launching intent,
 * and keeps the window full-screen and landscape. Back and the volume keys are not handled
 * locally. They are posted as DeviceEvent messages on the default EventBus for a subscriber to act
 * on. getCurrentRingValue reads the notification stream volume as a percentage, creating the
 * AudioManager on first use.
 */
package com.welnolio.browser.act;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.quamevan.player.app_clink.comm.DeviceEvent;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.UtilBase;

import com.quamevan.btso.R;
import com.quamevan.player.app_clink.fragment.ControlFragment;
import com.quamevan.player.app_clink.dlna.ControlInputData;

import org.greenrobot.eventbus.EventBus;

public class CLinkControlActivity extends com.quamevan.player.activity.BaseActivity {

    public AudioManager AudioMgr = null;

    /**
     * Returns the notification volume as a whole percent of its maximum. It gives -1 when no
     * AudioManager is available, when the current volume lies outside 0..max, or when a call
     * throws. For example, current 3 and max 7 give 100.0*3/7 = 42.86, truncated to 42. A max of 0
     * with a current of 0 passes the range check, and 0.0/0 is NaN, which casts to 0.
     */
    public int getCurrentRingValue() {

        if (AudioMgr == null)
            AudioMgr = (AudioManager) this.getSystemService(this.AUDIO_SERVICE);

            int percent = -1;

            if (AudioMgr != null) {
                try {
                    int currentV = AudioMgr.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

                    int maxV = AudioMgr.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
                    if (0 <= currentV && maxV >= currentV)
                        percent = (int)(100.0 * currentV / maxV);
                // Debug builds only: logs the volume of stream types 0 through 5. This does not
                // affect the returned percent.
                if (UtilBase.isDebug()) {
                    int[] mRingTypes = {0,1,2,3,4,5};
                    for (int i = 0; i < mRingTypes.length; ++i) {
                        int v = AudioMgr.getStreamVolume(mRingTypes[i]);
                        LogUtil.d("ControlFragment->ringtype=", mRingTypes[i], "value = ", v);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return percent;
    }


    @Override
    public void onBackPressed() {
        // super is not called, so Back does not finish the activity here. Event 1610, carrying the
        // back button's id, is posted instead, and closing is left to whichever subscriber handles
        // it.
        DeviceEvent msg = new DeviceEvent(1610, R.id.img_back);
        EventBus.getDefault().post(msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        LogUtil.d("CLinkControlActivity->onCreate:start=", System.currentTimeMillis());
        setContentView(R.layout.activity_clink_control);


        // Adding the full-screen flag and clearing the force-not-full-screen flag together hides
        // the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        // If the extra is missing, data is null and is handed to the fragment unchanged.
        ControlInputData data = (ControlInputData)getIntent().getSerializableExtra("INTENT_CONTROL_INPUT_DATA");

        ControlFragment controlFragment = new ControlFragment();
        controlFragment.setControlData(data);

        getSupportFragmentManager().beginTransaction().add(R.id.activity_clink_control, controlFragment).commit();

        LogUtil.d("CLinkControlActivity->onCreate:end=", System.currentTimeMillis());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A turn to portrait is answered by requesting landscape again, which holds the screen in
        // landscape.
        if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Volume up and down become +10 and -10 in event 1615. They are consumed by returning
        // true, so the phone's own volume does not change.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            int percent = 0;
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    percent = 10;
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    percent = -10;
                    break;
            }
            if (percent != 0) {
                DeviceEvent msg = new DeviceEvent(1615, percent);
                EventBus.getDefault().post(msg);
                LogUtil.d("ControlFragment->MSG_CLINK_REQ_CTRL_VOL_BYPHONE post ,  keycode=", keyCode, ",percent=", percent);
                return true;
            }
        }

        // Other keys, and presses that are not ACTION_DOWN, get the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
