/*
 * Downloads one HTTP resource to a file with OkHttp, resuming from the length of any file already
 * at the target path. CreateTask fills an HttpTaskInfo and the caller's TaskCookFeedback, marks
 * the task running and enqueues the request; the OkHttp callback then streams the body to disk,
 * updating that same HttpTaskInfo. Progress and final state reach listeners as DownloadTaskEvent
 * type 1006 on the default EventBus, each holding a TaskStatus snapshot from CheckingAndPostTask.
 * Calling setRunning with STATE_STOP ends the copy loop after its current chunk.
 */
package com.quamevan.player.common.download;

import android.content.Context;

import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class DownloadTaskHttp extends DownloadManagerBase{
	
	/**
	 * Static, so ids rise across all instances, starting at 100001.
	 */
	private static int mTaskIdBase = 100000;
	public int newTaskId(){
		++mTaskIdBase;
		return mTaskIdBase;
	}
	
	protected OkHttpClient mHttp;
	private boolean mIsFinished = false;
	
	
	public static class HttpTaskInfo {
		public String mFilePath; // 路径（不带文件名
		public String mFileName; // 文件名（不带路径）
		public String mInitUrl; // 初始化时传入地址
		
		public long mDownloadSize; // 已经下载的大小
		public long mDownloadSpeed; // 下载速度
		public long mFileSize; // 文件大小

		public int mTaskId; // 任务ID
		public long mAutoId; // 影片ID
		public long mSubGroupId; // 多子片任务时的子分集ID
		public int mTaskMode; // 任务模式
		public int mTaskStatus;
		public int mErrorCode;
	}
	
	public static final int STATE_IDLE = 0;
	public static final int STATE_RUNNING = 1;
	public static final int STATE_STOP = 2;
	protected int mRunningState = STATE_IDLE;
	
	public void setRunning(int nState){
		synchronized (this) {
			mRunningState = nState;
		}
	}
	
	public boolean isRunning(){
		synchronized (this) {
			return mRunningState == STATE_RUNNING;
		}
	}
	
	public boolean isIsFinished() {
		synchronized (this) {
			return mIsFinished;
		}
	}
	
	public void setFinished(boolean bRet) {
		synchronized (this) {
			mIsFinished = bRet;
		}
	}

	/**
	 * The callback reads this field, not a local copy, so another CreateTask on the same instance
	 * sends a running download's updates to the new object.
	 */
	protected HttpTaskInfo mTaskInfo;
	public HttpTaskInfo getTaskInfo() {
		return mTaskInfo;
	}

	public DownloadTaskHttp(Context context, String strSavePath,
			String strAppVersion) {
		super(context, strSavePath, strAppVersion);
	}

	@Override
	public int CreateTask(DownloadManagerXL.DownloadRawTask rawTask,
			TaskCookFeedback outTaskInfo) {
		try {
			mTaskInfo = new HttpTaskInfo();
			
			Request.Builder builder = new Request.Builder().url(rawTask.mStrUrl);
			addHttpHeaders(builder, rawTask.mHttpHeaders);
			
			// A fresh task has no file name yet: it saves as <MD5(url)>.mp4.
			if(rawTask.mFileName == null || rawTask.mFileName.isEmpty()){
				rawTask.mFileName = getUrlFileName(rawTask.mStrUrl) + ".mp4";
			}
			FileUtils.makeDirs(rawTask.mSavePath);
			// A partial file from an earlier run sets the starting size and the Range offset, e.g.
			// 1048576 bytes on disk sends bytes=1048576-.
			long nLen = getFileLength(rawTask.mSavePath, rawTask.mFileName);
			mTaskInfo.mDownloadSize = nLen;
			
			if(nLen > 0L){ //断点续传
				// 设置断点续传的开始位置
				builder.addHeader("RANGE", "bytes=" + nLen + "-");
			}

			mTaskInfo.mFilePath = rawTask.mSavePath;
			mTaskInfo.mFileName = rawTask.mFileName;
			mTaskInfo.mTaskId = newTaskId();
			mTaskInfo.mAutoId = rawTask.mAutoID;
			mTaskInfo.mSubGroupId = rawTask.mSubGroupID;
			mTaskInfo.mTaskMode = rawTask.mTaskMode;
			mTaskInfo.mTaskStatus = 1;
			mTaskInfo.mErrorCode = 9000;
			mTaskInfo.mInitUrl = rawTask.mInitUrl;

			outTaskInfo.nTaskId = mTaskInfo.mTaskId;
			outTaskInfo.nErrorCode = 9000;
			outTaskInfo.mTaskMode = rawTask.mTaskMode;
			outTaskInfo.mInitUrl = rawTask.mInitUrl;
			outTaskInfo.mAutoId = rawTask.mAutoID;
			outTaskInfo.mPlayUrl = rawTask.mStrUrl;
			outTaskInfo.mSavePath = mTaskInfo.mFilePath;
			outTaskInfo.mFileName = mTaskInfo.mFileName;
			outTaskInfo.strUrl = rawTask.mStrUrl;
			outTaskInfo.mSubGroupId = rawTask.mSubGroupID;
			
			// Set before enqueueing so the copy loop's isRunning check passes from the first
			// chunk.
			setRunning(STATE_RUNNING);
			setFinished(false);
			Request request = builder.build();
			 
			//创建初始化
			mHttp = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
			 
			// enqueue returns at once; the callbacks below run on an OkHttp worker thread.
			Call call = mHttp.newCall(request);
			call.enqueue(new Callback() {
			    @Override
			    public void onFailure(Call call, IOException e) {
			    	// No response arrived: status 3, code 111174, and one final event.
			    	setRunning(STATE_STOP);
			    	mTaskInfo.mTaskStatus = 3;
			    	mTaskInfo.mErrorCode = 111174;
			    	
					TaskStatus outStatus = new TaskStatus();
					CheckingAndPostTask(mTaskInfo, outStatus);
					postEvent(1006, outStatus);
			    }
			    @Override
			    public void onResponse(Call call, Response response) throws IOException {
		        	// The HTTP status becomes the error code, e.g. 206 for a resumed transfer.
		        	mTaskInfo.mErrorCode = response.code();
		        	// A non-2xx response skips the copy and posts no event; only the finished flag
		        	// and stop state change.
		        	if(response.isSuccessful()){
		        		mTaskInfo.mTaskStatus = 1;
				    	InputStream is = null;
				        byte[] buf = new byte[16 * 1024];
				        FileOutputStream fos = null;
				        // 储存下载文件的目录
				        try {
				            is = response.body().byteStream();
				            // contentLength() is -1 when the length is unknown; the completion
				            // check below then needs the stream's end.
				            long nTotalSize = response.body().contentLength();
				            // 206 sends only the rest of the file; a 200 to a Range request sends
				            // the whole file, which then replaces the partial one.
				            boolean bAppend = response.code() == 206;
				            if(!bAppend){
				            	mTaskInfo.mDownloadSize = 0;
				            }else if(nTotalSize >= 0){
				            	// E.g. 1000 bytes on disk plus a 206 with contentLength 4000 gives
				            	// mFileSize 5000, and counting starts at 1000.
				            	nTotalSize += mTaskInfo.mDownloadSize;
				            }
				            mTaskInfo.mFileSize = nTotalSize;
		
				            long total = mTaskInfo.mDownloadSize;
				            long nLastPostEventTime = 0;
				            File file = new File(mTaskInfo.mFilePath, mTaskInfo.mFileName);
				            // Without append the file is truncated, so a 200 rewrites it from
				            // offset 0.
				            fos = new FileOutputStream(file, bAppend);
				            long nStartTime = System.currentTimeMillis();
				            long nStartSize = total;
				            int len = 0;
				            while (((len = is.read(buf)) != -1)) {
				                fos.write(buf, 0, len);
				                total += len;
				                
				                // The check follows the write, so a stopped download keeps the
				                // chunk just read, and total counts it for the completion test.
				                if(!isRunning())
				                	break;
				                
				                mTaskInfo.mDownloadSize = total;
				                long nCurTime = System.currentTimeMillis();
				                // Speed is the bytes read since the last sample, taken once at
				                // least 1000 ms have passed; 300000 bytes over 1020 ms gives
				                // 300000.
				                if(nCurTime - nStartTime >= CALC_INTERVAL){
				                	long nSize = total - nStartSize;
				                	mTaskInfo.mDownloadSpeed = nSize;
				                	
				                	nStartSize = total;
				                	nStartTime = nCurTime;
				                }
				                
				                // nLastPostEventTime starts at 0, so the first chunk posts at
				                // once; after that at most one progress event per 200 ms.
				                if((nCurTime - nLastPostEventTime) > POSTEVENT_INTERVAL){
									TaskStatus outStatus = new TaskStatus();
									CheckingAndPostTask(mTaskInfo, outStatus);
									postEvent(1006, outStatus);
									nLastPostEventTime = nCurTime;
				                }
				            }
				            fos.flush();
				            // Status 2 when total reaches the reported length, or, with no
				            // reported length, when the stream ended without a stop; otherwise 4.
				            if((len == -1 || nTotalSize >= 0) && total >= nTotalSize){
								// With mFileSize 5000, total 5000 gives 2, a stop at 3000 gives 4,
								// and with length -1 a stream that reached its end gives 2.
								mTaskInfo.mTaskStatus = 2;
				            }else{
								mTaskInfo.mTaskStatus = 4;
				            }
				        }
			        	catch (Exception e) {
				        	// Reached by any read, write or open error, including a missing
				        	// response body.
				        	mTaskInfo.mTaskStatus = 3;
				        	mTaskInfo.mErrorCode = 111127;
						}finally {
							// The finally block closes both streams and then posts exactly one
							// closing event, whatever the loop's outcome.
							setRunning(STATE_STOP);
							// 下载完成
							if (is != null){
								try {
									is.close();
								} catch (IOException e) {
								}
							}
							if (fos != null){
								try {
									fos.close();
								} catch (IOException e) {
								}
							}
							TaskStatus outStatus = new TaskStatus();
							CheckingAndPostTask(mTaskInfo, outStatus);
							postEvent(1006, outStatus);
						}
					}
			        // Runs for every response, successful or not, after any copy has ended.
			        setFinished(true);
			        setRunning(STATE_STOP);
			    }
			});
		}catch(Exception e){
			e.printStackTrace();
			// Set-up errors, such as a URL that Request.Builder rejects or a null header value,
			// return 111046 and enqueue nothing.
			outTaskInfo.nErrorCode = 111046;
		}
		
		// Only set-up is reported here: 9000 on success; the download's outcome arrives later as
		// events.
		return outTaskInfo.nErrorCode;
	}
	
	/**
	 * Keys and values go through toString(), so a null value throws into CreateTask's catch.
	 */
	public void addHttpHeaders(Request.Builder builder, Map<?, ?> map){
		if((map == null) || map.isEmpty())
			return;
		
		for (Object key : map.keySet()){
			String strKey = key.toString();
			String strValue = map.get(key).toString();
			builder.addHeader(key.toString(), strValue);
		}
	}
	
	public String getUrlFileName(String strUrl){
		String strMd5 = FileFunction.MD5String(strUrl);
		return strMd5;
	}
	
	/**
	 * Gives 0 when the file is missing, is not a regular file, or throws, so CreateTask then
	 * starts from byte 0.
	 */
	public long getFileLength(String strPath, String strName){
		long nLen = 0;
		try{
			File file = new File(strPath, strName);
			if(file != null && file.isFile() && file.exists()){
				nLen = file.length();
			}
		}catch (Exception e) {
		}
		
		return nLen;
	}
	
	/**
	 * Both intervals are milliseconds, compared with System.currentTimeMillis() differences.
	 */
	public static final int CALC_INTERVAL = 1000;
	public static final int POSTEVENT_INTERVAL = 200;
	
	/**
	 * Copies nine fields into the caller's TaskStatus and returns the status; it posts nothing
	 * itself.
	 */
	public int CheckingAndPostTask(HttpTaskInfo taskInfo, TaskStatus sendOutStatus) {
		sendOutStatus.mTaskStatus =  taskInfo.mTaskStatus;
		sendOutStatus.mDownloadSize = taskInfo.mDownloadSize;
		sendOutStatus.mDownloadSpeed = taskInfo.mDownloadSpeed;
		sendOutStatus.mFileSize = taskInfo.mFileSize;
		sendOutStatus.mTaskId = taskInfo.mTaskId;
		sendOutStatus.mAutoId = taskInfo.mAutoId;
		sendOutStatus.mSubGroupId = taskInfo.mSubGroupId;
		sendOutStatus.mTaskMode = taskInfo.mTaskMode;
		sendOutStatus.mErrorCode = taskInfo.mErrorCode;
		
		return taskInfo.mTaskStatus;
	}

	public void postEvent(int nMsgType, Object oData) {
		DownloadTaskEvent event = new DownloadTaskEvent(nMsgType, oData);
		EventBus.getDefault().post(event);
	}
}
