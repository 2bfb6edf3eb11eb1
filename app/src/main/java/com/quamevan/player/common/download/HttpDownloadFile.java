/*
 * Runs a download on a worker thread with xUtils HttpUtils while the calling thread blocks and
 * polls a shared state until the download ends or time runs out. The worker's RequestCallBack
 * writes one of the four DOWNLOAD_ codes through the synchronized setter. The caller reads the
 * same state every 200 ms. The URL and target path reach the worker through the two public fields,
 * which are set before the thread starts.
 */
package com.quamevan.player.common.download;

import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.StringEncodeFunction;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class HttpDownloadFile {
	/**
	 * The methods here read and write this only under this object's monitor, because the worker's
	 * callbacks and the polling loop run on different threads.
	 */
	protected int mHttpDownloadState = DOWNLOAD_UNKNOW;

	public final static int DOWNLOAD_UNKNOW =  0;
	public final static int DOWNLOAD_LOADING = 1;
	public final static int DOWNLOAD_SUCCESSED = 2;
	public final static int DOWNLOAD_FAILED    = 3;
	
	public String mThreadDownloadUrl;
	public String mThreadDownloadLocalPath;
	
	public void setCurrentDownload(int nState)
	{
		synchronized (this) {
			mHttpDownloadState = nState;
		}
	}
	
	public int getCurrentDownload() {
		synchronized (this) {
			return mHttpDownloadState;
		}
	}

	/**
	 * 下载文件
	 * 
	 * @param strUrl
	 *            下载网络Url
	 * @param strLocalPath
	 *            下载到本地Path
	 * @return 下载状态 (0:下载未知状态，1：下载中， 2：下载成功，3：下载失败)
	 */
	private int downloadFile(String strUrl, String strLocalPath) {
		// Any earlier file at the target path is removed before the new download begins.
		FileFunction.deleteFile(strLocalPath);
		
		mThreadDownloadUrl = strUrl;
		mThreadDownloadLocalPath = strLocalPath;
		
		Thread thread = new Thread(new java.lang.Runnable() {
            @Override
            public void run() {
            	setCurrentDownload(DOWNLOAD_UNKNOW);
            	
        		HttpUtils http = new HttpUtils();
            	
            	http.configCurrentHttpCacheExpiry(10000);
            	String strEncodeUrl = StringEncodeFunction.UrlEncode(mThreadDownloadUrl);
        		HttpHandler<File> downloadHandler = 
        				http.download(strEncodeUrl, mThreadDownloadLocalPath, true, true, 
        						new RequestCallBack<File>() {
							@Override
							public void onLoading(long total, long current, boolean isUploading) {
								super.onLoading(total, current, isUploading);
								setCurrentDownload(DOWNLOAD_LOADING);
							}
							 
        				    @Override
        				    public void onSuccess(ResponseInfo<File> responseInfo) {
        				    	setCurrentDownload(DOWNLOAD_SUCCESSED);
        				    }

        				    @Override
        				    public void onFailure(HttpException e, String s) {
        				    	setCurrentDownload(DOWNLOAD_FAILED);
        				    }
        				});
        		
        		// The handler's state is checked right after download returns, so a request
        		// already in FAILURE is marked failed here as well as through onFailure.
        		HttpHandler.State state = downloadHandler.getState();
        		if(state == HttpHandler.State.FAILURE )
        		{
        			setCurrentDownload(DOWNLOAD_FAILED);
        		}
            }
        });
		thread.start();
		
		// 150 polls of 200 ms give a wait of about 30 seconds. If that runs out, the last state
		// (unknown or loading) is returned instead of success or failure.
		int nTimeOut = 150; //30S
		while(nTimeOut > 0 && 
				(getCurrentDownload() != DOWNLOAD_SUCCESSED &&
				 getCurrentDownload() != DOWNLOAD_FAILED))
		{
			try {
				Thread.sleep(200);
				// If sleep is interrupted, the exception is only printed and this decrement is
				// skipped for that pass.
				nTimeOut--;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return getCurrentDownload();
	}
}
