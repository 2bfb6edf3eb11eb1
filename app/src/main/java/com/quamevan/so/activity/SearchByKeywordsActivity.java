/*
 * Hosts a search screen: a search bar fragment sits in one container, and a second container shows
 * the keyword suggestion list, a result list or a no-data form. Film names load off the main
 * thread into the list that the bar's suggestion adapter shares. Both fragments report back
 * through listener callbacks, which post a sticky controller event and then put a new result
 * fragment into the second container. EventBus events hide the keyword list when it reports no
 * entries, or swap the results for the no-data form. Search words are written to the history store
 * along the way.
 */
package com.quamevan.so.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.quamevan.player.activity.BaseActivity;
import com.quamevan.player.common.utils.StatusBarUtils;
import com.quamevan.player.search.SearchBarInputFragment;
import com.quamevan.player.search.SearchBarInputSoSoFragment;
import com.quamevan.player.search.SearchKeyWordsFragment;
import com.quamevan.player.search.SearchKeyWordsSoSoFragment;
import com.quamevan.player.search.SearchListResultFragment;
import com.quamevan.player.search.SearchNoDataFragment;
import com.quamevan.player.search.adapter.AutoCompleteTvAdapter;
import com.quamevan.so.R;
import com.altevia.player.db.film.DBFilmManager;
import com.altevia.player.db.search.DBSearchManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchByKeywordsActivity extends BaseActivity {

    private static final String TAG = SearchByKeywordsActivity.class.getSimpleName();

    /**
     * The activity itself, kept as a Context so the inner listeners and the background thread can
     * use it where this would mean the anonymous class.
     */
    private Context context = this;
    private SearchListResultFragment mSearchListResultFragment;
    private SearchBarInputSoSoFragment mSearchBarInputSoSoFragment;
    private SearchKeyWordsSoSoFragment mSearchKeyWordsSoSoFragment;
    private AutoCompleteTvAdapter adapter;
    /**
     * Backs the suggestion adapter created in initViews; it starts empty, so the adapter shows
     * nothing until the query in initData returns.
     */
    private ArrayList<String> matchWords = new ArrayList<String>();
    /**
     * The current search word: taken from the intent's "search_word" extra, then overwritten by
     * setWordsToEditext and setSearchWords.
     */
    private String search_words;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_bykeywords);

        // The guard avoids a second register call, which EventBus rejects with an exception for an
        // already subscribed object.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // initViews must run first: it creates the adapter that the UI-thread step of initData
        // notifies, and the bar fragment that the intent word is handed to below.
        initViews();
        initData();

        // Paints the status bar opaque white (ARGB 0xffffffff).
        StatusBarUtils.setWindowStatusBarColor(this, 0xffffffff);

        Bundle mBundleData = getIntent().getExtras();
        if (mBundleData != null) {
            // A missing extra leaves search_words null, which skips the search below.
            search_words = mBundleData.getString("search_word");
        }
        // After a recreation the restored fragments already show the word and its results.
        if (savedInstanceState == null && search_words != null && !search_words.isEmpty()) {
            // 写入本地
            DBSearchManager.updateSearchHistory(context, search_words);
            // The bar's view is not created yet; it shows the word when it is.
            if (mSearchBarInputSoSoFragment != null) {
                mSearchBarInputSoSoFragment.setSearch_wrod(search_words);
            }

            // 发送粘性事件
            EventBus.getDefault().postSticky(new SearchListResultFragment.ControllerEvent(new SearchedFilterItemController()));
            // false fills the slot where the bar's listener passes isIllegal, so a word from the
            // intent is handled like a word the bar found legal.
            mSearchListResultFragment = SearchListResultFragment.newSearchListResultFragmentInstance(search_words, false);
            if (!mSearchListResultFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().add(R.id.fl_resultlist, mSearchListResultFragment).commit();
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_resultlist, mSearchListResultFragment)
                    .commit();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here drops the bus's reference to this activity, so no event reaches it
        // after destruction.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }

    /**
     * Reads all film names off the main thread, then fills matchWords on the main thread.
     * matchWords is the same list the suggestion adapter holds, so it is filled in place and never
     * reassigned.
     */
    public void initData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> listTemper = DBFilmManager.getAllFilmeName(context);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        matchWords.addAll(listTemper);
                        // The adapter exists by now, since onCreate calls initViews before
                        // initData.
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();

    }

    public void initViews() {

        /*
        * 将搜索输入控件和显示联想搜索词，搜索结果写在同一个activity
        * */

//获取适配器 listview显示联想列表
        adapter = new AutoCompleteTvAdapter(matchWords, context);
//获取自定义控件的实例
        // After a recreation the fragment manager holds the restored fragments: they are kept and
        // get their adapter and listeners again, and no second copy is added.
        Fragment restoredBar = getSupportFragmentManager().findFragmentById(R.id.main_frameLayout);
        mSearchBarInputSoSoFragment = restoredBar instanceof SearchBarInputSoSoFragment
                ? (SearchBarInputSoSoFragment) restoredBar : new SearchBarInputSoSoFragment();
        // Restored or new, the bar fragment gets the adapter built over matchWords.
        mSearchBarInputSoSoFragment.setAdapter(adapter);

        Fragment restoredList = getSupportFragmentManager().findFragmentById(R.id.fl_resultlist);
        mSearchKeyWordsSoSoFragment = restoredList instanceof SearchKeyWordsSoSoFragment
                ? (SearchKeyWordsSoSoFragment) restoredList : new SearchKeyWordsSoSoFragment();
        // If the second container holds a result list instead, it becomes the current result, and
        // the keyword fragment above is a new instance that is never added.
        if (restoredList instanceof SearchListResultFragment) {
            mSearchListResultFragment = (SearchListResultFragment) restoredList;
        }

        if (!mSearchBarInputSoSoFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.main_frameLayout, mSearchBarInputSoSoFragment)
                    .commit();
        }
        // The keyword list is added only to an empty container, so a restored result list is not
        // covered by a second fragment.
        if (!mSearchKeyWordsSoSoFragment.isAdded() && restoredList == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_resultlist, mSearchKeyWordsSoSoFragment)
                    .commit();
        }

        mSearchBarInputSoSoFragment
                .setOnButtonClickListener(new SearchBarInputSoSoFragment.OnButtonClickListener() {
                    @Override
                    public void doBack() {
                        finish();
                    }

                    @Override
                    public void getResultList(String search_words, boolean isIllegal) {

                        // Posted sticky, so a subscriber that registers after this post still
                        // receives the newest controller.
                        EventBus.getDefault().postSticky(new SearchListResultFragment.ControllerEvent(new SearchedFilterItemController()));
                        // Each search builds a fresh result fragment, so isAdded is false here and
                        // the add transaction runs before the replace.
                        mSearchListResultFragment = SearchListResultFragment.newSearchListResultFragmentInstance(search_words, isIllegal);
                        if (!mSearchListResultFragment.isAdded()) {
                            getSupportFragmentManager().beginTransaction().add(R.id.fl_resultlist, mSearchListResultFragment)
                                    .commit();
                        }
                        getSupportFragmentManager().beginTransaction().replace(R.id.fl_resultlist, mSearchListResultFragment)
                                .commit();

                    }

                    @Override
                    public void insertData(String search_wrods, boolean isIllegal) {
                        // Words flagged illegal still get a result list but are never written to
                        // the search history.
                        if (!isIllegal) {
                            DBSearchManager.updateSearchHistory(context, search_wrods);
                        }
                    }

                });

        /*
        * 给SearchKeyWordsSoSoFragment设置接口,得到电影名通过EventBus设置给ListResultFragment
        * */
        mSearchKeyWordsSoSoFragment.setSearchInteractive(new SearchKeyWordsSoSoFragment.SearchInteractive() {
            @Override
            public void getResultList(String search_wrods) {
                // The same sequence as the bar's getResultList, with the flag fixed to false.
                EventBus.getDefault().postSticky(new SearchListResultFragment.ControllerEvent(new SearchedFilterItemController()));
                mSearchListResultFragment = SearchListResultFragment.newSearchListResultFragmentInstance(search_words, false);
                if (!mSearchListResultFragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction().add(R.id.fl_resultlist, mSearchListResultFragment)
                            .commit();
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_resultlist, mSearchListResultFragment)
                        .commit();

            }

            @Override
            public void updateSearchTime(String words) {
                DBSearchManager.updateSearchHistory(context, words);
            }

            @Override
            public void jump(String words) {

            }

            @Override
            public void setWordsToEditext(String words) {
                // Keeps the field in step with the text shown in the bar.
                search_words = words;
                // Needs the bar fragment's view to exist; Fragment.getView returns null before
                // that view is created.
                EditText et = (EditText) mSearchBarInputSoSoFragment.getView().findViewById(R.id.et_fragment_search_input);
                et.setText(search_words);
                SearchBarInputFragment.setSelecttionLocation(mSearchBarInputSoSoFragment.getEditText());
                et.clearFocus();
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a press decides the keyboard: touching outside a focused EditText hides it and its
        // cursor, while any other press, including one with no EditText focused, asks to show it
        // for the bar's field.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();// 获取当前获得焦点的View(EditText)
            if (isShouldHideInput(v, ev)) {
                hideKeyBoard(true);
            } else {
                hideKeyBoard(false);
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other actions go to the window first and fall back to onTouchEvent when no view consumes
        // them, as Activity's own dispatch does.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its window
     * rectangle, edges included; for a field at (20, 100) sized 300 by 48, a touch at (50, 120)
     * gives false and one at (50, 200) gives true.
     */
    public boolean isShouldHideInput(View view, MotionEvent event) {

        if ((view != null) && (view instanceof EditText)) {

            int[] l = { 0, 0 }; // 代表EditText的左上角坐标

            view.getLocationInWindow(l);// 获得某一控件的（x,y）坐标

            int left = l[0], top = l[1], bottom = top + view.getHeight(), right = left + view.getWidth();

            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {

                return false;// 若事件在EditText内部，则返回false。

            } else {

                return true;

            }
        }
        return false;//若控件不是EditText,直接返回false
    }


    /**
     * With true, hides the soft keyboard and the bar field's cursor; with false, asks the input
     * method to show the keyboard for the bar field and shows its cursor. Needs the bar fragment's
     * view to be created.
     */
    public void hideKeyBoard(boolean b) {
        // 获取输入法管理类
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 获取edittext
        EditText Et = (EditText) mSearchBarInputSoSoFragment.getView().findViewById(R.id.et_fragment_search_input);

        if (b) {
            // 隐藏键盘
            View view = ((Activity) context).getWindow().peekDecorView();
            if (view != null) {
                IBinder token = view.getWindowToken(); // 获取当前输入法的token
                // Hides only when the window has a token and the input method is active; the call
                // itself uses the token of the view that currently has focus.
                if (token != null && imm.isActive()) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.SHOW_FORCED);
                }
            }
            Et.setCursorVisible(false);
        } else {

            imm.showSoftInput(Et, 0);
            Et.setCursorVisible(true);

        }
    }
    /**
     * Sets the word without touching the text shown in the bar.
     */
    public void setSearchWords(String str) {
        search_words = str;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SearchKeyWordsSoSoFragment.SendDataSize event) {
        if (event != null) {
            // A null event or a positive size leaves the keyword list shown.
            if (event.dataSize <= 0) {
                getSupportFragmentManager().beginTransaction().hide(mSearchKeyWordsSoSoFragment).commit();
            }
        }
    }

    /**
     * The first load of the current result list found nothing: the "request this film" form takes
     * its place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SearchListResultFragment.UpdateUiWhenNoDataEvent event) {
        // The word comes from the latest result fragment's arguments; that field stays null until
        // a search has run or a result list was restored.
        String words = mSearchListResultFragment.getArguments().getString(SearchListResultFragment.KEY_WORDS);
        // commitAllowingStateLoss lets the swap go through even after the activity's state was
        // saved, instead of throwing.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_resultlist,
                SearchNoDataFragment.newSearchNoDataFragmentInstance(words)).commitAllowingStateLoss();
    }
}
