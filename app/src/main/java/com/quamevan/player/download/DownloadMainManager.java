/*
 * Coordinates the app's downloads, play history, favorites, cache checks and hot-keyword requests:
 * onEvent routes each DownloadTaskEvent by its message-type range to a handler, and those handlers
 * mostly forward work to the database, file, group and task managers built in the constructor.
 * New, restored and restarted tasks pass through three FIFO queues, each guarded by its own lock
 * and drained by a callback on its own HandlerThread. The raw-task and restart workers turn queued
 * tasks into DownloadManagerXL.DownloadRawTask objects for the task manager. Mode 2 tasks are
 * tracked in the group manager and fed to the engine one segment at a time as status updates
 * arrive. Results go back out as events on the default EventBus.
 */
package com.quamevan.player.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.HandlerThread;
import android.util.Log;

import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.FileUtils;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.VideoUtil;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.download.DownloadDBTask;
import com.quamevan.player.common.download.DownloadGroupTask;
import com.quamevan.player.common.download.DownloadManagerBase;
import com.quamevan.player.common.download.DownloadManagerXL;
import com.quamevan.player.common.download.DownloadSpaceChecker;
import com.quamevan.player.common.download.DownloadTaskBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.TaskCookFeedback;
import com.quamevan.player.common.download.TaskStatus;
import com.quamevan.player.common.download.TimerHandler;
import com.quamevan.player.common.plugins.PluginMidWareManager;
import com.altevia.player.db.user.bean.DownloadHistory;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.Pair;

import org.greenrobot.eventbus.EventBus;

public class DownloadMainManager {
    private DownloadDBManager mDBMgr;
    private DownloadTaskManager mTaskMgr;
    private DownloadFileManager mFileMgr;
    private PlayHistoryDBManager mPlayHistoryDBMgr;
    /**
     * Holds the mode 2 tasks; they are looked up by initial URL, by subgroup id or by index, and
     * an index below zero means not found.
     */
    private DownloadGroupTaskManager  mGroupTaskMgr;
    private DownloadSpaceChecker      mSpaceChecker;
    private Context                   mContext;
    public DownloadTaskEvent          mCurEvent;
    private MyFavoriteDBManager       mMyFavoriteDBMgr;
    private HotKeywordsManager        mHotKeywordsMgr;


    /**
     * Filled by addDownload (event 1014) and drained in order by the raw-task worker; every access
     * goes through mLockRawTask.
     */
    private Queue<DownloadTaskBase> mNewRawTaskList = new LinkedList<>();
    /**
     * Filled by event 1005 through addRestore and drained by the restore worker under
     * mLockRestore.
     */
    private Queue<DownloadDBTask> mRestoreDBList = new LinkedList<>();
    /**
     * Remembers the tasks deleted by event 1009 so that their files are removed once the engine
     * reports status 4 for the same task id.
     */
    private DownloadRawDelTask mDelRawTaskMgr = new DownloadRawDelTask();
    /**
     * Restart queue, kept free of entries with the same initial URL by addRestartInfo and guarded
     * by mLockRestart.
     */
    private Queue<DownloadDatasProvider.TaskShowUIInfo> mRestarList = new LinkedList<>();
    /**
     * Set when the raw-task worker is started, so a second call to DoRawTaskInThread on the same
     * instance starts nothing.
     */
    private boolean mRunning = false;

    /**
     * Static, so every instance shares one save path; the constructor and event 1015 both
     * overwrite it.
     */
    private static String mSavePath;

    /**
     * On collection, clears the running flag and stops and uninitialises the task manager; a
     * NullPointerException raised during that shutdown is only logged.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        try {
            setRunningState(false);
            if(mTaskMgr!=null) {
                mTaskMgr.setRunningState(false);
                mTaskMgr.unInit();
            }
        }catch (NullPointerException e){
            LogUtil.i(  e.getMessage());
        }
    }

    /**
     * Maps an engine error code to a localized message by a linear search of two parallel arrays,
     * falling back to a generic formatted message.
     */
    static public String getTaskError(Context context, int nError){
        // The code at index i pairs with the string at index i, so both arrays must keep the same
        // length and order when entries are added or removed.
        int[] arErrorId={9301,111128,111140,9125,111142,111086,9110,111047,
                111139,111083,9122,9302,111143,111154,111174,111127,9111,111151,
                116001 ,111085,111176,114101,111136,114004
        };

        int[] arErrorText={
                R.string.ERROR_NO_ENOUGH_BUFFER,
                R.string.ERROR_OPEN_FILE_ERR,
                R.string.ERROR_OPEN_OLD_FILE_FAIL,
                R.string.ERROR_FILE_NAME_TOO_LONG,
                R.string.ERROR_FILE_SIZE_TOO_SMALL,
                R.string.ERROR_FILE_TOO_BIG,
                R.string.ERROR_DISK_FULL,
                R.string.ERROR_URL_IS_TOO_LONG,
                R.string.ERROR_CREATE_FILE_FAIL,
                R.string.ERROR_BAD_DIR_PATH,
                R.string.ERROR_ADD_RESOURCE_ERROR,
                R.string.ERROR_TORRENT_PARSE_ERROR,
                R.string.ERROR_FILE_NOT_EXIST,
                R.string.ERROR_RESOURCE_MASK,
                R.string.ERROR_NET_UNKNOW,
                R.string.ERROR_WRITE_FILE,
                R.string.ERROR_TOO_MUCH_TASK,
                R.string.ERROR_VIOLATION_CONTENT,
                R.string.ERROR_MAGNET_PARSE,
                R.string.ERROR_DISK_FULL,
                R.string.ERROR_LONG_TIME_NO_RECV_DATA,
                R.string.ERROR_EMULE_NO_RECORD,
                R.string.ERROR_NO_DATA_PIPE,
                R.string.ERROR_QUERY_BT_HUB_FAILED
        };

        int nRetText=-1;
        // If the two lengths ever differ, the search is skipped and every code gets the generic
        // fallback text.
        if( arErrorId.length==arErrorText.length){
            for(int i=0;i<arErrorId.length;i++){
                if( arErrorId[i]==nError){
                    nRetText=arErrorText[i];
                    break;
                }
            }
        }
        String strText;
        // A code missing from the table, say 12345, yields ERROR_UNDEFINE formatted with 12345 as
        // its argument.
        if( nRetText==-1){
            String strFormat=context.getString(R.string.ERROR_UNDEFINE);
            strText=String.format(strFormat, nError);
        }else{
            strText=context.getString(nRetText);
        }
        return strText;

    }

    static public String getSavePath(){
        return mSavePath;
    }

    /**
     * Also written by event 1015; the converters read it whenever a task has no existing local
     * file.
     */
    static  public void setSavePath(String strPath ){
        mSavePath=strPath;
    }

    /**
     * Synchronized on this instance so that the worker start check and finalize see the same flag
     * value.
     */
    public void setRunningState( boolean bRunning ){
        synchronized (this){
            mRunning=bRunning;
        }
    }

    public boolean isRunning(){
        synchronized (this) {
            return mRunning;
        }
    }

    /**
     * Builds the UI record for a stored task; the status is copied into a new TaskStatus with
     * copyValues, so the UI record does not hold the task's own status object.
     */
    public static DownloadDatasProvider.TaskShowUIInfo DBTask2ShowInfo(DownloadDBTask dbTask){
        DownloadDatasProvider.TaskShowUIInfo TaskShow=new DownloadDatasProvider.TaskShowUIInfo();
        TaskShow.mStatus=new TaskStatus();
        TaskShow.mStatus.copyValues(dbTask.mTaskBase.mStatus);
        TaskShow.mInitUrl=dbTask.mTaskBase.mInitUrl;
        TaskShow.mDownloadUrl=dbTask.mTaskBase.mDownloadUrl;
        TaskShow.mFilm_stage_name=dbTask.mTaskBase.mFilm_stage_name;
        TaskShow.mImgPath=dbTask.mTaskBase.mImgPath;
        TaskShow.mName=dbTask.mTaskBase.mName;
        TaskShow.mSource=dbTask.mTaskBase.mSource;
        TaskShow.mAutoId=dbTask.mAutoId;
        TaskShow.mLocalUrl=dbTask.mTaskBase.mLocalUrl;
        TaskShow.mTaskMode=dbTask.mTaskBase.mTaskMode;
        TaskShow.mFilmAutoId=dbTask.mTaskBase.mFilm_auto_id;
        TaskShow.mStageId=dbTask.mTaskBase.mFilm_stage_auto_id;
        TaskShow.mIsPlayed=dbTask.mIsPlayed;
        return TaskShow;
    }

    /**
     * Converts a UI record into an engine request; mSource must not be null because equals is
     * called on it.
     */
    public static DownloadManagerXL.DownloadRawTask TaskShow2RawTask(DownloadDatasProvider.TaskShowUIInfo dbTask){
        DownloadManagerXL.DownloadRawTask downloadRawTask=new DownloadManagerXL.DownloadRawTask();
        downloadRawTask.mStrUrl=dbTask.mDownloadUrl;
        downloadRawTask.mAutoID=dbTask.mAutoId;
        downloadRawTask.mInitUrl=dbTask.mInitUrl;
        String strFilePath= dbTask.mLocalUrl;
        // With no existing local file the engine is given create mode 0 and the shared save path;
        // otherwise mode 1 with the file's folder and name, so the existing file is reused.
        if( strFilePath==null ||(! FileUtils.fileIsExists(strFilePath)) ) {
            downloadRawTask.mCreateMode = 0;
            downloadRawTask.mSavePath = getSavePath();
        }else{
            downloadRawTask.mCreateMode=1;
            downloadRawTask.mSavePath=  FileUtils.getParentPath(strFilePath);
            downloadRawTask.mFileName=  FileUtils.getFileName(strFilePath);
        }

        downloadRawTask.mTaskMode=dbTask.mTaskMode;
        downloadRawTask.mSubGroupID=dbTask.mSubGroupId;
        // Only Bilibili sources get extra HTTP headers, fetched from the plugin layer.
        if(dbTask.mSource.equals(VideoUtil.SOURCE_BILIBILI)) {
            downloadRawTask.mHttpHeaders = PluginMidWareManager.Companion.getPlayHeaderMap("headers", dbTask.mSource);
        }
        return downloadRawTask;
    }


    /**
     * Returns the folder a task downloads into: the parent of an existing local file, or a new
     * folder under the shared save path named after the task and a hash of the URL.
     */
    public String getSaveFolder(String strLocalUrl,String strDownloadUrl, String strStageName , String strName){
        String strSaveFolder;
        String strLocalPath=strLocalUrl;
        if(strLocalPath==null || (!FileUtils.fileIsExists(strLocalPath) )) {
            strSaveFolder = getSavePath();

            String strUrlMD5 = FileFunction.MD5String(strDownloadUrl);

            // For name "Show", stage "E01" and URL hash h, the folder is "__ShowE01__h__"; a null
            // stage adds nothing, and the hash keeps two tasks with equal names apart.
            String strRealName = "__" + strName + ((strStageName == null) ? "" : strStageName) + "__" + strUrlMD5 + "__";
            strSaveFolder=  new File(strSaveFolder, strRealName).getAbsolutePath();

        }else{

            // An existing local file decides the folder, so a resumed task keeps writing where its
            // data already is.
            strSaveFolder=  FileUtils.getParentPath(strLocalPath);


        }

        return strSaveFolder;
    }

    /**
     * Passes the initial URL, not the download URL, so the folder hash stays the same even when
     * the resolved download URL changes.
     */
    public String getSaveFolder(DownloadTaskBase task  ){
        String strPath=getSaveFolder(  task.mLocalUrl,task.mInitUrl,task.mFilm_stage_name,task.mName);
        return strPath;
    }

    /**
     * Stores the save path, builds the helper managers, and then starts the three workers.
     */
    public DownloadMainManager(Context context,String strSavePath ,String strVersion ){
        mContext=context;
        mSavePath=strSavePath;
        mDBMgr=new DownloadDBManager(mContext);
        mTaskMgr=new DownloadTaskManager(mContext,mSavePath,strVersion );
        // Init runs before the workers start because their callbacks call the task manager at
        // once.
        mTaskMgr.Init();
        mFileMgr=new DownloadFileManager();
        mPlayHistoryDBMgr=new PlayHistoryDBManager(mContext);
        mGroupTaskMgr=new DownloadGroupTaskManager();
        mSpaceChecker=new DownloadSpaceChecker(mContext);
        mMyFavoriteDBMgr=new MyFavoriteDBManager(mContext);
        mHotKeywordsMgr=new HotKeywordsManager(mContext);

        DoRawTaskInThread();
        DoRestartTaskInThread();
        DoRestoreTaskInThread();
    }

    /**
     * Packs the task's initial URL and mode with an error code into a feedback record.
     */
    protected TaskCookFeedback DownloadTask2TaskCookFeedback(DownloadTaskBase task,int nError){
        TaskCookFeedback feedback=new TaskCookFeedback();
        feedback.mInitUrl=task.mInitUrl;
        feedback.mTaskMode =task.mTaskMode;
        feedback.nErrorCode=nError;
        return feedback;
    }


    /**
     * Starts from mode 9 and switches to mode 2 only when the page parser returns a download URL,
     * which is then written into the task; e.g. a parsed URL u gives mode 2 and mDownloadUrl u.
     */
    protected int parseMode(DownloadTaskBase task ){

        int nTaskMode=9;
        String strDownloadUrl=parseMode(  task.mInitUrl,    task.mSource);
        if( !strDownloadUrl.isEmpty() ) {
            nTaskMode = 2;
            task.mDownloadUrl=strDownloadUrl;
        }
        return nTaskMode;
    }

    /**
     * Same rule as the overload above, applied to a UI record, and it writes the URL into that
     * record.
     */
    protected int parseMode(DownloadDatasProvider.TaskShowUIInfo task ){

        int nTaskMode=9;
        String strDownloadUrl=parseMode(  task.mInitUrl,    task.mSource);
        if( !strDownloadUrl.isEmpty() ) {
            nTaskMode = 2;
            task.mDownloadUrl=strDownloadUrl;
        }
        return nTaskMode;
    }

    /**
     * Returns the second value of the parser's Pair, or an empty string when the parser returns
     * null.
     */
    protected String parseMode(String strInitUrl,  String strSource  ){
        String strRetDownloadUrl="";
        Pair<String,String> linkInfo = VideoUtil.parserWebPage( strInitUrl ,strSource);
        if( linkInfo!=null ){
            strRetDownloadUrl=linkInfo.getSecond();
        }
        return strRetDownloadUrl;
    }



    /**
     * Same conversion as TaskShow2RawTask but taken from a stored task, and it leaves the subgroup
     * id unset.
     */
    public static  DownloadManagerXL.DownloadRawTask DBTask2DownloadTask(DownloadDBTask dbTask){
        DownloadManagerXL.DownloadRawTask downloadRawTask=new DownloadManagerXL.DownloadRawTask();
        downloadRawTask.mStrUrl=dbTask.mTaskBase.mDownloadUrl;
        downloadRawTask.mInitUrl=dbTask.mTaskBase.mInitUrl;
        downloadRawTask.mAutoID=dbTask.mAutoId;

        String strFilePath=dbTask.mTaskBase.mLocalUrl;
        if( strFilePath==null ||(! FileUtils.fileIsExists(strFilePath)) ) {
            downloadRawTask.mCreateMode = 0;
            downloadRawTask.mSavePath = getSavePath();
        }else{
            downloadRawTask.mCreateMode=1;
            downloadRawTask.mSavePath= FileUtils.getParentPath(strFilePath);
            downloadRawTask.mFileName= FileUtils.getFileName(strFilePath);
        }
        downloadRawTask.mTaskMode=dbTask.mTaskBase.mTaskMode;
        if( dbTask.mTaskBase.mSource.equals( VideoUtil.SOURCE_BILIBILI ) ) {
            downloadRawTask.mHttpHeaders = PluginMidWareManager.Companion.getPlayHeaderMap("headers", dbTask.mTaskBase.mSource);
        }
        return downloadRawTask;
    }


    /**
     * Uses the current time in milliseconds, so two calls within the same millisecond return the
     * same id.
     */
    public long generateAutoId(  ){
        long nAutoId= System.currentTimeMillis();
        return  nAutoId;
    }

    /**
     * One lock per queue; mLockNextTask serializes onTaskDone, and mLockStopAllPlay keeps new-task
     * requests apart from the stop-all-play call.
     */
    protected Lock mLockRestart=new ReentrantLock();
    protected Lock mLockRestore=new ReentrantLock();
    protected Lock mLockRawTask=new ReentrantLock();
    protected Lock mLockNextTask=new ReentrantLock();
    protected Lock mLockStopAllPlay=new ReentrantLock();

    protected  boolean bRestartedTask=true;
    /**
     * Scans the restart queue for an entry with the same initial URL; any Throwable raised during
     * the scan is swallowed and the result stays false.
     */
    public boolean finRestartInfo(  DownloadDatasProvider.TaskShowUIInfo info ){
        boolean bRet=false;
        mLockRestart.lock();
        try{
            Iterator<DownloadDatasProvider.TaskShowUIInfo> it = mRestarList.iterator();
            while (it.hasNext()) {
                DownloadDatasProvider.TaskShowUIInfo s = it.next();
                if( s.mInitUrl.equals( info.mInitUrl)){
                    bRet=true;
                    break;
                }
            }
        } catch (Throwable e) {
        } finally {
            mLockRestart.unlock();
        }
        return bRet;
    }
    /**
     * The check and the add take the lock separately; a second request with the same initial URL
     * is dropped while the first one is still queued.
     */
    public void addRestartInfo(  DownloadDatasProvider.TaskShowUIInfo info ){
        boolean bRet=finRestartInfo( info );
        if(! bRet ){
            mLockRestart.lock();
            try {
                mRestarList.add(info);
            }
            finally {
                mLockRestart.unlock();
            }
        }
    }
    public long getRestartCount( ){
        long nCount=0;
        mLockRestart.lock();
        try{
            nCount=mRestarList.size();
        } catch (Throwable e) {
        } finally {
            mLockRestart.unlock();
        }
        return nCount;
    }
    /**
     * Returns null when the queue is empty, which is what ends the restart worker's loop.
     */
    public DownloadDatasProvider.TaskShowUIInfo  popRestartInfo() {
        DownloadDatasProvider.TaskShowUIInfo task=null;
        mLockRestart.lock();
        try {
            if( ! mRestarList.isEmpty() ){
                task=mRestarList.poll();
            }
        } catch (Throwable e) {
        } finally {
            mLockRestart.unlock();
        }
        return task;
    }

    /**
     * Starts a HandlerThread whose callback restarts queued tasks while downloads are allowed,
     * resolving mode 9 tasks first and sending mode 2 tasks through the group manager.
     */
    public void DoRestartTaskInThread( ){

        HandlerThread h = new HandlerThread("DoRestartTaskInThread");
        h.start();

        TimerHandler mRestartHandler= new TimerHandler(h.getLooper());

        TimerHandler.HandlerCallBack callBack=new TimerHandler.HandlerCallBack() {
            public void dosomthing(){
                // The allow flag is checked again after the pop, so a task removed while downloads
                // became disallowed is neither started nor put back.
                while( mTaskMgr.isAllowDownload()) {
                    DownloadDatasProvider.TaskShowUIInfo taskInfo = popRestartInfo();


                    if( taskInfo==null ||( ! mTaskMgr.isAllowDownload()) ){
                        break;
                    }

                    // A mode 9 task needs its download URL resolved before it can start; on
                    // success it is registered as a group task and the new mode is saved to the
                    // database.
                    if( taskInfo.mTaskMode == 9 ){

                        taskInfo.mTaskMode=parseMode(taskInfo);

                        // Still unresolved: this pass ends, and the entry has already left the
                        // queue.
                        if( taskInfo.mTaskMode == 9 ){
                            return ;
                        }

                        String strDownloadUrl=taskInfo.mDownloadUrl;
                        // An empty local path is replaced by the derived save folder so the group
                        // knows where its segments go.
                        if(taskInfo.mLocalUrl.isEmpty()){
                            taskInfo.mLocalUrl=getSaveFolder(  taskInfo.mLocalUrl,  taskInfo.mInitUrl,taskInfo.mFilm_stage_name,taskInfo.mName);
                        }
                        mGroupTaskMgr.addTask2(taskInfo.mInitUrl, strDownloadUrl, taskInfo.mAutoId, 0, 0, taskInfo.mLocalUrl,taskInfo.mSource   );
                        mDBMgr.UpdateTaskMode(taskInfo.mAutoId, taskInfo.mTaskMode);
                    }

                    // For mode 2, a finished group is closed out, a timed-out group gets a freshly
                    // parsed URL, and a missing group is rebuilt; the engine then gets the group's
                    // current segment.
                    if (taskInfo.mTaskMode == 2) {
                        int nGroupIndex = mGroupTaskMgr.findTask(taskInfo.mInitUrl);
                        DownloadGroupTask rawTaskGroup = mGroupTaskMgr.getTask(nGroupIndex);
                        if (rawTaskGroup != null) {
                            // A finished group only needs its play list written and the folder
                            // size saved as both the downloaded and the total size; this pass then
                            // ends.
                            if (rawTaskGroup.isDone()) {
                                String strLocalPay = rawTaskGroup.generatePlay();
                                TaskStatus status=new TaskStatus();
                                status.mDownloadSize=status.mFileSize= CacheSettingUtil.getFolderSize( rawTaskGroup.mLocalParentPath )  ;
                                mDBMgr.UpdateGroupDone(rawTaskGroup.mAutoId, strLocalPay,status);

                                return ;
                            }

                            // On timeout the page is parsed again and the group's URL reset, since
                            // the earlier download URL may no longer work.
                            if (rawTaskGroup.isTimeout()) {
                                Pair<String,String> linkInfo= VideoUtil.parserWebPage( rawTaskGroup.mInitUrl ,taskInfo.mSource);
                                if( linkInfo!=null ){
                                    String strDownloadUrl=linkInfo.getSecond();
                                    rawTaskGroup.resetUrl( strDownloadUrl);
                                }
                            }
                        } else {
                            // No group is held for this task, so one is created from a freshly
                            // parsed URL, falling back to the stored download URL when parsing
                            // fails.
                            String strDownloadUrl = taskInfo.mDownloadUrl;

                            Pair<String,String> linkInfo= VideoUtil.parserWebPage( taskInfo.mInitUrl ,taskInfo.mSource);
                            if( linkInfo!=null ){
                                strDownloadUrl=linkInfo.getSecond();
                            }

                            int nIndex=mGroupTaskMgr.addTask2( taskInfo.mInitUrl, strDownloadUrl, taskInfo.mAutoId, 0, 0, taskInfo.mLocalUrl,taskInfo.mSource );
                            rawTaskGroup=mGroupTaskMgr.getTask( nIndex);
                        }


                        // The raw task is built first and then overwritten with the current
                        // segment's URL, file and folder.
                        DownloadManagerXL.DownloadRawTask RawTask = TaskShow2RawTask(taskInfo);
                        updateGroupRawTask(RawTask, rawTaskGroup);
                        mTaskMgr.addRawTask(RawTask);
                    } else {
                        // Tasks in other modes go straight to the engine with their stored URL and
                        // path.
                        DownloadManagerXL.DownloadRawTask RawTask = TaskShow2RawTask(taskInfo);
                        mTaskMgr.addRawTask(RawTask);
                    }
                }
            }
        };
        // The callback is handed to TimerHandler.Sleep with 100; when it runs again is decided by
        // TimerHandler.
        mRestartHandler.Sleep(callBack ,100);

    }




    /**
     * Starts a HandlerThread whose callback drains the restore queue and posts each stored task to
     * listeners as a UI record; nothing is sent to the engine from here.
     */
    public void DoRestoreTaskInThread( ){

        HandlerThread h = new HandlerThread("DoRestoreTaskInThread");
        h.start();

        TimerHandler mRestoreHandler= new TimerHandler(h.getLooper());

        TimerHandler.HandlerCallBack callBack=new TimerHandler.HandlerCallBack() {
            public void dosomthing(){
                while( true) {
                    DownloadDBTask dbRestore=popRestore();
                    if(  dbRestore==null ){
                        return;
                    }
                    long nGroupId=0;
                    DownloadDatasProvider.TaskShowUIInfo TaskShow=DBTask2ShowInfo(dbRestore );
                    TaskShow.mSubGroupId=nGroupId;
                    String strLocalUrl=TaskShow.mLocalUrl;
                    // A task stored without a local path gets the folder derived from its name and
                    // initial URL.
                    if( strLocalUrl==null || strLocalUrl.length()<=0 ){
                        strLocalUrl =getSaveFolder( dbRestore.mTaskBase);
                        TaskShow.mLocalUrl=strLocalUrl;
                    }
                    // Every restored record is posted with status 4 in event 1002, whatever status
                    // it was stored with.
                    TaskShow.mStatus.mTaskStatus=4;
                    DownloadTaskEvent postevent = new DownloadTaskEvent(1002, TaskShow);
                    EventBus.getDefault().post(postevent);
                }
            }
        };
        mRestoreHandler.Sleep(callBack ,100);

    }

    /**
     * Starts the worker that drains new-task requests: it resolves URLs, reconciles each request
     * with existing play and download tasks, saves it to the database and hands it to the engine.
     */
    public void DoRawTaskInThread(){
        // Only the first call starts a thread; later calls return until the running flag is
        // cleared again.
        if( ! isRunning() ) {
            setRunningState(true);
            HandlerThread h = new HandlerThread("DoRawTaskInThread");
            h.start();

            TimerHandler mRawHandler = new TimerHandler(h.getLooper());

            TimerHandler.HandlerCallBack callBack = new TimerHandler.HandlerCallBack() {
                public void dosomthing() {

                    DownloadTaskBase task;

                    // Requests are taken one at a time; a return ends this pass with the rest
                    // still queued, while continue moves on to the next request.
                    while(true) {
                        task=popDownload();

                        if (task == null) {
                            return;
                        }

                        // URL resolution for mode 9 is attempted only while downloads are allowed;
                        // either way, an unresolved task is stored with status 2 so it is not
                        // lost.
                        if( mTaskMgr.isAllowDownload()) {

                            if (task.mTaskMode == 9) {
                                task.mTaskMode=parseMode(task );
                                if( task.mTaskMode == 9 ){
                                    task.mStatus.mTaskStatus = 2;

                                    mDBMgr.saveNewTask2DB(task);
                                    return ;
                                }
                            }
                        }else {
                            if (task.mTaskMode == 9) {
                                task.mStatus.mTaskStatus = 2;

                                mDBMgr.saveNewTask2DB(task);
                                return;
                            }
                        }

                        // A mode 1 request whose URL the engine already holds is answered with
                        // that task's feedback (event 1034); otherwise a stored task with that URL
                        // is restarted in mode 1.
                        if (task.mTaskMode == 1) {
                            DownloadManagerBase.TaskCook cook = mTaskMgr.findTaskCook(task.mInitUrl);
                            if (cook != null) {
                                // The feedback is cloned before its mode is changed, so the
                                // engine's own copy is left untouched.
                                TaskCookFeedback feedback = cook.feedback.clone();
                                feedback.mTaskMode = 1;
                                DownloadTaskEvent event = new DownloadTaskEvent(1034, feedback);
                                EventBus.getDefault().post(event);
                                return;
                            }else{
                                DownloadDBTask dbTaskFind = mDBMgr.findTask(task.mInitUrl);
                                if (dbTaskFind != null ) {
                                    DownloadManagerXL.DownloadRawTask RawTask = DBTask2DownloadTask(dbTaskFind);
                                    RawTask.mTaskMode = 1;
                                    mTaskMgr.addRawTask(RawTask);
                                    return;
                                }
                            }
                            // No engine or stored task was found, so the request continues to the
                            // database save below with status 99.
                            task.mStatus.mTaskStatus = 99;


                        } else {
                            // For other modes, a URL already stored as a play task is turned into
                            // a download in the database and the engine, and event 1011 reports
                            // the mode change; no new row is saved.
                            long nAutoID = mDBMgr.isPlayTask(task.mInitUrl);
                            if (nAutoID > 0) {

                                mDBMgr.updatePlayStatu2Download(nAutoID);

                                TaskCookFeedback feedback = mTaskMgr.updateTaskMode(task.mInitUrl, 0);
                                if (feedback != null) {
                                    TaskCookFeedback feedback1=feedback.clone();
                                    feedback1.mTaskMode=0;
                                    DownloadTaskEvent eventTaskReset = new DownloadTaskEvent(1011, feedback1);
                                    EventBus.getDefault().post(eventTaskReset);
                                }

                                return;
                            }
                        }
                        Boolean bRet = false;
                        // A null result from the save ends the loop after event 1017 is posted.
                        DownloadDBTask dbTask = mDBMgr.saveNewTask2DB(task);
                        if (dbTask != null) {
                            Log.i("DOWNLOAD_MAIN", "TASK mode = " + String.valueOf(task.mTaskMode));

                            int nGroupIndex = -1;
                            // A mode 2 task gets a group if it has none; group creation fails when
                            // the URL cannot be split into segments, and the request then ends
                            // with event 1017.
                            if (task.mTaskMode == 2) {
                                nGroupIndex = mGroupTaskMgr.findTask(dbTask.mTaskBase.mInitUrl);
                                if (nGroupIndex < 0) {
                                    nGroupIndex = mGroupTaskMgr.addTask(dbTask.mTaskBase.mInitUrl, dbTask.mTaskBase.mDownloadUrl, dbTask.mAutoId, dbTask.mTaskBase.mDownloadSize, dbTask.mTaskBase.mTotalSize, getSaveFolder(dbTask.mTaskBase), dbTask.mTaskBase.mSource);
                                    Log.i("DOWNLOAD_MAIN", "TASK download url = " + dbTask.mTaskBase.mDownloadUrl);


                                    if (nGroupIndex < 0) {
                                        String strTip = String.format("[%s] 不是M3U8格式，无法分段下载!", dbTask.mTaskBase.mDownloadUrl);
                                        DownloadTaskEvent event = new DownloadTaskEvent(1017, task);
                                        EventBus.getDefault().post(event);
                                        return;
                                    }
                                }
                            }
                            // Mode 1 tasks are not posted to the UI list; all others are announced
                            // in event 1002.
                            if (task.mTaskMode != 1) {

                                DownloadDatasProvider.TaskShowUIInfo TaskShow = DBTask2ShowInfo(dbTask);
                                DownloadTaskEvent event = new DownloadTaskEvent(1002, TaskShow);
                                EventBus.getDefault().post(event);
                            }


                            // For mode 2 the engine receives the group's current segment instead
                            // of the whole URL.
                            DownloadManagerXL.DownloadRawTask RawTask = DBTask2DownloadTask(dbTask);
                            if (task.mTaskMode == 2) {
                                DownloadGroupTask rawTaskGroup = mGroupTaskMgr.getTask(nGroupIndex);
                                updateGroupRawTask(RawTask, rawTaskGroup);
                                Log.i("DOWNLOAD_MAIN", "RawTask strUrl = " + RawTask.mStrUrl);
                            }
                            mTaskMgr.addRawTask(RawTask);
                            continue;
                        }

                        // Reached only when the database save fails.
                        DownloadTaskEvent event = new DownloadTaskEvent(1017, task);
                        EventBus.getDefault().post(event);
                        break;
                    }
                }
            };

            mRawHandler.Sleep(callBack, 100);

        }
    }

    static public void mySleep( long nSleep ){
    }


    /**
     * Called from event 1014 while mLockStopAllPlay is held; the raw-task worker consumes the
     * queue.
     */
    public void addDownload( DownloadTaskBase dbTask ){
        mLockRawTask.lock();
        try {
            mNewRawTaskList.add(dbTask);
        }
        finally {
            mLockRawTask.unlock();
        }
    }

    /**
     * Returns null when the queue is empty, which ends the worker's loop.
     */
    public DownloadTaskBase  popDownload() {
        DownloadTaskBase task=null;
        mLockRawTask.lock();
        try {
            if( ! mNewRawTaskList.isEmpty() ){
                task=mNewRawTaskList.poll();
            }
        } catch (Throwable e) {
        } finally {
            mLockRawTask.unlock();
        }
        return task;
    }

    public void addRestore( DownloadDBTask dbTask ){
        mLockRestore.lock();
        try {
            mRestoreDBList.add(dbTask);
        }
        finally {
            mLockRestore.unlock();
        }
    }
    /**
     * Returns null when empty, which ends the restore worker's loop.
     */
    public DownloadDBTask  popRestore() {
        DownloadDBTask task=null;
        mLockRestore.lock();
        try {
            if( ! mRestoreDBList.isEmpty() ){
                task=mRestoreDBList.poll();
            }
        } catch (Throwable e) {
        } finally {
            mLockRestore.unlock();
        }
        return task;
    }

    /**
     * Removes the database row by its auto id and queues control 2 for the engine task id.
     */
    public void deleteDownload( DownloadManagerBase.TaskCook cook ){
        mDBMgr.deleteTask2DB( cook.mAutoId ) ;
        mTaskMgr.addTaskRawControl( cook.mTaskId, 2);

    }

    /**
     * Forwards a control state for an engine task id to the task manager unchanged.
     */
    public void setDownload( DownloadManagerBase.TaskRawControl control ){
        mTaskMgr.addTaskRawControl(control.mTaskId,control.mState);
    }


    /**
     * Handles the 1001–1098 message types; each case casts mMsgData to the type its sender puts
     * there, so a wrong payload type throws ClassCastException.
     */
    public void onDownloadEvent( DownloadTaskEvent event ){
        switch( event.mMsgType){
            case 1003:{
                // Removes the listed tasks from the database (flag true) and deletes their files,
                // each on a background thread.
                ArrayList<DownloadDatasProvider.TaskRequestDelete>  arDeleteList=(ArrayList<DownloadDatasProvider.TaskRequestDelete>)event.mMsgData;
                mDBMgr.deleteTaskFromDBInThread( arDeleteList,true );

                mFileMgr.delFileInThread( arDeleteList);
            }break;

            case 1005:{
                DownloadDBTask dbTask = (DownloadDBTask)event.mMsgData;
                addRestore( dbTask );
            }break;

            case 1006:{
                // task status update
                TaskStatus status = (TaskStatus)event.mMsgData;
                if( UtilBase.isDebug()){
                    if( status.mTaskStatus==3 ){
                        Log.e("error","MSG_DOWNLOAD_TASKINFO_UPDATE->TASK_FAILED" );
                    }
                }

                // Status 4 on a mode 1 task drops its play file and play record; for other modes,
                // files are deleted only if event 1009 registered a pending delete for this task
                // id.
                if( status.mTaskStatus== 4 ){

                    if( status.mTaskMode==1 ){
                        mFileMgr.deletePlayFile( status.mTaskId );
                        mDBMgr.deletePlayTask2DB( status.mAutoId );
                    }
                    else {
                        DownloadDatasProvider.TaskRequestDelete delTask=mDelRawTaskMgr.isDelTaskAndRemove( status.mTaskId );
                        if( delTask!=null ){
                            mFileMgr.delSingleFileInTread ( delTask );
                            mGroupTaskMgr.delSingleFileInThread( delTask );
                        }
                    }

                    Log.e("error","MSG_DOWNLOAD_TASKINFO_UPDATE->TASK_FAILED" );
                }


                // Status 2 ends a plain mode 0 task, while for mode 2 it ends only one segment,
                // and the group's progress decides whether to finish or start the next segment.
                if( status.mTaskStatus== 2 ){

                        DownloadDBTask dbTask=mDBMgr.findTask( status.mAutoId );
                        // dbTask is read without a null check, so the auto id must match a stored
                        // task.
                        if( dbTask.mTaskBase.mTaskMode==0 ) {
                            mDBMgr.UpdateStatus(status.mAutoId, status);

                        DownloadDatasProvider.TaskShowUIInfo TaskShow= DBTask2ShowInfo( dbTask );
                        DownloadTaskEvent postevent = new DownloadTaskEvent(1002, TaskShow);
                        EventBus.getDefault().post(postevent);
                        onTaskDone();
                        }else if( dbTask.mTaskBase.mTaskMode==2 ){
                        // Advances the group and adds the finished segment's bytes to its running
                        // total.
                        int nGroupIndex =mGroupTaskMgr.findTask(status.mSubGroupId);
                        DownloadGroupTask rawTaskGroup = mGroupTaskMgr.getTask(nGroupIndex);
                        rawTaskGroup.nextDownload();
                        rawTaskGroup.mDownloadSize += status.mDownloadSize;

                        // With no known total size, progress is taken from the segment count:
                        // after 3 of 10 segments the percent is (int)(300.0f)/10 = 30; an empty
                        // segment list divides by zero, and the exception is caught.
                        if (rawTaskGroup.mFileTotalSize <= 0) {
                            status.mDownloadSize = rawTaskGroup.mDownloadSize;
                            status.mFileSize= rawTaskGroup.mFileTotalSize;
                            try {
                                status.mPercent =  (int)(rawTaskGroup.getDownloadIndex()*100.0f)/rawTaskGroup.mAllFiles.size() ;
                            }catch(Exception e){

                            }
                        } else {
                            status.mFileSize= rawTaskGroup.mFileTotalSize;
                            status.mDownloadSize=rawTaskGroup.mDownloadSize;
                        }

                        // A finished segment is saved and posted (event 1025) as status 1, because
                        // the task as a whole may still be running.
                        status.mTaskStatus = 1;
                        mDBMgr.UpdateStatus(status.mAutoId, status);

                        DownloadTaskEvent eventGroup = new DownloadTaskEvent(1025, status);
                        EventBus.getDefault().post(eventGroup);

                        int nCurDownloadIndex = rawTaskGroup.getDownloadIndex();
                        // Once the index reaches the segment count, the play list is written, the
                        // task is marked done in the database, and event 1002 carries the play
                        // list as the local URL.
                        if (nCurDownloadIndex >= rawTaskGroup.mAllFiles.size()) {
                            status.mTaskStatus = 2;
                            status.mFileSize= status.mDownloadSize;
                            DownloadTaskEvent eventGroup1 = new DownloadTaskEvent(1026, status);
                            EventBus.getDefault().post(eventGroup1);

                            int nPos = mGroupTaskMgr.findTask(status.mSubGroupId);
                            String strLocalPay = mGroupTaskMgr.getTask(nPos).generatePlay();
                            mDBMgr.UpdateGroupDone(status.mAutoId, strLocalPay,status);

                            DownloadDatasProvider.TaskShowUIInfo TaskShow= DBTask2ShowInfo( dbTask );
                                TaskShow.mLocalUrl=strLocalPay;
                            TaskShow.mStatus.mTaskStatus=2;
                            // With no known total size, the downloaded byte count stands in as the
                            // file size shown to the UI.
                            if( rawTaskGroup.mFileTotalSize<=0){
                                TaskShow.mStatus.mFileSize=status.mDownloadSize;
                            }
                            DownloadTaskEvent postevent = new DownloadTaskEvent(1002, TaskShow);
                            EventBus.getDefault().post(postevent);

                            onTaskDone();

                            LogUtil.d("MSG_DOWNLOAD_TASKINFO_UPDATE:TASK_SUCCESS , TASK DONE ,autoid=",status.mAutoId);
                        }else{
                            // Otherwise the engine is given the next segment through a fresh raw
                            // task pointed at the group's current entry.
                            status.mTaskStatus = 1;
                            DownloadManagerXL.DownloadRawTask RawTask = DBTask2DownloadTask(dbTask);
                            updateGroupRawTask( RawTask,  rawTaskGroup  );
                            mTaskMgr.addRawTask(RawTask) ;
                        }
                        // The segment index and count are saved in both outcomes, so a restart can
                        // resume at the right segment.
                        mDBMgr.saveGroupDownloadIndex( status.mAutoId, nCurDownloadIndex, rawTaskGroup.mAllFiles.size());
                    }
                    // Leaves the case so the generic status save below is not run a second time
                    // for status 2.
                    break;
                }


                // Progress for a running segment is reported for the whole group: bytes already
                // finished plus this segment's bytes, e.g. 40 MB done plus 5 MB gives 45 MB.
                if( status.mTaskMode==2) {
                    int nIndex=mGroupTaskMgr.findTask(status.mSubGroupId);

                    if( nIndex>=0 ) {
                        DownloadGroupTask rawTaskGroup = mGroupTaskMgr.getTask(nIndex);
                        if (rawTaskGroup.mFileTotalSize <= 0) {
                            // A group with one segment takes the engine's reported file size as
                            // its total.
                            if (rawTaskGroup.mAllFiles.size() == 1) {
                                rawTaskGroup.mFileTotalSize = status.mFileSize;
                            }

                            status.mDownloadSize = rawTaskGroup.mDownloadSize + status.mDownloadSize;
                            try {
                                status.mFileSize = rawTaskGroup.mFileTotalSize;
                                status.mPercent = (int) (rawTaskGroup.getDownloadIndex() * 100.0f) / rawTaskGroup.mAllFiles.size();
                            }catch(Exception e){

                            }
                        } else {
                            status.mFileSize= rawTaskGroup.mFileTotalSize;
                            status.mDownloadSize = rawTaskGroup.mDownloadSize + status.mDownloadSize;
                        }

                        DownloadTaskEvent eventGroup = new DownloadTaskEvent(1025, status);
                        EventBus.getDefault().post(eventGroup);
                    }
                }
                // Every other status is saved to the database as reported, after any group
                // adjustment above.
                mDBMgr.UpdateStatus( status.mAutoId, status);

            }break;

            case 1014: {
                // request for a new task
                mLockStopAllPlay.lock();
                // Holding mLockStopAllPlay keeps this enqueue from interleaving with the
                // stop-all-play call of event 1041.
                try {
                    DownloadTaskBase taskbase = (DownloadTaskBase) event.mMsgData;

                    addDownload( taskbase);

                    Log.i("onDownloadEvent", "MSG_DOWNLOAD_REQ_NEWTASK->Url = " + taskbase.mDownloadUrl);
                } finally {
                    mLockStopAllPlay.unlock();
                }

            }break;

            case 1015:{
                // Changes the static save path used for tasks that have no local file yet.
                setSavePath(  (String)event.mMsgData);
            }break;

            case 1016:{
                mDBMgr.loadTaskFromDBInThread();
            }break;


            case 1020:{
                long  nAutoId=( Long)event.mMsgData;
                mDBMgr.findTask( nAutoId );

            }break;

            case 1021:{
                // Queues control 1 for each listed task that has an engine task id above zero;
                // tasks never started in the engine are skipped.
                ArrayList<DownloadDatasProvider.TaskShowUIInfo> arTaskList=(ArrayList<DownloadDatasProvider.TaskShowUIInfo>)event.mMsgData;
                for(int i = 0; i<arTaskList.size(); i++){
                    DownloadDatasProvider.TaskShowUIInfo taskShow=arTaskList.get(i);
                    if(taskShow.mStatus.mTaskId>0){
                        mTaskMgr.addTaskRawControl( taskShow.mStatus.mTaskId, 1 );
                    }
                }

            }break;

            case 1013:{
                DownloadDatasProvider.TaskShowUIInfo TaskControl=(DownloadDatasProvider.TaskShowUIInfo)event.mMsgData;
                // Queues control 1 for a single task's engine id without checking it.
                mTaskMgr.addTaskRawControl(TaskControl.mStatus.mTaskId, 1);
            }break;

            case 1032:{
                DownloadDBTask dbTask=(DownloadDBTask)event.mMsgData;
                DownloadDatasProvider.TaskShowUIInfo TaskShow=DBTask2ShowInfo(dbTask );
                // Reposts the stored task to listeners with status 2 and then refreshes the
                // download count.
                TaskShow.mStatus.mTaskStatus=2;
                DownloadTaskEvent postevent = new DownloadTaskEvent(1002, TaskShow);
                EventBus.getDefault().post(postevent);
                mDBMgr.postDownloadCountInThread();
            }break;

            case 1036:{
                mDBMgr.postDownloadCountInThread( );
            }break;

            case 1009: {
                // delete tasks
                ArrayList<DownloadDatasProvider.TaskRequestDelete>  arDeleteList=(ArrayList<DownloadDatasProvider.TaskRequestDelete>)event.mMsgData;
                // Removes the rows from the database (flag false), sends control 2 for every task,
                // and registers each pending delete so its files go when the engine reports status
                // 4.
                mDBMgr.deleteTaskFromDBInThread( arDeleteList,false );

                int nRunningCount=0;
                for( int i=0;i<arDeleteList.size();i++){
                    long nTaskId=arDeleteList.get(i).mTaskId;
                    mTaskMgr.addTaskRawControl(nTaskId, 2);
                    mDelRawTaskMgr.addDelTask( arDeleteList.get(i) );
                    if( nTaskId>0 ){
                        ++nRunningCount;
                    }
                }
                mFileMgr.delFileInThread( arDeleteList);
                // If any deleted task had an engine id, a download slot may be free, so onTaskDone
                // queues the next waiting task.
                if( nRunningCount>0 ) {
                    onTaskDone();
                }

            }break;

            case 1012: {
                DownloadDatasProvider.TaskShowUIInfo dbTask=(DownloadDatasProvider.TaskShowUIInfo)event.mMsgData;
                addRestartInfo(  dbTask );
            }break;


            case 1011:{
                TaskCookFeedback TaskInfo=(TaskCookFeedback)event.mMsgData;
                // Only feedback carrying error code 9000 is stored, and where it goes depends on
                // the task mode.
                if( TaskInfo.nErrorCode== 9000 ){
                    if(TaskInfo.mTaskMode ==0 ) {
                        mDBMgr.UpdateTaskFeedback( TaskInfo);
                    }else if(TaskInfo.mTaskMode==2 ){
                        mGroupTaskMgr.UpdateTaskFeedback( TaskInfo);
                    }else if(TaskInfo.mTaskMode==1 ){
                        mDBMgr.UpdateTaskFeedback( TaskInfo);
                        mFileMgr.addPlayFile( TaskInfo);
                        mTaskMgr.setPlayTaskId( TaskInfo.nTaskId );
                    }
                }

            }break;

            case 1022:{
                // start all, up to the maximum number of downloads
                ArrayList<DownloadDatasProvider.TaskShowUIInfo> arTaskList=(ArrayList<DownloadDatasProvider.TaskShowUIInfo>)event.mMsgData;

                // Queues restartable tasks, skipping nulls, mode 9 and status 1, and stops at the
                // engine's maximum; with a maximum of 3 and 5 candidates, only the first 3 are
                // queued.
                int nCount=0;
                for( int i = 0; i<arTaskList.size(); i++){
                    DownloadDatasProvider.TaskShowUIInfo taskShow=arTaskList.get(i);
                    if( taskShow!=null && taskShow.mTaskMode!=9 && taskShow.mStatus.mTaskStatus!=1 ) {
                        addRestartInfo( taskShow );
                        ++nCount;
                        if( nCount>=mTaskMgr.getMaxDownloadTaskCount()){
                            break;
                        }
                    }
                }

            }break;


            // Taken under mLockStopAllPlay so that no new-task request is queued in the middle of
            // the stop.
            case 1041:{
                mLockStopAllPlay.lock();
                try {
                    mTaskMgr.stopAllPlayTask();
                }
                finally {
                    mLockStopAllPlay.unlock();
                }
            }break;

            case 1026: {
                TaskStatus mMsgData = (TaskStatus)event.mMsgData;
            }break;



            case 1031:{
                long nTaskId=(Long)event.mMsgData;
                // Stops the engine task and releases the play slot only when its database row is
                // mode 1; the cook's mode is also refreshed from the database.
                DownloadManagerBase.TaskCook cook = mTaskMgr.findTaskCook( nTaskId  );
                boolean bStop=false;
                if( cook!=null) {
                    DownloadDBTask dbTask = mDBMgr.findTask(cook.mAutoId);
                    if (dbTask != null) {
                        cook.mTaskMode = dbTask.mTaskBase.mTaskMode;
                        if (dbTask.mTaskBase.mTaskMode == 1) {
                            bStop=true;
                        }
                    }
                }
                if( bStop ) {
                    mTaskMgr.addTaskRawControl(nTaskId, 1);
                    mTaskMgr.releasePlayTaskId();
                }


            }break;

            case 1040: {
                NetworkInfo networkInfo = (NetworkInfo)event.mMsgData;
                if (networkInfo != null) {
                    boolean bAllowed = false;
                    // Wi-Fi always allows downloads; any other connection uses the stored
                    // non-Wi-Fi setting, and a null NetworkInfo leaves the setting unchanged.
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        bAllowed = true; // WiFi always allowed;
                    } else {
                        bAllowed = CacheSettingUtil.getAllowNonWifiInSP(mContext);
                    }

                    mTaskMgr.setNetworkAllowed(bAllowed);
                }

            }break;
       }

    }

    /**
     * Handles the 1101–1198 play-history messages by forwarding the payload to the play-history
     * database manager.
     */
    public void onPlayHistoryEvent( DownloadTaskEvent event ){
        switch( event.mMsgType){

            case 1101:{
                mPlayHistoryDBMgr.restoreInThread();
            }break;

          case 1104:{
                PlayHistoryBase base = (PlayHistoryBase)event.mMsgData;
                mPlayHistoryDBMgr.saveNewHistory( base);
            }break;

            case 1105:{
                long nAutoId = (Long)event.mMsgData;
                mPlayHistoryDBMgr.deleteHistory( nAutoId);
            }break;

            case 1106:{
                PlayHistoryDBManager.PlayHistoryStatus status=(PlayHistoryDBManager.PlayHistoryStatus)event.mMsgData;
                mPlayHistoryDBMgr.updateStatus( status.mAutoId,status.mPlaySeconds);
            }break;

            case 1108: {
                ArrayList<DownloadDatasProvider.TaskRequestDelete>  arDeleteList=(ArrayList<DownloadDatasProvider.TaskRequestDelete>)event.mMsgData;
                mPlayHistoryDBMgr.deleteHistoryInThread( arDeleteList );

            }break;

        }

    }

    /**
     * Handles the 1501–1598 favorite messages; the payload type depends on the message.
     */
    public void onMyFavoriteEvent( DownloadTaskEvent event ){
        switch( event.mMsgType){

            case 1501:{
                mMyFavoriteDBMgr.restoreInThread();
            }break;

            case 1504:{
                MyFavoriteBase base = (MyFavoriteBase)event.mMsgData;
                mMyFavoriteDBMgr.saveNewFavorite( base);
            }break;

            case 1505:{
                long nAutoId = (Long)event.mMsgData;
                mMyFavoriteDBMgr.deleteFavorite( nAutoId);
            }break;

            case 1508: {
                ArrayList<DownloadDatasProvider.TaskRequestDelete>  arDeleteList=(ArrayList<DownloadDatasProvider.TaskRequestDelete>)event.mMsgData;
                mMyFavoriteDBMgr.deleteFavoriteInThread( arDeleteList );

            }break;

            case 1510:{
                MyFavoriteBase base = (MyFavoriteBase)event.mMsgData;
                mMyFavoriteDBMgr.deleteFavoriteFilm( base.mFilmId );
            }break;

        }

    }

    /**
     * Handles the 1301–1398 cache messages; only 1301 triggers a load of play records from the
     * database.
     */
    public void onClearCache(DownloadTaskEvent event) {
        switch( event.mMsgType){
            case 1301:{
                mDBMgr.loadPlayFromDBInThread();
            }break;
        }
    }

    /**
     * Handles the 1401–1498 app messages: a free-space check for 1401 and 1403, and hot keywords
     * for 1404.
     */
    public void onAppMsg( DownloadTaskEvent event){
        switch( event.mMsgType) {

            case 1401:
            case 1403: {

                // Each event starts its own thread, and the synchronized block locks that thread's
                // Runnable, not this manager.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // This requires file IO, we're putting it in a thread
                        synchronized (this) {
                            // Below the minimum free space, the play cache is measured and
                            // reported in event 1402 along with the free size.
                            long nFreeSize = mSpaceChecker.getFreeSpaceSize();
                            if (nFreeSize < mSpaceChecker.getMinSpaceSize()) {

                                DownloadDBManager.CacheFileSize cacheSize = new DownloadDBManager.CacheFileSize();
                                cacheSize.mFreeSize = nFreeSize;
                                ArrayList<String> arFiles = new ArrayList<>();
                                DownloadDBManager.getPlayCache(mContext, cacheSize, arFiles);

                                DownloadTaskEvent e = new DownloadTaskEvent(1402, cacheSize);
                                EventBus.getDefault().post(e);
                            }
                        }
                    }
                });
                thread.start();
                break;
            }

            case 1404:{
                int nKeywordCount = (Integer)event.mMsgData;
                mHotKeywordsMgr.onReqKeywords( nKeywordCount);

            }break;
        }

    }

    /**
     * Routes by exclusive ranges: 1000, 1099, 1100 and 1199 match no branch, and neither does
     * anything from 1200 to 1299, so those events are dropped.
     */
    public void onEvent( DownloadTaskEvent event){


        if( event.mMsgType>1000 &&  event.mMsgType<1099){
            onDownloadEvent(  event);
        }else if( event.mMsgType>1100 &&  event.mMsgType<1199) {
            onPlayHistoryEvent( event );
        }else if( event.mMsgType>1300 &&  event.mMsgType<1399) {
            onClearCache( event );
        }else if( event.mMsgType>1400 &&  event.mMsgType<1499) {
            onAppMsg(event);
        }else if( event.mMsgType>1500 &&  event.mMsgType<1599) {
            onMyFavoriteEvent( event );
        }

    }


    /**
     * Forwards to the database manager's restoreTask.
     */
    public void restoreTaskFromDB( ){

        mDBMgr.restoreTask();
    }

    /**
     * Builds a play-history record from a stored task and posts it as event 1104, which
     * onPlayHistoryEvent saves when the event reaches this manager's onEvent.
     */
    public  void Test_SendPlayHistory( DownloadDBTask  task ) {
        PlayHistoryBase base=new PlayHistoryBase();
        base.mFilmId=task.mTaskBase.mFilm_id;
        base.mImage_url=task.mTaskBase.mImgPath;
        base.mLocal_path=task.mTaskBase.mLocalUrl;
        base.mDownload_url=task.mTaskBase.mDownloadUrl;
        base.mFilm_stage_id=task.mTaskBase.mFilm_stage_auto_id;
        base.mFilm_stage_index=task.mTaskBase.mFilm_stage_index;
        base.mFilm_stage_name=task.mTaskBase.mFilm_stage_name;
        base.mFilm_seconds=task. mTaskBase.mFilm_seconds;
        base.mName=task.mTaskBase.mName;

        DownloadTaskEvent event = new DownloadTaskEvent(1104, base );
        EventBus.getDefault().post(event);
    }

    /**
     * Points a raw task at the group's current segment URL, file name, folder and subgroup id.
     */
    public void updateGroupRawTask( DownloadManagerXL.DownloadRawTask rawTask, DownloadGroupTask  group  ){

        rawTask.mStrUrl=group.curUrl();
        rawTask.mFileName=group.curLocalName();
        rawTask.mSavePath=group.LocalPath();
        rawTask.mSubGroupID=group.mSubGroupId ;
        // Create mode 1 makes the engine use the given folder and file name instead of the shared
        // save path.
        rawTask.mCreateMode=1;
        if( UtilBase.isDebug() ){
            if( rawTask.mStrUrl.isEmpty() ){
                Log.e("error","updateGroupRawTask->URL is emprty");
            }
        }
    }

    /**
     * Queues the next waiting tasks from the database for restart; mLockNextTask keeps two
     * completions from scanning at the same time.
     */
    public void onTaskDone(){


             mLockNextTask.lock();
                try {
                    List<DownloadHistory> DownloadList = mDBMgr.getNextTask();

                    for (int i = 0; i < DownloadList.size(); i++) {
                        DownloadHistory entity = DownloadList.get(i);
                        DownloadDBTask dbTask = DownloadDBManager.Entity2Task(entity);
                        // A row that cannot be converted ends the whole scan, not just this entry.
                        if (dbTask == null) {
                            return;
                        }

                        // Reaching a row with status 2 also ends the scan, so rows after it are
                        // not queued here.
                        if (dbTask.mTaskBase.mStatus.mTaskStatus == 2) {
                            return;
                        }

                            // Tasks the engine already holds for this URL are skipped; others are
                            // queued with their derived save folder.
                            DownloadManagerBase.TaskCook cook = mTaskMgr.findTaskCook(dbTask.mTaskBase.mInitUrl);
                            if (cook == null) {
                                DownloadDatasProvider.TaskShowUIInfo info = DBTask2ShowInfo(dbTask);
                                if (info != null) {
                                    info.mLocalUrl = getSaveFolder(dbTask.mTaskBase);
                                    addRestartInfo(info);
                                    LogUtil.d("onTaskDone:next task , autoid=", info.mAutoId);
                                }
                                // The scan stops as soon as downloads are no longer allowed, after
                                // queuing at most the current task.
                                if( ! mTaskMgr.isAllowDownload() ){
                                    break;
                                }
                            }

                    }
                }finally {
                    mLockNextTask.unlock();
                }

    }

}
