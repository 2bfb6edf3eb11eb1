/*
 * Downloads the APK files of recommended apps and hands each finished file to RecAppManager for
 * installation. Every download gets a DownloadInfo record in downloadList, keyed by the app id as
 * a string. Each APP_TYPE gets its own HttpUtils and thread pool, kept in static maps.
 * DownloadCallback updates that record and the manager's per-package state, and posts a
 * ServiceDownloadEvent on the default EventBus at every stage. addNewDownloadTask must run before
 * any callback fires, because it registers the app with the manager and sets the recAppManager
 * field that the callbacks use.
 */
package com.quamevan.player.app;

import android.content.Context;
import android.widget.Toast;

import com.quamevan.player.app.RecAppInfo.APP_TYPE;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class RecAppDownloadManager {
	
	/**
	 * Plain carrier for one download's state, byte progress, key and message.
	 */
	public static class DownloadEvent{
		public HttpHandler.State state;
		public long current;
		public long total;
		public String key;
		public String msg;
		
	}
	
	/**
	 * Per-download record held in downloadList. state is written by the callbacks and by
	 * stopDownload. handler stays null until the pool actually runs the task.
	 */
	public static class DownloadInfo{
		public HttpHandler.State state;
		public HttpHandler<File> handler;
		public RecAppInfo app;
		public String targetPath;
	}
	
	/**
	 * Static maps shared by all instances. Every constructor call replaces them with fresh maps
	 * that hold only the REC_APP_LIST entry.
	 */
	private static Map<APP_TYPE, ExecutorService> executorServiceMap = null;
	private static Map<APP_TYPE, HttpUtils> httpUtilMap;
	
	/**
	 * Keys are "" + app id. Inserting the same id again replaces the earlier record.
	 */
	private Map<String, DownloadInfo> downloadList;
	/**
	 * Set on every addNewDownloadTask call. A callback therefore reports to whichever manager was
	 * passed most recently.
	 */
	RecAppManager recAppManager;
	private Context context;
	
	private int maxPoolSize = 3;
	
	public RecAppDownloadManager(Context context) {
		this.context = context;
		executorServiceMap = new HashMap<APP_TYPE, ExecutorService>();
		httpUtilMap = new HashMap<APP_TYPE, HttpUtils>();
		HttpUtils http = new HttpUtils();
		http.configRequestThreadPoolSize(3);
		executorServiceMap.put(APP_TYPE.REC_APP_LIST, Executors.newFixedThreadPool(maxPoolSize));
		httpUtilMap.put(APP_TYPE.REC_APP_LIST, http);
		downloadList = new HashMap<String, DownloadInfo>();
	}
	
	public int getDownloadCount() {
		return downloadList == null? 0 : downloadList.size();
	}
	
	/**
	 * Counts a download as active only while it is WAITING, STARTED or LOADING. Finished, failed
	 * or cancelled records do not count, and an empty list gives false.
	 */
	public boolean isDownloading() {
		for (DownloadInfo downloadInfo: downloadList.values()) {
			if (downloadInfo.state == HttpHandler.State.LOADING || downloadInfo.state == HttpHandler.State.STARTED || downloadInfo.state == HttpHandler.State.WAITING) {
				return true;
			}
		}
		return false;
	}
	
	public void addNewDownloadTask(final RecAppInfo appInfo, RecAppManager recAppManager) {
		addNewDownloadTask(appInfo, recAppManager, APP_TYPE.REC_APP_LIST);
	}
	
	/**
	 * Creates the pool and HttpUtils for the type on first use and registers the app with the
	 * manager and the static package registry. It then records the download and, unless the app
	 * already downloaded successfully, queues a task that starts the HTTP transfer.
	 */
	public void addNewDownloadTask(final RecAppInfo appInfo, RecAppManager recAppManager, final APP_TYPE type) {
		if (!executorServiceMap.containsKey(type)) {
			executorServiceMap.put(type, Executors.newFixedThreadPool(3));
		}
		if (!httpUtilMap.containsKey(type)) {
			HttpUtils http = new HttpUtils();
			http.configRequestThreadPoolSize(3);
			httpUtilMap.put(type, http);
		}
		this.recAppManager = recAppManager;
		recAppManager.addApp(appInfo);
		RecAppManager.registerPackage(appInfo);
		final DownloadInfo downloadInfo = new DownloadInfo();
		// Read before insertDownloadList, because that call always adds the key. A repeated
		// request for the same id only shows the toast, but it still refreshes the record and
		// re-registers the app.
		final boolean alreadyQueued = downloadList.containsKey("" + appInfo.id);
		//此处必须存入，否则断点续传取不到文件path
		insertDownloadList(downloadInfo, appInfo, type);
		// An app already marked SUCCESS is registered and recorded but never downloaded again.
		if (appInfo.downloadState != HttpHandler.State.SUCCESS) {
			Thread downloadThread = new Thread(new Runnable() {
				@Override
				public void run() {
					LogUtil.d("---------->>" + appInfo.id);
					LogUtil.d(appInfo.download_url);
					String[] tmp = appInfo.download_url.split("/");
					String fileName = appInfo.getId() + ".apk";
					if (tmp.length > 0) {
						fileName = tmp[tmp.length -1].trim();
					}
					HttpUtils http = httpUtilMap.get(type);
					// The task inserts a second fresh record, which replaces the one made above.
					// The DownloadCallback built next reads this newer record, and the handler is
					// stored on it too.
					DownloadInfo downloadInfo = new DownloadInfo();
					insertDownloadList(downloadInfo, appInfo, type);
					// Auto-resume is on and auto-rename is off, so a partial file already at
					// targetPath is continued rather than restarted.
					HttpHandler<File> handler = http.download(appInfo.getDownload_url(), downloadInfo.targetPath, true, false, new DownloadCallback("" + appInfo.id));
					downloadInfo.handler = handler;
				}
			});
			if (!alreadyQueued) {
				// Every task runs on the REC_APP_LIST pool of three threads, whatever the type. A
				// fourth concurrent request waits in that pool's queue, and its record stays
				// without a handler until it runs.
				executorServiceMap.get(APP_TYPE.REC_APP_LIST).execute(downloadThread);
			} else {
				Toast.makeText(context, "已经在下载队列无需重复下载", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	/**
	 * Stamps the type onto the app as well, and computes the save path up front so that a resume
	 * can find the same file later.
	 */
	private void insertDownloadList(DownloadInfo downloadInfo, RecAppInfo appInfo, APP_TYPE type) {
		appInfo.type = type;
		downloadInfo.app = appInfo;
		downloadInfo.targetPath = getAppSavePath(appInfo);
		downloadList.put("" + appInfo.id, downloadInfo);
	}
	
	/**
	 * The given action is written to both the record and the app before cancelling. If the task is
	 * still queued and has no handler yet, only the states change. An unknown id does nothing.
	 */
	public void stopDownload (RecAppInfo appInfo, HttpHandler.State action) {
		DownloadInfo downloadInfo = downloadList.get("" + appInfo.id);
		if (downloadInfo != null) {
			downloadInfo.state = action;
			downloadInfo.app.downloadState = action;
			HttpHandler<File> handler = downloadInfo.handler;
			if (handler != null) {
				handler.cancel();
			}
		}
	}
	
	public void resumeDownload(RecAppInfo appInfo) {
		resumeDownload(appInfo, APP_TYPE.REC_APP_LIST);
	}
	
	/**
	 * Starts the transfer directly on the type's HttpUtils, bypassing the pool and the duplicate
	 * check. It needs a record from an earlier add. Reusing its targetPath lets the auto-resume
	 * download continue the partial file.
	 */
	public void resumeDownload(RecAppInfo appInfo, APP_TYPE type) {
		DownloadInfo downloadInfo = downloadList.get("" + appInfo.id);
		if (downloadInfo != null) {
			downloadInfo.app.downloadState = HttpHandler.State.STARTED;
			if (!httpUtilMap.containsKey(type)) {
				HttpUtils http = new HttpUtils();
				http.configRequestThreadPoolSize(3);
				httpUtilMap.put(type, http);
			}
			HttpUtils http2 = httpUtilMap.get(type);
			HttpHandler<File> handler = http2.download(
					appInfo.getDownload_url(), downloadInfo.targetPath, true, false,
					new DownloadCallback("" + appInfo.id));
			downloadInfo.handler = handler;
		}
		
	}
	
	public DownloadInfo getDownloadInfo(String id) {
		DownloadInfo downloadInfo = downloadList.get("" + id);
		return downloadInfo;
	}
	
	public void setDownloadInfo(RecAppInfo appInfo, DownloadInfo downloadInfo) {
		downloadList.put("" + appInfo.id, downloadInfo);
	}
	
	/**
	 * The file is named by the app's md5, not by the URL, so the path is known before the transfer
	 * starts. For example, md5 "abc" gives <storage path>/SuperVideoPlayer/abc.apk.
	 */
	public static String getAppSavePath(RecAppInfo appInfo) {
		return CacheSettingUtil.getStoragePathInSP(UtilBase.getAppContext()) + File.separator  + "SuperVideoPlayer" + File.separator  + appInfo.getMd5() + ".apk";
	}
	
	public class DownloadCallback extends RequestCallBack<File> {
		private String key;
		private DownloadInfo downloadInfo;
		
		public DownloadCallback(String key) {
			this.key = key;
			// Looked up once, at construction, so the record must already be in downloadList. Both
			// download calls insert it before building the callback.
			this.downloadInfo = downloadList.get(key);
		}
		
		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			// The manager's state is updated before the install prompt starts, so the report made
			// later carries SUCCESS as the download state.
			recAppManager.updateDownloadState(downloadInfo.app, HttpHandler.State.SUCCESS);
			downloadInfo.state = HttpHandler.State.SUCCESS;
			ServiceDownloadEvent downloadEvent = new ServiceDownloadEvent();
			downloadEvent.state = HttpHandler.State.SUCCESS;
			downloadEvent.key = key;
			downloadEvent.current = downloadEvent.total;
			EventBus.getDefault().post(downloadEvent);
			// An existing targetPath on the app takes priority over the computed save path.
			if (downloadInfo.app.targetPath == null) {
				downloadInfo.app.targetPath = downloadInfo.targetPath;
			}
			recAppManager.startApk(downloadInfo.app, downloadInfo.app.targetPath);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			recAppManager.updateDownloadState(downloadInfo.app, HttpHandler.State.FAILURE);
			downloadInfo.state = HttpHandler.State.FAILURE;
			ServiceDownloadEvent downloadEvent = new ServiceDownloadEvent();
			downloadEvent.state = HttpHandler.State.FAILURE;
			downloadEvent.key = key;
			EventBus.getDefault().post(downloadEvent);
			// The failure is reported at once with ifReport true. Reporting also removes the
			// package from the manager's tracking, so the timeout watcher will not report it a
			// second time.
			recAppManager.report(downloadInfo.app.pname, recAppManager.get(downloadInfo.app), true);
		}

		@Override
		public void onStart() {
			downloadInfo.state = HttpHandler.State.STARTED;
			ServiceDownloadEvent downloadEvent = new ServiceDownloadEvent();
			downloadEvent.state = HttpHandler.State.STARTED;
			downloadEvent.key = key;
			EventBus.getDefault().post(downloadEvent);
		}

		@Override
		public void onCancelled() {
			downloadInfo.state = HttpHandler.State.CANCELLED;
			ServiceDownloadEvent downloadEvent = new ServiceDownloadEvent();
			downloadEvent.state = HttpHandler.State.CANCELLED;
			downloadEvent.key = key;
			EventBus.getDefault().post(downloadEvent);
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// Each progress tick posts both totals, which lets subscribers compute a percentage.
			// For example, current 512000 of total 1024000 is 50%.
			super.onLoading(total, current, isUploading);
			downloadInfo.state = HttpHandler.State.LOADING;
			ServiceDownloadEvent downloadEvent = new ServiceDownloadEvent();
			downloadEvent.total = total;
			downloadEvent.current = current;
			downloadEvent.state = HttpHandler.State.LOADING;
			downloadEvent.key = key;
			EventBus.getDefault().post(downloadEvent);
		}
		
	}
	
}
