/*
 * Shows a film's episodes as tabs over a pager and switches playback when the user picks another
 * episode or the player asks for the next one. onViewCreated reads the film id from the arguments.
 * initEpisodes then loads the classified stages, builds an EpisodeManager and posts a
 * VideoStateEvent saying whether an urge-update is already recorded for the current max stage.
 * Player state comes through a PlayerRelatedGetter that must be set before the view is created;
 * onDestroyView replaces it with one that returns null from every method. A stage switch reports
 * the play duration of the episode being left, releases the video view, updates the selection and
 * posts a new PlayVideoEvent.
 */
package com.quamevan.player.play;

import android.os.Bundle;
import androidx.annotation.Nullable;
import com.google.android.material.tabs.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.common.CanWrapContentViewPaper;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.SnackbarUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.paly.PlayVideoEvent;
import com.quamevan.player.play.controller.PlayerOperator;
import com.quamevan.player.play.widget.SuperPlayer;
import com.quamevan.player.utils.EpisodeUtils;
import com.altevia.player.db.film.bean.FilmStage;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

import kotlin.Pair;

import org.greenrobot.eventbus.EventBus;

public class VideoPlayEpisodeFragment extends BaseFragment implements SuperPlayer.OnNextStageListener {
    private TabLayout tabLayout;
    private CanWrapContentViewPaper viewPager;
    /**
     * Stages grouped by a string key, as EpisodeUtils returns them. It is null until initEpisodes
     * runs, and clear() empties it, which makes hasEpisode return false.
     */
    private Map<String, List<FilmStage>> stageMap;
    String filmID;
    public static final String KEY = "FILM_ID";
    /**
     * The preferences file where VideoBaseInfoReportUtil stores the last urged max stage index for
     * each film id.
     */
    public static final String SharedPFileName = "sharedpurgeupdate";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_play_episode, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = (CanWrapContentViewPaper) view.findViewById(R.id.video_episode_view_paper);
        tabLayout = (TabLayout) view.findViewById(R.id.video_episode_range_tab);
        Bundle arg;
        if ((arg = getArguments()) != null) {
            filmID = arg.getString(KEY);
        }
        initEpisodes();
    }

    /**
     * Stays null when no stages were found or no PlayVideoEvent was current during initEpisodes.
     */
    private EpisodeManager episodeManager;
    /**
     * Must be set through setPlayerRelatedGetter before onViewCreated, because initEpisodes calls
     * it without a null check.
     */
    private PlayerRelatedGetter playerRelatedGetter;

    /**
     * Builds the episode views only when stages exist and a PlayVideoEvent is current. The
     * constant 3 is passed straight to EpisodeManager. The urge state then follows from the max
     * stage: a stored index at least as large posts VideoStateEvent(1, true, false), and otherwise
     * (1, false, true) is posted. Without a max stage only a snackbar is shown.
     */
    private void initEpisodes() {
        stageMap = EpisodeUtils.getClassifyStage(filmID);
        if (stageMap != null && stageMap.size() != 0) {
            if (playerRelatedGetter.getPlayVideoEvent() != null) {
                episodeManager = new EpisodeManager();
                episodeManager.initEpisodesView(3, EpisodeUtils.filterStage(stageMap), playerRelatedGetter.getPlayVideoEvent().getFilmStage(), tabLayout, viewPager, new MEpisodeCheckChangeListener());
                viewPager.invalidate();
            }
        }
        Long maxIndex = getMaxStageIndex();
        if (maxIndex != null && playerRelatedGetter.getPlayVideoEvent() != null) {
            if (VideoBaseInfoReportUtil.shPContainsKey(SharedPFileName, playerRelatedGetter.getPlayVideoEvent().getFilmMain().getFilm_id()) &&
                    VideoBaseInfoReportUtil.shPContainsValueGreaterthanNow(SharedPFileName, playerRelatedGetter.getPlayVideoEvent().getFilmMain().getFilm_id(), maxIndex)) {
                EventBus.getDefault().post(new VideoPlayBaseFragment.VideoStateEvent(1, true, false));
            } else {
                EventBus.getDefault().post(new VideoPlayBaseFragment.VideoStateEvent(1, false, true));
            }
        } else {
            if (playerRelatedGetter.getContentView() != null) {
                SnackbarUtil.LongSnackBar(playerRelatedGetter.getContentView(), TextUtil.getString(R.string.failed_to_urge_due_miss_max), 3).show();
            }
        }
    }

    /**
     * Returns null when there is no EpisodeManager or it has no max stage; initEpisodes treats
     * that as an unknown episode count.
     */
    @Nullable
    private Long getMaxStageIndex() {
        if (episodeManager != null) {
            FilmStage filmStage = episodeManager.getMaxStage();
            if (filmStage != null) {
                return filmStage.getStage_index();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * SuperPlayer calls this through OnNextStageListener. The manager's nextStage() is called
     * before getNextStage() is read. A null next stage means the last episode has finished, so
     * only a completion message appears.
     */
    @Override
    public void onNextStage() {
        if (episodeManager != null) {
            episodeManager.nextStage();
            FilmStage nextStage = episodeManager.getNextStage();
            if (nextStage != null) {
                changeStage(nextStage);
                SnackbarUtil.LongSnackBar(playerRelatedGetter.getContentView(), TextUtil.getString(R.string.auto_play_next_stage), 1).show();
            } else {
                SnackbarUtil.LongSnackBar(playerRelatedGetter.getContentView(), TextUtil.getString(R.string.all_video_play_complete), 1).show();
            }
        }
    }

    /**
     * Reports the current event's duration before switching, so the report describes the episode
     * being left. Nothing at all happens unless both the event and its PlayDurationExt exist. The
     * switch itself also needs a stage and a PlayerOperator. The manager receives the index as
     * both int and Long before it is notified, and then a PlayVideoEvent for the new stage is
     * posted on the EventBus.
     */
    private void changeStage(FilmStage filmStage) {
        PlayerOperator playerOperator = playerRelatedGetter.getPlayerOperator();
        PlayVideoEvent playVideoEvent = playerRelatedGetter.getPlayVideoEvent();
        VideoBaseInfoReportUtil.PlayDurationExt playDurationExt = playerRelatedGetter.getPlayDurationExt();
        if (playVideoEvent != null && playDurationExt != null) {
            VideoBaseInfoReportUtil.reportPlayCount(getContext(), playVideoEvent, playDurationExt);
            if (filmStage != null && playerOperator != null) {
                playerOperator.releaseVideoView(false);
                episodeManager.setSelectedIndex(filmStage.getStage_index().intValue());
                episodeManager.selectedTab(filmStage.getStage_index());
                episodeManager.notifyDataSetChange(true);
                // For channel 3 the stage name goes through TextUtil.convertDateFormat from the
                // yyyyMMdd pattern, with the name passed as both input and last argument. Other
                // channels show the name unchanged.
                if (filmStage.getFilmMain().getChannel_id() == 3) {
                    playerOperator.showPlayerInitViews(getContext(), TextUtil.getString(R.string.video_play_change_to_play_other_stage, TextUtil.convertDateFormat("yyyyMMdd", "MM-dd期", filmStage.getName(), filmStage.getName())));
                } else {
                    playerOperator.showPlayerInitViews(getContext(), TextUtil.getString(R.string.video_play_change_to_play_other_stage, filmStage.getName()));
                }
                EventBus.getDefault().post(new PlayVideoEvent(false, filmStage.getId(), filmStage));
            }
        }
    }

    /**
     * Passes the max stage's index and uses viewPager as the snackbar anchor. It needs a built
     * EpisodeManager that has a max stage.
     */
    public void urgeUpdate() {
        FilmStage maxStage = episodeManager.getMaxStage();
        if (maxStage.getStage_index() != null) {
            VideoBaseInfoReportUtil.reportUrgeUpdate(getContext(), playerRelatedGetter.getPlayVideoEvent(), episodeManager.getMaxStage().getStage_index(), viewPager, SharedPFileName);
        }
    }

    public void setPlayerRelatedGetter(PlayerRelatedGetter playerRelatedGetter) {
        this.playerRelatedGetter = playerRelatedGetter;
    }

    /**
     * The replacement getter returns null everywhere, so a changeStage that runs after the view is
     * gone finds no event and returns early. Any pending episode-switch subscription is also
     * disposed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        playerRelatedGetter = new PlayerRelatedGetter() {
            @Override
            public PlayerOperator getPlayerOperator() {
                return null;
            }

            @Override
            public PlayVideoEvent getPlayVideoEvent() {
                return null;
            }

            @Override
            public VideoBaseInfoReportUtil.PlayDurationExt getPlayDurationExt() {
                return null;
            }

            @Override
            public View getContentView() {
                return null;
            }
        };
        if (disposable != null) {
            disposable.dispose();
        }
    }

    private Disposable disposable;

    /**
     * Acts only when the user presses a button into the checked state and its tag is a
     * StageButtonInfo, so programmatic check changes are ignored. It pauses the player and cancels
     * any earlier pending switch. On a computation thread it records the choice in the manager;
     * back on the main thread it switches only when the manager's selected index differs from the
     * picked stage's index. For example, selected 4 and picked 5 switches, while 5 and 5 does not.
     */
    private class MEpisodeCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            LogUtil.d("Change stage to play");
            if (buttonView.isPressed() && isChecked && buttonView.getTag() instanceof EpisodeListAdapter.StageButtonInfo) {
                if (playerRelatedGetter.getPlayerOperator() != null) {
                    playerRelatedGetter.getPlayerOperator().pause(true);
                }
                if (disposable != null) {
                    disposable.dispose();
                }
                disposable = io.reactivex.Observable.create(new ObservableOnSubscribe<Pair<FilmStage, Long>>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<Pair<FilmStage, Long>> e) throws Exception {
                        EpisodeListAdapter.StageButtonInfo StageButtonInfo = (EpisodeListAdapter.StageButtonInfo) buttonView.getTag();
                        FilmStage filmStage = StageButtonInfo.getFilmStage();
                        episodeManager.addStageInfo(filmStage, buttonView.isChecked());
                        Long index = episodeManager.getSelectedIndex();
                        e.onNext(new Pair<>(filmStage, index));
                    }
                }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Pair<FilmStage, Long>>() {
                    @Override
                    public void accept(Pair<FilmStage, Long> filmStageLongPair) throws Exception {
                        if (filmStageLongPair.getFirst() != null && filmStageLongPair.getSecond() != null && !filmStageLongPair.getSecond().equals(filmStageLongPair.getFirst().getStage_index())) {
                            changeStage(filmStageLongPair.getFirst());
                        }
                    }
                });
            }
        }
    }

    /**
     * True when the classified stage map holds at least one group.
     */
    public boolean hasEpisode() {
        return stageMap != null && stageMap.size() > 0;
    }

    public void clear() {
        if (stageMap != null) {
            stageMap.clear();
        }
    }

    public Map<String, List<FilmStage>> getStageMap() {
        return stageMap;
    }
}
