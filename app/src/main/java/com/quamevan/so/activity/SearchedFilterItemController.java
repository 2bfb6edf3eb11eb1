/*
 * Binds one film row of a filtered list: bindView fills the view fields through ViewUtils and
 * clears them, and update fills them from a FilmInfo and wires clicks that open the caching
 * screen. Several values are static and shared by every instance: the reflected field table, the
 * Glide transform, the score color gradient, a single-thread executor and the list of film auto
 * ids found in the download store. Constructing with isInit true, or before that list exists,
 * reloads it in the background; newInstance passes false, so its copies reuse the list. A second
 * download method builds a download task and posts it on EventBus.
 */
package com.quamevan.so.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevan.player.common.BitmapUtil;
import com.quamevan.player.common.ColorUtil;
import com.quamevan.player.common.GlideUtils;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.ViewUtils;
import com.quamevan.player.common.download.DownloadDBTask;
import com.quamevan.player.common.download.DownloadTaskBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.TaskStatus;
import com.quamevan.player.common.widget.StarView;
import com.quamevan.player.common.widget.utils.GlideRoundTransform;
import com.quamevan.player.download.DownloadDBManager;
import com.quamevan.player.filter.FilterItemController;
import com.quamevan.player.filter.FilteredFilmListAdapter;
import com.quamevan.player.play.VideoCacheFragment;
import com.quamevan.so.R;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.altevia.player.db.film.FilmDBUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

@SuppressWarnings("FieldCanBeLocal")
public class SearchedFilterItemController implements FilterItemController {
    /**
     * Score color gradient, built on first use by getColor and reused afterwards.
     */
    private static List<Integer> colors;
    /**
     * One worker thread for all instances, so download-list reloads run one after another.
     */
    private static ExecutorService executorService;
    /**
     * Filled by startGettingDLState with the mFilm_auto_id of each stored download; null until the
     * first reload has run.
     */
    private static List<Long> downloadFilms;//根据film_auto_id进行搜索
    ImageView list_item_img;
    TextView title;
    TextView actor;
    TextView link;
    TextView score;
    StarView score_star;
    TextView category;
    View itemView;
    /**
     * Per-instance map of column keys to display flags, returned by getDisplayStateMap; every key
     * is on except ifRMDuplicate.
     */
    private Map<String, Boolean> columnDisplayState = new HashMap<>();
    /**
     * Field table returned by the first bindViews call and passed to later bindViews calls.
     */
    private static SparseArray<Field> fieldSparseArray;
    /**
     * Created from the first bound view's context and shared by every row's image load.
     */
    private static GlideRoundTransform glideRoundTransform;
    private Activity activity;

    /**
     * Full init: always schedules a reload of the download list.
     */
    public SearchedFilterItemController() {
        this(true);
    }


    public SearchedFilterItemController(boolean isInit) {
        columnDisplayState.put("url", true);
        columnDisplayState.put("detail", true);
        columnDisplayState.put("source_flag", true);
        columnDisplayState.put("stage_count", true);
        columnDisplayState.put("source", true);
        columnDisplayState.put("film_id", true);
        columnDisplayState.put("ifRMDuplicate",false);
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
        }
        // With isInit false the list is reloaded only if none was ever loaded, as for copies from
        // newInstance.
        if (downloadFilms == null || isInit) {
            startGettingDLState(isInit);
        }
    }

    private void startGettingDLState(final boolean isInit) {
        // The Thread object serves only as a Runnable; the executor calls its run on the
        // executor's own worker.
        executorService.execute(new Thread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the worker, since an earlier queued task may have filled the
                // list by now.
                if (downloadFilms == null || isInit) {
                    DownloadDBManager downloadDBManager = new DownloadDBManager(UtilBase.getAppContext());
                    List<DownloadDBTask> downloadDBTasks = downloadDBManager.getDownloadList();
                    if (downloadFilms == null) {
                        downloadFilms = new ArrayList<>();
                    }
                    // Cleared and refilled in place, so an existing list object is kept rather
                    // than replaced.
                    downloadFilms.clear();
                    for (DownloadDBTask dbTask : downloadDBTasks) {
                        downloadFilms.add(dbTask.mTaskBase.mFilm_auto_id);
                    }
                }
            }
        }));
    }

    @Override
    public FilterItemController newInstance() {
        return new SearchedFilterItemController(false);
    }

    @Override
    public void bindView(View view) {
        // The first bind stores the field table; later binds reuse it.
        if (fieldSparseArray == null) {
            fieldSparseArray = ViewUtils.bindViews(view, this);
        } else {
            ViewUtils.bindViews(view, this, fieldSparseArray);
        }
        this.itemView = view;

        if (glideRoundTransform == null) {
            glideRoundTransform = new GlideRoundTransform(view.getContext());
        }
        // Clears the row so that nothing from an earlier film shows before update fills it.
        list_item_img.setImageDrawable(null);
        title.setText("");
        actor.setText("");
        link.setText("");
        category.setText("");
        score.setText("");
    }

    @Override
    public void update(final Context context, List data, int position, FilteredFilmListAdapter.OnItemClickListener
            onItemClickListener) {

        // data must hold FilmDBUtil.FilmInfo items; any other type fails this cast.
        final FilmDBUtil.FilmInfo filmInfo = ((FilmDBUtil.FilmInfo) data.get(position));

        GlideUtils.load(context, filmInfo.getImageUrl(), list_item_img, DiskCacheStrategy.AUTOMATIC, R.mipmap.ic_video_place_holder, glideRoundTransform);
        // The source must not be null, since a switch on a null String throws
        // NullPointerException; -1 means no tag icon.
        int resID = getTag(filmInfo.getSource());

        String temp = "";
        // Known sources show their tag icon right of the title; any other source is added as text,
        // as in "Name ( <source_site text>X )" for source X.
        if (resID >= 0) {
            title.setText(filmInfo.getName());

            Drawable icon = ContextCompat.getDrawable(context, resID);
            // setCompoundDrawables needs bounds, so the icon is given its intrinsic size first.
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            title.setCompoundDrawables(null, null, icon, null);
        } else {
            title.setCompoundDrawables(null, null, null, null);
            String source_flag = " ( " + TextUtil.getString(R.string.source_site);
            temp = filmInfo.getName() + source_flag + filmInfo.getSource() + " )";
            title.setText(temp);
        }

        temp = context.getString(R.string.actor) + ": " + filmInfo.getActor();
        actor.setText(temp);

        temp = filmInfo.getUrl();
        link.setText(temp);

        temp = context.getString(R.string.category) + ": " + filmInfo.getCategory();
        category.setText(temp);

        temp = context.getString(R.string.time) + ": " + filmInfo.getIssueTime();

        String str_score = null;
        // A missing score becomes -1; then the color uses 0 and the text shows the no-score
        // string, as it does for a score of 0. A score of 8.5 gives a star rating of 4.25.
        double score_i = (filmInfo.getScore() == null) ? -1 : filmInfo.getScore();

        int color = getColor(score_i == -1 ? 0 : score_i);
        score.setTextColor(color);
        score_star.setRating((float) (score_i / 2.0));
        if (score_i == -1 || score_i == 0) {
            score.setVisibility(View.VISIBLE);
            str_score = context.getString(R.string.none_score);
            score.setText(str_score);
        } else {
            score.setVisibility(View.VISIBLE);
            temp = context.getString(R.string.score) + ":" + filmInfo.getScore();
            score.setText(temp);
        }

        // Row clicks are wired only when a listener is supplied, but the listener itself is not
        // called: tap and long press both open the caching screen.
        if (onItemClickListener != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    download(filmInfo, v.getContext());
                }
            });


            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    download(filmInfo, v.getContext());
                    // Returning true consumes the long press, so no plain click follows.
                    return true;
                }
            });
        }

        // The link always gets its own listener, which shows the film's url in a toast.
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.show(TextUtil.getString(R.string.address), filmInfo.getUrl());
            }
        });
    }


    private Integer getTag(String key_word) {
        switch (key_word) {
            case "优酷":
                return R.mipmap.tag_youku;
            case "电影港":
                return R.mipmap.tag_dyg;
            case "芒果":
                return R.mipmap.tag_mg;
            case "哔哩哔哩":
                return R.mipmap.tag_bili;
            case "搜狐":
                return R.mipmap.tag_souhu;
            default:
                return -1;
        }
    }

    @NonNull
    private SpannableStringBuilder getUnderlineStr(String str) {
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        builder.setSpan(new UnderlineSpan(), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Snapshots the status bar first when the context is an Activity, held only through a
     * WeakReference, then opens VideoCacheFragment with the cached screenshot as its last
     * argument.
     */
    public void download(FilmDBUtil.FilmInfo filmInfo, Context context) {

        if (context instanceof Activity) {
            BitmapUtil.snapShotStatusBar(new WeakReference<Activity>(((Activity) context)));
        }

        VideoCacheFragment.show(context, filmInfo.getSource(), null, true,
                filmInfo.getFilmId(), filmInfo, BitmapUtil.getCachedScreenShot());
    }

    /**
     * Builds a download task from the film and this url and posts it on EventBus with event code
     * 1014; the post is not sticky, so only subscribers registered at that moment receive it.
     */
    public void download(int taskMode, String url, FilmDBUtil.FilmInfo filmInfo) {
        DownloadTaskBase downloadTask = new DownloadTaskBase();


        downloadTask.mSource = filmInfo.getSource();
        downloadTask.mDownloadUrl = url;
        downloadTask.mInitUrl = filmInfo.getUrl();
        downloadTask.mFilm_id = filmInfo.getFilmId();
        // getRealFilmId feeds mFilm_auto_id, the same id that startGettingDLState collects.
        downloadTask.mFilm_auto_id = filmInfo.getRealFilmId();

        downloadTask.mStatus = new TaskStatus();
        downloadTask.mStatus.mTaskStatus = 1;
        downloadTask.mImgPath = filmInfo.getImageUrl();
        downloadTask.mName = filmInfo.getName();


        downloadTask.mTaskMode = taskMode;

        DownloadTaskEvent downloadTaskEvent = new DownloadTaskEvent(1014, downloadTask);
        EventBus.getDefault().post(downloadTaskEvent);

    }


    @Override
    public int getLayoutId() {
        return R.layout.item_video_filter_so_list;
    }

    @Override
    public Map<String, Boolean> getDisplayStateMap() {
        return columnDisplayState;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Maps a score to a gradient color: the index is the score times ten, truncated, so 8.5 gives
     * index 85 in the gradient built with 100 steps.
     */
    private int getColor(double i) {


        int[] baseColors = {
                Color.parseColor("#01d009"),
                Color.parseColor("#f7e11e"),
                Color.parseColor("#e12016")
        };

        if (colors == null) {
            colors = ColorUtil.getLineGradientColors(baseColors, 100);
        }

        return ColorUtil.getColor(colors, (int) (i * 10));
    }
}
