/*
 * Holds download tasks in a map keyed by StringEncodeFunction.MD5String of the download URL plus a
 * fixed suffix, so a URL can be registered once. Add, start, stop and remove return 0 on success,
 * 1 when adding a URL already present, and 2 for an unknown id; removeTask drops a task only after
 * stopTask found it.
 */
package com.quamevan.player.common.download;

import com.quamevan.player.common.StringEncodeFunction;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

//下载任务管理类
public class DownloadTaskManager {
	private int Task_ID_Base = 1000;
	private String Task_MD5 = "wmmediaplayer_2017";
	private Lock lockTask = new ReentrantLock();
	private Map<String, DownloadTaskBase> mTaskList = new HashMap<String, DownloadTaskBase>();
	
	/**
	 * The id depends only on the URL, so the same URL always yields the same map key.
	 */
	private  String GeneratId(String strUrl){
		String strId = StringEncodeFunction.MD5String(strUrl + Task_MD5);
		return strId;
	}
	
	private boolean IsTaskExist(String strId){
		boolean bRet = mTaskList.containsKey(strId);
		return bRet;
	}
	
	/**
	 * A repeat URL returns 1 and keeps the first task; a null mDownloadUrl is hashed as the text
	 * null.
	 */
	public int addTask(DownloadTaskBase oTask,String strRetTaskId){
		int nErrorCode = 0;
		String strNewTaskId = GeneratId(oTask.mDownloadUrl);
		if(IsTaskExist(strNewTaskId)){
			nErrorCode = 1;///表示任务已经存在
		}else{
			mTaskList.put(strNewTaskId, oTask);
		}
		return nErrorCode;
	}
	
	public int addStartTask(DownloadTaskBase oTask, String strRetTaskId) {
		int nErrorCode = 0;
		nErrorCode = addTask(oTask, strRetTaskId);
		if (nErrorCode == 0) {
			// startTask needs the map key, so it is recomputed from the URL addTask used.
			nErrorCode = startTask(GeneratId(oTask.mDownloadUrl));
		}
		return nErrorCode;
	}
	
	public int removeTask(String strId){
		int nCode = stopTask(strId);
		// An unknown id returns 2 and the map is left as it was.
		if(nCode == 0){
			mTaskList.remove(strId);
		}
		return nCode;
	}
	
	public int startTask(String strId){
		int nCode = 0;
		DownloadTaskBase task = mTaskList.get(strId);
		if(task != null){
			task.start();
		}else{
			nCode = 2;///表示任务不存在
		}
		return nCode;
	}
	
	public int stopTask(String strId){
		int nCode = 0;
		DownloadTaskBase task = mTaskList.get(strId);
		if(task != null){
			task.stop();
		}else{
			nCode = 2;///表示任务不存在
		}
		return nCode;
	}
}
