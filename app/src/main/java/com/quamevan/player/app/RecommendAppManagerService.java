/*
 * Bound Android service that runs recommended-app downloads for remote clients through the
 * IAppDownloadService binder interface. Each call from a client is routed by the app's type to a
 * RecAppDownloadManager, which is created lazily and kept per type for the life of the service.
 * Download progress reaches clients indirectly: ServiceDownloadEvent objects posted on the default
 * EventBus are picked up by the stub and forwarded to one registered IAppDownloadListener.
 * onCreate must run before any stub call, because it builds the manager map and sets the shared
 * RecAppManager.
 */
package com.quamevan.player.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import androidx.annotation.Nullable;

import com.lidroid.xutils.http.HttpHandler;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecommendAppManagerService extends Service {
    public static final String TAG_DOWNLOAD_URL = null;
    private static final String TAG = "RecommendAppManagerService";
    /**
     * Static, so it is shared with any code that reads it; it is assigned in onCreate.
     */
    public static RecAppManager recAppManager;
    /**
     * Set on each bind to the interface view of mBinder; it stays null until the first bind.
     */
    public static IAppDownloadService iAppDownloadService = null;
    public AppDownloadServiceStub mBinder = new AppDownloadServiceStub();
    /**
     * Keyed by app type, so downloads of different types are tracked by separate managers.
     */
    private Map<RecAppInfo.APP_TYPE, RecAppDownloadManager> downloadManagerMap;

    @Override
    public void onCreate() {
        super.onCreate();
        downloadManagerMap = new HashMap<>();

        recAppManager = RecAppManager.getInstance();
    }

    /**
     * Reuses the manager stored for the type, or creates one on the application context and stores
     * it. A key that maps to null is treated as missing and replaced.
     */
    public RecAppDownloadManager getRecAppDownloadManager(RecAppInfo.APP_TYPE type) {
        RecAppDownloadManager recAppDownloadManager;
        if (downloadManagerMap.containsKey(type) && downloadManagerMap.get(type) != null) {
            recAppDownloadManager = downloadManagerMap.get(type);
        } else {
            recAppDownloadManager = new RecAppDownloadManager(getApplicationContext());
            downloadManagerMap.put(type, recAppDownloadManager);
        }
        return recAppDownloadManager;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        iAppDownloadService = IAppDownloadService.Stub.asInterface(mBinder);

        return mBinder;
    }

    /**
     * The binder object handed to clients. Each method looks up the manager for the app's type and
     * delegates to it.
     */
    public class AppDownloadServiceStub extends IAppDownloadService.Stub {
        private IAppDownloadListener listener;

        public AppDownloadServiceStub() {
            // Registering in the constructor means the stub receives events as soon as the service
            // instance builds its mBinder field.
            EventBus.getDefault().register(this);
        }

        /**
         * Despite the method name, EventBus delivers on a background thread. Events that arrive
         * while no listener is registered are dropped.
         */
        @Subscribe(threadMode = ThreadMode.BACKGROUND)
        public void onEventMainThread(ServiceDownloadEvent event) {
            if (listener == null) {
                return;
            }
            try {
                listener.callback(event);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }


        @Override
        public void addNewDownloadTask(RecAppInfo appInfo) throws RemoteException {
            RecAppDownloadManager recAppDownloadManager = getRecAppDownloadManager(appInfo.type);
            recAppDownloadManager.addNewDownloadTask(appInfo, recAppManager);
        }

        @Override
        public void stopDownload(RecAppInfo appInfo) throws RemoteException {
            RecAppDownloadManager recAppDownloadManager = getRecAppDownloadManager(appInfo.type);
            // Stopping always marks the task as CANCELLED rather than paused.
            recAppDownloadManager.stopDownload(appInfo, HttpHandler.State.CANCELLED);
        }

        @Override
        public void resumeDownload(RecAppInfo appInfo) throws RemoteException {
            RecAppDownloadManager recAppDownloadManager = getRecAppDownloadManager(appInfo.type);
            recAppDownloadManager.resumeDownload(appInfo);
        }

        @Override
        public void registerListener(IAppDownloadListener listener) throws RemoteException {
            // Only one listener is held; a later registration replaces the earlier one.
            this.listener = listener;
        }

        @Override
        public void unregisterListener(IAppDownloadListener listener) throws RemoteException {
            // Clears the current listener whatever argument is passed.
            this.listener = null;
        }

        @Override
        public RecAppInfo getDownloadInfo(RecAppInfo appInfo) throws RemoteException {
            RecAppDownloadManager recAppDownloadManager = getRecAppDownloadManager(appInfo.type);
            RecAppInfo res = null;
            // Tasks are keyed by the app id as a string. The task's target path is copied onto its
            // app record, so the returned RecAppInfo carries where the file is saved. The result
            // is null when no task exists.
            RecAppDownloadManager.DownloadInfo downloaInfo = recAppDownloadManager.getDownloadInfo(appInfo.id + "");
            if (downloaInfo != null) {
                downloaInfo.app.targetPath = downloaInfo.targetPath;
                res = recAppDownloadManager.getDownloadInfo(appInfo.id + "").app;
            }
            return res;
        }

        @Override
        public int getDownloadCount(String type) throws RemoteException {
            // valueOf needs the exact enum constant name; any other string throws
            // IllegalArgumentException back to the caller.
            RecAppDownloadManager recAppDownloadManager = getRecAppDownloadManager(RecAppInfo.APP_TYPE.valueOf(type));
            return recAppDownloadManager.getDownloadCount();
        }

        @Override
        public boolean isDownloading(String type) throws RemoteException {
            RecAppDownloadManager recAppDownloadManager = getRecAppDownloadManager(RecAppInfo.APP_TYPE.valueOf(type));
            return recAppDownloadManager.isDownloading();
        }

        @Override
        public IBinder asBinder() {
            return super.asBinder();
        }


    }


}
