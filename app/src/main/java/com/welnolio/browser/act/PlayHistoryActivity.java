/*
 * Hosts the play-history fragment in portrait and routes bus messages that arrive while the
 * activity is started. A MessageEvent with code 1084 goes to HermesHandler and one with code 1402
 * opens an error dialog. Any other code is rewrapped for the fragment. The activity registers in
 * onStart and unregisters in onStop, and unregisters again in onDestroy.
 */
package com.welnolio.browser.act;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import app.player.core.util.EventBusHelper;
import app.player.core.util.download.MessageEvent;
import app.player.core.data.model.SpaceInfo;
import app.browser.ui.helper.FragmentDialogHelper;
import app.browser.ui.helper.HermesHandler;
import app.browser.ui.helper.ActivityHelper;

import com.quamevan.btso.R;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.download.PlayHistoryFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayHistoryActivity extends BaseActivity {

    /**
     * Assigned in onCreate, so it is still null only if an event arrives before that.
     */
    public PlayHistoryFragment mainFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.refresh(getBaseContext());
        setContentView(R.layout.activity_play_history);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // A new fragment is added on every onCreate, with an empty tag.
        mainFragment = new PlayHistoryFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.activity_play_history, mainFragment, "").commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Bus events reach this activity only between onStart and onStop.
        EventBusHelper.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusHelper.unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityHelper.refresh(getBaseContext());
    }

    /**
     * Runs on the main thread. Codes 1084 and 1402 are handled here and are not passed on. Every
     * other code goes to the fragment when one exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHermesEvent(MessageEvent event) {
        switch (event.code) {
            case 1084:
                // The event data is passed on unparsed, and the fragment does not see this code.
                HermesHandler.handleResponseData(PlayHistoryActivity.this, event.data);
                break;
            case 1402:
                // The parsed error goes straight to the dialog helper without a null check.
                SpaceInfo.ErrorEvent errorEvent = EventBusHelper.parse(event.data, SpaceInfo.ErrorEvent.class);
                FragmentDialogHelper.showErrorDialog(getSupportFragmentManager(), this, getView(), errorEvent);
                break;
            default:
                if (mainFragment != null) {
                    // The code and data are carried over unchanged into a DownloadTaskEvent, which
                    // is the type this fragment's handler takes.
                    mainFragment.onEventMainThread(new DownloadTaskEvent(event.code, event.data));
                }
                break;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
}
