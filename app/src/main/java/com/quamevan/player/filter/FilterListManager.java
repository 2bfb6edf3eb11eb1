/*
 * Drives a paged film list in a RecyclerView: pages are loaded through a caller-supplied
 * OnLoadListener on a TaskManager thread, results hop back to the main thread, and they replace or
 * extend a list shared with FilteredFilmListAdapter. A judge id from a static counter tags each
 * load generation; initView draws a fresh one, and tasks or results carrying an older id are
 * dropped. Scrolling to the last item requests the next page from the running offset current,
 * while pull-to-refresh reloads from zero. init must supply a RecyclerView before initView runs.
 */
package com.quamevan.player.filter;

import android.content.Context;
import android.content.Intent;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.quamevan.player.base.R;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.TaskManager;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.paly.PlayVideoEvent;
import com.altevia.player.db.film.FilmDBUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

public class FilterListManager implements SwipeRefreshLayout.OnRefreshListener {
    private final static String TAG = "FilterListManager";
    private OnLoadListener onLoadListener;
    /**
     * Current generation id, compared with the id each LoadDataTask captured and each
     * UIUpdateEvent carries.
     */
    private int _judgeId = -1;
    /**
     * Page size, also used by the scroll listener as the minimum item count before load-more
     * fires.
     */
    private int _limit = 20;

    /**
     * Static, so ids are distinct across all instances; incrementAndGet makes the first id 1.
     */
    private static AtomicInteger autoId = new AtomicInteger(0);

    /**
     * Null until onPause first runs; the resume hooks treat null as not paused.
     */
    private Boolean isPaused;
    /**
     * The adapter is built on this same list, so clearing or adding here changes what it shows.
     */
    private List<FilmDBUtil.FilmInfo> data = Collections.synchronizedList(new ArrayList<>());

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FilteredFilmListAdapter adapter;
    /**
     * Offset of the next page: reset to 0 by init loads and advanced by each non-empty result on
     * the task thread.
     */
    private int current = 0;


    private FilteredFilmListAdapter.OnItemClickListener onItemClickListener;

    /**
     * Set by the scroll listener and cleared by load-more tasks or cancel, so one scroll burst
     * queues one page.
     */
    private boolean isLoading;
    private TaskManager taskManager;
    private RecyclerView.ItemDecoration itemDecoration;

    /**
     * Ids returned by trySingleExecute, drained by cancel.
     */
    private LinkedBlockingDeque<Integer> taskIdList;

    /**
     * recyclerView stays null here, and initView dereferences it, so init must be called first.
     */
    public FilterListManager() {
        _judgeId = getNextJudgeId();
        init(null, null, null);
    }

    /**
     * No SwipeRefreshLayout is supplied, so all spinner handling is skipped unless init is called
     * again.
     */
    public FilterListManager(RecyclerView recyclerView, OnLoadListener loadListener) {
        _judgeId = getNextJudgeId();
        init(recyclerView, null, loadListener);
    }

    public void init(RecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout, OnLoadListener loadListener) {
        this.recyclerView = recyclerView;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.onLoadListener = loadListener;
    }

    public void initView(Context context, boolean isLoadMore, int limit) {
        initView(context, isLoadMore, limit, null);
    }

    public void initView(Context context, boolean isLoadMore, int limit, boolean isSingle) {
        initView(context, isLoadMore, limit, null, true);
    }

    public void initView(Context context, boolean isLoadMore, final int limit, FilterItemController controller) {
        initView(context, isLoadMore, limit, controller, false);
    }

    /**
     * Each call starts a new generation and empties the list, so results still in flight from
     * earlier calls are discarded.
     */
    public void initView(Context context, boolean isLoadMore, final int limit,
                         FilterItemController controller, boolean isSingle) {
        this._limit = limit;
        _judgeId = getNextJudgeId();
        isLoading = false;
        taskIdList = new LinkedBlockingDeque<>();
        // With isSingle, a shared TaskManager is fetched by name; otherwise this manager gets its
        // own.
        if (isSingle) {
            taskManager = TaskManager.getInstance("TM_FILTER_LIST_MANAGER", 1);

        } else {
            taskManager = new TaskManager();
        }
        if (data.size() > 0) {
            data.clear();
        }
        // The adapter is created once; later calls reuse it and ignore the controller argument.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new FilteredFilmListAdapter(context, data, controller);
        }
        // Without load-more, the footer is switched to its no-more state and hidden.
        if (!isLoadMore) {
            adapter.noMoreData();
            adapter.setShowLoadMore(false);
        }


        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeResources(R.color.blueStatus);
            swipeRefreshLayout.setOnRefreshListener(this);
        }
        final MLinearLayoutManager linearLayoutManager = new MLinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The previous divider is removed so repeated initView calls do not stack dividers.
        if (itemDecoration != null) {
            recyclerView.removeItemDecoration(itemDecoration);
        }
        itemDecoration = new FilterItemDecoration(1, 1, 3, 0,
                (int) context.getResources().getDimension(R.dimen.channel_film_list_divider_padding),
                ContextCompat.getColor(context, R.color.divider_line_color));
        recyclerView.addItemDecoration(itemDecoration);

        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            //滚动状态发生改变
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LogUtil.d("StateChanged = " + newState);
            }

            //正在滚动,x轴滚动的像素，y轴滚动的像素
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LogUtil.d("onScrolled");
                int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                // Example: with _limit 20 and 25 items, a last visible position of 24 gives 24 + 1
                // == 25 and 20 < 25, so a page loads; with exactly 20 items nothing fires.
                if (lastVisibleItemPosition + 1 == adapter.getItemCount() && _limit < adapter.getItemCount()) {
                    LogUtil.d("loading executed");
                    if (swipeRefreshLayout != null) {
                        boolean isRefreshing = swipeRefreshLayout.isRefreshing();
                        if (isRefreshing) {
                            // While a pull-to-refresh is running, load-more is skipped.
                            adapter.notifyItemRemoved(adapter.getItemCount());
                            return;
                        }
                    }
                    if (!isLoading) {
                        isLoading = true;
                        // Starts at current, the count already loaded, using the page size
                        // captured by this listener.
                        getData(current, limit, false);
                    }
                }
            }
        });
        adapter.setOnItemClickListener(new FilteredFilmListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A caller-set listener fully replaces the default play behaviour.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(view, position);
                } else {
                    if (position < getAdapter().getItemCount()) {
                        Object object = adapter.getItem(position);
                        if (object instanceof FilmDBUtil.FilmInfo) {
                            Long filmID = ((FilmDBUtil.FilmInfo) object).getRealFilmId();
                            // The event is posted sticky before the activity starts, so it stays
                            // available after the post.
                            EventBus.getDefault().postSticky(new PlayVideoEvent(false, null, filmID, null, null, null));
                            Intent intent = new Intent(context, UtilBase.getPlayActivityClass());
                            context.startActivity(intent);
                        }
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        // Initial load of page 0, with the spinner shown when there is one.
        refresh();
    }

    /**
     * Shows the spinner, then loads page 0 directly instead of waiting for a swipe gesture.
     */
    public void refresh() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
        onRefresh();
    }

    public void getData(int start, int limit, boolean isInit) {
        // The task is tagged with the generation current at submission.
        int id = taskManager.trySingleExecute(new LoadDataTask(isInit, start, limit, onLoadListener, _judgeId));
        taskIdList.add(id);
    }

    void initData() {
        // isInit true makes the result replace the list rather than append to it.
        getData(0, _limit, true);
    }

    /**
     * 数据更新，异步
     */
    public void notifyDataSetChanged(UIUpdateEvent event) {
        // Results from an older generation are ignored entirely, including the spinner stop.
        if (_judgeId == event.id) {
            if (event.isInit) {
                data.clear();
            }
            if (event.list != null) {
                data.addAll(event.list);
            }
            adapter.notifyDataSetChanged();

            // Example with a page size of 20: 20 rows is FULL and keeps the loading footer; 12
            // rows (PARTIAL) or 0 rows (NONE) ends paging.
            if (event.loadedStated == UIUpdateEvent.LOADED_STATE.NONE
                    || event.loadedStated == UIUpdateEvent.LOADED_STATE.PARTIAL)
                adapter.noMoreData();
            else {
                adapter.loading();
            }

            if (swipeRefreshLayout != null) {
                LogUtil.d("Stop refresh ui");
                // Stopping the spinner is posted to the layout's queue instead of being done
                // inline.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        }

    }


    @Override
    public void onRefresh() {
        initData();
    }

    /**
     * Drains every queued id and cancels the positive ones; the generation id is unchanged, so a
     * task already past its last check still delivers.
     */
    public void cancel() {
        // Lets the next scroll to the bottom start a new load.
        isLoading = false;
        Integer i;
        if (taskIdList != null)
            for (i = taskIdList.poll(); i != null; i = taskIdList.poll()) {
                if (i > 0) {
                    taskManager.cancel(i);
                }
            }
    }

    /**
     * The spinner is stopped only if a pause happened and it is still spinning; no data is
     * reloaded here.
     */
    public void onResume() {
        if (isPaused != null && isPaused && swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
            isPaused = false;
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    //停止刷新图标并重新加载数据
    public void onPauseResume() {
        if (isPaused != null && isPaused && swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                    initData();
                }
            });
            isPaused = false;
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void onPause() {
        isPaused = true;
    }

    public int getJudgeId() {
        // If the stored id is not positive, a fresh id is returned without being stored, so
        // repeated calls give different values.
        return _judgeId > 0 ? _judgeId : getNextJudgeId();
    }

    static int getNextJudgeId() {
        return autoId.incrementAndGet();
    }

    public FilteredFilmListAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemClickListener(FilteredFilmListAdapter.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Inner class: it reads and writes the outer current, isLoading and _judgeId from the worker
     * thread.
     */
    public class LoadDataTask extends TaskManager.CancelAbleThreadTask {
        private int start;
        private int length;
        private int mJudgeId = -1;
        private OnLoadListener onLoadListener;
        private boolean isInit;

        public LoadDataTask(boolean isInit, int start, int length, OnLoadListener onLoadListener, int judgeId) {
            this.isInit = isInit;
            this.length = length;
            this.start = start;
            this.onLoadListener = onLoadListener;
            this.mJudgeId = judgeId;
        }

        @Override
        public void run() {

            // The getter is consulted at run time, so a loader supplied after the task was created
            // still works.
            if (onLoadListener == null) {
                if (onLoadListenerGetter != null) {
                    onLoadListener = onLoadListenerGetter.getLoader();
                }
            }
            if (onLoadListener == null) {
                throw new NullPointerException("onLoadListener should not be null. Please implement it, "
                        + "and set to \"FilteredFilmListFragment\" through method \"setOnLoadListener\"");
            }
            if (isInit) {
                // The offset resets before the generation check, even for a stale init task.
                current = 0;
            }

            // Checked before the loadData call and again after it, because initView or cancel can
            // run while loading.
            if (isCanceled() || _judgeId != mJudgeId) return;
            List<FilmDBUtil.FilmInfo> list = onLoadListener.loadData(start, length);
            if (isCanceled()) return;
            UIUpdateEvent.LOADED_STATE state;
            if (list != null && list.size() > 0) {

                // Example: start 0 with 20 rows moves current to 20, so the next scroll asks for
                // start 20.
                current += list.size();
                if (list.size() >= length) {
                    state = UIUpdateEvent.LOADED_STATE.FULL;
                } else {
                    state = UIUpdateEvent.LOADED_STATE.PARTIAL;
                }
            } else {
                state = UIUpdateEvent.LOADED_STATE.NONE;
            }
            // Only load-more tasks clear the flag; init loads leave it as the scroll listener set
            // it.
            if (!isInit) {
                isLoading = false;
            }

            LogUtil.d("Return result", "数据: " + (list != null ? list.size() : 0));
            if (list == null) {
                // Listeners and the UI always get a non-null list, so a null result is treated as
                // empty.
                list = new ArrayList<>();
            }
            if (isCanceled() || _judgeId != mJudgeId) return;
            // The listener's callback runs on the worker thread, before the UI update is
            // scheduled.
            onLoadListener.onLoaded(isInit, list, state, mJudgeId);
            final UIUpdateEventImpl event = new UIUpdateEventImpl(isInit, list, state, mJudgeId);
            // RxJava delivers the event on the Android main thread, where the list and adapter are
            // changed.
            Observable.just(event)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<UIUpdateEventImpl>() {
                        @Override
                        public void accept(UIUpdateEventImpl s) throws Exception {
                            notifyDataSetChanged(s);
                        }
                    });
        }
    }

    /**
     * Carries one page result; the generation id in id decides whether the list accepts it.
     */
    public static abstract class UIUpdateEvent {
        public boolean isInit = true;
        public LOADED_STATE loadedStated;
        public int id;
        public List<FilmDBUtil.FilmInfo> list;

        public UIUpdateEvent(boolean isInit, List<FilmDBUtil.FilmInfo> list, LOADED_STATE state, int id) {
            this.isInit = isInit;
            this.loadedStated = state;
            this.id = id;
            this.list = list;
        }

        /**
         * FULL is a full page, PARTIAL a short page and NONE an empty or null result.
         */
        public enum LOADED_STATE {
            FULL, PARTIAL, NONE
        }
    }

    private class UIUpdateEventImpl extends UIUpdateEvent {
        public UIUpdateEventImpl(boolean isInit, List<FilmDBUtil.FilmInfo> list,
                                 LOADED_STATE state, int id) {
            super(isInit, list, state, id);
        }

    }

    /**
     * Both methods are called on the task thread, not the main thread.
     */
    public interface OnLoadListener {
        public void onLoaded(boolean isInit, List<FilmDBUtil.FilmInfo> list, UIUpdateEvent.LOADED_STATE state, int judgeId);

        public List<FilmDBUtil.FilmInfo> loadData(int start, int count);
    }

    public interface OnLoadListenerGetter {
        OnLoadListener getLoader();
    }


    public TaskManager getTaskManager() {
        return taskManager;
    }

    /**
     * Does nothing unless both the adapter and the RecyclerView exist.
     */
    public void reset() {
        if (adapter != null && recyclerView != null) {
            data.clear();
            adapter.notifyDataSetChanged();
            recyclerView.removeAllViews();
        }
    }

    private OnLoadListenerGetter onLoadListenerGetter;

    public void setOnLoadListenerGetter(OnLoadListenerGetter onLoadListenerGetter) {
        this.onLoadListenerGetter = onLoadListenerGetter;
    }

    /**
     * Each task copies the listener when created, so this affects only later tasks.
     */
    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }
}
