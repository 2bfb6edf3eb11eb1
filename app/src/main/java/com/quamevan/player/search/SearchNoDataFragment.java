/*
 * Shows a form for requesting that a search word with no results be added, and sends that request
 * at most once per word. A background thread loads channel names and ids from the database into
 * channelMap and picks the film channel as the default. The radio group then changes that choice
 * by button label. The search word comes from the fragment arguments, and a preferences file keyed
 * by that word marks it as already reported. The already-reported checks and the successful server
 * reply all post a ControlCircleStateEvent through EventBus, which this fragment handles on the
 * main thread to replace the form with the finish view.
 */
package com.quamevan.player.search;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quamevan.player.common.SharedPreferencesUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.api.retrofit.RetrofitClient;
import com.quamevan.player.common.widget.DayNightWorkCircle;
import com.altevia.player.db.film.DBFilmManager;
import com.altevia.player.db.film.bean.Channel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * description 搜索无数据处理fragment
 */
public class SearchNoDataFragment extends Fragment {

    private Button bt_report_confirm;
    private static final String TAG = "SearchNoDataFragment";

    /**
     * Channel id sent with the report; it starts at 1 and is replaced by the film channel's id
     * when initChannelData finishes, or by the checked radio button's id, and a name missing from
     * channelMap leaves it null.
     */
    private Long final_choose_channel_id = (long) 1;

    /**
     * Preferences file whose keys are the words already reported; a present key blocks another
     * report of that word.
     */
    private static final String sharedPFileName = "sharedpsearchwords";
    /**
     * Channel name to id, filled on a worker thread and read by the radio listener to turn a
     * button label into an id.
     */
    private Map<String, Long> channelMap = new HashMap<>();

    private LinearLayout ll_report;
    private RadioGroup mRadioGroup;
    private FrameLayout view_report_finish;
    private DayNightWorkCircle view_circle;
    private TextView tvFinishMessage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before onCreateView because that method may post an event at once,
        // and only a registered subscriber receives it; the check avoids the error EventBus raises
        // on registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initChannelData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void initChannelData() {
        // The database read runs on a new thread so onCreate does not wait for it; nothing waits
        // for it later either, so a report sent before it ends carries the initial id of 1.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Channel> channelList = DBFilmManager.getChannel(SearchNoDataFragment.this.getContext());
                for (Channel channel : channelList) {
                    channelMap.put(channel.getName(), channel.getId());
                }
                // Overwrites any earlier value, including a radio choice made before this thread
                // finished.
                final_choose_channel_id = channelMap.get(TextUtil.getString(R.string.film));
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        // Pairs with the register in onCreate so the bus keeps no reference to a destroyed
        // fragment; the finish animation is stopped only if its view was ever created.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (view_circle != null) {
            view_circle.stopWork();
        }
        super.onDestroy();
    }

    /**
     * Stores the word under the "search_word" argument key, the same key onCreateView reads back.
     */
    public static SearchNoDataFragment newSearchNoDataFragmentInstance(String search_word) {
        SearchNoDataFragment mSearchNoDataFragment = new SearchNoDataFragment();
        Bundle bundle = new Bundle();
        bundle.putString("search_word", search_word);
        mSearchNoDataFragment.setArguments(bundle);
        return mSearchNoDataFragment;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are looked up before the already-reported check because a post from the main
        // thread runs ControCircleState immediately, and that handler uses these fields.
        final View view = inflater.inflate(R.layout.fragment_search_no_data_layout, null);

        ll_report = view.findViewById(R.id.ll_report);
        mRadioGroup = (RadioGroup) view.findViewById(R.id.radio_group_choose_channel);
        bt_report_confirm = view.findViewById(R.id.bt_report_confirm);
        view_report_finish = view.findViewById(R.id.view_report_finish);
        view_circle = view.findViewById(R.id.view_circle);
        tvFinishMessage = view.findViewById(R.id.tv_report_finish_message);
        Bundle bundle = getArguments();
        // Stays empty when no arguments were set.
        String keyWord = "";
        if (bundle != null) {
            keyWord = bundle.getString("search_word");
        }
        // A word already in the preferences file skips wiring the form and goes straight to the
        // finish view with the already-reported message.
        if (SharedPreferencesUtil.instance(sharedPFileName).isContainsKey(getContext(), keyWord)) {
            EventBus.getDefault().post(new ControlCircleStateEvent(true, TextUtil.getString(R.string.already_reported)));
        } else {
            mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Finds the checked button inside this fragment's root view and maps its label
                    // to a channel id; an empty label keeps the previous choice.
                    RadioButton radioButton = (RadioButton) view.findViewById(checkedId);
                    String choose_name = radioButton.getText().toString();
                    if (choose_name.length() > 0) {
                        final_choose_channel_id = channelMap.get(choose_name);
                    }
                }
            });
            final String finalKeyWord = keyWord;
            bt_report_confirm.setText(String.format(TextUtil.getString(R.string.make_sure_upload), keyWord));
            bt_report_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled at once so repeated taps cannot start several uploads; each outcome
                    // below enables it again, directly or through the event handler.
                    bt_report_confirm.setEnabled(false);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again at click time because the word may have been saved
                            // since the view was built, for example by an earlier tap whose reply
                            // already arrived.
                            if (SharedPreferencesUtil.instance(sharedPFileName).isContainsKey(UtilBase.getAppContext(), finalKeyWord)) {
                                EventBus.getDefault().post(new ControlCircleStateEvent(true, TextUtil.getString(R.string.prohibit_repeated_reporting)));
                                return;
                            }
                            Log.d(TAG, "run: 上报数据:"+finalKeyWord+"--"+final_choose_channel_id);
                            // TreeMap keeps the request fields sorted by key name.
                            Map<String, Object> logs = new TreeMap<>();
                            logs.put("keyword", "求片:" + finalKeyWord);
                            logs.put("channel_id", final_choose_channel_id);
                            logs.put("userid", "");
                            logs.put("client_pkgname", UtilBase.getAppContext().getPackageName());
                            // Sends -999 as the version code when the fragment is no longer
                            // attached to a context.
                            logs.put("client_appcode", getContext() == null ? -999 : UtilBase.getVersionCode());
                            logs.put("client_ver", UtilBase.getVersionName());
                            logs.put("os", 0);

                            RetrofitClient.Companion.reportReqVideourl(logs, new Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    String body = response.body();
                                    // Only a body containing "OK" counts as success; any other
                                    // body, or none, is shown as an invalid-characters message and
                                    // lets the user try again.
                                    if (body != null && body.contains("OK")) {
                                        // 保存点击的文本数据
                                        SharedPreferencesUtil.instance(sharedPFileName).saveData(UtilBase.getAppContext(), finalKeyWord, true);
                                        // The word is saved before the event is posted so any
                                        // later check, in this or another instance, refuses a
                                        // second report.
                                        EventBus.getDefault().post(new ControlCircleStateEvent(true, TextUtil.getString(R.string.report_success)));
                                    } else {
                                        bt_report_confirm.setEnabled(true);
                                        ToastUtils.show(R.string.report_invalid_chars);
                                    }
                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable t) {
                                    // A network or conversion failure re-enables the button so the
                                    // request can be retried.
                                    Log.d(TAG, "onFailure: " + t.getMessage());
                                    bt_report_confirm.setEnabled(true);
                                    ToastUtils.show( R.string.report_failure);
                                }
                            });
                        }
                    }).start();
                }
            });
        }
        return view;
    }

    /**
     * Bus message asking the fragment to show the finish view with the given text; every post in
     * this class sets isStartWork to true.
     */
    private class ControlCircleStateEvent {
        private boolean isStartWork;
        private String message;

        private ControlCircleStateEvent(boolean isStartWork, String message) {
            this.isStartWork = isStartWork;
            this.message = message;
        }
    }

    /**
     * Delivered on the main thread whatever thread posted, so the worker thread's repeat-check
     * post can still update views; every registered instance receives it, not only the one that
     * posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ControCircleState(ControlCircleStateEvent event) {
        if (event.isStartWork) {
            ll_report.setVisibility(View.GONE);
            view_report_finish.setVisibility(View.VISIBLE);
            view_circle.startDayNightWork();
            tvFinishMessage.setText(event.message);
        }
        // Runs even when isStartWork is false, undoing the disable from the click handler.
        bt_report_confirm.setEnabled(true);
    }
}
