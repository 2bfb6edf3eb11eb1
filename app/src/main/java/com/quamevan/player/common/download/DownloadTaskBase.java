package com.quamevan.player.common.download;

/**
 * Common fields of one download or play task.
 */
public class DownloadTaskBase {
	
	//任务模式
	public static final int TASK_MODE_DOWNLOAD=0;//下载
	public static final int TASK_MODE_PLAY=1;//边下边播
	public static final int TASK_MODE_GROUP=2;//组
	public static final int TASK_MODE_UNKNOW=9;//未知
	
	public long mTaskId;//任务ID
	public long mFilm_auto_id;//电影ID
	public String mFilm_id;//电影ID
	public long mFilm_stage_auto_id = -1;//节数ID,主要用于 TV等产品
	public long mFilm_stage_index;//节数
	public long mFilm_seconds;//时长,单位：s
	
	public String mName;//视频名称
	public String mDownloadUrl;//视频地址
	public DownloadGroupTask mGroupTask;//子片任务
	/**
	 * One of the TASK_MODE_ constants.
	 */
	public int mTaskMode = TASK_MODE_DOWNLOAD;//任务模式
	
	public String mInitUrl;//初始化时地址
	public String mLocalUrl;//本地地址
	public String mImgPath;//本地图片
	
	public String mFilm_stage_name;//节数名称,例如:第一集
	
	public long mTotalSize;//视频总大小
	public long mDownloadSize;//已经下载的大小
	
	public String mSource;//视频来源,例如:爱奇艺
	
	public TaskStatus mStatus;
	public int mSubfilecount = 0;//子片数
	/**
	 * Zero-based index into the mSubfilecount sub-files.
	 */
	public int mDownloadFileIndex = 0;//当前下载子片序号
	/**
	 * For a .torrent task (mDownloadUrl the .torrent file): the chosen files' torrent indexes, as "0,2".
	 */
	public String mBtIndexes;
	
	
	/**
	 * Does nothing in this class. DownloadTaskManager calls it through startTask and stopTask.
	 */
	public void start(){
		
	}
	
	public void stop(){
		
	}
	
}
