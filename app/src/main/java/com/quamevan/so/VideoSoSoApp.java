/*
 * Sets up the application process: it stores the application context, registers the concrete
 * activity classes with UtilBase so shared player code can open this app's screens, then loads the
 * plugin jar on an IO thread. DownloadService is started only when that load returns 0. Because
 * the load runs asynchronously, the rest of onCreate (crash handler, analytics start, interface
 * registration) finishes before the load completes. attachBaseContext installs MultiDex before
 * onCreate runs.
 */
package com.quamevan.so;

import android.content.Context;
import android.content.Intent;
import androidx.multidex.MultiDex;

import com.quamevan.player.BaseApplication;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.plugins.PluginMidWareManager;
import com.quamevan.player.download.DownloadService;
import com.quamevan.so.activity.AboutActivity;
import com.quamevan.so.activity.AppActivity;
import com.quamevan.so.activity.DisclaimerActivity;
import com.welnolio.browser.act.DownloadHistoryActivity;
import com.quamevan.so.activity.HomeActivity;
import com.quamevan.so.activity.MyActivity;
import com.quamevan.so.activity.MyFavoriteActivity;
import com.quamevan.so.activity.PlayHistoryActivity;
import com.quamevan.so.activity.SearchByKeywordsActivity;
import com.quamevan.so.activity.SettingsActivity;
import com.quamevan.so.activity.VideoCacheActivity;
import com.quamevan.so.activity.VideoPlayActivity;
import com.welnolio.browser.act.WebActivity;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * com.quamevan.so.VideoSoSoApp
 */
public class VideoSoSoApp extends BaseApplication {


    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        // appContext is the shared static field that other classes read, such as HomeActivity's
        // back handler; it is set before initAPPBase, which hands it to UtilBase.
        appContext = getApplicationContext();

        UtilBase.setAppContext(appContext);

        initAPPBase();

        /**
         * 预加载插件，需要在单独的线程去加载，不然如果在主线程就会阻塞主线程
         */
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Object> e) throws Exception {
                LogUtil.d("Preload plugin ...");
                // Runs on an IO scheduler thread because of subscribeOn below; an exception thrown
                // by the load is routed by RxJava to onError, just like a nonzero return code.
                int ret = PluginMidWareManager.Companion.loadPluginInJar(PluginMidWareManager.Companion.getPluginPkg(), false);
                LogUtil.d("Preload plugin done:", ret);
                // Only a return code of 0 counts as success; a return of -1, for example, becomes
                // an error wrapping the message "Load plugin return code:-1".
                if(ret == 0){
                    e.onComplete();
                }else {
                    e.onError(new Exception(new Throwable("Load plugin return code:"+ret)));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Object o) {

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // On any load failure the error is reported to analytics, and
                        // DownloadService is not started.
                        MobclickAgent.reportError(getApplicationContext(), e);
                    }

                    @Override
                    public void onComplete() {
                        LogUtil.d("Start download service...");
                        // observeOn delivers onComplete on the main thread, so the service starts
                        // there and only after a successful plugin load.
                        Intent i=new Intent(getBaseContext(),DownloadService.class);
                        startService(i);
                    }
                });

        // BaseApplication must implement Thread.UncaughtExceptionHandler for this call to compile;
        // after it, any uncaught exception on a thread without its own handler goes to this
        // application.
        Thread.setDefaultUncaughtExceptionHandler(this);
        // The channel name comes from the manifest meta-data entry CHANNEL_NAME; when that entry
        // is absent, the fixed fallback name is passed to analytics instead.
        String channelName = UtilBase.getMetaData(getApplicationContext(), "CHANNEL_NAME");
        if(null == channelName){
            channelName = "unknow_1999";
        }
        MobclickAgent.startWithConfigure(
                new MobclickAgent.UMAnalyticsConfig(this, "YOUR_UMENG_APP_KEY", channelName));

        UtilBase.setApplicationInterface(this);
    }

    /**
     * Registers each screen class with UtilBase; shared code such as HomeActivity.onClick looks
     * them up through the matching getters, and this runs from onCreate before any activity
     * starts.
     */
    private void initAPPBase() {
        UtilBase.setAppContext(appContext);
        UtilBase.setPlayActivityClass(VideoPlayActivity.class);
        UtilBase.setWebActivityClass(WebActivity.class);
        UtilBase.setApplicationInterface(this);
        UtilBase.setDownloadHistoryActivityClass(DownloadHistoryActivity.class);
        UtilBase.setPlayHistoryActivityClass(PlayHistoryActivity.class);
        UtilBase.setSearchByKeywordsActivityClass(SearchByKeywordsActivity.class);
        UtilBase.setVideoCacheActivityClass(VideoCacheActivity.class);
        UtilBase.setAboutActivityClass(AboutActivity.class);
        UtilBase.setDisclaimerActivityClass(DisclaimerActivity.class);
        UtilBase.setSettingsActivityClass(SettingsActivity.class);

        UtilBase.setAppActivityClass(AppActivity.class);

        UtilBase.setHomeActivityClass(HomeActivity.class);
        UtilBase.setMyFavoriteActivityClass(MyFavoriteActivity.class);
        UtilBase.setMyActivityClass(MyActivity.class);
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex here, before onCreate, lets classes from secondary dex files load on
        // older platform versions.
        MultiDex.install(base);
    }
}
