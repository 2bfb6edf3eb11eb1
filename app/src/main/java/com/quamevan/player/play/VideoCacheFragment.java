/*
 * Shows one film's download screen: a blurred background made from a screenshot, the film's
 * details, and either a source spinner with episode tabs or a single download button when the film
 * has no stages. A sticky CacheEvent posted by showInternal drives the screen. onEventReceived
 * loads missing film info and stage lists on background threads, then calls itself again until it
 * can build the right layout. Download requests leave as DownloadTaskEvent posts on EventBus.
 * checkDownloadStates reads saved tasks and posts a CheckDownloadEvent, and its handler marks
 * episodes that are already queued.
 */
package com.quamevan.player.play;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import com.google.android.material.tabs.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.common.BitmapUtil;
import com.quamevan.player.common.CanWrapContentViewPaper;
import com.quamevan.player.common.DisplayUtil;
import com.quamevan.player.common.GlideUtils;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.VideoUtil;
import com.quamevan.player.common.download.DownloadDBTask;
import com.quamevan.player.common.download.DownloadTaskBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.TaskStatus;
import com.quamevan.player.common.utils.StatusBarUtils;
import com.quamevan.player.common.widget.Spinner;
import com.quamevan.player.common.widget.StarView;
import com.quamevan.player.common.widget.badger.BadgerImageTextView;
import com.quamevan.player.common.widget.utils.AnimationUtils;
import com.quamevan.player.download.DownloadDBManager;
import com.altevia.player.db.film.FilmDBUtil;
import com.altevia.player.db.film.bean.FilmStage;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles clicks on the back, share and download-list buttons; episode buttons and the whole-film
 * button report through episodeOnCheckListener instead.
 */
public class VideoCacheFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Stays null until the first CacheEvent arrives, which is how onEventReceived tells a first
     * delivery from a later one; the source spinner in initOrigin changes its filmInfo, initSource
     * and film_id in place.
     */
    private CacheEvent cacheEvent;
    TextView toolbar_for_history;
    private ImageView back;
    private TextView title;
    private TextView actor;
    private TextView category;
    private TextView region;
    private TextView score;
    private StarView star;
    Spinner spinner;
    private TextView description;
    TabLayout tabLayout;
    CanWrapContentViewPaper viewPager;
    private ImageView img;
    ViewGroup container;
    private ImageView share;
    private BadgerImageTextView dl_btn;
    private TextView flagText;
    /**
     * Set by the stage-loading thread so stages are queried at most once per fragment; later
     * events without stages fall through to the remaining branches of onEventReceived.
     */
    private boolean hasTryGetStages;
    /**
     * Builds the episode tab pages and tracks which stage indices count as selected; it is created
     * in onViewCreated before any event can reach it.
     */
    private EpisodeManager episodeManager;
    private CompoundButton filmDlBtn;
    private View filmDlBtnWrapper;
    /**
     * Alternative sources for a film without stages, loaded once by initOrigin; spinner positions
     * index straight into this list.
     */
    private List<FilmDBUtil.FilmInfo> sourceInfoList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_cache, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before the bus is registered, because sticky events may be delivered
        // during registration and their handlers write into these views.
        bindView(view);
        episodeManager = new EpisodeManager();
        back.setOnClickListener(this);
        share.setOnClickListener(this);
        dl_btn.setOnClickListener(this);
        filmDlBtn.setOnCheckedChangeListener(episodeOnCheckListener);
        // Places the count badge on the left of the download-list button, with padding and text
        // size taken from dimension resources.
        dl_btn.setBadgerLeft(true, DisplayUtil.dp2px(getContext(), getContext().getResources().getDimension(R.dimen.video_cache_dl_btn_padding)));
        dl_btn.setBadgerTextSize(DisplayUtil.sp2px(getContext(),getContext().getResources().getDimension(R.dimen.video_cache_badger_txt_size)));
        // Registering last means the sticky CacheEvent and badge events find the views and
        // episodeManager ready.
        registerEventBus();


    }
    private void bindView(View view) {
        toolbar_for_history = (TextView)view.findViewById(R.id.toolbar_for_history);
        container = (ViewGroup) view.findViewById(R.id.container);
        img = (ImageView) view.findViewById(R.id.video_cache_img);
        title = (TextView) view.findViewById(R.id.video_cache_title);
        actor = (TextView) view.findViewById(R.id.video_cache_actor);
        category = (TextView) view.findViewById(R.id.video_cache_category);
        region = (TextView) view.findViewById(R.id.video_cache_region);
        score = (TextView) view.findViewById(R.id.video_cache_score);
        star = (StarView) view.findViewById(R.id.video_cache_score_star);
        spinner = (Spinner) view.findViewById(R.id.video_cache_origin);
        description = (TextView) view.findViewById(R.id.video_cache_des);
        tabLayout = (TabLayout) view.findViewById(R.id.video_episode_range_tab);
        viewPager = (CanWrapContentViewPaper) view.findViewById(R.id.video_episode_view_paper);
        back = (ImageView) view.findViewById(R.id.video_cache_back);
        share = (ImageView) view.findViewById(R.id.video_cache_share);
        dl_btn = (BadgerImageTextView) view.findViewById(R.id.video_episode_dl_btn);
        flagText = (TextView) view.findViewById(R.id.video_play_episode_flag_text);
        filmDlBtn = (CompoundButton) view.findViewById(R.id.video_cache_film_dl_btn);
        filmDlBtnWrapper = view.findViewById(R.id.video_cache_film_dl_btn_wrapper);

    }

    /**
     * Receives the sticky event from showInternal, and the same object again when it is reposted
     * after stages load, always on the main thread. Only the first delivery starts the background
     * blur and the film-info query. Every delivery then takes one of five branches chosen by the
     * event's state.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventReceived(final CacheEvent cacheEvent) {
        // True only on a first delivery without film info; the info subscriber below then calls
        // this handler again, and by then this.cacheEvent is set, so the value is false.
        final boolean infoPending = this.cacheEvent == null && cacheEvent.filmInfo == null;
        if (this.cacheEvent == null) {
            this.cacheEvent = cacheEvent;

            // The blur runs on the io scheduler; if there is no screenshot or the blur returns
            // null, nothing is emitted and the background stays as it is.
            Observable.create(new ObservableOnSubscribe<Drawable>() {
                @Override
                public void subscribe(ObservableEmitter<Drawable> e) throws Exception {
                    if (cacheEvent.screenShot != null) {
                        Bitmap bgBitmap = BitmapUtil.crop(cacheEvent.screenShot, 0, StatusBarUtils.getStatusBarHeight(getContext()));
                        Bitmap out = BitmapUtil.fastBlur(bgBitmap, 0.3f, 20);
                        if (out != null) {
                            e.onNext(BitmapUtil.darker(getContext(), out, Color.LTGRAY));
                        }
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Drawable>() {
                        @Override
                        public void accept(Drawable arg) throws Exception {
                            // setBackground exists only from API 16; older devices use the
                            // deprecated setBackgroundDrawable.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                container.setBackground(arg);
                            } else {
                                container.setBackgroundDrawable(arg);
                            }
                        }
                    });
            Observable.create(new ObservableOnSubscribe<FilmDBUtil.FilmInfo>() {
                @Override
                public void subscribe(ObservableEmitter<FilmDBUtil.FilmInfo> e) throws Exception {
                    // The database is queried only when the caller passed no FilmInfo. initOrigin
                    // passes the same six-key column map to getOriginInfoList.
                    if (cacheEvent.filmInfo == null) {
                        Map<String, Boolean> columnDisplayState = new HashMap<String, Boolean>();
                        columnDisplayState.put("detail", true);
                        columnDisplayState.put("source", true);
                        columnDisplayState.put("url", true);
                        columnDisplayState.put("source_flag", true);
                        columnDisplayState.put("stage_count", true);
                        columnDisplayState.put("film_id", true);
                        cacheEvent.filmInfo = FilmDBUtil.getVideoInfo(getContext(), cacheEvent.film_id, columnDisplayState);
                    }
                    // The info is stored on the shared event before it is emitted, so the handler
                    // call below sees filmInfo set.
                    e.onNext(cacheEvent.filmInfo);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<FilmDBUtil.FilmInfo>() {
                        @Override
                        public void accept(FilmDBUtil.FilmInfo filmInfo) throws Exception {
                            GlideUtils.load(getContext(), filmInfo.imageUrl, img, R.mipmap.ic_video_place_holder);
                            title.setText(filmInfo.getName());
                            // The score is halved for the star widget, e.g. a score of 8 gives a
                            // rating of 4, while the text shows the full score.
                            star.setRating(filmInfo.getScore().floatValue() / 2);
                            score.setText(String.valueOf(filmInfo.getScore()));
                            actor.setText(filmInfo.getActor());

                            category.setText(filmInfo.getCategory());
                            region.setText(filmInfo.getRegion());
                            description.setText(filmInfo.getDes());
                            // Calls the handler again only when this delivery came without info
                            // and stages are still absent; if a stage map arrived meanwhile, that
                            // delivery has already built the episode view.
                            if (infoPending && cacheEvent.stageMap == null) {
                                onEventReceived(cacheEvent);
                            }
                        }
                    });

        }

        // Later deliveries replace the stored event, e.g. the same object reposted by the stage
        // thread.
        this.cacheEvent = cacheEvent;
        // With stages available, the episode tabs are shown, the single-film button is hidden, and
        // init builds the spinner and pages.
        if (cacheEvent.stageMap != null) {
            tabLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            flagText.setVisibility(View.VISIBLE);
            filmDlBtnWrapper.setVisibility(View.INVISIBLE);
            init();
        } else if (infoPending) {
            // The film info is still being queried; its result re-enters this handler.
            return;
        } else if (cacheEvent.film_id != null && !hasTryGetStages && cacheEvent.filmInfo.getStage_count() > 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    hasTryGetStages = true;
                    cacheEvent.stageMap = FilmDBUtil.getClassifyStage(getContext(), cacheEvent.film_id);
                    // A normal post still reaches this sticky subscriber, and ThreadMode.MAIN
                    // moves it back onto the main thread.
                    EventBus.getDefault().post(cacheEvent);
                }
            }).start();

        } else if (cacheEvent.filmInfo.getStage_count() == 0) {
            tabLayout.setVisibility(View.INVISIBLE);
            viewPager.setVisibility(View.INVISIBLE);
            flagText.setVisibility(View.INVISIBLE);
            filmDlBtnWrapper.setVisibility(View.VISIBLE);
            initOrigin(cacheEvent.filmInfo);
            updateDlState(cacheEvent.filmInfo);
        } else {
            // Reached when the stage count is nonzero but stages were already tried or film_id is
            // null; it only shows a toast.
            ToastUtils.show(getString(R.string.already_exist_in_dl_queue));
        }

    }

    /**
     * Reads the download rows for the film's real id on the io scheduler and reduces them to a
     * code: 2 with no rows, 0 when the first row's task status is 2, 1 otherwise. Only code 2
     * leaves the button enabled, so a queued or finished film can't be requested again from here.
     */
    private void updateDlState(final FilmDBUtil.FilmInfo filmInfo) {

        Observable.create(new ObservableOnSubscribe<Integer>() {

            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                DownloadDBManager mDownloadDBManager = new DownloadDBManager(getContext());
                List<DownloadDBTask> downloadDBTasks = mDownloadDBManager.getDownloadList(filmInfo.getRealFilmId());
                if (downloadDBTasks == null || downloadDBTasks.size() == 0) {
                    e.onNext(2);
                } else if (downloadDBTasks.get(0).mTaskBase.mStatus.mTaskStatus == 2) {
                    e.onNext(0);
                } else {
                    e.onNext(1);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                // Example: one row with status 5 gives code 1, which shows the downloading label
                // on a checked, disabled button.
                switch (integer) {
                    case 2:
                        filmDlBtn.setText(TextUtil.getString(R.string.dl_by_tap_here));
                        filmDlBtn.setEnabled(true);
                        filmDlBtn.setChecked(false);
                        break;
                    case 1:
                        filmDlBtn.setText(TextUtil.getString(R.string.downloading));
                        filmDlBtn.setEnabled(false);
                        filmDlBtn.setChecked(true);
                        break;
                    case 0:
                        filmDlBtn.setText(TextUtil.getString(R.string.downloaded));
                        filmDlBtn.setEnabled(false);
                        filmDlBtn.setChecked(true);
                        break;
                }
            }
        });
    }

    /**
     * Fills the spinner with the film's sources and preselects the current one. Choosing an entry
     * writes that entry's info, source and film_id into the shared event and runs onEventReceived
     * again. stageMap is still null, so the stage-count branches run again for the new source.
     */
    private void initOrigin(final FilmDBUtil.FilmInfo filmInfo) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                Map<String, Boolean> columnDisplayState = new HashMap<String, Boolean>();
                columnDisplayState.put("detail", true);
                columnDisplayState.put("source", true);
                columnDisplayState.put("url", true);
                columnDisplayState.put("source_flag", true);
                columnDisplayState.put("stage_count", true);
                columnDisplayState.put("film_id", true);
                // Loaded only once, so later calls reuse this list even after a switch to another
                // source's film id.
                if (sourceInfoList == null) {
                    sourceInfoList = FilmDBUtil.getOriginInfoList(getContext(), filmInfo.getFilmId(), columnDisplayState);
                }
                // The list is written to the field, so the emitted flag only signals that it is
                // ready.
                e.onNext(true);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        spinner.init(filmInfo.getSource(), sourceInfoList, new Spinner.OnSpinnerItemListener() {
                            @Override
                            public String getItemText(Object object) {
                                // Items here are FilmInfo objects, labelled by their source name.
                                return ((FilmDBUtil.FilmInfo) object).getSource();
                            }

                            @Override
                            public Drawable getDrawable(Spinner.Location location, String text, int mainTextColor) {
                                // Both spinners look up the source icon by the item's text.
                                return VideoUtil.getOriginDrawable(text);
                            }

                            @Override
                            public void onChecked(View view, int index) {
                                spinner.show(false);
                                cacheEvent.filmInfo = sourceInfoList.get(index);
                                cacheEvent.initSource = cacheEvent.filmInfo.getSource();
                                cacheEvent.film_id = cacheEvent.filmInfo.getFilmId();
                                onEventReceived(cacheEvent);
                            }
                        });
                    }
                });

    }

    /**
     * Builds the source spinner from stageMap's keys and shows the episodes for initSource. The
     * keys follow the map's iteration order, so the spinner's order depends on the Map the caller
     * passed.
     */
    private void init() {
        List<Object> keys = new ArrayList<>();
        Collections.addAll(keys, cacheEvent.stageMap.keySet().toArray());
        spinner.init(cacheEvent.initSource, keys, new Spinner.OnSpinnerItemListener() {

            @Override
            public void onChecked(View view, int index) {
                Object objKey = spinner.getItem(index);

                // The pager is rebuilt only when the item view reports a press; a key missing from
                // the map leaves the current episodes as they are.
                if (view.isPressed() && objKey != null) {
                    List<FilmStage> videoList = cacheEvent.stageMap.get(objKey.toString());
                    if (videoList != null) {

                        // Same arguments as the first build below; download states are then read
                        // again using the film id of the list's first stage.
                        episodeManager.initEpisodesView(3, videoList, null, tabLayout, viewPager, episodeOnCheckListener, R.layout.item_cache_episode_list);
                        checkDownloadStates(videoList.get(0).getFilmMain().getId());
                    }
                }
                spinner.show(false);

            }

            @Override
            public String getItemText(Object o) {
                // Keys are Strings, so anything else shows as blank.
                return o instanceof String ? o.toString() : "";
            }

            @Override
            public Drawable getDrawable(Spinner.Location location, String text, int mainTextColor) {
                return VideoUtil.getOriginDrawable(text);
            }
        }, true);
        spinner.notifyDataSetChanged();
        // If initSource is null or not a key, no episodes appear until the user picks a source.
        List<FilmStage> videoList = cacheEvent.stageMap.get(cacheEvent.initSource);
        if (videoList != null) {
            episodeManager.initEpisodesView(3, videoList, null, tabLayout, viewPager, episodeOnCheckListener, R.layout.item_cache_episode_list);
            // Custom tab views can be set only after initEpisodesView has created the tabs.
            applyCustomTabLayout(tabLayout);
            checkDownloadStates(cacheEvent.stageMap.get(cacheEvent.initSource).get(0).getFilmMain().getId());
        }
    }

    /**
     * Shared by the whole-film button and every episode button. Each branch acts only while
     * button.isPressed(), so checked-state changes made in code without a press, as in
     * updateDlState, start no download.
     */
    CompoundButton.OnCheckedChangeListener episodeOnCheckListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton button, boolean b) {


            if (button.getId() == filmDlBtn.getId()) {
                // A touch that checks the button locks it into the downloading look before the
                // task is posted.
                if (b && button.isPressed()) {
                    button.setChecked(true);
                    filmDlBtn.setText(TextUtil.getString(R.string.downloading));
                    filmDlBtn.setEnabled(false);
                    // Mode is 0 for source flag 1 and 9 for any other flag; the download URL is
                    // the film info's own URL.
                    download(cacheEvent.filmInfo.getSourceFlag() == 1 ? 0 : 9,cacheEvent.filmInfo.getUrl(),cacheEvent.filmInfo) ;
                } else if (button.isPressed()) {
                    ToastUtils.show(getString(R.string.already_exist_in_dl_queue));
                }
            } else {
                if (button.isPressed()) {
                    Object obj = button.getTag();
                    // Episode buttons carry their stage in a StageButtonInfo tag; a button without
                    // the tag, or an uncheck, only shows the toast.
                    if (!button.isPressed() || !(obj instanceof EpisodeListAdapter.StageButtonInfo) || !b) {
                        ToastUtils.show(getString(R.string.already_exist_in_dl_queue));
                        return;
                    }
                    // The timing logs record the milliseconds from the tap to the animation and to
                    // the task post.
                    long start = System.currentTimeMillis();
                    LogUtil.d("Click check button");
                    EpisodeListAdapter.StageButtonInfo buttonInfo = (EpisodeListAdapter.StageButtonInfo) obj;
                    FilmStage filmStage = buttonInfo.getFilmStage();
                    // A stage index that is already selected, whether tapped earlier or marked
                    // from the database by onEventCheckDownload, is not queued a second time.
                    if (!episodeManager.isSelectedStage(filmStage.getStage_index())) {
                        episodeManager.addSelectStage(filmStage.getStage_index());
                        // Builds a separate copy of the episode item, sized to the pressed
                        // button's parent, with its text and checked state, to serve as the view
                        // animated by playFlyAddAnimation next to the pressed button and dl_btn.
                        View view = LayoutInflater.from(button.getContext()).inflate(R.layout.item_cache_episode_list, null);
                        RadioButton radioButton = (RadioButton) view.findViewById(R.id.episode_item);
                        ViewGroup.LayoutParams params = radioButton.getLayoutParams();
                        ViewGroup parent = (ViewGroup) button.getParent();
                        params.width = parent.getWidth();
                        params.height = parent.getHeight();
                        view.setLayoutParams(params);
                        radioButton.setText(button.getText());
                        radioButton.setChecked(button.isChecked());

                        LogUtil.d("play download animation"+(System.currentTimeMillis()-start));
                        AnimationUtils.playFlyAddAnimation(button, container, view, dl_btn, 500, true, 1f);
                        LogUtil.d("Add downloadTask"+(System.currentTimeMillis()-start));
                        download(filmStage);
                        LogUtil.d("Added downloadTask"+(System.currentTimeMillis()-start));
                    }
                }
            }
        }
    };

    /**
     * Replaces the view of every existing tab with tab_item_custom, then requests a layout pass;
     * tabs added later keep the default view.
     */
    public void applyCustomTabLayout(TabLayout tabLayout) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(R.layout.tab_item_custom);
            }
        }
        tabLayout.requestLayout();
    }

    /**
     * Reads one film's download rows on a new thread and posts them as a CheckDownloadEvent, which
     * onEventCheckDownload receives on the main thread. It runs after episodes are built and on
     * each resume.
     */
    private void checkDownloadStates(final long filmAutoId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DownloadDBManager downloadDBManager = new DownloadDBManager(getContext());
                List<DownloadDBTask> dbTasks = downloadDBManager.getDownloadList(filmAutoId);
                CheckDownloadEvent checkDownloadEvent = new CheckDownloadEvent();
                checkDownloadEvent.downloadDBTasks = dbTasks;
                EventBus.getDefault().post(checkDownloadEvent);
            }
        }).start();
    }

    /**
     * Searches every source's stage list for the stage with this row id and returns its stage
     * index, or null when nothing matches; the cost grows with the total number of stages.
     */
    public Long getStageIndex(long autoId) {
        Long index = null;
        for (List<FilmStage> list : cacheEvent.stageMap.values()) {
            for (FilmStage stage : list) {
                if (stage.getId().longValue() == autoId) {
                    return stage.getStage_index();
                }
            }
        }
        return index;
    }

    /**
     * Clears the selected set first, so episodes whose tasks are gone lose their mark, then
     * selects the stage of each saved task. A null index, meaning the stage is not in this map, is
     * skipped, as is any index of 0 or less.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCheckDownload(CheckDownloadEvent event) {
        episodeManager.clearSelectedIndexCache();
        for (DownloadDBTask task : event.downloadDBTasks) {
            Long index = getStageIndex(task.mTaskBase.mFilm_stage_auto_id);
            if (index != null && index > 0) {
                episodeManager.addSelectStage(index);
            }
        }
        episodeManager.notifyDataSetChange();
    }

    /**
     * Carries the rows read by checkDownloadStates from the worker thread to the main thread.
     */
    public static class CheckDownloadEvent {
        List<DownloadDBTask> downloadDBTasks;
    }

    /**
     * Sticky payload describing what to show. When filmInfo is null, film_id is used to query it;
     * when stageMap is null it may be loaded later and stored back into this same object.
     */
    public static class CacheEvent {
        public String initSource;
        public FilmDBUtil.FilmInfo filmInfo;
        public Map<String, List<FilmStage>> stageMap;
        public Bitmap screenShot;
        public String film_id;
    }

    /**
     * Only message type 1035 is handled: its Integer payload sets the badge count, and the badge
     * is hidden at zero or less. Because the subscriber is sticky, a count posted before
     * registration still shows.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadTaskEvent event) {
        switch (event.mMsgType) {
            case 1035:
                if ((Integer) event.mMsgData > 0) {
                    dl_btn.setBadgerVisibility(true);
                    dl_btn.setNumber((Integer) event.mMsgData);
                } else {
                    dl_btn.setBadgerVisibility(false);
                }
                break;
        }
    }

    /**
     * Builds a whole-film task with no stage fields and status 1, then posts it as message 1014;
     * the fragment keeps no handle on the task. The initial URL always comes from the info, and
     * the download URL is the one passed in.
     */
    public void download(int mode, String url, FilmDBUtil.FilmInfo info) {
        DownloadTaskBase taskBase = new DownloadTaskBase();
        taskBase.mSource = info.getSource();
        taskBase.mDownloadUrl = url;
        taskBase.mInitUrl = info.getUrl();
        taskBase.mFilm_id = info.getFilmId();
        taskBase.mFilm_auto_id = info.getRealFilmId();
        taskBase.mStatus = new TaskStatus();
        taskBase.mStatus.mTaskStatus = 1;
        taskBase.mImgPath = info.getImageUrl();
        taskBase.mName = info.getName();
        taskBase.mTaskMode = mode;

        DownloadTaskEvent downloadTaskEvent = new DownloadTaskEvent(1014, taskBase);
        EventBus.getDefault().post(downloadTaskEvent);
    }

    /**
     * Builds a task for one episode from the stage and its parent film row, including the stage
     * row id that getStageIndex later maps back to an episode index.
     */
    public void download(FilmStage stage) {
        DownloadTaskBase taskBase = new DownloadTaskBase();
        taskBase.mSource = stage.getFilmMain().getSource();
        taskBase.mFilm_stage_index = stage.getStage_index();
        taskBase.mDownloadUrl = stage.getUrl();
        taskBase.mInitUrl = stage.getUrl();
        taskBase.mFilm_id = stage.getFilmMain().getFilm_id();
        taskBase.mFilm_stage_auto_id = stage.getId();
        taskBase.mFilm_stage_name = stage.getName();
        taskBase.mFilm_auto_id = stage.getFilmMain().getId();
        taskBase.mStatus = new TaskStatus();
        taskBase.mStatus.mTaskStatus = 1;
        taskBase.mImgPath = stage.getFilmMain().getImageurl();
        taskBase.mName = stage.getFilmMain().getName();
        // Source flag 0 gives mode 9; any other flag gives mode 0.
        if (stage.getFilmMain().getSource_flag() == 0) {
            taskBase.mTaskMode = 9;
        } else {
            taskBase.mTaskMode = 0;
        }
        DownloadTaskEvent downloadTaskEvent = new DownloadTaskEvent(1014, taskBase);
        EventBus.getDefault().post(downloadTaskEvent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Both branches pass the screenshot through unchanged and always pass false for the new-task
     * flag.
     */
    public static void show(Context context, String initSource, Map<String, List<FilmStage>> stageMap, boolean ifNewTask
            , String film_id, FilmDBUtil.FilmInfo info, Bitmap screenShots) {
        if (screenShots != null) {
            showInternal(context, initSource, stageMap, false, film_id, screenShots, info);
        } else {
            showInternal(context, initSource, stageMap, false, film_id, null, info);
        }
    }

    /**
     * Packs the arguments into a CacheEvent and starts the cache activity with it as a sticky
     * event, which this fragment receives when it registers.
     */
    private static void showInternal(Context context, String initSource, Map<String, List<FilmStage>> stageMap, boolean ifNewTask, String film_id, Bitmap screenShot, FilmDBUtil.FilmInfo info) {
        CacheEvent event = new CacheEvent();
        event.initSource = initSource;
        event.stageMap = stageMap;
        event.film_id = film_id;
        event.screenShot = screenShot;
        event.filmInfo = info;
        UtilBase.startActivityWithStickyEvent(context, event, UtilBase.getVideoCacheActivityClass(), null, ifNewTask);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == share.getId()) {
            share();
        } else if (view.getId() == back.getId()) {
            finish();
        } else if (view.getId() == dl_btn.getId()) {
            UtilBase.startActivity(getContext(), UtilBase.getDownloadHistoryActivityClass());
        }
    }

    public void share() {
    }

    /**
     * Refreshes download marks each time the screen returns, e.g. after a visit to the download
     * list. The spinner's current text chooses which source's stages to check, so a source the
     * user picked is respected; single-film mode reads the button state again instead. Each resume
     * also posts message 1036 with no data.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The spinner is read before the null checks; bindView has set it by the time onResume
        // runs.
        String origin = spinner.getText().toString();
        if (cacheEvent != null
                && cacheEvent.filmInfo != null
                && cacheEvent.filmInfo.getStage_count() > 0
                && cacheEvent.stageMap != null
                && cacheEvent.initSource != null
                && cacheEvent.stageMap.get(origin) != null
                && cacheEvent.stageMap.get(origin).size() > 0) {
            checkDownloadStates(cacheEvent.stageMap.get(origin).get(0).getFilmMain().getId());
        } else if (cacheEvent != null
                && cacheEvent.filmInfo != null && cacheEvent.filmInfo.getStage_count() == 0) {
            updateDlState(cacheEvent.filmInfo);
        }
        EventBus.getDefault().post(new DownloadTaskEvent(1036, null));
    }

    /**
     * Stops event delivery once the views are gone, since each handler writes to views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterEventBus();
    }
}
