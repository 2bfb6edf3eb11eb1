/*
 * Runs the video player screen. A sticky PlayVideoEvent picks a film and an optional stage. A
 * chain of single-task background runners and EventBus posts then turns it into a playable URL,
 * then a start position, then playback. Work moves between background tasks and this fragment's
 * main-thread subscribers through VideoInitEvent (action 0, then 2), NewVideoInfo and CommonEvent.
 * Each play event gets a fresh id, stored as identify, and each step compares that id with
 * playVideoEvent's id so work left over from an older event is dropped. Play history is saved each
 * second by MHandler, and also on pause and on player errors.
 */
package com.quamevan.player.play;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.activity.BaseActivity;
import com.quamevan.player.app_clink.dlna.ControlInputData;
import com.quamevan.player.app_clink.fragment.DevicesFragment;
import com.quamevan.player.common.BitmapUtil;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.NetUtil;
import com.quamevan.player.common.SnackbarUtil;
import com.quamevan.player.common.StringEncodeFunction;
import com.quamevan.player.common.TaskManager;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.VideoUtil;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.download.DownloadDBTask;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.TaskCookFeedback;
import com.quamevan.player.common.event.PlayerStickyEvent;
import com.quamevan.player.common.plugins.NewVideoInfo;
import com.quamevan.player.common.plugins.NewVideoInfoResult;
import com.quamevan.player.common.plugins.PluginMidWareManager;
import com.quamevan.player.common.widget.CustomDialogFragment;
import com.quamevan.player.common.widget.PopupTip;
import com.quamevan.player.common.widget.Spinner;
import com.quamevan.player.common.widget.ripple.CustomSharedBt;
import com.quamevan.player.common.widget.ripple.RippleCheckBox;
import com.quamevan.player.common.widget.ripple.RippleImageButton;
import com.quamevan.player.download.DownloadDBManager;
import com.quamevan.player.download.MyFavoriteBase;
import com.quamevan.player.download.MyFavoriteDBManager;
import com.quamevan.player.download.PlayHistoryBase;
import com.quamevan.player.download.PlayHistoryDBManager;
import com.quamevan.player.download.view.NoSpaceDialog;
import com.quamevan.player.paly.PlayVideoEvent;
import com.quamevan.player.play.controller.PlayerListener;
import com.quamevan.player.play.controller.PlayerOperator;
import com.quamevan.player.play.controller.PlayerPresenter;
import com.quamevan.player.play.widget.SuperPlayer;
import com.quamevan.player.receiver.BatteryChangedReceiver;
import com.quamevan.player.utils.EpisodeUtils;
import com.quamevan.player.utils.ShareUtil;
import com.quamevan.player.utils.VideoPlayController;
import com.quamevan.player.utils.ViewPromptPlayHisManager;
import com.bumptech.glide.Glide;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.altevia.player.db.film.FilmDBUtil;
import com.altevia.player.db.film.bean.FilmMain;
import com.altevia.player.db.film.bean.FilmStage;
import com.altevia.player.db.user.bean.PlayHistory;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.Pair;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoPlayBaseFragment extends BaseFragment implements View.OnClickListener,
        BaseActivity.OnFragmentInteractionListener, CompoundButton.OnCheckedChangeListener, SuperPlayer.OnTimesErrorComplete {
    /**
     * Failure codes shown in toasts. 1004 is used when there is no play event. 1001 and 1002 are
     * used when the play URL is empty, for a source_flag 1 film and for any other film. 1000 is
     * used when parsing failed for a source the plugin layer supports, and it is also the report
     * code when parsing returned nothing. 1003 is public so other classes can use it.
     */
    final int E_MISS_CODE_INFO = 1004;
    final int E_CODE_PARSER_BT_F = 1001;
    final int E_CODE_PARSER_PG_F = 1002;
    public final static int E_CODE_PARSER_PG_VIDEO = 1003;
    final int E_CODE_PARSER_PG_UNKNOWN = 1000;
    /**
     * Key for the single TaskManager that runs VideoPlayTask. That manager is cancelled in
     * onDestroyView and resetVideoInfo.
     */
    private final String KEY_V_PARSER_TM = "KEY_V_PARSER_TM";
    private static final String TAG = "VideoPlayBaseFragment";
    private BatteryChangedReceiver batteryChangedReceiver;
    private PlayerPresenter playerPresenter;
    /**
     * Passed, together with every DownloadTaskEvent, to VideoPlayController.handleBtDownloadEvent.
     * It reads and writes hasInitialized, playTaskId and downloadTaskId through its accessors.
     */
    private MOnBtTaskHandler mOnBtTaskHandler = new MOnBtTaskHandler();
    /**
     * Stays false until startInitEpisodes builds an episode list. While it is false, startPlay
     * rebuilds the related videos, info and episodes. Only films with stage_count > 0 set it to
     * true, so a film without stages rebuilds them on every startPlay.
     */
    private boolean baseInfoInitialized = false;
    private boolean hasInitialized;
    /**
     * -1 means no task. downloadTaskId is written only through MOnBtTaskHandler.
     */
    private long downloadTaskId = -1;
    /**
     * -1 means no task. The value comes through MOnBtTaskHandler and is reset to -1 by
     * sendStopBtDownloadEvent. download() uses mode 0 only while this is positive.
     */
    private long playTaskId = -1;
    /**
     * Last row read by getPlayHistory. Every history lookup overwrites it. The play-event task
     * reads it right after getPlayHistoryPosition to tell whether the film was watched to its end.
     */
    private PlayHistory playHistory;
    /**
     * Position to resume at; -1 means none. It is restored from saved state and refreshed by each
     * MHandler tick while playing. It goes back to -1 once onEventReceived has used it, once
     * resumePlay succeeds, or when startPlayTask begins a new play.
     */
    private int currentPlayPosition = -1;
    private String description;
    RippleImageButton dlBtn;
    ViewGroup episodeContainer;
    /**
     * Subscription of the one-second clock from startClock; disposed in onDestroyView.
     */
    private Disposable lockDispose;
    private VideoPlayEpisodeFragment episodeFragment;
    /**
     * Created fresh by startPlayTask for each play. It is passed to reportPlayCount when a reset
     * event arrives and in onDestroyView, and it is exposed to the episode fragment.
     */
    private VideoBaseInfoReportUtil.PlayDurationExt playDurationExt;
    private VideoBaseInfoReportUtil videoBaseInfoReportUtil;
    RippleCheckBox favoriteBtn;
    RippleCheckBox urgeUpdateBtn;
    RelativeLayout urgeUpdateRl;
    CustomSharedBt shareBtn;
    ViewGroup relatedContainer;
    Spinner origin;
    private PlayerOperator playerOperator;
    /**
     * Created once, on the main thread, by the first SendHistoryEvent, so it is bound to the main
     * looper. Before that it is null.
     */
    private MHandler sendHistoryHandler = null;
    /**
     * Guards identify. Identify is written on a background task in onEventReceivedPlayEvent and
     * read on the main thread and on other tasks.
     */
    private Lock idLock = new ReentrantLock();
    /**
     * Id of the latest play event. Steps that find playVideoEvent carrying another id stop.
     */
    private int identify;
    private TaskManager videoParserTaskManager;
    /**
     * Runs the background part of onEventReceivedPlayEvent. Each of the task managers below is
     * taken from TaskManager.getInstance by its own key.
     */
    private TaskManager initPlayEventTm;
    private TaskManager initPlayUrlTM;
    private TaskManager initPlayPosTM;
    ScrollView scrollView;
    /**
     * The event being played. initPlayEvent replaces it on a background task, and most handlers
     * read it without a lock.
     */
    private PlayVideoEvent playVideoEvent;
    ViewGroup prefContainer;
    /**
     * Pending 5000 ms timer of showBtDlPopup. It is disposed before a new timer starts, so only
     * one timer is ever pending.
     */
    private Disposable dispose;
    private MyFavoriteDBManager myFavoriteDBManager;
    private View contentView;
    /**
     * Open share sheet. It is closed before a new one opens and in onDestroyView.
     */
    private ShareAction mShareWindow = null;
    private ImageView mImgClink = null;
    /**
     * Filled by the share click: url is encoded into the link request, play_url holds the fetched
     * link, and img_url holds the thumbnail.
     */
    private String url;
    private String mShareTitle;
    private String play_url;
    private String img_url;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 2 * 60 * 60 * 1000 = 7,200,000, which is two hours when read as milliseconds.
        keepAwake(2 * 60 * 60 * 1000L, "tag");
        contentView = inflater.inflate(R.layout.fragment_video_play, container, false);
        return contentView;
    }

    /**
     * Creates the player helpers and looks up the controls. Every handler that touches these
     * fields depends on this running first, which is why onViewCreated calls it before registering
     * for events.
     */
    private void bindView(View contentView) {
        playerOperator = new PlayerOperator();
        playerPresenter = new PlayerPresenter(contentView);
        videoBaseInfoReportUtil = new VideoBaseInfoReportUtil();
        playerOperator.initPlayerViews(contentView);
        shareBtn = (CustomSharedBt) contentView.findViewById(R.id.video_play_handle_share_btn);
        dlBtn = (RippleImageButton) contentView.findViewById(R.id.video_play_handle_dl_btn);
        urgeUpdateBtn = (RippleCheckBox) contentView.findViewById(R.id.video_play_handle_urge_update_btn);
        urgeUpdateRl = (RelativeLayout) contentView.findViewById(R.id.video_play_handle_urge_update_rl);
        favoriteBtn = (RippleCheckBox) contentView.findViewById(R.id.video_play_favorite_btn);
        origin = (Spinner) contentView.findViewById(R.id.video_play_handle_origin);
        scrollView = (ScrollView) contentView.findViewById(R.id.sv_player);
        episodeContainer = (ViewGroup) contentView.findViewById(R.id.video_play_episode);
        relatedContainer = (ViewGroup) contentView.findViewById(R.id.video_play_related_container);
        prefContainer = (ViewGroup) contentView.findViewById(R.id.video_play_pref_container);
        mImgClink = (ImageView) contentView.findViewById(R.id.mediacontroller_clink_screen);
        // The cast button is shown only in debug builds; in release builds it is hidden.
        if (UtilBase.isDebug()) {
            mImgClink.setVisibility(View.VISIBLE);
        } else {
            mImgClink.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveStateWhenPaused(Bundle outState) {
        super.onSaveInstanceState(outState);
        //save resume position
        outState.putLong("current_play_position", playerOperator.getCurrentPosition());
        // Each id is saved only when its object is loaded. The restore path checks for > 0, so a
        // missing key and the default -1 are both ignored.
        if (playVideoEvent != null && playVideoEvent.getFilmStage() != null) {
            outState.putLong("stage_id", playVideoEvent.getFilmStage().getId());
        }
        if (playVideoEvent != null && playVideoEvent.getFilmMain() != null) {
            outState.putLong("film_auto_id", playVideoEvent.getFilmMain().getId());
        }
    }

    @Override
    public void onRestoreSaveStateWhenResume(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // -1 means not saved. The ids are applied only when they are positive and no film has been
        // loaded yet, so a live event is never replaced by stale ids.
        long filmID = -1, stageID = -1;
        if (savedInstanceState != null) {
            currentPlayPosition = (int) savedInstanceState.getLong("current_play_position", -1);
            filmID = savedInstanceState.getLong("film_auto_id", -1);
            stageID = savedInstanceState.getLong("stage_id", -1);
        } else {
            currentPlayPosition = -1;
        }
        // Keeps the current event when there is one. Otherwise it creates a new event that carries
        // only the restored ids.
        playVideoEvent = playVideoEvent == null ? new PlayVideoEvent() : playVideoEvent;
        if (playVideoEvent.getFilmMain() == null) {
            if (filmID > 0) {
                playVideoEvent.setFilmID(filmID);
            }
            if (stageID > 0) {
                playVideoEvent.setFilmStageId(stageID);
            }
        }

        // When the player resumes from the saved position, that position is cleared so
        // onEventReceived does not seek to it a second time.
        boolean ifResumed = playerOperator.resumePlay(currentPlayPosition);
        if (ifResumed) {
            currentPlayPosition = -1;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unregisterEventBus();
        // Posted as sticky, so a subscriber that registers later still gets the request to hide
        // the play-history prompt.
        EventBus.getDefault().postSticky(new ViewPromptPlayHisManager.HidePromptPlayHisEvent(true));
        videoParserTaskManager = TaskManager.getInstance(KEY_V_PARSER_TM, 1);
        bindView(view);
        // Controls start locked. enableOptBasedOnVideoInfo unlocks them only after the first play
        // event's info has loaded.
        disableOptBasedOnVideoInfo();
        Activity activity = getActivity();
        // When the screen opens in landscape, the window goes full screen, the player is enlarged,
        // and the sensor may then rotate freely.
        if (activity != null && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requestScreenOrientation(false);
            playerOperator.makePlayerFullScreen();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
        dlBtn.setOnClickListener(this);
        playerOperator.setRetryBtnOnclickListener(this);
        urgeUpdateBtn.setOnCheckedChangeListener(this);
        favoriteBtn.setOnCheckedChangeListener(this);
        initPlayerControllerView(view);
        mImgClink.setOnClickListener(this);
        myFavoriteDBManager = new MyFavoriteDBManager(getContext());
        // Keeps the screen on while this view exists; onDestroyView clears the flag.
        if (getActivity() != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        playerOperator.showPlayerInitViews(getContext(), TextUtil.getString(R.string.initializing));
        // Registering delivers any pending sticky PlayVideoEvent at once, and that starts
        // playback. It comes after bindView and the listener setup because that handler touches
        // dlBtn, the player and the other controls.
        registerEventBus();//start play video
        lockDispose = startClock();
        // Paired with unregisterVolumeChangeReceiver in onDestroyView.
        playerOperator.registerVolumeChangeReceiver(getContext());
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventReceivedPlayEvent(final PlayVideoEvent event) {
        // The film a reset event leaves is reported as changeStage reports a stage, before the
        // reports are disabled for the new film.
        if (event.isReset() && playVideoEvent != null && playDurationExt != null) {
            VideoBaseInfoReportUtil.reportPlayCount(getContext(), playVideoEvent, playDurationExt);
        }
        // Controls are locked again for each new event, until the background task below has loaded
        // its film.
        disableOptBasedOnVideoInfo();
        if (sendHistoryHandler != null) {
            // Stops the previous event's history ticks and removes any pending tick. The
            // SendHistoryEvent posted from the task restarts them.
            sendHistoryHandler.setStop(true);
        }
        // A reset event clears baseInfoInitialized, so startPlay rebuilds the related videos, info
        // and episodes for the new film. The film left has its player released, so its position
        // and length reach no history of the new film.
        if (event.isReset()) {
            baseInfoInitialized = false;
            playerOperator.releaseVideoView(true);
        }
        // Files played from a local path cannot be downloaded again.
        dlBtn.setClickable(!event.isLocalPath());
        // The player is paused and disabled while the new URL is resolved, so it cannot play the
        // old stream under the new title.
        playerOperator.pause(true);
        playerOperator.setEnable(false);
        initPlayEventTm = TaskManager.getInstance("KEY_V_INIT_PLAY_EVENT", 1);
        // Each step in the task checks isCanceled, so resetVideoInfo and onDestroyView can abandon
        // it between steps.
        initPlayEventTm.trySingleExecuteInBackGround(new TaskManager.CancelAbleThreadTask() {
            @Override
            public void run() {
                playerPresenter.hideBtDlPopup();
                if (isCanceled()) {
                    return;
                }
                // Loads the film and stage from the database when the event lacks them. The lines
                // after this assume getFilmMain() is no longer null.
                initPlayEvent(event);
                // A fresh id is given after the event is stored. Any task started for an older
                // event then fails its getIdentify() comparison and stops.
                event.setId(PlayVideoEvent.nextId());
                setIdentify(event.getId());
                long position = getPlayHistoryPosition(playVideoEvent.getFilmMain().getFilm_id(),
                        playVideoEvent.getFilmStage() == null ? null : playVideoEvent.getFilmStage().getStage_index());
                // A film watched to within 2 * 1000 of its end restarts from the beginning. For
                // example, a length of 60000 and a saved position of 58500 give 58500 >= 58000, so
                // the position becomes 0. A length of 0 never triggers this.
                if (playHistory != null && playHistory.getPlay_seconds() >= playHistory.getFilm_seconds() - 2 * 1000 && playHistory.getFilm_seconds() > 0) {
                    position = 0;
                }
                // Posted from this background thread. The subscriber runs on the main thread, so
                // MHandler is created on the main looper.
                EventBus.getDefault().post(new SendHistoryEvent());
                sendPlayHistory(position);
                enableOptBasedOnVideoInfo();
                if (!isCanceled()) {
                    // Action 0 carries the loaded film, stage and URLs to the main thread. There,
                    // startPlayTask copies them back into playVideoEvent and resolves the play
                    // URL.
                    EventBus.getDefault().post(new VideoInitEvent(0, event.getFilmMain(), event.getFilmStage(), event.getOriginUrl(),
                            event.getDownloadUrl(), event.getPlayUrl(), event.isLocalPath(), event.getUrl()));
                    // Sets the favorite box from the database. Because this setChecked is not a
                    // press, onCheckedChanged does not post a new favorite change.
                    if (myFavoriteDBManager.findFavorite(event.getFilmMain().getFilm_id()) == null) {
                        EventBus.getDefault().post(new VideoStateEvent(0, false, null));
                    } else {
                        EventBus.getDefault().post(new VideoStateEvent(0, true, null));
                    }
                    if (urgeUpdateRl != null) {
                        // The urge-update row is shown only for films that have stages.
                        if (event.getFilmStage() == null) {
                            EventBus.getDefault().post(new VideoBtnVisibleStateEvent(1, false));
                        } else {
                            EventBus.getDefault().post(new VideoBtnVisibleStateEvent(1, true));
                        }
                    }
                    // Shows the share badge while ShareUtil reports that this film still needs to
                    // be shared. The share listener clears it after a share succeeds.
                    if (ShareUtil.isRecommMoveNeedShared(getContext(), event.getFilmMain().getFilm_id())) {
                        EventBus.getDefault().post(new VideoBtnVisibleStateEvent(2, true));
                    } else {
                        EventBus.getDefault().post(new VideoBtnVisibleStateEvent(2, false));
                    }
                }

            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In landscape the next-episode button is shown for staged films, the player fills the
        // screen and the download tip is hidden. In portrait the player leaves full screen. The
        // window flags follow in either case.
        boolean portrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        if (!portrait) {
            if (playVideoEvent != null && playVideoEvent.isStage()) {
                playerOperator.setNextBtnVisibility(View.VISIBLE);
            }
            playerOperator.makePlayerFullScreen();
            playerPresenter.hideBtDlPopup();
        } else {
            playerOperator.showFullScreen(getContext(), false);
        }
        requestScreenOrientation(portrait);
    }

    /**
     * Landscape sets FLAG_FULLSCREEN, both through the attributes and through setFlags, and lets
     * the layout extend past the screen limits. Portrait clears both flags again.
     */
    private void requestScreenOrientation(boolean portrait) {
        Activity activity = getActivity();
        if (activity != null) {
            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            if (!portrait) {
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                activity.getWindow().setAttributes(attrs);
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.getWindow().setAttributes(attrs);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        }
    }

    /**
     * The controller needs an Activity. Without one, it is only logged and the controller is left
     * uninitialised.
     */
    private void initPlayerControllerView(View view) {
        if (getActivity() != null) {
            playerOperator.initController(getActivity(), view.getLayoutParams());
        } else {
            LogUtil.e("initPlayerControllerView ", "getActivity is null");
        }
    }

    /**
     * Stores the buffer size reported by MOnBtTaskHandler.onPrepared, then continues as the plain
     * initPlayer does.
     */
    private void initPlayer(int bufferSize) {
        playerOperator.setBufferSize(bufferSize);
        initPlayer();
    }

    /**
     * Finds the start position on a background task, saves it as history right away, and posts
     * CommonEvent action 0 so that onEventReceived starts the player on the main thread. Without a
     * play event it only logs.
     */
    private void initPlayer() {
        if (playVideoEvent == null) {
            LogUtil.e("init player: playVideoEvent is null ");
        } else {
            LogUtil.d("Initialize video player");
            initPlayPosTM = TaskManager.getInstance("KEY_V_INIT_PLAY_POS_EVENT", 1);
            initPlayPosTM.trySingleExecuteInBackGround(new TaskManager.CancelAbleThreadTask() {
                @Override
                public void run() {
                    // Drops the work when a newer play event has taken over since this task was
                    // queued.
                    if (getIdentify() != playVideoEvent.getId()) {
                        return;
                    }

                    if (isCanceled()) {
                        return;
                    }
                    long position = getPlayHistoryPosition(playVideoEvent.getFilmMain().getFilm_id(), playVideoEvent.getFilmStage() == null ? null : playVideoEvent.getFilmStage().getStage_index());
                    sendPlayHistory(position);
                    if (isCanceled()) {
                        return;
                    }
                    CommonEvent event = new CommonEvent();
                    event.action = 0;
                    event.arg1 = position;
                    // Checked again after the database reads, so a position from an old event
                    // never reaches the player.
                    if (getIdentify() == playVideoEvent.getId()) {
                        EventBus.getDefault().post(event);
                    }
                }
            });
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(CommonEvent event) {
        if (event.action == 0) {
            long position = event.arg1;//already in the main thread
            // The restore toast appears only for a history position, not when a saved resume
            // position is about to be used.
            if (position > 0 && currentPlayPosition < 0) {
                ToastUtils.show(TextUtil.getString(R.string.restore_play_history_position, TextUtil.formatPlayTime(position)));
            }
            if (playVideoEvent == null) {
                ToastUtils.show(TextUtil.getString(R.string.failed_play_video), E_MISS_CODE_INFO + "");
            } else if (TextUtil.isEmpty(playVideoEvent.getPlayUrl())) {
                // A film with an empty play URL only gets a failure toast. source_flag 1 shows
                // code 1001, and every other flag shows code 1002.
                if (playVideoEvent.getFilmMain().getSource_flag() == 1) {
                    ToastUtils.show(TextUtil.getString(R.string.failed_play_video, E_CODE_PARSER_BT_F + ""));
                } else {
                    ToastUtils.show(TextUtil.getString(R.string.failed_play_video, E_CODE_PARSER_PG_F + ""));
                }
            } else {
                // The controller, player and listeners are set up again on every start, so the
                // listener carries this event's local-path flag.
                this.playerOperator.showController(-1);
                this.playerOperator.init();
                this.playerOperator.initListeners(new PlayerListener(playerPresenter, this.playerOperator,
                        playVideoEvent.isLocalPath()));
                this.playerOperator.setOnTimesErrorComplete(this);
                // The saved resume position is copied here and then cleared, so it is used only
                // once.
                long tmpPosition = currentPlayPosition;
                if (currentPlayPosition > 0) {
                    if (UtilBase.isDebug()) {
                        ToastUtils.show("播放地址：" + playVideoEvent.getPlayUrl());
                    }
                    currentPlayPosition = -1;
                } else {
                    if (UtilBase.isDebug()) {
                        ToastUtils.show("播放地址：" + playVideoEvent.getPlayUrl());
                    }
                }
                // While the retry view is showing, the player stays paused instead of starting.
                if (!this.playerOperator.isShowIngRetry()) {
                    if (UtilBase.isDebug() && TextUtil.isEmpty(playVideoEvent.getPlayUrl())) {
                        ToastUtils.show("Play url is empty:" + playVideoEvent.getId());
                    }
                    if (getIdentify() != playVideoEvent.getId()) {
                        return;
                    }
                    SparseArray<String> options = new SparseArray<>();
                    // Request headers are picked by the film's source and passed to the player
                    // with the URL.
                    Map<String, String> headers = PluginMidWareManager.Companion.getIjkPlayHeader("headers", playVideoEvent.getFilmMain().getSource());

                    // A saved resume position takes priority, then the history position, then 0.
                    // For example, a saved 42000 is used over a history of 10000; with no saved
                    // position, 10000 is used; and a history of -1 becomes 0.
                    this.playerOperator.play(playVideoEvent.getPlayUrl(),
                            tmpPosition <= 0 ? (position < 0 ? 0 : position) : tmpPosition,
                            headers);

                } else {
                    if (getIdentify() != playVideoEvent.getId()) {
                        return;
                    }
                    this.playerOperator.pause(true);
                }
                setVideoName();
                this.playerOperator.showBufferingProgress(true);
            }
        } else if (event.action == 1) {
            // Action 1 carries the fetched share link in obj1 and the thumbnail URL in obj2.
            // Without a link, only a toast appears.
            if (event.obj1 != null) {
                UMWeb web = new UMWeb(event.obj1.toString());
                web.setTitle(mShareTitle);
                String s= ((event.obj2 == null) ? null : event.obj2.toString());
                UMImage thumb = new UMImage(getContext(), s);
                web.setThumb(thumb);  //缩略图
                web.setDescription(description);
                if (mShareWindow != null) {
                    mShareWindow.close();
                }
                // Opens a share sheet with four targets and reports back through umShareListener.
                // Any earlier sheet was closed just above.
                mShareWindow = new ShareAction(getActivity()).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE)
                        .setCallback(umShareListener)
                        .withMedia(web);
                mShareWindow.open();

            } else {
                ToastUtils.show(TextUtil.getString(R.string.unable_to_get_link_address));

            }
            // Re-enabled whether or not a link came back; the share click disabled it.
            shareBtn.setEnabled(true);
        }
    }

    private void setVideoName() {
        if (playVideoEvent != null) {
            playerOperator.setVideoName(playVideoEvent.getVideoName());
        }
    }

    @Override
    public void onClick(View v) {
        // Routes clicks from the download button, share button, retry button and cast button.
        // These are the views this fragment registered itself as listener for.
        if (v.getId() == R.id.video_play_handle_dl_btn) {
            download();
            playerPresenter.hideBtDlPopup();

        } else if (v.getId() == R.id.video_play_handle_share_btn) {
            if (playVideoEvent == null) {
                ToastUtils.show(TextUtil.getString(R.string.is_initializing));
            } else {
                Map<String, String> map = ShareUtil.getPlayEventData(playVideoEvent);
                if (map != null) {
                    // Disabled until the link arrives, so repeated taps cannot start several link
                    // fetches.
                    shareBtn.setEnabled(false);
                    mShareTitle = map.get("title");
                    description = map.get("description");
                    url = map.get("url");
                    img_url = map.get("img_url");
                    // The link request runs on its own thread. Its result reaches the main thread
                    // as CommonEvent action 1, handled in onEventReceived.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            play_url = ShareUtil.getPlayUrl("http://www.player.example/share.php?url=" + StringEncodeFunction.String2Base64(url));
                            CommonEvent commonEvent = new CommonEvent();
                            commonEvent.action = 1;
                            commonEvent.obj1 = play_url;
                            commonEvent.obj2 = img_url;
                            EventBus.getDefault().post(commonEvent);
                        }
                    }).start();
                } else {
                    ToastUtils.show(TextUtil.getString(R.string.is_initializing));
                }
            }
        } else if (v.getId() == R.id.video_play_retry_btn) {
            // Shows the failure view without a message and without a report, then asks the player
            // helper to retry with the current event.
            onFailed(false);
            playerOperator.retryPlay(this.getContext(), this.playVideoEvent);
        } else if (v.getId() == R.id.mediacontroller_clink_screen) {
            onclinkClick();
        }
    }

    /**
     * Builds the favorite record from the current event. It uses the loaded stage's id, or the
     * stored stage id when no stage is loaded, and always sets status 1. Callers make sure the
     * film is loaded.
     */
    private MyFavoriteBase getVideoFavoriteBase() {
        MyFavoriteBase myFavoriteBase = new MyFavoriteBase();
        myFavoriteBase.mFilmAutoId = playVideoEvent.getFilmID();
        myFavoriteBase.mFilmId = playVideoEvent.getFilmMain().getFilm_id();
        myFavoriteBase.mName = playVideoEvent.getFilmMain().getName() + " ";
        myFavoriteBase.mPlayStageId = playVideoEvent.getFilmStage() == null ?
                (playVideoEvent.getFilmStageId() == null ? null : playVideoEvent.getFilmStageId())
                : playVideoEvent.getFilmStage().getId();
        myFavoriteBase.mFilmGroupFlag = playVideoEvent.getGroupFlag();
        myFavoriteBase.mInitUrl = playVideoEvent.getOriginUrl();
        myFavoriteBase.mImageUrl = playVideoEvent.getFilmMain().getImageurl();
        myFavoriteBase.mSource = playVideoEvent.getFilmMain().getSource();
        myFavoriteBase.mStatus = 1;
        return myFavoriteBase;
    }

    @Override
    public void onTimesErrorComplete(IMediaPlayer mp, int what, int extra, long lastPlayPosition) {
        // Removing the pending tick ends the once-a-second chain, because only handleMessage
        // schedules the next tick. History writing therefore stays off until the next
        // SendHistoryEvent.
        sendHistoryHandler.removeMessages(0);
        sendPlayHistory(lastPlayPosition);
        if (playVideoEvent == null) {
            //do nothing
        } else if (!playVideoEvent.isLocalPath() && playVideoEvent.getFilmMain() != null &&
                (playVideoEvent.getFilmMain().getSource().equals(VideoUtil.SOURCE_YOUKU))) {
            playerOperator.retryPlay(this.getContext(), this.playVideoEvent);
        } else if (playVideoEvent != null && playVideoEvent.getFilmID() != null && playVideoEvent.isLocalPath()) {
            final Long id = playVideoEvent.getFilmID();
            final Long stageId = playVideoEvent.getFilmStageId();
            Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<Boolean> e) throws Exception {
                    DownloadDBManager downloadDBManager = new DownloadDBManager(getContext());
                    DownloadDBTask task = downloadDBManager.getDownload(id, stageId);
                    if (task != null && task.mTaskBase.mStatus.mTaskStatus == 2) {
                        e.onNext(true);
                    } else {
                        e.onNext(false);
                    }
                }
            }).subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean isDlCompletely) throws Exception {
                            if (isDlCompletely) {
                                SnackbarUtil.LongSnackBar(VideoPlayBaseFragment.this.contentView,
                                        TextUtil.getString(R.string.play_percent_due_to_dl), 3).show();
                            }
                        }
                    });
        }
    }

    /**
     * Central dispatcher. null means no playable URL. A DownloadTaskEvent may carry a URL ready to
     * play. A NewVideoInfo is a parse result that is either played or turned into a failure.
     */
    void play(Object playObject) {
        if (playObject == null) {
            // Without a network, the failure view asks the user to retry once online. With a
            // network, the failure is shown without a message.
            if (!NetUtil.Companion.isNetworkAvailable(this.getContext())) {
                ToastUtils.show(TextUtil.getString(R.string.net_not_available));
                playerOperator.onFailed(true, TextUtil.getString(R.string.retry_after_net_available));
            } else {
                onFailed(true);
            }
            if (playVideoEvent != null && playVideoEvent.getFilmMain() != null &&
                    playVideoEvent.getFilmMain().getSource() != null
                    && getIdentify() == playVideoEvent.getId()) {
                // For a source the plugin layer supports, the failure shows code 1000. For an
                // unsupported source, the message asks the user to upgrade the app instead.
                PluginMidWareManager.ERR_CODE code = PluginMidWareManager.Companion.isSupport(playVideoEvent.getFilmMain().getSource());
                if (PluginMidWareManager.ERR_CODE.CODE_NO_ERROR == code) {
                    ToastUtils.show(TextUtil.getString(R.string.failed_play_video, E_CODE_PARSER_PG_UNKNOWN + ""));
                } else if (PluginMidWareManager.ERR_CODE.CODE_NOT_SUPPORT == code) {
                    ToastUtils.show(TextUtil.getString(R.string.upgrade_app_to_support_source, playVideoEvent.getFilmMain().getSource()));
                }
            }
        } else if (playObject instanceof DownloadTaskEvent) {
            DownloadTaskEvent event = (DownloadTaskEvent) playObject;
            switch (event.mMsgType) {

                // Type 1011 with a TaskCookFeedback gives a URL ready to play. The identity is
                // checked before and after the URL is stored, so a stale feedback cannot start the
                // player for a newer event.
                case 1011: {
                    if (event.mMsgData instanceof TaskCookFeedback) {
                        TaskCookFeedback taskFeedback = (TaskCookFeedback) event.mMsgData;
                        if (getIdentify() != playVideoEvent.getId()) {
                            break;
                        }
                        playVideoEvent.setPlayUrl(taskFeedback.mPlayUrl, playVideoEvent.getOriginUrl(),
                                playVideoEvent.getOriginUrl(), false);
                        if (getIdentify() != playVideoEvent.getId()) {
                            break;
                        }
                        initPlayer();
                    }
                    break;
                }
            }
            return;
        } else if (playObject instanceof NewVideoInfo) {
            NewVideoInfo result = (NewVideoInfo) playObject;
            // A usable result has at least one entry and code 0. filterQuality may choose a link.
            // Otherwise the first link of the first entry is used.
            if (result.getResult().size() > 0 && result.getCode() == 0) {

                Pair<String, String> linkInfo = PluginMidWareManager.Companion.filterQuality(result);
                String link = linkInfo != null ? linkInfo.getSecond() : null;
                if (link == null) {
                    link = result.getResult().get(0).getPlaylink().get(0);
                }
                // The chosen link goes through pullAwayConcat with a fixed play.concat path in the
                // app's files directory. The returned value becomes both the play URL and the
                // download URL.
                String concat = PluginMidWareManager.Companion.pullAwayConcat(link, UtilBase.getAppContext().getFilesDir().getAbsolutePath() + File.separator + "play.concat");
                playVideoEvent.setPlayUrl(concat, concat, playVideoEvent.getOriginUrl(), playVideoEvent.isLocalPath());
                playVideoEvent.setGroupFlag(result.getGroupFlag());
                if (getIdentify() != playVideoEvent.getId()) {
                    return;
                }
                // A stage in state "tips_vip" or "2", or a film without a stage in state "1", is
                // not played. Instead, a dialog offers to open the origin page.
                if (playVideoEvent.getFilmStage() != null &&
                        (playVideoEvent.getFilmStage().getState().equals("tips_vip") ||
                                playVideoEvent.getFilmStage().getState().equals("2"))) {
                    openUrl(playVideoEvent.getOriginUrl(), TextUtil.getString(R.string.need_vip, playVideoEvent.getVideoName()));
                } else if (playVideoEvent.getFilmStage() == null && playVideoEvent.getFilmMain() != null
                        && playVideoEvent.getFilmMain().getState().equals("1")) {
                    openUrl(playVideoEvent.getOriginUrl(), TextUtil.getString(R.string.need_vip, playVideoEvent.getVideoName()));
                } else {
                    initPlayer();
                }
            } else {
                if (getIdentify() != playVideoEvent.getId()) {
                    return;
                }
                // A nonzero code shows the parser error text for that code. An empty result with
                // code 0 goes down the same path as a missing URL.
                if (result.getCode() != 0) {
                    playerOperator.onFailed(true,
                            TextUtil.getString(R.string.failed_parser_video,
                                    result.getCode() + "", PluginMidWareManager.Companion.getErrStr(result.getCode())));
                } else {
                    play(null);
                }
            }


        }
    }

    /**
     * Shows a confirm dialog. Confirm opens the URL in the app's web activity; cancel only
     * dismisses the dialog.
     */
    private void openUrl(final String url, String alertMsg) {
        final CustomDialogFragment customDialogFragment = new CustomDialogFragment();
        customDialogFragment.setContent(alertMsg);
        customDialogFragment.setConfirmText(TextUtil.getString(R.string.confirm));
        customDialogFragment.setConfirmBtColor(ContextCompat.getColor(getContext(), R.color.light_green_blue));
        customDialogFragment.setCancelText(TextUtil.getString(R.string.cancel));
        customDialogFragment.setIgnoreBtnOnBtnClickListener(new CustomDialogFragment.OnBtnClickListener() {
            @Override
            public void onClick(View view) {
                customDialogFragment.dismiss();
            }
        });
        customDialogFragment.setConfirmBtnOnBtnClickListener(new CustomDialogFragment.OnBtnClickListener() {
            @Override
            public void onClick(View view) {
                customDialogFragment.dismiss();
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                UtilBase.startActivity(VideoPlayBaseFragment.this.getContext(), UtilBase.getWebActivityClass(), bundle, false);
            }
        });
        customDialogFragment.show(getFragmentManager(), "app_downloa_cancel_by_backpress");
    }


    /**
     * Clears the episode list, shows the switching message and cancels all four background task
     * managers, so no task from the previous film can finish later.
     */
    private void resetVideoInfo() {
        if (episodeFragment != null) {
            episodeFragment.clear();
        }
        playerOperator.showPlayerInitViews(getContext(), TextUtil.getString(R.string.video_play_change_to_play_other_film));
        if (videoParserTaskManager != null) {
            videoParserTaskManager.cancelAll();
        }
        if (initPlayEventTm != null) {
            initPlayEventTm.cancelAll();
        }
        if (initPlayUrlTM != null) {
            initPlayUrlTM.cancelAll();
        }
        if (initPlayPosTM != null) {
            initPlayPosTM.cancelAll();
        }
    }

    /**
     * Shows the preference panel for the film and enables the share click. The episode area is
     * visible only when a stage is loaded.
     */
    private void initVideoInfo() {

        VideoPlayPrefFragment.showPref(playVideoEvent.getFilmMain(), prefContainer, getFragmentManager());
        shareBtn.setOnClickListener(this);
        if (playVideoEvent.getFilmStage() == null) {
            episodeContainer.setVisibility(View.GONE);
        } else {
            episodeContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isPressed limits this to user taps. setChecked calls from VideoStateEvent handlers also
        // fire this listener but are ignored here.
        if (buttonView.isPressed() && buttonView.getId() == R.id.video_play_favorite_btn) {
            if (playVideoEvent == null || playVideoEvent.getFilmMain() == null) {
                // Without film info the box is unchecked again, and a snackbar explains why.
                buttonView.setChecked(false);
                SnackbarUtil.LongSnackBar(contentView, TextUtil.getString(R.string.failed_favorite_video_info), 3).show();
            } else {
                int msgType;
                if (isChecked) {
                    // Checking posts 1504 and unchecking posts 1510. Both carry the record from
                    // getVideoFavoriteBase.
                    msgType = 1504;
                } else {
                    msgType = 1510;
                }
                DownloadTaskEvent event = new DownloadTaskEvent(msgType, getVideoFavoriteBase());
                EventBus.getDefault().post(event);
                String msg = TextUtil.getString(!isChecked ? R.string.succeed_rm_favorite_video_info : R.string.succeed_favorite_video_info);
                SnackbarUtil.LongSnackBar(contentView, msg, 1).show();
            }
        } else if (buttonView.isPressed() && buttonView.getId() == R.id.video_play_handle_urge_update_btn) {
            if (playVideoEvent == null || playVideoEvent.getFilmMain() == null) {
                ToastUtils.show(TextUtil.getString(R.string.canot_urge_update));
            } else if (playVideoEvent.getFilmStage() != null && episodeFragment != null) {
                episodeFragment.urgeUpdate();
            } else {
                ToastUtils.show(TextUtil.getString(R.string.unwanted_urge_update));
                EventBus.getDefault().post(new VideoStateEvent(1, false, false));
            }
        }
    }

    /**
     * Synchronized on the fragment, so it never overlaps initPlayUrl. It stores the event, loads
     * the film by id when it is missing, and, for a staged film with no stage chosen, picks a
     * stage from history.
     */
    public synchronized void initPlayEvent(PlayVideoEvent playVideoEvent) {
        this.playVideoEvent = playVideoEvent;
        LogUtil.d("Read film info");
        if (playVideoEvent.getFilmMain() == null && playVideoEvent.getFilmID() > 0) {
            List<FilmMain> list = FilmDBUtil.getFilm(getContext(), playVideoEvent.getFilmID());
            if (list != null && list.size() > 0) {
                initPlayEvent(list.get(0), playVideoEvent.getFilmStage());
            }
        }
        Long index = null;
        // The history stage index is looked up only when no stage object is loaded and no stage id
        // is set. Both null and -1 count as no stage id.
        if (playVideoEvent.getFilmMain() != null && playVideoEvent.getFilmStage() == null && (playVideoEvent.getFilmStageId() == null || playVideoEvent.getFilmStageId() == -1)) {
            index = getPlayHistoryStageIndex(playVideoEvent.getFilmMain().getFilm_id(), playVideoEvent.getFilmStage() == null ? null : playVideoEvent.getFilmStage().getStage_index());
        }
        // Example: a 12-stage film with history index 5 and no stage id queries stages with (null,
        // film_id, 5). EpisodeUtils then picks the stage to play from the list, and the event
        // takes that stage and its film.
        if (playVideoEvent.getFilmStage() == null && playVideoEvent.getFilmMain().getStage_count() > 0) {
            if (index == null || index == -1) {
                index = null;
            }
            List<FilmStage> list = FilmDBUtil.getFilmStage(getContext(),
                    (playVideoEvent.getFilmStageId() == null || playVideoEvent.getFilmStageId() < 0) ? null : playVideoEvent.getFilmStageId(),
                    playVideoEvent.getFilmMain().getFilm_id(), index);
            if (list != null && list.size() > 0) {
                FilmStage firstStage = EpisodeUtils.getFirstPlayStage(playVideoEvent.getFilmMain(), list);
                initPlayEvent(firstStage.getFilmMain(), firstStage);
            }
        }
    }

    /**
     * Sets the film or stage only when the value is non-null, so a null argument keeps what the
     * event already holds.
     */
    public void initPlayEvent(FilmMain filmMain, FilmStage filmStage) {
        if (filmStage != null) {
            playVideoEvent.setFilmStage(filmStage);
        }
        if (filmMain != null) {
            playVideoEvent.setFilmMain(filmMain);
        }
    }


    /**
     * Looks for a finished local download, which is status 2. A film without a stage uses the
     * first task in its list; a staged film uses its own task. A hit is also stored on the event
     * as its url. Null means no finished download.
     */
    public String getLocalDownloadedUrl(FilmStage stage, FilmMain filmMain) {
        String url = null;
        DownloadDBManager downloadDBManager = new DownloadDBManager(this.getContext());

        if (stage == null && filmMain != null) {
            List<DownloadDBTask> list = downloadDBManager.getDownloadList(filmMain.getId());
            if (list != null && list.size() > 0 && list.get(0).mTaskBase.mStatus.mTaskStatus == 2) {
                url = list.get(0).mTaskBase.mLocalUrl;
                playVideoEvent.setUrl(url);
            }
        } else if (stage != null && filmMain != null) {
            DownloadDBTask task = downloadDBManager.getDownload(filmMain.getId(), stage.getId());
            if (task != null && task.mTaskBase.mStatus.mTaskStatus == 2) {
                url = task.mTaskBase.mLocalUrl;
                playVideoEvent.setUrl(url);
            }
        }
        return url;
    }

    /**
     * Chooses the play URL and writes it to the event, then posts VideoInitEvent action 2. On the
     * main thread, that event makes startPlay run.
     */
    public synchronized void initPlayUrl(FilmStage stage, FilmMain filmMain, String url) {
        if (url == null) {
            url = getLocalDownloadedUrl(stage, filmMain);
        }
        LogUtil.d("Set url to play");
        String playUrl = null;
        // A stage uses its own URL. A film without a stage uses the local URL when there is one,
        // and otherwise the film's URL.
        if (stage == null && filmMain != null && filmMain.getStage_count() > 0) {
            if (url != null) {
                playUrl = url;
            } else {
                playUrl = filmMain.getUrl();
            }
        } else if (stage != null) {
            playUrl = stage.getUrl();
        } else if (filmMain != null) {
            if (url != null) {
                playUrl = url;
            } else {
                playUrl = filmMain.getUrl();
            }
        }


        // A source_flag 0 film gets a null download URL. Any other film uses the play URL for all
        // three slots.
        if (filmMain != null && filmMain.getSource_flag() == 0) {
            playVideoEvent.setPlayUrl(playUrl, null, playUrl, false);
        } else {
            playVideoEvent.setPlayUrl(playUrl, playUrl, playUrl, false);
        }


        //有本地化地址的
        if (!TextUtil.isEmpty(url)) {
            if (filmMain != null && filmMain.getSource_flag() != 0) {
                String s = playVideoEvent.getOriginUrl() == null ? url : playVideoEvent.getOriginUrl();
                playVideoEvent.setPlayUrl(url, s, s, true);
            } else if (filmMain == null) {
                playVideoEvent.setPlayUrl(url, url, url, true);
            } else {
                playVideoEvent.setPlayUrl(url, playVideoEvent.getOriginUrl(), playVideoEvent.getOriginUrl(), true);
            }
        }

        // Action 2 is only a trigger: onEventVideoInit calls startPlay and reads none of the
        // event's fields.
        EventBus.getDefault().post(new VideoInitEvent(2, playVideoEvent.getFilmMain(), playVideoEvent.getFilmStage(),
                playVideoEvent.getUrl(), playVideoEvent.getDownloadUrl(), playVideoEvent.getPlayUrl(), playVideoEvent.isLocalPath(), playVideoEvent.getUrl()));
    }

    /**
     * Uses the film-only lookup when stageIndex is null and the per-stage lookup otherwise. Either
     * way it stores the row in playHistory as a side effect.
     */
    private PlayHistory getPlayHistory(String filmId, Long stageIndex) {
        PlayHistoryDBManager mPlayHistoryDBMgr = new PlayHistoryDBManager(getContext());
        if (stageIndex == null) {
            playHistory = mPlayHistoryDBMgr.getPlayHistory(filmId);
        } else {
            playHistory = mPlayHistoryDBMgr.getPlayHistory(filmId, stageIndex);
        }
        return playHistory;
    }

    /**
     * Returns the stage index saved in history, or null when there is no row or no index.
     */
    public Long getPlayHistoryStageIndex(String filmId, Long stageIndex) {
        LogUtil.d("Get stage index in history to play");
        playHistory = getPlayHistory(filmId, stageIndex);
        return playHistory != null && playHistory.getFilm_stage_index() != null ?
                playHistory.getFilm_stage_index() : null;
    }

    /**
     * Returns the saved play position only when the row has a film length; otherwise it returns 0.
     */
    public long getPlayHistoryPosition(String filmId, Long stageIndex) {
        LogUtil.d("Get position in history to play");
        playHistory = getPlayHistory(filmId, stageIndex);
        return playHistory != null && playHistory.getFilm_seconds() != null &&
                playHistory.getFilm_seconds() != null ? playHistory.getPlay_seconds() : 0;
    }

    /**
     * Posts a 1104 history record with the film, the stage when one is loaded, the player's
     * current duration and the position. It does nothing while the fragment is detached or the
     * film is not loaded, and a negative position is saved as 0.
     */
    public void sendPlayHistory(long position) {
        LogUtil.d("Send play history");
        if (isAdded()) {
            PlayHistoryBase base = new PlayHistoryBase();
            if (playVideoEvent == null || playVideoEvent.getFilmMain() == null) {
                LogUtil.d("Film info has not be initialized");
            } else {
                base.mFilmId = playVideoEvent.getFilmMain().getFilm_id();
                base.mImage_url = playVideoEvent.getFilmMain().getImageurl();
                base.mDownload_url = playVideoEvent.getPlayUrl();
                base.mFilmAutoId = playVideoEvent.getFilmMain().getId();
                if (playVideoEvent.getFilmStage() != null) {
                    base.mFilm_stage_id = playVideoEvent.getFilmStage().getId();
                    base.mFilm_stage_index = playVideoEvent.getFilmStage().getStage_index();
                    base.mFilm_stage_name = playVideoEvent.getFilmStage().getName();
                }
                base.mGroupFlag = playVideoEvent.getGroupFlag();
                base.mFilm_seconds = playerOperator.getDuration();
                base.mName = playVideoEvent.getFilmMain().getName();
                base.mPlay_seconds = position < 0 ? 0 : position;
                DownloadTaskEvent event = new DownloadTaskEvent(1104, base);
                EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * No event yet shows a wait message. Films with episodes open the cache picker with a
     * status-bar snapshot. Otherwise the download queue is checked on the IO scheduler, and the
     * result is handled on the main thread.
     */
    public void download() {
        if (playVideoEvent == null) {
            ToastUtils.show(TextUtil.getString(R.string.wait_for_initialized));
            SnackbarUtil.LongSnackBar(contentView, TextUtil.getString(R.string.wait_for_initialized), 3).show();
        } else if (episodeFragment != null && episodeFragment.hasEpisode()) {
            BitmapUtil.snapShotStatusBar(new WeakReference<Activity>(getActivity()));
            VideoCacheFragment.show(getContext(), playVideoEvent.getFilmMain().getSource(), episodeFragment.getStageMap(), true,
                    playVideoEvent.getFilmMain().getFilm_id(), null, BitmapUtil.getCachedScreenShot());
        } else {
            Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<Boolean> e) throws Exception {
                    // Staged events, and a missing event, always report "not queued" here.
                    if (playVideoEvent == null || playVideoEvent.isStage()) {
                        e.onNext(false);
                    } else {
                        DownloadDBManager downloadDBManager = new DownloadDBManager(getContext());
                        List<DownloadDBTask> tasks = downloadDBManager.getDownloadList(playVideoEvent.getFilmID());
                        if (tasks != null && tasks.size() > 0) {
                            e.onNext(true);
                        } else {
                            e.onNext(false);
                        }
                    }
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean isExists) throws Exception {
                            if (isExists) {
                                SnackbarUtil.LongSnackBar(contentView,
                                        TextUtil.getString(R.string.already_exist_in_dl_queue), 3).show();
                            } else if (!TextUtil.isEmpty(playVideoEvent.getDownloadUrl())) {
                                // Group flag 1 downloads with mode 2. Otherwise mode 0 is used,
                                // but only once a play task id has been set. Without either, the
                                // user is asked to wait.
                                if (playVideoEvent.getGroupFlag() == 1) {
                                    VideoPlayController.download(2,
                                            playVideoEvent.getDownloadUrl(),
                                            playVideoEvent.getOriginUrl(),
                                            playVideoEvent.getFilmStage(),
                                            playVideoEvent.getFilmMain());
                                } else if (playTaskId > 0) {
                                    VideoPlayController.download(0,
                                            playVideoEvent.getDownloadUrl(),
                                            playVideoEvent.getOriginUrl(),
                                            playVideoEvent.getFilmStage(),
                                            playVideoEvent.getFilmMain());
                                } else {
                                    ToastUtils.show(TextUtil.getString(R.string.wait_for_initialized));
                                }
                            } else {
                                ToastUtils.show(TextUtil.getString(R.string.wait_for_initialized));
                            }
                        }
                    });
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final DownloadTaskEvent event) {
        // 1603: a renderer was picked in the device list this screen opened; the remote takes over
        if (event.mMsgType == 1603 && event.mMsgData == mCastData) {
            startActivity(new Intent(getActivity(), com.welnolio.browser.act.CLinkControlActivity.class)
                    .putExtra(com.quamevan.player.common.download.AppConstant.INTENT_PARAM_CONTROL_INPUT_DATA,
                            (ControlInputData) event.mMsgData));
        }
        // Every DownloadTaskEvent goes through the controller, which calls back into
        // mOnBtTaskHandler with this film's id and origin.
        if (playVideoEvent != null) {
            VideoPlayController.handleBtDownloadEvent(event, mOnBtTaskHandler,
                    playVideoEvent.getFilmID(), playVideoEvent.getOriginUrl());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBatteryChanged(BatteryChangedReceiver.BatterStateEvent event) {
        // Only USB and AC power count as charging; any other plugged value is shown as not
        // charging.
        boolean z = event.getPlugged() == BatteryManager.BATTERY_PLUGGED_USB
                || event.getPlugged() == BatteryManager.BATTERY_PLUGGED_AC;
        playerOperator.showBattery(event.getPercent(), z);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventVideoStateChanged(VideoStateEvent event) {
        // Action 0 sets the favorite box. Action 1 sets the urge-update box and its clickability,
        // and each part applies only when it is a Boolean.
        if (event.action == 0 && event.state instanceof Boolean) {
            favoriteBtn.setChecked((Boolean) event.state);
        }
        if (event.action == 1) {
            if (event.state != null && event.state instanceof Boolean) {
                urgeUpdateBtn.setChecked((Boolean) event.state);
            }
            if (event.state_bt != null && event.state_bt instanceof Boolean) {
                urgeUpdateBtn.setClickable((Boolean) event.state_bt);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventVideoBtVisiableStateChanged(VideoBtnVisibleStateEvent event) {
        // Action 1 shows or hides the urge-update row; action 2 shows or hides the share badge.
        if (event.action == 1) {
            urgeUpdateRl.setVisibility(event.visible ? View.VISIBLE : View.GONE);
        } else if (event.action == 2) {
            shareBtn.setBadgerVisibility(event.visible);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPlayHistory(SendHistoryEvent event) {
        // The handler is created only once per fragment. Each (re)start's first message carries
        // the start position; after that it ticks every 1000 ms.
        if (sendHistoryHandler == null) {
            sendHistoryHandler = new MHandler();
        }
        // setStop also removes a pending tick, so a restart never leaves two tick chains running.
        sendHistoryHandler.setStop(false);
        Message message = new Message();
        message.what = 0;
        // The first message carries the saved resume position, for example 42000, or 0 when there
        // is none. handleMessage saves that value only if the player is playing and initialized.
        message.obj = (long) (currentPlayPosition > 0 ? currentPlayPosition : 0);
        sendHistoryHandler.sendMessage(message);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceivedVideoInfo(NewVideoInfo videoInfo) {
        // Parse results from VideoPlayTask arrive here on the main thread.
        play(videoInfo);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventVideoInit(VideoInitEvent event) {
        // Action 0 comes from onEventReceivedPlayEvent and action 2 from initPlayUrl. Other
        // actions are ignored.
        switch (event.action) {
            case 0:
                setVideoName();
                startPlayTask(event);
                break;
            case 2:
                startPlay();
                break;
            default:
                break;
        }
    }

    /**
     * Starts a new duration record and stops the current play task, which resets playTaskId to -1.
     * It then copies the event's film, stage and URLs into playVideoEvent and resolves the play
     * URL on a background task.
     */
    private void startPlayTask(VideoInitEvent event) {
        playDurationExt = new VideoBaseInfoReportUtil.PlayDurationExt();
        sendStopBtDownloadEvent();
        playVideoEvent.setFilmMain(event.filmMain);
        playVideoEvent.setFilmStage(event.filmStage);
        // When only a stage was sent, the film is taken from that stage.
        if (playVideoEvent.getFilmMain() == null) {
            playVideoEvent.setFilmMain(event.filmStage.getFilmMain());
        }
        playVideoEvent.setPlayUrl(event.playUrl, event.downloadUrl, event.originUrl, event.isLocal);
        playVideoEvent.setUrl(event.url);
        // Cleared, so the start position comes from history and not from an earlier film.
        currentPlayPosition = -1;
        LogUtil.d("Set url to play");
        initPlayUrlTM = TaskManager.getInstance("KEY_V_PLAY_INIT_URL", 1);
        initPlayUrlTM.trySingleExecuteInBackGround(new TaskManager.CancelAbleThreadTask() {
            @Override
            public void run() {
                if (!isCanceled()) {
                    initPlayUrl(playVideoEvent.getFilmStage(), playVideoEvent.getFilmMain(), playVideoEvent.getUrl());
                }
            }
        });
    }

    /**
     * Starts resolving the stream for the current event and, once per film, builds its side panels
     * and the source picker. An empty play URL goes straight to failure handling through
     * play(null).
     */
    private void startPlay() {
        LogUtil.d("Set url to play:", playVideoEvent.getPlayUrl(), playVideoEvent.getDownloadUrl());
        if (TextUtil.isEmpty(playVideoEvent.getPlayUrl())) {
            play(null);
        } else {
            // Local files skip the network checks. Without a network the play fails. On a network
            // without WiFi a confirm dialog appears, and the parse task starts only when the user
            // confirms.
            if (playVideoEvent.isLocalPath()) {
                videoParserTaskManager.trySingleExecuteInBackGround(new VideoPlayTask(playVideoEvent.getId()));
            } else if (!NetUtil.Companion.isNetworkAvailable(this.getContext())) {
                ToastUtils.show(TextUtil.getString(R.string.net_not_available));
                playerOperator.onFailed(true, TextUtil.getString(R.string.retry_after_net_available));
            } else if (NetUtil.Companion.isNetworkAvailable(this.getContext()) && !NetUtil.Companion.isWIFIAvailable(this.getContext())) {
                final CustomDialogFragment customDialogFragment = new CustomDialogFragment();
                String strAlertMsg = TextUtil.getString(R.string.video_play_without_wifi_alert);
                customDialogFragment.setContent(strAlertMsg);
                customDialogFragment.setIgnoreBtColor(ContextCompat.getColor(this.getContext(), R.color.light_green_blue));
                customDialogFragment.setConfirmText(TextUtil.getString(R.string.confirm));
                customDialogFragment.setCancelText(TextUtil.getString(R.string.cancel));

                customDialogFragment.setIgnoreBtnOnBtnClickListener(new CustomDialogFragment.OnBtnClickListener() {
                    @Override
                    public void onClick(View view) {
                        customDialogFragment.dismiss();
                    }
                });
                customDialogFragment.setConfirmBtnOnBtnClickListener(new CustomDialogFragment.OnBtnClickListener() {
                    @Override
                    public void onClick(View v) {
                        videoParserTaskManager.trySingleExecuteInBackGround(new VideoPlayTask(playVideoEvent.getId()));
                        customDialogFragment.dismiss();

                    }
                });
                customDialogFragment.show(getFragmentManager(), "");
            } else {
                videoParserTaskManager.trySingleExecuteInBackGround(new VideoPlayTask(playVideoEvent.getId()));
            }
            // The identity is checked between the panel steps, because a newer event may arrive
            // while earlier panels are being built.
            if (!baseInfoInitialized) {
                if (getIdentify() != playVideoEvent.getId()) {
                    return;
                }
                initRelatedVideos();
                if (getIdentify() != playVideoEvent.getId()) {
                    return;
                }
                initVideoInfo();
                if (getIdentify() != playVideoEvent.getId()) {
                    return;
                }
                startInitEpisodes();
            }
            if (getIdentify() == playVideoEvent.getId()) {
                // Picking the current source, or no source, only shows a toast. Picking another
                // source pauses the player and posts a new PlayVideoEvent for that film and stage,
                // which runs the whole start chain again.
                new InitOriginTask(playVideoEvent, origin, new InitOriginTask.OnOriginSelectedListener() {
                    @Override
                    public void onSelected(FilmDBUtil.SourceInfo sourceInfo) {
                        if (sourceInfo == null || playVideoEvent.getFilmMain().getSource().equals(sourceInfo.getFilmMain().getSource())) {
                            ToastUtils.show(TextUtil.getString(R.string.same_source));
                        } else {
                            playerOperator.pause(true);
                            playerOperator.showPlayerInitViews(getContext(), TextUtil.getString(R.string.switch_other_origin, sourceInfo.getFilmMain().getSource()));
                            EventBus.getDefault().post(new PlayVideoEvent(false, null,
                                    sourceInfo.getFilmMain().getId(),
                                    sourceInfo.getFilmMain(), sourceInfo.getFilmStage() == null ? null : sourceInfo.getFilmStage().getId(),
                                    sourceInfo.getFilmStage()));

                        }

                    }
                }).execute(playVideoEvent);
            }
        }
    }

    /**
     * Adds the related-videos fragment the first time and replaces it afterwards, so only one
     * related-videos fragment stays in the container.
     */
    private void initRelatedVideos() {
        VideoPlayRelativeFragment relativeFragment = new VideoPlayRelativeFragment();
        Bundle args = new Bundle();
        args.putString("film_id", playVideoEvent.getFilmMain().getFilm_id());
        relativeFragment.setArguments(args);
        if (relatedContainer.getChildCount() == 0) {
            getFragmentManager().beginTransaction()
                    .add(relatedContainer.getId(), relativeFragment)
                    .commit();
        } else {
            getFragmentManager()
                    .beginTransaction()
                    .replace(relatedContainer.getId(), relativeFragment)
                    .commit();
        }
    }

    private void startInitEpisodes() {
        // Runs only once per film and only for films with at least one stage; it sets
        // baseInfoInitialized before building the list.
        if (baseInfoInitialized != true && playVideoEvent.getFilmMain().getStage_count() != null && playVideoEvent.getFilmMain().getStage_count() > 0) {
            baseInfoInitialized = true;
            episodeFragment = new VideoPlayEpisodeFragment();
            // Gives the episode fragment live access to this fragment's player, current event,
            // duration record and root view.
            episodeFragment.setPlayerRelatedGetter(new PlayerRelatedGetter() {
                @Override
                public PlayerOperator getPlayerOperator() {
                    return VideoPlayBaseFragment.this.playerOperator != null ?
                            VideoPlayBaseFragment.this.playerOperator : VideoPlayBaseFragment.this.playerOperator;
                }

                @Override
                public PlayVideoEvent getPlayVideoEvent() {
                    return VideoPlayBaseFragment.this.playVideoEvent;
                }

                @Override
                public VideoBaseInfoReportUtil.PlayDurationExt getPlayDurationExt() {
                    return VideoPlayBaseFragment.this.playDurationExt;
                }

                @Override
                public View getContentView() {
                    SoftReference<View> softReference = new SoftReference<View>(VideoPlayBaseFragment.this.contentView);
                    return softReference.get();
                }
            });
            Bundle args = new Bundle();
            args.putString("FILM_ID", playVideoEvent.getFilmMain().getFilm_id());
            episodeFragment.setArguments(args);
            if (episodeContainer.getChildCount() == 0) {
                getFragmentManager().beginTransaction()
                        .add(episodeContainer.getId(), episodeFragment)
                        .commit();
            } else {
                getFragmentManager()
                        .beginTransaction()
                        .replace(episodeContainer.getId(), episodeFragment)
                        .commit();
            }
            // Lets the player's next-episode controls move through this episode list.
            playerOperator.initNextStageListeners(episodeFragment);
        }


    }

    /**
     * Pauses playback and saves history, then releases the battery and network receivers that
     * onResume registers.
     */
    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d("On Pause");
        playerOperator.pause(true);
        if (playerOperator.initializedPlayer()) {
            // With no scheduler, this runs at once on the main thread before onPause returns.
            Observable.just("SendPlayHistory").subscribe(new Consumer<String>() {
                @Override
                public void accept(@NonNull String s) throws Exception {
                    long position = 0;
                    long currentPos = playerOperator.getCurrentPosition();
                    // A reported position of 0 falls back to the saved history, so pausing before
                    // playback starts does not erase saved progress.
                    if (currentPos == 0 && playVideoEvent != null && playVideoEvent.getFilmMain() != null) {
                        position = getPlayHistoryPosition(playVideoEvent.getFilmMain().getFilm_id(), playVideoEvent.getFilmStage() == null ? null :
                                playVideoEvent.getFilmStage().getStage_index());
                    }
                    sendPlayHistory(currentPos > 0 ? currentPos : position);

                }
            });
        }
        unregisterBatteryReceiver();
        playerOperator.unregisterNetReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("On Resume");
        // A new battery receiver is created on each resume; onPause unregisters it.
        registerBatteryReceiver();
        playerOperator.registerNetReceiver();
    }

    /**
     * Tears the screen down. Playback stops and the player is released before EventBus unregisters
     * and the tasks are cancelled. Then the play count is reported, the clock is disposed and
     * history ticks stop.
     */
    @Override
    public void onDestroyView() {
        Glide.get(getContext()).clearMemory();
        playerPresenter.hideBtDlPopup();
        if (getActivity() != null && getActivity().getWindow() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        playerOperator.pause(true);
        playerOperator.releaseVideoView(true);
        playerOperator.unregisterVolumeChangeReceiver(getContext());
        sendStopBtDownloadEvent();
        unRegisterEventBus();
        if (videoParserTaskManager != null) {
            videoParserTaskManager.cancelAll();
        }
        if (initPlayEventTm != null) {
            initPlayEventTm.cancelAll();
        }
        if (initPlayUrlTM != null) {
            initPlayUrlTM.cancelAll();
        }
        if (mShareWindow != null) {
            mShareWindow.close();
        }
        System.gc();
        // Reports the play count for the current event with its duration record, in the same way a
        // reset event does for the film it leaves.
        VideoBaseInfoReportUtil.reportPlayCount(getContext(), playVideoEvent, playDurationExt);
        if (lockDispose != null) {
            lockDispose.dispose();
        }
        if (sendHistoryHandler != null) {
            sendHistoryHandler.setStop(true);
        }
        super.onDestroyView();
    }

    /**
     * Synchronized and checked with isRegistered, so repeated calls neither fail nor register
     * twice.
     */
    public synchronized void unRegisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    @Override
    synchronized public void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    /**
     * Stops the current play task and forgets its id. download() then needs a new task before it
     * can use mode 0.
     */
    public void sendStopBtDownloadEvent() {
        VideoPlayController.sendStopBtDownloadEvent(playTaskId);
        playTaskId = -1;
    }

    @Override
    public void onBackPressed() {
        // Back presses go to the player helper.
        this.playerOperator.callBack();
    }


    private void registerBatteryReceiver() {
        batteryChangedReceiver = new BatteryChangedReceiver();
        IntentFilter batteryFilter = new IntentFilter();
        batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        getContext().registerReceiver(batteryChangedReceiver, batteryFilter);
    }

    private void unregisterBatteryReceiver() {
        getContext().unregisterReceiver(batteryChangedReceiver);
    }

    private void onFailed(boolean ifSHow) {
        onFailed(ifSHow, null, null);
    }

    /**
     * A report is sent only when a code is given. The failure view is shown either way.
     */
    private void onFailed(boolean ifSHow, String showText, Integer code) {
        if (code != null) {
            VideoBaseInfoReportUtil.reportFailed(getContext(), playVideoEvent, showText, code);
        }
        playerOperator.onFailed(ifSHow, showText);
    }

    /**
     * Resolves the play URL into something the player can open, on the parser task manager.
     * eventId is captured when the task is created, so a task started for an older event stops at
     * its first check.
     */
    private class VideoPlayTask extends TaskManager.CancelAbleThreadTask {
        private int eventId;

        public VideoPlayTask(int eventId) {
            this.eventId = eventId;
        }

        @Override
        public void run() {
            if (eventId != playVideoEvent.getId()) {
                return;
            }
            LogUtil.d("Ready play url to player...");
            // Source_flag 0 streams that are not local are parsed from their web page. Parsing may
            // block, so the event id and the cancel flag are checked again afterwards.
            if (playVideoEvent.getFilmMain().getSource_flag() == 0 && !playVideoEvent.isLocalPath()) {
                NewVideoInfo videoInfo = null;
                try {
                    videoInfo = VideoUtil.parserWebPageDefault(playVideoEvent.getPlayUrl(), playVideoEvent.getFilmMain().getSource());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (eventId != playVideoEvent.getId() || isCanceled()) {
                    return;
                }
                // A failed parse is reported with code 1000 when nothing came back. Either an
                // empty NewVideoInfo or the failing one is still posted, so play() can show the
                // failure.
                if (videoInfo == null || videoInfo.getCode() != 0) {
                    VideoBaseInfoReportUtil.reportFailed(VideoPlayBaseFragment.this.getContext(), playVideoEvent,
                            videoInfo == null ? "" : videoInfo.getError(),
                            videoInfo == null ? E_CODE_PARSER_PG_UNKNOWN : videoInfo.getCode());
                    EventBus.getDefault().post(videoInfo == null ? new NewVideoInfo() : videoInfo);
                } else {
                    EventBus.getDefault().post(videoInfo);
                }
            } else if (playVideoEvent.isLocalPath() && !TextUtil.isEmpty(playVideoEvent.getUrl())) {
                if (isCanceled()) {
                    return;
                }
                NewVideoInfo videoInfo = new NewVideoInfo();
                List<String> links = new ArrayList<>();
                links.add(playVideoEvent.getUrl());
                LogUtil.d("Url:",playVideoEvent.getUrl());
                NewVideoInfoResult infoResult = new NewVideoInfoResult(links, (playVideoEvent.getQuality() == null ? "" : playVideoEvent.getQuality()),
                        "", "", 0, 0, 1);
                ArrayList<NewVideoInfoResult> results = new ArrayList<>();
                results.add(infoResult);
                videoInfo.setResult(results);
                videoInfo.setCode(0);
                videoInfo.setError("");
                if (eventId != playVideoEvent.getId() || isCanceled()) {
                    return;
                }
                EventBus.getDefault().post(videoInfo);
            } else {
                if (eventId != playVideoEvent.getId() || isCanceled()) {
                    return;
                }
                LogUtil.d("Post video url to player:",playVideoEvent.getPlayUrl());
                VideoPlayController.download(1,
                        playVideoEvent.getDownloadUrl(), playVideoEvent.getOriginUrl(),
                        playVideoEvent.getFilmStage(), playVideoEvent.getFilmMain());
            }

        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventIncompleteDlPlay(PlayerStickyEvent playStickyEvent) {
        // The sticky event is removed first, so it is handled once even though this subscriber
        // also receives sticky posts.
        EventBus.getDefault().removeStickyEvent(playStickyEvent);
        playStickyEvent.handleEventInMainThread(playStickyEvent, contentView);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSettingsChanged(SettingsDialogFragment.SettingsEvent event) {
        // Only action 0 passes new settings to the player.
        if (event.action == 0) {
            playerOperator.changeOptions(event.settings);
        }
    }

    /**
     * Locks reporting and the five controls that need loaded film info. enableOptBasedOnVideoInfo
     * unlocks the same set.
     */
    public void disableOptBasedOnVideoInfo() {
        VideoBaseInfoReportUtil.setEnable(false);
        dlBtn.setClickable(false);
        favoriteBtn.setClickable(false);
        origin.setClickable(false);
        urgeUpdateBtn.setClickable(false);
        shareBtn.setClickable(false);
    }

    public void enableOptBasedOnVideoInfo() {
        VideoBaseInfoReportUtil.setEnable(true);
        dlBtn.setClickable(true);
        favoriteBtn.setClickable(true);
        origin.setClickable(true);
        urgeUpdateBtn.setClickable(true);
        shareBtn.setClickable(true);
    }

    /**
     * Marker posted by the play-event task to start the once-a-second history ticks on the main
     * thread.
     */
    private class SendHistoryEvent {

    }

    /**
     * action 0 sets the favorite box from state. action 1 sets the urge-update box from state and
     * its clickability from state_bt. A null part is skipped.
     */
    public static class VideoStateEvent {
        int action;

        public VideoStateEvent(int action, Object state, Object state_bt) {
            this.action = action;
            this.state = state;
            this.state_bt = state_bt;
        }

        Object state;
        Object state_bt;
    }

    /**
     * action 1 controls the urge-update row; action 2 controls the share badge.
     */
    private class VideoBtnVisibleStateEvent {
        int action;

        public VideoBtnVisibleStateEvent(int action, boolean visible) {
            this.action = action;
            this.visible = visible;
        }

        boolean visible;
    }

    /**
     * Carries a play setup from a background task to onEventVideoInit. Only action 0 fills fields
     * that are read, and startPlayTask reads them.
     */
    static class VideoInitEvent {
        VideoInitEvent(int action, FilmMain filmMain, FilmStage filmStage, String originUrl, String downloadUrl, String playUrl, boolean isLocal, String url) {
            this.filmMain = filmMain;
            this.action = action;
            this.filmStage = filmStage;
            this.originUrl = originUrl;
            this.downloadUrl = downloadUrl;
            this.playUrl = playUrl;
            this.isLocal = isLocal;
            this.url = url;
        }

        int action;
        FilmMain filmMain;
        FilmStage filmStage;
        String originUrl;
        String downloadUrl;
        String playUrl;
        boolean isLocal;
        String url;
    }

    /**
     * Exposes this fragment's task ids and init flag to VideoPlayController and turns its
     * callbacks into player and UI updates.
     */
    class MOnBtTaskHandler extends VideoPlayController.OnBtTaskHandler {
        @Override
        public boolean isHasInitialized() {
            return hasInitialized;
        }

        @Override
        public void setHasInitialized(boolean _hasInitialized) {
            hasInitialized = _hasInitialized;
        }

        @Override
        public long getPlayTaskId() {
            return playTaskId;
        }

        @Override
        public void setPlayTaskId(long _playTaskId) {
            playTaskId = _playTaskId;
        }

        @Override
        public long getDownloadTaskId() {
            return downloadTaskId;
        }

        @Override
        public void setDownloadTaskId(long _downloadTaskId) {
            downloadTaskId = _downloadTaskId;
        }

        @Override
        public void onTaskExists() {
            ToastUtils.show(TextUtil.getString(R.string.already_exist_in_dl_queue));
        }

        @Override
        public void onInitialized(String playUrl) {
            playerOperator.initViewState();
            playerOperator.setVideoName(playVideoEvent.getVideoName());
            playVideoEvent.setPlayUrl(playUrl,
                    playVideoEvent.getOriginUrl(),
                    playVideoEvent.getOriginUrl(), false);//set up play link.
            hasInitialized = false;
            playerOperator.showPlayerInitViews(getContext());
            showBtDlPopup();
        }

        @Override
        public void onInitializedError(int code, String msg) {
            ToastUtils.show(TextUtil.getString(R.string.failed_play_video, msg));
            onFailed(true, TextUtil.getString(R.string.retry_play_after_failed, msg), code);
        }

        @Override
        public void onPrepareProgress(long speed, int percent, String speedStr, String percentStr) {
            if (!playerOperator.isPlaying()) {
                String text = speedStr + percentStr;
                playerOperator.setVideoChangeLoadingText(text);
            }
        }

        @Override
        public void onPrepared(int bufferSize) {
            initPlayer(bufferSize);
            playerOperator.setVideoChangeLoadingText(TextUtil.getString(R.string.intelligent_index_video_after_base_data_initialized));
        }

        @Override
        public void onOtherUnhandledEvent(DownloadTaskEvent event) {
            switch (event.mMsgType) {
                // The low-space dialog appears only while this fragment is visible and the user
                // has not turned the prompt off.
                case 1402: { //空间不足提示
                    if (isVisible() && !CacheSettingUtil.getIsNotPromptAnymore(getActivity())) {
                        new NoSpaceDialog().showCleanDialog(getContext(), (DownloadDBManager.CacheFileSize) event.mMsgData, getFragmentManager(), null, null);
                    }
                }
            }

        }

        @Override
        public void onPureDownloadStarted() {
            super.onPureDownloadStarted();
            ToastUtils.show(TextUtil.getString(R.string.successfully_add_dl_queue));
        }

        @Override
        public void onPureDownloadFailed(int code) {
            super.onPureDownloadFailed(code);
            ToastUtils.show(TextUtil.getString(R.string.failed_add_dl_queue));

        }
    }

    /**
     * Saves play history once per second on the main looper. Only SendHistoryEvent starts a tick
     * chain. setStop(true) ends it, and so does removing the pending tick.
     */
    class MHandler extends Handler {
        boolean isStop = false;

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                // Records the position only while playing. A message without a payload saves the
                // live position when it is above 0; the first message saves its payload when the
                // player is initialized.
                if (!isStop() && playerOperator.isPlaying()) {
                    currentPlayPosition = (int) playerOperator.getCurrentPosition();//record current play position
                    if (msg.obj == null && playerOperator.getCurrentPosition() > 0) {
                        sendPlayHistory(playerOperator.getCurrentPosition());
                    } else if (msg.obj != null && msg.obj instanceof Long && playerOperator.initializedPlayer()) {
                        sendPlayHistory((Long) msg.obj);
                    }
                }
                // Each handled tick schedules the next one 1000 ms later unless stopped. Without
                // this line, history would be saved only once.
                if (!isStop()) {
                    sendHistoryHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }


        public boolean isStop() {
            return isStop;
        }

        /**
         * Also drops the pending tick. setStop(true) therefore ends the chain at once, and
         * setStop(false) starts from an empty queue.
         */
        public void setStop(boolean stop) {
            isStop = stop;
            removeMessages(0);
        }
    }

    /**
     * Read under idLock because identify is written on a background task and read on the main
     * thread and on parser tasks.
     */
    public int getIdentify() {
        idLock.lock();
        int id = this.identify;
        idLock.unlock();
        return id;
    }

    public void setIdentify(int identify) {
        idLock.lock();
        this.identify = identify;
        idLock.unlock();
    }

    /**
     * Shows a tip pointing at the download button for source_flag 1 films that are not local. The
     * button must be on screen now and still be on screen 5000 ms later, when the tip is shown for
     * 5000 ms.
     */
    private void showBtDlPopup() {
        playerPresenter.hideBtDlPopup();
        if (playVideoEvent == null || playVideoEvent.getFilmMain() == null ||
                playVideoEvent.getFilmMain().getSource_flag() != 1 || playVideoEvent.isLocalPath()) {
            return;
        }
        Rect rect = new Rect();
        scrollView.getHitRect(rect);
        // The button counts as on screen when the scroll offset is less than the button's height
        // and getLocalVisibleRect reports part of it visible.
        if (Math.abs(scrollView.getScrollY()) < dlBtn.getHeight() && dlBtn.getLocalVisibleRect(rect)) {
            if (dispose != null) {
                dispose.dispose();
            }
            dispose = Observable.timer((long) (5000), TimeUnit.MILLISECONDS).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            Rect rect = new Rect();
                            scrollView.getHitRect(rect);
                            if (isAdded() && Math.abs(scrollView.getScrollY()) < dlBtn.getHeight()
                                    && dlBtn.getLocalVisibleRect(rect)) {
                                playerPresenter.setPopupTip(new PopupTip());
                                playerPresenter.getPopupTip().showTip(TextUtil.getString(R.string.click_to_dl_due_to_low_speed),
                                        dlBtn, 5000, 5000, 0, -30, null);
                            }
                        }
                    });
        }

    }

    /**
     * Ticks every second on the main thread to refresh the player's clock. The returned Disposable
     * is kept and disposed in onDestroyView.
     */
    public Disposable startClock() {
        return Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(@NonNull Long aLong) throws Exception {
                        playerOperator.showTime();
                    }
                });
    }


    /** What this screen's device list was opened with; only its pick starts the remote. */
    private ControlInputData mCastData;

    public ControlInputData PlayEvent2ControlData(PlayVideoEvent data) {
        ControlInputData dataInput = new ControlInputData(data);
        return dataInput;
    }

    /**
     * Opens the device list with the current event as input. The same object is stored in
     * mCastData, so only this list's pick passes the 1603 reference check. Without an event, a
     * toast appears instead.
     */
    public void onclinkClick() {
        if (playVideoEvent != null) {
            DevicesFragment dlg = new DevicesFragment();
            ControlInputData inputData = PlayEvent2ControlData(playVideoEvent);
            mCastData = inputData;
            dlg.setInputData(inputData);
            dlg.show(getActivity().getFragmentManager(), "CLink_Devices");
        } else {
            ToastUtils.show("暂无播放数据.");
        }

    }

    /**
     * Every outcome re-enables the share button. A successful share also hides the badge and
     * records the film id through ShareUtil.saveRecommMoveId.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtils.show(TextUtil.getString(R.string.share_success));
            shareBtn.setBadgerVisibility(false);
            ShareUtil.saveRecommMoveId(playVideoEvent.getFilmMain().getFilm_id());
            shareBtn.setEnabled(true);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtils.show(TextUtil.getString(R.string.share_failure) + t.getMessage());
            shareBtn.setEnabled(true);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtils.show(TextUtil.getString(R.string.cancel_share));
            shareBtn.setEnabled(true);
        }
    };


    /**
     * General main-thread message for this fragment. Action 0 carries the start position in arg1.
     * Action 1 carries the share link in obj1 and the thumbnail URL in obj2.
     */
    class CommonEvent {
        int action;
        long arg1;
        Object obj1;
        Object obj2;

    }

}
