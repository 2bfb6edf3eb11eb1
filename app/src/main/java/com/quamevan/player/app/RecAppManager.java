/*
 * Follows each recommended app the user picked from download through install and first launch,
 * then reports the outcome once. Per-package state lives in a ConcurrentHashMap keyed by package
 * name. Download callbacks set the download state. startApk shows the system install prompt on a
 * shared pool and starts a watcher that polls install and run status every second. startApp builds
 * a launch intent from the app's self-launch parameters. report sends the statistics and removes
 * the entry, so each package is reported at most once and the watcher exits when nothing is left.
 */
package com.quamevan.player.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.utils.StatisticSession;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RecAppManager {
	/**
	 * Lazily created by getInstance; there is one shared manager.
	 */
	public static RecAppManager appManager;
	/**
	 * Created by getExeService. startTimeOutWatcher uses the field directly, so the pool must
	 * already exist; installApkByIntent guarantees this because it only runs on that pool.
	 */
	private static ExecutorService exeService = null;

	public static final String ACTION = "action";
	public static final String CATEGORY = "category";
	public static final String DATA = "data";
	public static final String CLASSS_NAME = "class_name";
	
	/**启动超时*/
	public static final int STATE_SART_TIMEOUT = 1000;
	/**安装超时*/
	public static final int STATE_INSTALL_TIMEOUT = 1000;
	public static final int STATE_INSTALL_ALREADY_INSTALLED = 1001;
	/**已禁止自启动*/
	public static final int DO_NOT_SELF_LAUNCH = 1001;

	/**保存已经选中安装的app*/
	public static Map<String, RecAppInfo> apps = null;

	/**记录推荐app状态*/
	private Map<String, UserSelectedAppState> userSelectedAppStates = null;
	
	/**安装超时监视器是否在运行*/
	private boolean isWatcherRunning;
	

	/**
	 * Tracking record for one package. time starts at creation and is reset when the install
	 * prompt or a launch starts. A null versionCode matches any installed version.
	 */
	public static class UserSelectedAppState{
		public RecAppInfo appInfo;
		public String packagename;
		public HttpHandler.State downloadState = HttpHandler.State.STARTED;
		public int installState = 1; //1:default 0:success 1000:timeout
		public int startState = 1; //1:default 0:success 1000:timeout
		public long time = System.currentTimeMillis();
		public final static int TIME_OUT = 120000;
		public Integer versionCode = null;
	}

	private RecAppManager() {
		userSelectedAppStates = new ConcurrentHashMap<String, UserSelectedAppState>();
	}

	public static RecAppManager getInstance() {
		if (appManager == null) {
			appManager = new RecAppManager();
		}
		return appManager;
	}

	public static ExecutorService getExeService(){
		if (exeService == null){
			exeService = Executors.newFixedThreadPool(5);
		}
		return exeService;
	}
	
	/**
	 * A second add for the same package replaces its record and restarts its clock.
	 */
	public void addApp(RecAppInfo app) {
		if (userSelectedAppStates != null) {
			UserSelectedAppState userSelectedAppState = new UserSelectedAppState();
			userSelectedAppState.appInfo = app;
			userSelectedAppState.packagename = app.pname;
			userSelectedAppState.versionCode = app.ver_code;
			userSelectedAppStates.put(app.pname, userSelectedAppState);
		}
	}
	
	public boolean contains(String pname) {
		return userSelectedAppStates != null ? userSelectedAppStates.containsKey(pname) : false;
	}

	public void rmApp(String pname) {
		if (userSelectedAppStates != null) {
			userSelectedAppStates.remove(pname);
		}
	}

	public void updateTime(RecAppInfo app,long time) {
		UserSelectedAppState userSelectedAppState = userSelectedAppStates.get(app.pname);
		if (userSelectedAppState != null) {
			userSelectedAppState.time = time;
		}
	}

	public void updateDownloadState(RecAppInfo app, HttpHandler.State state) {
		UserSelectedAppState userSelectedAppState = userSelectedAppStates.get(app.pname);
		if (userSelectedAppState != null) {
			userSelectedAppState.downloadState = state;
		}
	}
	
	public void updateInstallState(RecAppInfo app, int state) {
		UserSelectedAppState userSelectedAppState = userSelectedAppStates.get(app.pname);
		if (userSelectedAppState != null) {
			userSelectedAppState.installState = state;
		}
	}

	public void updateStartState(RecAppInfo app, int state) {
		UserSelectedAppState userSelectedAppState = userSelectedAppStates.get(app.pname);
		if (userSelectedAppState != null) {
			userSelectedAppState.startState = state;
		}
	}

	public UserSelectedAppState get(String pname) {
		UserSelectedAppState userSelectedAppState = userSelectedAppStates.get(pname);
		return userSelectedAppState;
	}

	public UserSelectedAppState get(RecAppInfo app) {
		UserSelectedAppState userSelectedAppState = userSelectedAppStates.get(app.pname);
		return userSelectedAppState;
	}

	/**
	 * Runs one polling loop on exeService. The isWatcherRunning flag is set by the running loop
	 * and cleared when it exits. The loop ends only when the map becomes empty, which happens as
	 * report removes the entries.
	 */
	public synchronized void startTimeOutWatcher() {
		if (!isWatcherRunning) {
			exeService.execute(new Thread(new Runnable() {
				@Override
				public void run() {
					isWatcherRunning = true;
					while (true) {
						if (userSelectedAppStates == null ||
								userSelectedAppStates.size() <= 0){
							break;
						}
						Collection<UserSelectedAppState> sts = userSelectedAppStates.values();
						// ConcurrentHashMap iteration is weakly consistent, so report removing
						// entries during this loop throws no ConcurrentModificationException.
						for (UserSelectedAppState st : sts) {
							// Entries older than TIME_OUT (120000 ms) are settled now. For
							// example, an app prompted at t0 and still not installed at t0 +
							// 120001 ms gets installState 1000 and is reported.
							if ( System.currentTimeMillis() -  st.time > UserSelectedAppState.TIME_OUT){
								if (isPackageInstalled(st.packagename, st.versionCode)) {
									st.installState = 0;
									if (isPackageRunning(st.packagename)) {
										st.startState = 0;
									}else {
										st.startState = STATE_SART_TIMEOUT;
									}
								}else {
									st.installState = STATE_INSTALL_TIMEOUT;
								}
								report(st.packagename,st,true);
							}else {
								// Younger entries are reported early only once the app is both
								// installed and running. Installed but not yet running keeps it
								// waiting until the timeout.
								if (isPackageInstalled(st.packagename, st.versionCode)){
									if (isPackageRunning(st.packagename)) {
										st.startState = 0;
										st.installState = 0;
										report(st.packagename,st,true);
									}
								}
							}
						}

						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					isWatcherRunning = false;
				}
			}));
		}
	}


	/**
	 * Matches against every package hosted by each running process, not only the process name.
	 */
	public static boolean isPackageRunning(String packageName) {
		boolean running = false;
		ActivityManager mActivityManager = (ActivityManager) UtilBase
				.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningApps = mActivityManager
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo info : runningApps) {
			String[] pklist = info.pkgList;
			for (String pk : pklist) {
				if (pk.equals(packageName)) {
					return true;
				}
			}

		}
		return running;
	}

	/**
	 * The package must be present and, when versionCode is non-null, its version code must match
	 * exactly. An older installed version counts as not installed.
	 */
	public static boolean isPackageInstalled(String packageName, Integer versionCode) {
		PackageManager pm = UtilBase.getAppContext().getPackageManager();
		List<PackageInfo> installedApps = pm.getInstalledPackages(0);
		for (PackageInfo info : installedApps) {
			if (info.packageName.equals(packageName)) {
				if (versionCode == null) {
					return true;
				}else {
					if (info.versionCode == versionCode) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public static PackageInfo getAppPackageInfo(RecAppInfo app) {
		PackageManager pm = UtilBase.getAppContext().getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		for(PackageInfo info : packages) {
			if (info.packageName.equals(app.pname)) {
				return info;
			}
		}
		return null;
	}
	
	public static PackageInfo getAppPackageInfo(String pname) {
		PackageManager pm = UtilBase.getAppContext().getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		for(PackageInfo info : packages) {
			if (info.packageName.equals(pname)) {
				return info;
			}
		}
		return null;
	}
	
	public void startApk(final RecAppInfo app,final String targetPath) {
		startApk(app, targetPath, true);
	}

	public void startApk(final RecAppInfo app,final String targetPath,boolean ifReport){
		// Reporting callers respect the self-launch settings and non-reporting callers ignore
		// them, since the flag is the inverse of ifReport.
		startApk(app, targetPath, ifReport, !ifReport);
	}
	
	public void startApk(final RecAppInfo app,final String targetPath,boolean ifReport,boolean ignoreSelfLaunchSettings){
		LogUtil.d("---------------->> 启动安装线程：" + app.name + " Path:" + app.targetPath);
		final boolean finalIfReport = ifReport;
		Thread installIntentThread = new Thread(new Runnable() {
			@Override
			public void run() {
				LogUtil.d("---------------->> 安装线程 是否上报" + finalIfReport);
				installApkByIntent(finalIfReport, app, targetPath);
			}
		});

		getExeService().execute(installIntentThread);
	}
	
	private void installApkByIntent(boolean ifReport, RecAppInfo app, String targetPath) {
		// Resetting the time makes the two-minute timeout count from the install prompt rather
		// than from the download start. The watcher runs even when targetPath is null.
		if (ifReport) {
			updateTime(app, System.currentTimeMillis());
			LogUtil.d("---------------->> 安装线程 启动超时线程");
			startTimeOutWatcher();
		}
		LogUtil.d("---------------->> 安装线程 发起安装意图");
		if(targetPath!=null){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(targetPath)), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			UtilBase.getAppContext().startActivity(intent);
		}
	}


	public void startApp(Context context, RecAppInfo app){
		startApp(context, app, true, false);
	}

	/**
	 * 启动应用
	 * @param context
	 * @param app
	 * @param ifReport 是否上报
	 * @param ignoreSelfLaunchSettings 是否忽略自启动设置
	 */
	public void startApp(Context context, RecAppInfo app, boolean ifReport, boolean ignoreSelfLaunchSettings){

		LogUtil.d("---------------->> 启动应用 ");

		updateTime(app, System.currentTimeMillis());
		final boolean finalIfReport = ifReport;
		final boolean finalIgnoreSelfLaunchSettings = ignoreSelfLaunchSettings;

		LogUtil.d("---------------->> 启动应用 是否忽略自启设置：" + finalIgnoreSelfLaunchSettings);
		LogUtil.d("---------------->> 启动应用 是否设置自启：" + app.getProp_selflaunch());
		LogUtil.d("---------------->> 启动应用 是否上报：" + finalIfReport);
		// Launches only when settings are ignored or the app's self-launch property is exactly
		// "1". Otherwise the app is reported as DO_NOT_SELF_LAUNCH.
		if(finalIgnoreSelfLaunchSettings || (!app.getProp_selflaunch().equals("") && app.getProp_selflaunch().equals("1"))){
			String start_param = app.prop_selflaunchparam;
			// The parameter is a list such as
			// "[action:android.intent.action.MAIN],[class_name:com.x.Main]". Splitting on "],["
			// gives one key:value piece per bracket, with the outer brackets stripped below.
			String[] params = start_param.split("\\]\\s*,\\s*\\[");
			//处理参数，并转换成Map
			Map<String, String> map = new HashMap<String, String>();
			for(String param : params){
				param = param.replace("[", "").replace("]", "");
				// Tokens are paired in order. A value containing a colon is cut at that colon, and
				// an odd trailing token is dropped.
				String[] info = param.split("\\s*:\\s*");
				for(int i = 0; i < info.length - 1; i += 2){
					map.put(info[i], info[i+1]);
				}
			}
			//从参数中按关键字取数据，如取不到，取字符串默认值
			String className;
			if (map.containsKey(CLASSS_NAME)) {
				className = map.get(CLASSS_NAME);
			}else {
				// A bare value with no colon, such as "com.x.Main", leaves the map empty and is
				// used as the class name. If any key was parsed but class_name was not, no class
				// is set.
				if (TextUtil.isEmpty(start_param) || !map.isEmpty()) {
					className = null;
				}else {
					className = start_param;
				}
			}

			String category;
			if (map.containsKey(CATEGORY)) {
				category = map.get(CATEGORY);
			}else {
				category = null;
			}
			String action;
			if (map.containsKey(ACTION)) {
				action = map.get(ACTION);
			}else {
				action = null;
			}
			String data;
			if (map.containsKey(DATA)) {
				data = map.get(DATA);
			}else {
				data = null;
			}

			Intent startIntent = new Intent();
			if (category != null) {
				startIntent.addCategory(category);
			}
			if (action != null) {
				startIntent.setAction(action);
			}
			if (data != null) {
				startIntent.setData(Uri.parse(data));
			}
			if (className != null) {
				startIntent.setClassName(app.pname, className);
			}

			//未指定任何启动参数时，尝试使用启动器意图启动
			if (className == null && category == null && action == null && data == null) {
				Intent tmpIntent = context.getPackageManager().getLaunchIntentForPackage(app.pname);
				if (tmpIntent != null) {
					startIntent = tmpIntent;
				}
			}
			start(context, startIntent, app, finalIfReport);
		} else {
			LogUtil.d("---------------->> 启动应用 设置不上报");
			// Reported only when ifReport is true. Otherwise the entry stays tracked for the
			// watcher.
			updateStartState(app, DO_NOT_SELF_LAUNCH);
			UserSelectedAppState st = get(app);
			report(app.pname, st, finalIfReport);
		}

	}

	private void start(Context context, Intent startIntent, RecAppInfo app, boolean ifReport){
		LogUtil.d("---------------->> 启动应用 发起启动意图：");
		// setFlags replaces any flags the launcher intent carried with NEW_TASK alone, which is
		// needed to start an activity from a non-activity context.
		startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(startIntent);
		// A successful launch implies the install worked, so both states are set to 0 before
		// reporting.
		updateStartState(app, 0);
		UserSelectedAppState st = get(app);
		if(st != null) {
			st.installState = 0;
			report(app.pname, st, ifReport);
		}
	}


	public static void unRegisterPackage(RecAppInfo app){
		if(apps != null) {
			apps.remove(app.pname);
		}
	}

	public static void registerPackage(RecAppInfo app) {
		if (apps == null) {
			apps = new ConcurrentHashMap<String, RecAppInfo>();
		}
		apps.put(app.pname, app);
	}

	/**
	 * Synchronized, and removes the entry before sending, so concurrent callers for the same
	 * package send only one report. The download value sent is SUCCESS.value() minus
	 * downloadState.value(), which is 0 for a successful download.
	 */
	public synchronized void report(String pname,final UserSelectedAppState st,boolean ifReport){
		if (contains(pname) && ifReport) {
			rmApp(st.packagename);
			new Thread(new Runnable() {
				@Override
				public void run() {
					new StatisticSession().sendRecommendAppInstallReport(UtilBase.getAppContext(), st.appInfo,0-(st.downloadState.value()-HttpHandler.State.SUCCESS.value()), st.installState, st.startState);
				}
			}).start();
		}
	}
	
	/**
	 * Checks only that the package exists, without comparing versions.
	 */
	public boolean isAppInstalled(Context context, String pkgName) {
		PackageManager packageManager = context.getPackageManager();
		try {
			packageManager.getPackageInfo(pkgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}

}
