/*
 * Shows the database update fragment full screen without a title, and exits the app on two back
 * presses within about three seconds. The press counter is read and written under the activity's
 * lock because a background thread resets it after each first press.
 */
package com.quamevan.so.activity;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.quamevan.player.activity.BaseActivity;
import com.quamevan.player.updatedb.UpdateDBFragment;
import com.quamevan.so.R;
import com.quamevan.so.VideoSoSoApp;

public class UpdateDBActivity extends BaseActivity {

    /**
     * Back presses since the last reset; reaching 2 exits.
     */
    public int mBackPressedTimes = 0;
    private UpdateDBFragment mUpdateDBFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_update_db);
        // Only a first creation adds the fragment; after recreation the restored one is looked up,
        // so no duplicate is added.
        if (savedInstanceState == null) {
            mUpdateDBFragment = new UpdateDBFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, mUpdateDBFragment, "").commit();
        } else {
            mUpdateDBFragment = (UpdateDBFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    public void setBackPressedTimesTimes(int nTimes) {
        synchronized (this) {
            mBackPressedTimes = nTimes;
        }
    }

    public int getBackPressedTimes() {
        synchronized (this) {
            return mBackPressedTimes;
        }
    }

    @Override
    public void onBackPressed() {
        int nTimes = getBackPressedTimes();
        setBackPressedTimesTimes(nTimes+1);
        // Example: a press at 0 s makes 1 and shows the toast, and a press at 2 s makes 2 and
        // exits; a press at 4 s finds the counter reset at 3 s and counts 1 again.
        if (getBackPressedTimes() >= 2) {
            if (mUpdateDBFragment != null) {
                mUpdateDBFragment.onDestroyView();
            }
            VideoSoSoApp.exit();
        } else {
            Toast.makeText(VideoSoSoApp.appContext, VideoSoSoApp.appContext.getString(R.string.exit_after_one_more_back, VideoSoSoApp.appContext.getString(R.string.app_name)), Toast.LENGTH_SHORT).show();

            // Resets the count on a separate thread after 3000 ms, so the next press starts over.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(3 * 1000);
                        setBackPressedTimesTimes(0);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        }
    }


}
