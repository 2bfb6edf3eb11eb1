/*
 * Links playback screens to the download subsystem over the default EventBus. download() builds a
 * DownloadTaskBase and posts it, and the answers come back as DownloadTaskEvents that an
 * OnBtTaskHandler subclass turns into callbacks. The handler keeps a play task id, a download task
 * id and an initialized flag through abstract accessors. Feedback events are matched to this
 * handler by init URL and set those ids, and later status events are matched by the stored play
 * task id. Progress is reported through onPrepareProgress until the downloaded fraction passes a
 * threshold, then onPrepared fires once, and after that onInitPlayPosProgress takes over.
 */
package com.quamevan.player.utils;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.DownloadTaskBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.TaskCookFeedback;
import com.quamevan.player.common.download.TaskStatus;
import com.quamevan.player.download.DownloadMainManager;
import com.altevia.player.db.film.bean.FilmMain;
import com.altevia.player.db.film.bean.FilmStage;

import org.greenrobot.eventbus.EventBus;

public class VideoPlayController {
    /**
     * This is the fraction of the file size passed to onPrepared as the buffer size. For a
     * 1,000,000,000-byte file it gives 2,000,000.
     */
    private static final double btCachePercentage = 0.002;
    /**
     * The downloaded fraction must exceed this value before the play task counts as prepared.
     */
    private static final double initCachePercentage = 0.0001;

    /**
     * film must be non-null because it is dereferenced. A null stage passes a null stage id and
     * name, so the task carries no stage fields.
     */
    public static void download(int taskMode, String url, String init_url, FilmStage stage, FilmMain film) {
        download(taskMode,url, init_url, film.getSource(), film.getFilm_id(), stage == null ? null:stage.getId(), stage != null ? stage.getName():null, film.getId(), film.getImageurl(), film.getName());
    }

    public static void download(int taskMode, String url, String init_url, String source, String film_id, Long film_stage_id, String stage_name, Long film_id_int, String img_path, String name) {
        DownloadTaskBase task = new DownloadTaskBase();
        task.mSource = source;
        task.mDownloadUrl = url;
        task.mInitUrl = init_url;
        task.mFilm_id = film_id;
        // The stage fields are copied only when a stage id exists. Otherwise stage_name is
        // ignored.
        if (film_stage_id != null) {
            task.mFilm_stage_auto_id = film_stage_id;
            task.mFilm_stage_name = stage_name;
        }
        task.mFilm_auto_id = film_id_int;
        task.mStatus = new TaskStatus();
        task.mStatus.mTaskStatus = 1;
        task.mImgPath = img_path;
        task.mName = name;
        // Nothing is returned here. The outcome arrives later as DownloadTaskEvents handled by
        // OnBtTaskHandler.handleBtDownloadEvent.
        task.mTaskMode = taskMode;

        // 1014: add a new download task
        DownloadTaskEvent download_msg = new DownloadTaskEvent(1014, task);
        EventBus.getDefault().post(download_msg);
    }


    /**
     * Subclasses store the play task id, the download task id and the initialized flag behind the
     * abstract accessors. handleBtDownloadEvent reads and writes them while routing each event to
     * the callbacks.
     */
    public static abstract class OnBtTaskHandler {
        public abstract long getPlayTaskId();
        public abstract void setPlayTaskId(long id);

        public abstract long getDownloadTaskId();
        public abstract void setDownloadTaskId(long id);

        public abstract boolean isHasInitialized();
        public abstract void setHasInitialized(boolean flag);

        public abstract void onInitialized(String playUrl);
        public abstract void onInitializedError(int errorcode, String msg);

        public abstract void onPrepared(int bufferSize);//probing finished, bytes to buffer before playback
        public abstract void onPrepareProgress( long percent, int totalSmall100, String strL, String strR);
        public abstract void onTaskExists();

        //optional method
        public boolean ifShowProgressAfterBtPrepared(){
            return false;
        }

        public void onPureDownloadStarted() {}
        public void onPureDownloadFailed(int errorcode) {}

        public void onInitPlayPosProgress(long percent, int totalSmall100, String strL, String strR) {

        }

        public abstract void onOtherUnhandledEvent(DownloadTaskEvent msg);

        /**
         * autoid_authority is unboxed for events of type 1017, so it must be non-null whenever
         * such events can arrive. urlAuthority is compared with the init URL of feedback events to
         * tell this handler's tasks from other tasks.
         */
        public void handleBtDownloadEvent(DownloadTaskEvent msg, Long autoid_authority, String urlAuthority) {
            switch (msg.mMsgType) {
                case 1006 :
                    if (msg.mMsgData instanceof TaskStatus) {
                        TaskStatus task_status = (TaskStatus) msg.mMsgData;

                        // Status events can only match after a 1011 or 1034 feedback event has
                        // stored the play task id.
                        if (this.getPlayTaskId() == task_status.mTaskId) {
                            if (task_status.mTaskStatus == 4
                                || task_status.mTaskStatus == 3) {
                                // Statuses 3 and 4 are reported as errors. When no message text is
                                // found, the numeric code is used as the text.
                                String strError = DownloadMainManager.getTaskError(UtilBase.getAppContext(), task_status.mErrorCode);
                                if (strError == null) {
                                    strError = "" + task_status.mErrorCode;
                                }
                                this.onInitializedError(task_status.mErrorCode,strError);

                            } else {
                                // This is the downloaded share of the file, from 0 to 1.
                                double percent = (double) task_status.mDownloadSize * 1.0 / (double) task_status.mFileSize * 1.0;
                                // This branch handles the first status past the threshold. The
                                // flag is set before onPrepared, so the branch runs only once. For
                                // example, 200,000 of 1,000,000,000 bytes gives 0.0002, which is
                                // above 0.0001, so onPrepared receives 2,000,000.
                                if (!isHasInitialized() && percent > initCachePercentage) {
                                    int file_size_part = (int) (task_status.mFileSize * btCachePercentage);

                                    setHasInitialized(true);
                                    onPrepared(file_size_part);
                                } else if (!isHasInitialized()){
                                    // Progress toward the threshold is scaled to 0..100. For
                                    // example, 50,000 of 1,000,000,000 bytes gives 0.00005 * 100 /
                                    // 0.0001 = 50. Any value outside 0..100 is reported as 100.
                                    int percent100 = (int) (percent * 100 / initCachePercentage);
                                    if (percent100 < 0 || percent100 > 100) {
                                        percent100 = 100;
                                    }
                                    // The first argument carries the download speed, not the
                                    // percentage.
                                    this.onPrepareProgress(task_status.mDownloadSpeed,percent100,
                                            TextUtil.formatSize(task_status.mDownloadSpeed) + "/s  ",
                                            percent100 + "%");
                                } else if (!ifShowProgressAfterBtPrepared()){
                                    this.onInitPlayPosProgress(task_status.mDownloadSpeed,0,
                                            TextUtil.formatSize(task_status.mDownloadSpeed) + "/s  ",
                                            "");
                                }
                            }
                        }
                    }
                    break;
                case 1017:
                    if (msg.mMsgData instanceof DownloadTaskBase) {
                        DownloadTaskBase task = (DownloadTaskBase) msg.mMsgData;
                        // Only a task whose film auto id equals autoid_authority counts as
                        // existing for this handler.
                        if (autoid_authority.longValue() == task.mFilm_auto_id) {
                            this.onTaskExists();
                        }
                    }
                    break;
                case 1011 :
                case 1034 :
                    if (msg.mMsgData instanceof TaskCookFeedback) {
                        TaskCookFeedback feedback = (TaskCookFeedback)msg.mMsgData;

                        // mode 1: play task; modes 0 and 2: download-only tasks
                        if (feedback.mTaskMode == 1
                                && !TextUtil.isEmpty(feedback.mInitUrl)
                                && feedback.mInitUrl.equals(urlAuthority)) {
                            this.setPlayTaskId(feedback.nTaskId);
                            if (feedback.nErrorCode == 9000) {
                                this.onInitialized(feedback.mPlayUrl);
                                LogUtil.d("Succeed add new Task:", feedback.nTaskId, feedback.mPlayUrl);
                            } else {
                                String strError = DownloadMainManager.getTaskError(UtilBase.getAppContext(), feedback.nErrorCode);
                                if (strError == null) {
                                    strError = "" + feedback.nErrorCode;
                                }
                                this.onInitializedError(feedback.nErrorCode,strError);
                            }
                        } else if (this.getDownloadTaskId() != feedback.mAutoId
                                && (feedback.mTaskMode == 0
                                    || feedback.mTaskMode == 2)
                                && !TextUtil.isEmpty(feedback.mInitUrl)
                                && feedback.mInitUrl.equals(urlAuthority)) {
                            this.setDownloadTaskId(feedback.mAutoId);
                            if (feedback.nErrorCode == 9000) {
                                this.onPureDownloadStarted();
                            } else {
                                this.onPureDownloadFailed(feedback.nErrorCode);
                            }
                        } else {
                            LogUtil.d("Strange feedback",feedback.mTaskMode, feedback.strUrl+"\n", urlAuthority);
                        }
                    }
                    break;
                case 1402:
                    // Type 1402 is passed on whole, and every other unlisted type is ignored.
                    this.onOtherUnhandledEvent(msg);
                    break;
                default:break;
            }
        }
    }

    public static void sendStopBtDownloadEvent(Long mPlayTaskId) {
        // 1041: request deletion of the task
        DownloadTaskEvent echoMsg = new DownloadTaskEvent(1041, mPlayTaskId);
        EventBus.getDefault().post(echoMsg);
    }

    /**
     * This is the static form of the handler method, and listener must be non-null.
     */
    public static void handleBtDownloadEvent(DownloadTaskEvent msg,OnBtTaskHandler listener, Long autoid_authority, String urlAuthority) {
        listener.handleBtDownloadEvent(msg,autoid_authority, urlAuthority);
    }

}
