/*
 * Drives a search box, an AutoCompleteTextView whose search button, keyboard action or suggestion
 * click hands the term to an OnButtonClickListener. Before handing it over, doSearch falls back to
 * the hint text when the box is empty. It also flags whether the term contains any word from a
 * list that a background thread loads from the database when the fragment is created. The current
 * term is kept in search_wrods, updated on every text change, so it can be put back into the box
 * when the view is rebuilt. A touch on the right-hand drawable is routed to an
 * EditextClearListener.
 */
package com.quamevan.player.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.search.adapter.AutoCompleteBaseAdapter;
import com.altevia.player.db.film.DBFilmManager;
import com.altevia.player.db.search.DBSearchManager;

import java.util.ArrayList;
import java.util.List;

public class SearchBarInputFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "SearchBarInputFragment";
    private OnButtonClickListener onButtonClickListener;
    private AutoCompleteTextView tv_auto;
    private TextView mDoSearch_tv;
    private ImageView bt_back;
    /**
     * Set from outside through setSearch_wrod, overwritten with the trimmed text on every change,
     * and read by onCreateView to refill the box.
     */
    private String search_wrods = "";
    private String last_search_wrods = "";
    private MyRunnable mMyRunnable;
    private Thread mThread;
    private Context context;
    private long last_search_time;
    /**
     * Filled from the str_title argument; doSearch uses it as the term when the box is empty.
     */
    private String hint_wrods = "";
    /**
     * Starts empty and is replaced whole by the background load, so until that finishes no term is
     * flagged.
     */
    private List<String> illegalWordsList = new ArrayList<String>();
    private EditextClearListener mEditextClearListener;
    /**
     * Must be set before onCreateView, which is the only place the adapter is attached to the text
     * view.
     */
    AutoCompleteBaseAdapter adapter;

    public void setAdapter(AutoCompleteBaseAdapter mAdapter) {
        this.adapter = mAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the sensitive-word load as soon as the fragment is created, before any view
        // exists.
        getAllIllegalWords();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_input_layout, null);
        tv_auto = (AutoCompleteTextView) view.findViewById(R.id.et_fragment_search_input);
        mDoSearch_tv = (TextView) view.findViewById(R.id.tv_do_search);
        bt_back = (ImageView) view.findViewById(R.id.bt_back);

        mDoSearch_tv.setOnClickListener(this);
        bt_back.setOnClickListener(this);
        if (tv_auto != null && adapter != null)
            tv_auto.setAdapter(adapter);

        Bundle bundle = getArguments();
        // The hint is replaced only when the argument is present and non-empty; otherwise
        // hint_wrods stays empty and no hint is set here.
        if (bundle != null && bundle.getString("str_title") != null && bundle.getString("str_title").length() > 0) {
            hint_wrods = bundle.getString("str_title");
            tv_auto.setHint(hint_wrods);
        }
        tv_auto.addTextChangedListener(new TextChangeLinsener());
        // 点击右侧清除图标
        tv_auto.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 is the right-hand compound drawable, which holds the clear icon once
                // text has been typed.
                Drawable drawable = tv_auto.getCompoundDrawables()[2];
                if (drawable != null && event.getAction() == MotionEvent.ACTION_UP) {
                    // Example: right 1000, right padding 20 and icon width 48 give 932, so a
                    // release at raw x 932 or more counts as a tap on the icon; returning false
                    // below lets the text view handle the touch as well.
                    int location = tv_auto.getRight() - tv_auto.getPaddingRight() - drawable.getBounds().width();
                    if (event.getRawX() >= location && mEditextClearListener != null) {
                        mEditextClearListener.updaEditextUI(tv_auto, R.drawable.ic_search);
                        mEditextClearListener.goBackLastFragment();
                    }
                }
                return false;
            }
        });

        tv_auto.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Send, Done and Next actions, or an Enter key press, all search, then move the
                // cursor to the end and drop focus; returning false keeps the default editor
                // handling.
                if ((actionId == EditorInfo.IME_ACTION_SEND) || (actionId == EditorInfo.IME_ACTION_DONE) ||
                        (actionId == EditorInfo.IME_ACTION_NEXT) || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    doSearch();   //search
                    setSelecttionLocation(tv_auto);
                    tv_auto.clearFocus();
                }
                return false;
            }
        });

        tv_auto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A suggestion click searches with the text the box holds after the selection is
                // filled in.
                doSearch();
            }
        });

        // Only the search icon is set, on the left, so the clear icon on the right appears once
        // text is entered.
        tv_auto.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.ic_search), null, null, null);

        // Restores a term set before the view was built, or one kept from a previous view of this
        // fragment.
        if (search_wrods != null && !search_wrods.isEmpty()) {
            tv_auto.setText(search_wrods);
            setSelecttionLocation(tv_auto);
            tv_auto.clearFocus();
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the background runnable, which needs a context for its database calls.
        context = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_do_search) {
            doSearch();
        } else if (v.getId() == R.id.bt_back) {
            if (onButtonClickListener != null)
                onButtonClickListener.doBack();
        }
    }

    /**
     * 关键字搜索
     */
    private void doSearch() {
        // Example: an empty box with hint "film" searches "film"; a box of only spaces is not
        // empty, so there is no fallback, and the trim check rejects it with a toast.
        search_wrods = tv_auto.getText().toString();
        if (search_wrods == null || search_wrods.length() <= 0) {
            search_wrods = hint_wrods;
        }
        if (onButtonClickListener != null && search_wrods != null && search_wrods.length() > 0 && search_wrods.trim().length() > 0) {
            // isExist is computed separately for each callback with the same inputs, and
            // insertData is called before getResultList.
            onButtonClickListener.insertData(search_wrods, isExist(illegalWordsList, search_wrods));
            onButtonClickListener.getResultList(search_wrods, isExist(illegalWordsList, search_wrods));
            last_search_wrods = search_wrods;
            last_search_time = System.currentTimeMillis();
        } else {
            ToastUtils.show(R.string.invalid_input);
        }
    }

    /**
     * 搜索词是否包含敏感词
     */
    private boolean isExist(List<String> illegalWordsList, String search_wrods) {
        boolean isExist = false;
        // An empty list or term gives false; otherwise the first entry found as a substring ends
        // the scan, so "ab" in the list flags "xaby".
        if (illegalWordsList.size() > 0 && search_wrods != null && search_wrods.length() > 0) {
            for (String item : illegalWordsList) {
                if (search_wrods.contains(item)) {
                    isExist = true;
                    break;
                }
            }
        }
        return isExist;
    }

    /**
     * 填写关键字
     *
     * @param serach_word
     */
    public void setSearch_wrod(String serach_word) {
        this.search_wrods = serach_word;
    }

    /**
     * 后台读写数据库
     */
    private class MyRunnable implements Runnable {
        /**
         * Flag 0 writes the term to the search history and flag 2 loads the sensitive-word list;
         * getAllIllegalWords uses 2.
         */
        private int flag;
        private String search_wrods;

        public MyRunnable(int flag, String search_wrods) {
            this.flag = flag;
            this.search_wrods = search_wrods;
        }

        @Override
        public void run() {
            if (flag == 0)
                DBSearchManager.updateSearchHistory(context, search_wrods);
            if (flag == 1) {
            }
            if (flag == 2) {
                // The list reference is replaced whole rather than filled in place.
                illegalWordsList = DBFilmManager.getIllegalWords(context);
            }
        }
    }

    /**
     * 找到所有的敏感词
     */
    public void getAllIllegalWords() {
        // Each call starts a new thread; the term is null because the flag-2 path does not read
        // it.
        mMyRunnable = new MyRunnable(2, null);
        mThread = new Thread(mMyRunnable);
        mThread.start();
    }

    public interface OnButtonClickListener {
        void getResultList(String args, boolean isExist);

        void doBack();

        void insertData(String keyword, boolean isExist);
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    public AutoCompleteTextView getEditText() {
        return tv_auto;
    }

    public static void setSelecttionLocation(EditText et) {
        if (et != null) {
            et.setSelection(et.getText().length());
        }
    }


    private class TextChangeLinsener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Adds the clear icon on the right when the text is non-empty; empty text leaves the
            // drawables as they are.
            if (s.length() > 0)
                tv_auto.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.ic_search), null, ContextCompat.getDrawable(getContext(), R.drawable.ic_clear), null);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Keeps the trimmed text, while doSearch reads the untrimmed text again from the box.
            search_wrods = tv_auto.getText().toString().trim();
        }
    }

    /**
     * 自定义输入框点击清除按钮监听器
     */
    public interface EditextClearListener {
        void updaEditextUI(EditText et, int resId);

        void goBackLastFragment();
    }

    public void setEditextClearListener(EditextClearListener mEditextClearListener) {
        this.mEditextClearListener = mEditextClearListener;
    }

}
