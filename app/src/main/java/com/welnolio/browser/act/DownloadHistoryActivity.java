/*
 * Shows download history in a DownloadHistoryMainFragment, opening on the tab index given in the
 * launch extras, and keeps the screen in portrait. While started, it takes MessageEvents from the
 * bus. It handles torrent parsing, file-list dialogs, playback, download progress and error
 * dialogs itself, and passes every event it does not mark as handled to the fragment.
 * dialogLoading keeps the latest torrent file dialog so that later progress events can update it.
 */
package com.welnolio.browser.act;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;

import app.player.core.util.EventBusHelper;
import app.player.core.util.download.TorrentParser;
import app.player.core.util.download.MessageEvent;
import com.quamevan.player.common.ToastUtils;
import app.player.core.task.ProgressEvent;
import app.player.core.data.model.SpaceInfo;
import app.player.core.data.model.DownloadHistory;
import app.browser.ui.listener.PostClickListener;
import app.browser.ui.listener.DownloadClickListener;
import app.browser.ui.helper.FragmentDialogHelper;
import app.browser.ui.helper.HermesHandler;
import app.browser.ui.helper.ActivityHelper;

import com.quamevan.btso.R;
import com.quamevan.player.base.PlayItemInfo;
import com.quamevan.player.download.DownloadHistoryMainFragment;
import com.umeng.socialize.UMShareAPI;
import com.welnolio.browser.download.TorrFileListDialog;
import com.welnolio.browser.download.TorrFileListViewModel;
import com.welnolio.browser.download.TorrFileLoadingListViewModel;
import com.xunlei.downloadlib.parameter.TorrentFileInfo;
import com.xunlei.downloadlib.parameter.TorrentInfo;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadHistoryActivity extends BaseActivity {

    /**
     * Tab the main fragment opens on; 0 unless the launch extras set it.
     */
    public int defultFragmentIndex = 0;
    public DownloadHistoryMainFragment mainFragment = null;
    /**
     * Latest mode-2 torrent file dialog, kept so that event 1089 can update its progress.
     */
    public TorrFileListDialog        dialogLoading = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.refresh(getBaseContext());
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_download_history);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // getInt yields 0 when the key is absent.
            defultFragmentIndex = bundle.getInt("defultFragmentIndex");

        }

        mainFragment = DownloadHistoryMainFragment.newInstance(defultFragmentIndex);
        getSupportFragmentManager().beginTransaction().add(R.id.activity_download_history, mainFragment, "").commit();


        Button btnPost = (Button)findViewById(R.id.btnpost);
        btnPost.setOnClickListener(new PostClickListener(this));

        Button btnDonwload = (Button)findViewById(R.id.btndownload);
        btnDonwload.setOnClickListener(new DownloadClickListener(this));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means events arrive only while the
        // activity is visible. onDestroy unregisters once more.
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
     * Each case sets done only when it has taken the event. Events 1089, 1402 and unknown codes
     * always reach the fragment too, as do 1083 and 1084 when their handler returns false. The
     * early returns in 1086 and 1087 skip forwarding.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHermesEvent(MessageEvent event) {
        if (mainFragment != null) {
            // events not handled here are passed on to the main fragment
            boolean done = false;

            switch (event.code) {
                case 1083:
                    done = HermesHandler.handleTorrentParsed(DownloadHistoryActivity.this, event.data);
                    break;
                case 1084:
                    done = HermesHandler.handleResponseData(DownloadHistoryActivity.this, event.data);
                    break;
                case 1086:
                {
                    // The item's magnetUrl is parsed into torrentInfo. Any result other than 9000
                    // shows a toast and ends handling.
                    DownloadHistory.DownloadItem item = EventBusHelper.parse(event.data, DownloadHistory.DownloadItem.class);
                    TorrentInfo torrentInfo = new TorrentInfo();
                    // 9000 marks a successful parse
                    if(TorrentParser.parseTorrentInfo(this, item.magnetUrl, torrentInfo) != 9000) {
                        ToastUtils.show(new int[]{R.string.parse_torrent_failed});
                        return;
                    } else {
                        // A torrent with no sub-files opens no dialog, and the event is not
                        // forwarded.
                        if (torrentInfo.mSubFileInfo.length <= 0) {
                            return;
                        }

                        // Mode 1 lists the magnet's sub-files for the chosen item.
                        TorrFileListDialog dialogMag = new TorrFileListDialog();
                        dialogMag.showDialog(1
                                , getSupportFragmentManager(), "", new TorrFileListViewModel(item, item.magnetUrl, dialogMag.coverData(torrentInfo)));
                    }
                    done = true;
                }
                    break;
                case 1087:
                {
                    DownloadHistory.DownloadItem item = EventBusHelper.parse(event.data, DownloadHistory.DownloadItem.class);
                    TorrentInfo torrentInfo = new TorrentInfo();

                    if(TorrentParser.parseTorrentInfo(this, item.torrentUrl, torrentInfo) != 9000) {
                        ToastUtils.show(new int[]{R.string.parse_torrent_failed});
                        return;
                    }    else {
                        // Files are listed from the task's local folder, and an empty folder ends
                        // handling. Mode 2 then pairs those files with the parsed sub-file info.
                        List torrentFileBeen = TorrentParser.listFiles(item.localPath);
                        if (torrentFileBeen .isEmpty()) {
                            return;
                        }

                        TorrFileListDialog dialogTorrent = new TorrFileListDialog();
                        dialogTorrent.showDialog(2, getSupportFragmentManager(), "", new TorrFileLoadingListViewModel(item, dialogTorrent.coverData(torrentFileBeen, torrentInfo.mSubFileInfo)));
                        // Kept so that event 1089 can match progress against this dialog's item.
                        dialogLoading= dialogTorrent;
                    }
                    done = true;
                }
                    break;
                case 1090:
                {
                    // The downloading view's play button: that file of the task, from the task's
                    // folder, plays as 1084 does.
                    PlayItemInfo info = EventBusHelper.parse(event.data, PlayItemInfo.class);
                    TorrentInfo torrentInfo = new TorrentInfo();
                    if (info != null && info.item != null && TorrentParser.parseTorrentInfo(this, info.item.torrentUrl, torrentInfo) == 9000) {
                        // Each sub-file whose index equals the requested one is played from
                        // localPath joined with its name, e.g. "/dl/task" and "a.mp4" give
                        // "/dl/task/a.mp4". The event counts as handled even if parsing fails.
                        for (TorrentFileInfo file : torrentInfo.mSubFileInfo) {
                            if (file.mFileIndex == info.fileIndex) {
                                HermesHandler.handleResponseData(this, new File(info.item.localPath, file.mFileName).getPath());
                            }
                        }
                    }
                    done = true;
                }
                    break;
                case 1089:
                {
                    // Progress is applied only when the dialog is added, visible and backed by a
                    // loading view model whose item id equals the event's id.
                    ProgressEvent progressEvent = EventBusHelper.parse(event.data, ProgressEvent.class);
                    if (null != dialogLoading) {
                        if (dialogLoading.isAdded()) {
                            if (dialogLoading.isVisible()) {
                                ViewModel viewModel = dialogLoading.viewModel;
                                if (viewModel instanceof TorrFileLoadingListViewModel) {
                                    DownloadHistory.DownloadEntry item = ((TorrFileLoadingListViewModel)viewModel).getItemOriginal();

                                    if (item != null && item.id == progressEvent.id) {
                                        dialogLoading.updatePro(progressEvent.progress);
                                    }
                                }
                            }
                        }
                    }

                }
                    break;
                case 1402: {
                    SpaceInfo.ErrorEvent errorEvent = EventBusHelper.parse(event.data, SpaceInfo.ErrorEvent.class);
                    FragmentDialogHelper.showErrorDialog(getSupportFragmentManager(), this, getView(), errorEvent);
                }
                break;
                default:
                    break;
            }

            if (!done) {
                mainFragment.onHermesEvent(event);
            }

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A turn to landscape is answered by requesting portrait again.
        if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the UMShareAPI so that the share SDK receives its callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
