/*
 * Shows a torrent's file list in a TorrentFilesFragment held in portrait. The folder path and name
 * given in the intent are delivered to the fragment as event 1085 before it is added. While
 * started, it takes bus events: MessageEvent 1084 plays through HermesHandler, 1402 shows an error
 * dialog, and every TorrentFilesEvent is handed to the fragment.
 */
package com.welnolio.browser.act;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import app.player.core.download.TorrentFolder;
import app.player.core.util.EventBusHelper;
import app.player.core.util.download.TorrentFilesEvent;
import app.player.core.util.download.MessageEvent;
import app.player.core.data.model.SpaceInfo;
import app.browser.ui.helper.FragmentDialogHelper;
import app.browser.ui.helper.HermesHandler;

import com.quamevan.btso.R;
import com.quamevan.player.download.TorrentFilesFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TorrentFilesActivity extends BaseActivity {

    /**
     * Created in onCreate before any bus registration, so event handlers find it set.
     */
    public TorrentFilesFragment mainFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_torrent_files);

        mainFragment = new TorrentFilesFragment();
        // The folder comes as extras (HermesHandler, 1083); the fragment takes it as event 1085.
        String path = getIntent().getStringExtra(TorrentFilesFragment.SAVESTATE_TAG_FILEPATH);
        // Without a path extra, the fragment is added with no folder event.
        if (path != null) {
            mainFragment.onEvent(new TorrentFilesEvent(1085, new TorrentFolder(path,
                    getIntent().getStringExtra(TorrentFilesFragment.SAVESTATE_TAG_NAME))));
        }
        getSupportFragmentManager().beginTransaction().add(R.id.activity_torrent_files, mainFragment, "").commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits bus events to the visible
        // period. onDestroy unregisters again.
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        // Codes other than 1084 and 1402 are ignored here, and nothing is forwarded to the
        // fragment.
        switch (event.code) {
            case 1084:
                HermesHandler.handleResponseData(TorrentFilesActivity.this, event.data);
                break;
            case 1402:
                SpaceInfo.ErrorEvent errorEvent = EventBusHelper.parse(event.data, SpaceInfo.ErrorEvent.class);
                FragmentDialogHelper.showErrorDialog(getSupportFragmentManager(), this, getView(), errorEvent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHermesEvent(TorrentFilesEvent event) {
        // TorrentFilesEvent messages go straight to the fragment, the same path the startup folder
        // event takes.
        if (mainFragment != null) {
            mainFragment.onEvent(event);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A turn to landscape is answered by requesting portrait again.
        if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
