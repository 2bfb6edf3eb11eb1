/*
 * Shows saved search keywords in a two-column grid and lets the user re-run one or clear them all.
 * Each load queries the search-history database on a new background thread, refills the shared
 * data list on the main thread and posts a SendDataSize event, which this same fragment receives
 * to refresh the adapter. Loads start in onCreateView, on every onResume and after a confirmed
 * delete. Tapping a keyword passes it to the SearchInteractive callback, which must first be
 * supplied through setSearchInteractive. The fragment is registered with EventBus from onCreate
 * until onDestroy.
 */
package com.quamevan.player.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.quamevan.player.common.widget.CustomDialogFragment;
import com.quamevan.player.search.adapter.SearchByWordsNormalAdapter;
import com.altevia.player.db.search.DBSearchManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 关键字搜索主面板
 */
public class SearchKeyWordsFragment extends Fragment {
    private static final String TAG = "SearchKeyWordsFragment";
    /**
     * Looked up in onCreateView before initView runs, because initView configures it.
     */
    RecyclerView mKeywordsRecyclerView;
    private SearchInteractive searchInteractive;
    private SearchByWordsNormalAdapter mSearchByWordsNormalAdapter;
    /**
     * The same list instance is handed to the adapter in initView, and loads refill it in place
     * with clear and addAll instead of replacing it.
     */
    private List data = new ArrayList();
    private Context context;
    private String flag = "search_words_list";
    private ImageButton bt_delete_history;
    private RelativeLayout rl_delete_button;
    /**
     * Passed as the limit argument to queryAllSearchHistory on every load.
     */
    private int limit = 8;
    private final String MUTEX = "MUTEX";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the container plays no part in inflating the root's layout params.
        View view = inflater.inflate(R.layout.fragment_search_keywords_layout, null);
        mKeywordsRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_search_bykeywords);
        // The load starts before initView builds the adapter. Its result is posted to the main
        // thread and cannot run until this method returns, so the adapter exists by the time the
        // refresh event arrives.
        initData();
        initView(view);
        return view;
    }

    /**
     * Implemented by the host. A tapped keyword goes to all four methods in turn:
     * setWordsToEditext, getResultList, updateSearchTime, then jump.
     */
    public interface SearchInteractive {
        void setWordsToEditext(String keywords);

        void getResultList(String keywords);

        void updateSearchTime(String keywords);

        void jump(String keywords);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if an object registers twice, so registration is skipped when it is
        // already in place.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first display runs this as well as onCreateView, so two loads start together. The
        // lock in loadDataFromDB makes them run one after the other.
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the adapter, the layout manager and the database queries, which read it from
        // worker threads.
        this.context = context;
    }

    /**
     * Runs on a worker thread. Loads from onCreateView, onResume and doDelete can overlap, and the
     * lock keeps each load's query and hand-off to the main thread together, so results apply in
     * order. The list itself is only changed on the main thread. context is set in onAttach.
     */
    protected void loadDataFromDB() {
        synchronized (this) {
            final List<String> listResult = DBSearchManager.queryAllSearchHistory(context, limit);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    data.clear();
                    data.addAll(listResult);
                    // Posted from the main thread. The subscriber runs on the main thread, where
                    // the adapter is notified.
                    EventBus.getDefault().post(new SendDataSize(data.size()));
                }
            });
        }
    }

    public void initData() {
        // Every call starts its own thread and returns at once. The caller gets no signal when the
        // load finishes other than the SendDataSize event.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadDataFromDB();
            }
        }).start();
    }

    public void initView(View view) {
        mSearchByWordsNormalAdapter = new SearchByWordsNormalAdapter(context, data);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        mKeywordsRecyclerView.setLayoutManager(layoutManager);
        // getDimension returns pixels as a float, and the cast truncates it. The value goes in the
        // fourth argument of the decoration, with the other three set to zero.
        int spase_hight = (int) context.getResources().getDimension(R.dimen.margin_20);
        RecyclerViewSpaceItemDecoration mSpaceItemDecoration = new RecyclerViewSpaceItemDecoration(0, 0, 0, spase_hight);

        mKeywordsRecyclerView.addItemDecoration(mSpaceItemDecoration);
        mKeywordsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mKeywordsRecyclerView.setAdapter(mSearchByWordsNormalAdapter);
        mSearchByWordsNormalAdapter.setOnItemClickListener(new SearchByWordsNormalAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Taps are ignored until setSearchInteractive has been called.
                if (data != null && searchInteractive != null) {
                    // The same keyword is read by position four times. Each call happens on the
                    // main thread, where data is modified, so all four see the same entry.
                    searchInteractive.setWordsToEditext(data.get(position).toString());
                    searchInteractive.getResultList((String) data.get(position));
                    searchInteractive.updateSearchTime((String) data.get(position));
                    searchInteractive.jump((String) data.get(position));
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }

            @Override
            public void onItemDeleteClick(View view, int position) {

            }
        });

        bt_delete_history = (ImageButton) view.findViewById(R.id.bt_delete_history);
        bt_delete_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the history only happens through the confirmation dialog, never
                // straight from the button.
                showDeleteConfirmDialog();
            }
        });
        rl_delete_button = (RelativeLayout) view.findViewById(R.id.rl_delete_button);
    }

    public void showDeleteConfirmDialog() {
        final CustomDialogFragment customDialogFragment = new CustomDialogFragment();
        String strAlertMsg = getResources().getString(R.string.remove_search_history);
        customDialogFragment.setContent(strAlertMsg);
        customDialogFragment.setConfirmText(getString(R.string.confirm));
        customDialogFragment.setConfirmBtColor(getResources().getColor(R.color.color_statusbar));
        customDialogFragment.setCancelText(getString(R.string.cancel));
        customDialogFragment.setIgnoreBtnOnBtnClickListener(new CustomDialogFragment.OnBtnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the dialog and leaves the history as it is.
                customDialogFragment.dismiss();
            }
        });
        customDialogFragment.setConfirmBtnOnBtnClickListener(new CustomDialogFragment.OnBtnClickListener() {
            @Override
            public void onClick(View view) {
                // doDelete starts its own thread, so the dialog closes without waiting for the
                // delete or the reload.
                doDelete();
                customDialogFragment.dismiss();
            }
        });
        customDialogFragment.show(getFragmentManager(), "sure_delete_dialog");
    }

    /**
     * The delete and the reload run in order on one worker thread, so the reload reads the table
     * after the delete. If the delete throws, the exception is printed and the reload is skipped.
     */
    public void doDelete() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Uses getActivity rather than the context field.
                    DBSearchManager.deleteSearchHistory(getActivity());
                    loadDataFromDB();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }


    public void setSearchInteractive(SearchInteractive searchInteractive) {
        this.searchInteractive = searchInteractive;
    }


    /**
     * Inner class, so each event holds a reference to the fragment that made it. dataSize is the
     * list size right after a refill.
     */
    public class SendDataSize {
        public int dataSize;
        public SendDataSize(int dataSize){
            this.dataSize=dataSize;
        }
    }

    @Subscribe(threadMode=ThreadMode.MAIN)
    public void onEventMainThread(SendDataSize event){
        if(mSearchByWordsNormalAdapter!=null){
            mSearchByWordsNormalAdapter.notifyDataSetChanged();
        }
    }
}
