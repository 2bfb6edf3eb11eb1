/*
 * Shows the same saved search keywords in a single-column list that supports clearing all entries
 * or deleting one at a time. Loading follows the keyword grid's pattern: a new thread queries the
 * history database under a lock, the main thread refills data and posts this file's own
 * SendDataSize event, and the subscriber notifies the adapter. The per-row delete removes the word
 * from the database and from the list directly, with no reload. Taps forward the keyword to
 * SearchInteractive, which the host supplies through setSearchInteractive.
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

import com.quamevan.player.common.widget.CustomDialogFragment;
import com.quamevan.player.search.adapter.SearchByWordsNormalAdapter;
import com.altevia.player.db.search.DBSearchManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * bt搜索面板
 */
public class SearchKeyWordsSoSoFragment extends Fragment {
    private static final String TAG = "SearchKeyWordsFragment";
    RecyclerView mKeywordsRecyclerView;
    private SearchByWordsNormalAdapter mSearchByWordsNormalAdapter;
    private SearchInteractive searchInteractive;
    /**
     * Shared with the adapter and only refilled in place, so the adapter and the per-row delete
     * always index the same list.
     */
    private List data = new ArrayList();
    private Context context;
    /**
     * Passed as the limit argument to queryAllSearchHistory on every load.
     */
    private int limit=8;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_keywords_soso_layout, null);
        mKeywordsRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_search_bykeywords);
        // Safe to call before initView: the refill is posted to the main thread and runs only
        // after onCreateView returns and the adapter exists.
        initData();
        initView(view);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guards against a double registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Together with onCreateView, the first display starts two loads. The lock serialises
        // them.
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
        this.context = context;
    }

    /**
     * Runs on a worker thread. The lock serialises overlapping loads, and the list is refilled on
     * the main thread in the order the queries finish.
     */
    protected void loadDataFromDB() {
        synchronized (this) {
            final List<String> listResult = DBSearchManager.queryAllSearchHistory(context, limit);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    data.clear();
                    data.addAll(listResult);
                    // Posted on the main thread; the MAIN subscriber below notifies the adapter.
                    EventBus.getDefault().post(new SendDataSize(data.size()));
                }
            });
        }
    }

    /**
     * Starts a new thread each time and returns immediately.
     */
    public void initData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadDataFromDB();
            }
        }).start();
    }

    public void initView(View view) {
        // Passes false as a third argument, unlike the two-argument form the keyword grid uses.
        mSearchByWordsNormalAdapter = new SearchByWordsNormalAdapter(context, data,false);
        // One column, so each keyword fills a full row.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 1);
        mKeywordsRecyclerView.setLayoutManager(layoutManager);
        int spase_hight = (int) context.getResources().getDimension(R.dimen.margin_20);
        RecyclerViewSpaceItemDecoration mSpaceItemDecoration = new RecyclerViewSpaceItemDecoration(0, 0, 0, spase_hight);
        mKeywordsRecyclerView.addItemDecoration(mSpaceItemDecoration);
        mKeywordsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mKeywordsRecyclerView.setAdapter(mSearchByWordsNormalAdapter);
        mSearchByWordsNormalAdapter.setOnItemClickListener(new SearchByWordsNormalAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Ignored until setSearchInteractive has supplied a callback.
                if (data != null && searchInteractive != null) {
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
               // The word's text is read before the row is removed, and the database delete
               // finishes on the calling thread before the list changes. Example: with data [a, b,
               // c, d] and position 2, "c" is deleted, data becomes [a, b, d], and only row 2 is
               // animated out.
               DBSearchManager.deleteSearchWord(getContext(),data.get(position).toString());
               data.remove(position);
               mSearchByWordsNormalAdapter.notifyItemRemoved(position);
            }
        });

        // The button is wired without being kept in a field.
        view.findViewById(R.id.bt_delete_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirmDialog();
            }
        });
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
                customDialogFragment.dismiss();
            }
        });
        customDialogFragment.setConfirmBtnOnBtnClickListener(new CustomDialogFragment.OnBtnClickListener() {
            @Override
            public void onClick(View view) {
                doDelete();
                customDialogFragment.dismiss();
            }
        });
        // Shown through getFragmentManager with the tag "sure_delete_dialog".
        customDialogFragment.show(getFragmentManager(), "sure_delete_dialog");
    }

    /**
     * Deletes and reloads on one worker thread, so the reload sees the cleared table. An exception
     * in the delete is printed and skips the reload.
     */
    public void doDelete() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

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
     * The parameters are named url but receive the keyword text taken from data.
     */
    public interface SearchInteractive{
        void getResultList(String url);

        void setWordsToEditext(String url);

        void updateSearchTime(String url);

        void jump(String url);
    }

    /**
     * This class is separate from the one in SearchKeyWordsFragment. Its subscribers are this
     * fragment (refresh) and SearchByKeywordsActivity (hides an empty history).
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
