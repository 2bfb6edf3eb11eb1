/*
 * Hosts two child fragments, the search history and the hot searches, in containers of its own
 * layout, and hands each the listener set on this fragment. It subscribes to the default EventBus
 * from onCreate to onDestroy. It shows or hides the history child by the size reported in
 * SendDataSize events, so an empty history leaves only the hot-search list visible.
 */
package com.quamevan.player.search;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchHomeFragment extends Fragment {
    private static final String TAG = "SearchHomeFragment";

    private SearchKeyWordsFragment mSearchKeyWordsFragment;
    private HotSearchFragment mHotSearchFragment;
    private SearchKeyWordsFragment.SearchInteractive searchInteractive;
    private HotSearchWordsAdapter.OnItemClickListener onItemClickListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus refuses a second registration of the same subscriber, so registration happens
        // only when not already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters in step with onCreate, so no events reach this fragment after it is
        // destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_main_simple, null);
        // Runs on every view creation; children found by container id are reused, so a rebuilt
        // view does not add them twice.
        initView();
        return view;
    }

    /**
     * Reuses the child fragments held by the child manager, or builds new ones. The listeners
     * must be set through the setters before onCreateView, because they are handed over here.
     */
    public void initView() {

        Fragment history = getChildFragmentManager().findFragmentById(R.id.fl_search_history);
        mSearchKeyWordsFragment = history instanceof SearchKeyWordsFragment
                ? (SearchKeyWordsFragment) history : new SearchKeyWordsFragment();
        mSearchKeyWordsFragment.setSearchInteractive(searchInteractive);
        Fragment hot = getChildFragmentManager().findFragmentById(R.id.fl_hot_search);
        mHotSearchFragment = hot instanceof HotSearchFragment
                ? (HotSearchFragment) hot : new HotSearchFragment();
        mHotSearchFragment.setOnItemClickListener(onItemClickListener);

        // Only children not already held by the child manager are added.
        if (!mSearchKeyWordsFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().add(R.id.fl_search_history, mSearchKeyWordsFragment).commit();
        }
        if (!mHotSearchFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().add(R.id.fl_hot_search, mHotSearchFragment).commit();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SearchKeyWordsFragment.SendDataSize event) {
        // Handled on the main thread: a size of 0 or less hides the history child and any positive
        // size shows it, each only while the child is added; commitAllowingStateLoss lets the
        // change go through even after state has been saved.
        if (event.dataSize <= 0 && mSearchKeyWordsFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().hide(mSearchKeyWordsFragment).commitAllowingStateLoss();
        }
        if (event.dataSize > 0 && mSearchKeyWordsFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().show(mSearchKeyWordsFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Reaches the history child only through a later initView call, which hands the stored value
     * over.
     */
    public void setSearchInteractive(SearchKeyWordsFragment.SearchInteractive mSearchInteractive) {
        this.searchInteractive = mSearchInteractive;
    }

    /**
     * Like the history listener, it reaches the hot-search child only when initView runs next.
     */
    public void setOnItemClickListener(HotSearchWordsAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

}
