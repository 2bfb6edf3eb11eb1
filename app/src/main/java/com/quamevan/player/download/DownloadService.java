/*
 * Runs the download manager for the app's lifetime. onCreate builds it with the save folder and
 * the app version, then registers on the default EventBus. Every DownloadTaskEvent is handed to it
 * on a background thread. The service also reacts to three messages itself. A finished .torrent
 * download is announced as 1086 so its files can be picked. A browser play position (1124) is
 * written to the play history, and a file pick (1088) becomes a new download task posted back as
 * 1014. onDestroy unregisters first and then stops the manager.
 */
package com.quamevan.player.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.download.DownloadTaskBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.TaskStatus;
import com.quamevan.player.download.control.DownloadMainManagerEx;
import com.quamevan.player.paly.download_base.PlayHistoryBase;
import com.welnolio.browser.download.TorrentDownloadRequest;

import app.player.core.data.model.DownloadHistory;
import app.player.core.util.EventBusHelper;
import app.player.core.util.download.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;

/**
 * Background service that runs the download managers. Started by the application once the
 * plug-in has loaded. It owns the one DownloadMainManagerEx and hands it every DownloadTaskEvent
 * of the default bus (downloads, play history, favourites, cache and space checks).
 */
public class DownloadService extends Service {

    private DownloadMainManagerEx mMainMgr = null;

    /**
     * The download folder chosen in the settings; without one, the folder CacheSettingUtil stores
     * as the default: the app's folder on the disk of the first storage folder.
     */
    public static String getSavePath(Context context) {
        String strPath = CacheSettingUtil.getStoragePathInSP(context);
        // An empty stored path counts the same as a missing one.
        if (strPath == null || strPath.length() == 0) {
            File dir = context.getExternalFilesDir(null);
            // getExternalFilesDir returns null when shared storage is not available, so the
            // private files folder is used instead.
            if (dir == null) {
                dir = context.getFilesDir();
            }
            strPath = CacheSettingUtil.convertDisk2FullPath(CacheSettingUtil.convertFull2DiskPath(dir.getAbsolutePath()));
        }
        return strPath;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String strVersion = UtilBase.getVersionName();
        mMainMgr = new DownloadMainManagerEx(getApplicationContext(), getSavePath(this),
                strVersion == null ? "1.0" : strVersion);
        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        LogUtil.d("DownloadService->onCreate , savepath=", mMainMgr.getSavePath());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to restart the service after it is killed; the intent is
        // not used here.
        return START_STICKY;
    }

    /**
     * Off the main thread, in the order posted; the managers do database work here.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(DownloadTaskEvent event) {
        // The field is read once into a local, so a concurrent onDestroy that nulls it cannot
        // cause a null call between the check and the use.
        DownloadMainManagerEx mgr = mMainMgr;
        if (mgr != null) {
            mgr.onEvent(event);
        }
        // a link's .torrent file is on disk: the open screen (download manager, browser home or
        // browser) shows its files to pick (1086), as the later version's engine had it
        if (event.mMsgType == 1002 && event.mMsgData instanceof DownloadDatasProvider.TaskShowUIInfo) {
            DownloadDatasProvider.TaskShowUIInfo task = (DownloadDatasProvider.TaskShowUIInfo) event.mMsgData;
            // Only a task at status 2 whose local file name ends in .torrent (in any letter case)
            // is announced. The row id and the file path travel in the item, the path placed in
            // magnetUrl.
            if (task.mStatus.mTaskStatus == 2 && task.mLocalUrl != null && task.mLocalUrl.toLowerCase().endsWith(".torrent")) {
                DownloadHistory.DownloadItem item = new DownloadHistory.DownloadItem();
                item.id = task.mAutoId;
                item.magnetUrl = task.mLocalUrl;
                // The same 1086 goes out on both message types. The DownloadTaskEvent comes back
                // into onEvent above and reaches the manager; it is not 1002, so it is not handled
                // again here.
                EventBus.getDefault().post(new MessageEvent(1086, item));
                EventBus.getDefault().post(new DownloadTaskEvent(1086, item));
            }
        }
    }

    /**
     * The later version's messages (its DownloadServiceEx handed them to its engine): 1124, where
     * its player left a url, kept for PlayHistoryHelper.getPos; 1088, the files picked in the torrent
     * file dialog, which become one download task of the torrent with those file indexes.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(MessageEvent event) {
        if (event.code == 1124) {
            PlayHistoryBase.PlayHistory his = EventBusHelper.parse(event.data, PlayHistoryBase.PlayHistory.class);
            // A payload that does not parse, or has no url, is dropped without saving.
            if (his != null && his.getUrl() != null) {
                new PlayHistoryDBManager(getApplicationContext()).savePlayPos(his.getUrl(), his.getDuration(), his.getPosition());
            }
        } else if (event.code == 1088) {
            TorrentDownloadRequest req = EventBusHelper.parse(event.data, TorrentDownloadRequest.class);
            DownloadTaskBase task = new DownloadTaskBase();
            // Drops a trailing .torrent in any letter case: "/d/Movie.TORRENT" becomes "Movie".
            task.mName = new File(req.getTorrentPath()).getName().replaceFirst("(?i)\\.torrent$", "");
            task.mDownloadUrl = req.getTorrentPath();
            // as a file: URL, since the storage manager drops a task whose init url is a local file
            task.mInitUrl = "file://" + req.getTorrentPath();
            task.mBtIndexes = "";
            for (int index : req.getFileIndexes()) {
                // Joins the picked indexes with commas: [0, 3, 5] gives "0,3,5", and an empty pick
                // leaves "".
                task.mBtIndexes += (task.mBtIndexes.isEmpty() ? "" : ",") + index;
            }
            task.mStatus = new TaskStatus();
            task.mStatus.mTaskStatus = 1;
            // The new task reaches the manager through the bus, as 1014, on the onEvent above.
            EventBus.getDefault().post(new DownloadTaskEvent(1014, task));
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before the manager is stopped means no late event is handed to a manager
        // being torn down.
        EventBus.getDefault().unregister(this);
        if (mMainMgr != null) {
            mMainMgr.destory();
            mMainMgr = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
