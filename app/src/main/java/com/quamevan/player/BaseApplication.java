/*
 * Application class that stores the application context, installs LeakCanary outside its
 * heap-analysis process, and keeps weak references to open activities in a static list. When used
 * as the uncaught-exception handler, it reports and logs the error, may schedule the app to start
 * again, then finishes every tracked activity and ends the process. The restart step uses a crash
 * counter in SharedPreferences so that only every other crash leads to a relaunch.
 */
package com.quamevan.player;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.SharedPreferencesUtil;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

//用于解决异常退出，无响应和异常奔溃时做的处理
public class BaseApplication extends Application implements Thread.UncaughtExceptionHandler,BaseApplicationInterface {

    private static final String TAG = "BaseApplication";
    /**
     * Assigned before the LeakCanary check, so it is set even in the analyzer process.
     */
    public static Context appContext;//全局上下文
    /**
     * Weak references let finished activities be garbage collected; a cleared reference stays in
     * the list until exit clears it.
     */
    private static List<WeakReference<Activity>> wmsActivityList = new ArrayList<>();//自定义一个栈，用弱引用保存Activity
    public RefWatcher mRefWatcher;
    @Override
    public void onCreate() {
        super.onCreate();
        appContext=getApplicationContext();
        if (LeakCanary.isInAnalyzerProcess(this)) {
            // This process is dedicated to LeakCanary for heap analysis.
            // You should not init your app in this process.
            return;
        }else{
            LeakCanary.install(this);
        }

    }

    /**
     * Duplicates are detected by identity, so adding the same activity twice keeps one entry.
     */
    public static void addActivity(Activity activity) {
        for (WeakReference<Activity> ref : wmsActivityList) {
            if (ref != null && ref.get() != null && ref.get() == activity) {
                return;
            }
        }
        wmsActivityList.add(new WeakReference<>(activity));
    }

    public static void removeActivity(Activity activity) {
        for (WeakReference<Activity> ref : wmsActivityList) {
            if (ref != null && ref.get() != null && ref.get() == activity) {
                // Breaking right after the removal keeps the for-each loop from advancing its
                // iterator over the changed list, which would throw
                // ConcurrentModificationException.
                wmsActivityList.remove(ref);
                break;
            }
        }
    }


    /**
     * remove & finish 所有 Activity
     */
    public static void exit() {
        for (WeakReference<Activity> ref : wmsActivityList) {
            if (ref != null && ref.get() != null) {
                ref.get().finish();
            }
        }
        wmsActivityList.clear();
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        MobclickAgent.reportError(appContext, ex);
        LogUtil.e(ex);
        // Restart is scheduled before exit, since exit ends the process and nothing after it runs.
        restart();//我们在异常奔溃的时候去做重启操作
        exit();
    }

    /**
     * 重新启动应用
     */
    public static void restart() {
        if(appContext!=null) {
            // The counter alternates: the first crash finds 0, stores 1 and schedules a relaunch
            // 500 ms later; the next crash finds 1, removes the key and skips the relaunch, so a
            // crash right after a restart does not start a loop.
            int times = (int) SharedPreferencesUtil.instance("CrashRestart").getData(appContext, "CrashTimes", 0);
            if (times > 0) {
                SharedPreferencesUtil.instance("CrashRestart").removeKey(appContext, "CrashTimes");
            } else {
                SharedPreferencesUtil.instance("CrashRestart").saveData(appContext, "CrashTimes", 1);
                final Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
                PendingIntent restartIntent = PendingIntent.getActivity(appContext, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);//延迟启动重新创建进程
                AlarmManager mgr = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, restartIntent);
            }
        }
    }
    /**
     * The interface methods delegate to the static list methods.
     */
    @Override
    public void _addActivity(Activity activity){
        addActivity(activity);
    }
    @Override
    public void _removeActivity(Activity activity){
        removeActivity(activity);
    }
}
