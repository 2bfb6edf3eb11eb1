/*
 * Shows the films that match one search keyword in a paged, pull-to-refresh list driven by
 * FilterListManager. newSearchListResultFragmentInstance stores the keyword and an isIllegal flag
 * as arguments. onCreateView reads them, registers on EventBus and gives the manager a loader that
 * queries DBFilmManager by keyword with the offset and limit the manager asks for. Each finished
 * load is posted as a ListUpdateEvent and handled on the main thread, which shows the illegal-word
 * message, shows the list once data has arrived, or posts UpdateUiWhenNoDataEvent when the first
 * event has none. A sticky ControllerEvent supplies the display controller that the loader and the
 * list view use.
 */
package com.quamevan.player.search;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamevan.player.filter.FilterItemController;
import com.quamevan.player.filter.FilterListManager;
import com.altevia.player.db.film.DBFilmManager;
import com.altevia.player.db.film.FilmDBUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchListResultFragment extends Fragment {
    private static final String TAG = "SearchListResultFragmen";
    /**
     * Argument key for the search keyword. The isIllegal flag uses its own literal key.
     */
    public static final String KEY_WORDS = "KEY_WORDS";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView recyclerView;
    private Context context;
    private TextView view_illegal;
    /**
     * Static, and each new instance replaces it. notifyOnMainThread compares an event's judge id
     * (that of the load that made it) with this manager's, so only the latest search's loads count.
     */
    private static FilterListManager filterListManager;
    private String search_words;
    private FilterItemController videoDisplayInterface;
    /**
     * Read from the arguments in onCreateView. When true, every matching event shows the
     * illegal-word message instead of the list.
     */
    private boolean isIllegal = false;
    /**
     * Set once an event reports any loaded state other than NONE. It is cleared after the list is
     * shown so the next event is judged afresh, but it stays set in the illegal branch.
     */
    private boolean hasMatchedData;
    /**
     * Counts the events that pass the judge-id check. Only the first of them, at count zero, can
     * post UpdateUiWhenNoDataEvent.
     */
    private int flag = 0;

    /**
     * Every instance, including one recreated by the system, replaces the shared manager here.
     */
    public SearchListResultFragment() {
        filterListManager = new FilterListManager();
    }

    /**
     * Keyword and flag go through arguments, so onCreateView reads them back from the Bundle.
     */
    public static SearchListResultFragment newSearchListResultFragmentInstance(String search_words, boolean isIllegal) {
        SearchListResultFragment searchListResultFragment = new SearchListResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_WORDS, search_words);
        bundle.putBoolean("isIllegal", isIllegal);
        searchListResultFragment.setArguments(bundle);
        return searchListResultFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_result_layout, null);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.SwipeRefreshLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        view_illegal = (TextView) view.findViewById(R.id.view_illegal);
        // Registration happens here but unregistration happens in onDestroy, so the check stops a
        // recreated view from registering the fragment a second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Stays empty only when there are no arguments.
        String keyWords = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            keyWords = bundle.getString(KEY_WORDS);
            isIllegal = bundle.getBoolean("isIllegal");
        }

        initData();
        initView(keyWords);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public List<String> initData() {
        return null;
    }

    public void initView(final String keyWords) {
        // The listener is installed before initView on the manager, so the first load has a loader
        // to call.
        filterListManager.init(recyclerView, mSwipeRefreshLayout, new FilterListManager.OnLoadListener() {
            @Override
            public List<FilmDBUtil.FilmInfo> loadData(int offset, int limit) {
                List<FilmDBUtil.FilmInfo> lstRet = new ArrayList<FilmDBUtil.FilmInfo>();
                try {
                    if (videoDisplayInterface != null) {
                        // The controller's activity is set again on every load, which covers a
                        // controller that arrived after the last load.
                        videoDisplayInterface.setActivity(getActivity());
                    }
                    search_words = keyWords;
                    lstRet = DBFilmManager.loadVideoInfoBySearchWords(context, search_words,
                            offset, limit, videoDisplayInterface == null ? null : videoDisplayInterface.getDisplayStateMap());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return lstRet;
            }

            @Override
            public void onLoaded(boolean isInit, List<FilmDBUtil.FilmInfo> list, FilterListManager.UIUpdateEvent.LOADED_STATE loadedMoreData, int judgeId) {
                // Posts an event instead of touching views, so the MAIN subscriber updates the UI
                // on the main thread whichever thread onLoaded runs on.
                EventBus.getDefault().post(new ListUpdateEvent(isInit, list, loadedMoreData, judgeId));
            }
        });

        // Registration at the start of onCreateView delivers any sticky ControllerEvent already
        // posted, so a controller is set by now if one exists. Otherwise null is passed here.
        filterListManager.initView(this.context, true, 5, videoDisplayInterface, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyOnMainThread(ListUpdateEvent listUpdateEvent) {
        if (listUpdateEvent.id == filterListManager.getJudgeId()) {
            if (!hasMatchedData) {
                // Example: a first event with state NONE leaves hasMatchedData false, and at flag
                // 0 that event posts the no-data event.
                if (listUpdateEvent.loadedStated != FilterListManager.UIUpdateEvent.LOADED_STATE.NONE)
                    hasMatchedData = true;
            }

            // The illegal check comes before the data check, so a flagged keyword never shows the
            // list, even when films matched.
            if (isIllegal) {
                mSwipeRefreshLayout.setVisibility(View.GONE);
                view_illegal.setVisibility(View.VISIBLE);
                view_illegal.setText(this.context.getResources().getString(R.string.illegal_search_word));
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            } else if (hasMatchedData) {
                view_illegal.setVisibility(View.GONE);
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                hasMatchedData = false;
            } else if (flag == 0) {
                // no matching data on the first load
                EventBus.getDefault().post(new UpdateUiWhenNoDataEvent());
            }
            // Counted for every event that passes the judge-id check, whichever branch ran.
            flag++;
        }
    }

    /**
     * Sticky, so the latest ControllerEvent posted before this fragment registered is still
     * delivered on registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventReceiveController(ControllerEvent event) {
        videoDisplayInterface = event.controller;
        videoDisplayInterface.setActivity(getActivity());
    }

    public static class ListUpdateEvent extends FilterListManager.UIUpdateEvent {
        public ListUpdateEvent(boolean isInit, List<FilmDBUtil.FilmInfo> list, LOADED_STATE loadedMoreData, int judgeId) {
            // Stamped with the id of the load that made it, so notifyOnMainThread drops a load
            // of an earlier search that ends after a new search started.
            super(isInit, list, loadedMoreData, judgeId);
        }
    }

    public static class ControllerEvent {
        /**
         * Package-private, read only by onEventReceiveController.
         */
        FilterItemController controller;

        public ControllerEvent(FilterItemController controller) {
            this.controller = controller;
        }
    }

    /**
     * Carries no data; its type alone signals that the first load found nothing.
     */
    public class UpdateUiWhenNoDataEvent {}
}
