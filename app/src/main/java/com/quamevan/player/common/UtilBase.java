/*
 * Process-wide static registry that the app modules fill in at startup and read later: the
 * application context, the BaseApplicationInterface, and the Activity classes that navigation
 * opens. Other helpers depend on that order: TextUtil and ResourceHelper read strings through
 * getAppContext, while getVersionName, getAppName and getPackageName fall back when the context is
 * unset. It also starts activities with optional sticky EventBus events, reads package and
 * manifest data, builds the device map for reports, answers build-flavour questions and lazily
 * creates the two RetrofitService instances.
 */
package com.quamevan.player.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.quamevan.player.BaseApplicationInterface;
import com.quamevan.player.common.api.retrofit.RetrofitClient;
import com.quamevan.player.common.api.retrofit.RetrofitService;
import com.quamevan.so.BuildConfig;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Static registry shared by the app modules: the application context, the application interface,
 * the activity classes of the current build, and a few app-level helpers.
 */
public class UtilBase {

    /**
     * Static and never cleared, so whatever Context is stored here stays referenced for the life
     * of the process; the application context is the one to pass.
     */
    private static Context sAppContext;
    private static BaseApplicationInterface sApplicationInterface;

    /**
     * Each activity class stays null until its setter runs. startActivity returns without doing
     * anything for a null class, so a screen that was never registered simply does not open.
     */
    private static Class<?> sPlayActivityClass;
    private static Class<?> sWebActivityClass;
    private static Class<?> sDownloadHistoryActivityClass;
    private static Class<?> sPlayHistoryActivityClass;
    private static Class<?> sSearchByKeywordsActivityClass;
    private static Class<?> sVideoCacheActivityClass;
    private static Class<?> sAboutActivityClass;
    private static Class<?> sDisclaimerActivityClass;
    private static Class<?> sSettingsActivityClass;
    private static Class<?> sAppActivityClass;
    private static Class<?> sHomeActivityClass;
    private static Class<?> sMyFavoriteActivityClass;
    private static Class<?> sMyActivityClass;

    /**
     * Created on first use by the synchronized getters at the end of the class, then reused.
     */
    private static RetrofitService sTJService;
    private static RetrofitService sSService;

    // ---- app context and application interface ----

    public static void setAppContext(Context context) {
        sAppContext = context;
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static void setApplicationInterface(BaseApplicationInterface applicationInterface) {
        sApplicationInterface = applicationInterface;
    }

    public static BaseApplicationInterface getApplicationInterface() {
        return sApplicationInterface;
    }

    // ---- activity classes ----

    public static void setPlayActivityClass(Class<?> cls) {
        sPlayActivityClass = cls;
    }

    public static Class<?> getPlayActivityClass() {
        return sPlayActivityClass;
    }

    public static void setWebActivityClass(Class<?> cls) {
        sWebActivityClass = cls;
    }

    public static Class<?> getWebActivityClass() {
        return sWebActivityClass;
    }

    public static void setDownloadHistoryActivityClass(Class<?> cls) {
        sDownloadHistoryActivityClass = cls;
    }

    public static Class<?> getDownloadHistoryActivityClass() {
        return sDownloadHistoryActivityClass;
    }

    public static void setPlayHistoryActivityClass(Class<?> cls) {
        sPlayHistoryActivityClass = cls;
    }

    public static Class<?> getPlayHistoryActivityClass() {
        return sPlayHistoryActivityClass;
    }

    public static void setSearchByKeywordsActivityClass(Class<?> cls) {
        sSearchByKeywordsActivityClass = cls;
    }

    public static Class<?> getSearchByKeywordsActivityClass() {
        return sSearchByKeywordsActivityClass;
    }

    public static void setVideoCacheActivityClass(Class<?> cls) {
        sVideoCacheActivityClass = cls;
    }

    public static Class<?> getVideoCacheActivityClass() {
        return sVideoCacheActivityClass;
    }

    public static void setAboutActivityClass(Class<?> cls) {
        sAboutActivityClass = cls;
    }

    public static Class<?> getAboutActivityClass() {
        return sAboutActivityClass;
    }

    public static void setDisclaimerActivityClass(Class<?> cls) {
        sDisclaimerActivityClass = cls;
    }

    public static Class<?> getDisclaimerActivityClass() {
        return sDisclaimerActivityClass;
    }

    public static void setSettingsActivityClass(Class<?> cls) {
        sSettingsActivityClass = cls;
    }

    public static Class<?> getSettingsActivityClass() {
        return sSettingsActivityClass;
    }

    public static void setAppActivityClass(Class<?> cls) {
        sAppActivityClass = cls;
    }

    public static Class<?> getAppActivityClass() {
        return sAppActivityClass;
    }

    public static void setHomeActivityClass(Class<?> cls) {
        sHomeActivityClass = cls;
    }

    public static Class<?> getHomeActivityClass() {
        return sHomeActivityClass;
    }

    public static void setMyFavoriteActivityClass(Class<?> cls) {
        sMyFavoriteActivityClass = cls;
    }

    public static Class<?> getMyFavoriteActivityClass() {
        return sMyFavoriteActivityClass;
    }

    public static void setMyActivityClass(Class<?> cls) {
        sMyActivityClass = cls;
    }

    public static Class<?> getMyActivityClass() {
        return sMyActivityClass;
    }

    // ---- navigation ----

    public static void startActivity(Context context, Class<?> cls) {
        // newTask is false here, so FLAG_ACTIVITY_NEW_TASK is added only when context is not an
        // Activity.
        startActivity(context, cls, null, false);
    }

    /**
     * Starts cls with the bundle as extras. A context that is not an Activity always needs
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public static void startActivity(Context context, Class<?> cls, Bundle bundle, boolean newTask) {
        if (context == null || cls == null) {
            return;
        }
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Without the flag, starting from an application or service context is rejected with
        // AndroidRuntimeException.
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Posts the event as sticky first, so the started activity can pick it up when it registers.
     */
    public static void startActivityWithStickyEvent(Context context, Object event, Class<?> cls, Bundle bundle, boolean newTask) {
        if (event != null) {
            // A sticky event is delivered to subscribers marked sticky when they register, and it
            // stays in EventBus until removed, so later registrations see it too. A newer event of
            // the same class replaces it.
            EventBus.getDefault().postSticky(event);
        }
        // Runs even when event is null, so the activity still opens, just without a sticky event.
        startActivity(context, cls, bundle, newTask);
    }

    // ---- app identity ----

    private static PackageInfo getPackageInfo() {
        // Until setAppContext runs, all package lookups return null.
        if (sAppContext == null) {
            return null;
        }
        try {
            return sAppContext.getPackageManager().getPackageInfo(sAppContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure for the app's own package is turned into null, the same as a
            // missing context.
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? null : info.versionName;
    }

    /**
     * Null when the package info cannot be read.
     */
    public static Integer getVersionCode() {
        PackageInfo info = getPackageInfo();
        // The boxed Integer lets null stand for unreadable info, so unboxing the result straight
        // into an int can throw NullPointerException.
        return info == null ? null : info.versionCode;
    }

    /**
     * Reads an application meta-data value from the manifest; null when absent.
     */
    public static String getMetaData(Context context, String key) {
        if (context == null || key == null) {
            return null;
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Manifest meta-data keeps its type, so a numeric value comes back through toString():
            // an integer 3 gives "3".
            if (appInfo.metaData == null || !appInfo.metaData.containsKey(key)) {
                return null;
            }
            Object value = appInfo.metaData.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The CHANNEL_NAME meta-data, or "" when absent (callers split the result).
     */
    public static String getChannel(Context context) {
        String channel = getMetaData(context, "CHANNEL_NAME");
        return channel == null ? "" : channel;
    }

    public static String getAppName() {
        if (sAppContext == null) {
            return "";
        }
        ApplicationInfo appInfo = sAppContext.getApplicationInfo();
        CharSequence label = sAppContext.getPackageManager().getApplicationLabel(appInfo);
        return label == null ? "" : label.toString();
    }

    public static String getPackageName() {
        return sAppContext == null ? BuildConfig.APPLICATION_ID : sAppContext.getPackageName();
    }

    /**
     * Device fields added to every statistics report.
     */
    public static Map<String, Object> getDeviceInfo(Context context) {
        Map<String, Object> info = new HashMap<>();
        // nonNull turns null Build strings into "", so these five keys are always present. The
        // keys that need a context are added only when context is non-null.
        info.put("device_brand", nonNull(Build.BRAND));
        info.put("device_model", nonNull(Build.MODEL));
        info.put("device_manufacturer", nonNull(Build.MANUFACTURER));
        info.put("os_version", nonNull(Build.VERSION.RELEASE));
        info.put("sdk_int", Build.VERSION.SDK_INT);
        if (context != null) {
            // Settings.Secure.getString can return null, which nonNull turns into "".
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            info.put("android_id", nonNull(androidId));
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Read from the resources' display metrics at call time, so the values follow the
            // current orientation.
            info.put("screen_width", dm.widthPixels);
            info.put("screen_height", dm.heightPixels);
            info.put("channel", getChannel(context));
        }
        return info;
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    // ---- build flags ----

    public static boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    public static boolean isTVPackage() {
        // The flavour is lower-cased before the substring test, so a flavour named "TvRelease"
        // counts as well.
        return BuildConfig.FLAVOR.toLowerCase().contains("tv");
    }

    public static boolean isSoPackage() {
        // True when either the flavour or the application id contains "so" in any case, so a
        // flavour without "so" still matches when the id has it.
        return BuildConfig.FLAVOR.toLowerCase().contains("so")
                || BuildConfig.APPLICATION_ID.toLowerCase().contains("so");
    }

    // ---- misc ----

    /**
     * map.get(key), or def when the map is null or has no non-null value for key.
     */
    public static <T> T getValue(Map<String, T> map, String key, T def) {
        if (map == null) {
            return def;
        }
        T value = map.get(key);
        return value == null ? def : value;
    }

    /**
     * synchronized makes the null check and the creation one step, so concurrent first calls share
     * one service; later calls only take the lock and return it.
     */
    public static synchronized RetrofitService getTJService() {
        if (sTJService == null) {
            sTJService = RetrofitClient.Companion.getTJRetInstance().create(RetrofitService.class);
        }
        return sTJService;
    }

    /**
     * Same lazy pattern as getTJService but built on getSRetInstance, so the two services are
     * separate objects.
     */
    public static synchronized RetrofitService getSService() {
        if (sSService == null) {
            sSService = RetrofitClient.Companion.getSRetInstance().create(RetrofitService.class);
        }
        return sSService;
    }
}
