/*
 * Runs as a heartbeat-driven background service that owns one DownloadEngine, created in onCreate
 * against the saved or default download directory. Every MessageEvent posted on the event bus,
 * sticky ones included, is delivered on the main thread and handed to the engine once it exists.
 * onCreate builds the engine, registers on the bus, then posts type 1016. onDestroy unregisters
 * and releases the engine, and the five-second heartbeat only logs.
 */
package com.quamevan.player.download;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import androidx.annotation.Nullable;

import lib.player.core.common.EventBusHelper;
import lib.player.core.common.Logger;
import lib.player.core.common.support.FileUtils;
import lib.player.core.common.support.MessageEvent;
import lib.player.core.downloads.engine.DownloadEngine;

import com.sunfusheng.daemon.AbsHeartBeatService;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadServiceEx extends AbsHeartBeatService {
    /**
     * Stays null until onCreate builds it, which is why the event handler checks it before
     * forwarding.
     */
    public DownloadEngine downloader;

    static public String getDownloadDir(Context ctx){
        String download_path = FileUtils.getSavedDownloadPath(ctx);
        if (download_path.length() <= 0) {
            download_path = Environment.getExternalStorageDirectory().getAbsolutePath();
            download_path = FileUtils.toDownloadPath(download_path);
        }
        return download_path;
    }

    public void registerEventBus()
    {
        EventBusHelper.register(this);
    }
    public void unregisterEventBus()
    {
        EventBusHelper.unregister(this);
    }

    @Override
    public long a() {
        return 0;
    }

    @Override
    public long getHeartBeatMillis() {
        Logger.debug("DownloadServiceEx->getHeartBeatMillis");
        // The heartbeat interval is five seconds.
        return 5000L;
    }

    @Override
    public void onHeartBeat() {
        Logger.debug("DownloadServiceEx->onHeartBeat");

    }

    @Override
    public void onStartService() {
        Logger.debug("DownloadServiceEx->onStartService");
    }

    @Override
    public void onStopService() {
        Logger.debug("DownloadServiceEx->onStopService");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        IBinder ret = super.onBind(intent);

        return ret;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug("DownloadServiceEx->onCreate");

        // The directory is resolved through the application context, while the engine itself is
        // given the base context.
        String download_path = getDownloadDir(getApplicationContext());
        downloader = new DownloadEngine(getBaseContext(), download_path, "1.0");
        // Registered once downloader exists, so a sticky event delivered on registration reaches
        // it; type 1016 is posted after both.
        registerEventBus();
        MessageEvent message = new MessageEvent(1016, null);
        EventBusHelper.post(message);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("DownloadServiceEx->onDestroy");

        // Unregistering before release stops further bus events from reaching the engine while it
        // is released.
        unregisterEventBus();
        if (this.downloader != null)
            this.downloader.release();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEvent message){
        Logger.debug("onEventMainThread: into onEvent , msg= ", message.type);
        // onCreate registers only after it builds downloader.
        if (this.downloader != null)
            this.downloader.handleMessage(message);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        // Each rebind registers again; onDestroy is the only place that unregisters.
        registerEventBus();
        Logger.debug("DownloadServiceEx->onRebind");
    }
}
