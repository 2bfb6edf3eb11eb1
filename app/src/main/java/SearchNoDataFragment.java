/*
 * Shows the screen for a search that found nothing, and lets the user ask for the searched title
 * once, under a channel picked with radio buttons. A worker thread started in onCreate loads
 * channel names and ids from the database into a map. The radio group reads that map to set the
 * chosen id, and the confirm button posts the keyword and id through RetrofitClient. Keywords
 * already reported are kept in a SharedPreferences file, and a private EventBus event, handled on
 * the main thread, swaps the form for the finish panel.
 */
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
import com.quamevan.player.search.R;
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

public class SearchNoDataFragment extends Fragment {
    private static final String TAG = "SearchNoDataFragment";

    private RadioGroup mRadioGroup;
    private Button bt_report_confirm;
    private DayNightWorkCircle view_circle;
    private TextView tvFinishMessage;
    private LinearLayout ll_report;
    private FrameLayout view_report_finish;
    /**
     * Starts at 1 and is replaced by initChannelData with the id stored under the localized "film"
     * name; a map lookup with no match yields null.
     */
    private Long final_choose_channel_id=1L;
    /**
     * Maps each channel's display name to its id, so a radio button's text can be turned into an
     * id; with duplicate names the last channel read wins.
     */
    private Map<String,Long> channelMap=new HashMap<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers in onCreate and unregisters in onDestroy, so events posted from onCreateView
        // and its click handlers reach this instance; the isRegistered check avoids registering
        // the same object twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        initChannelData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Runs the database query on a new thread so it does not block the main thread, then fills
     * channelMap and sets the default channel id.
     */
    public void initChannelData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Channel> channelList = DBFilmManager.getChannel(getContext());
                for (Channel channel : channelList) {
                    channelMap.put(channel.getName(), channel.getId());
                }
                final_choose_channel_id = channelMap.get(TextUtil.getString(R.string.film));
            }
        }).start();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * The keyword is stored under "search_word", the same key onCreateView reads back.
     */
    public static SearchNoDataFragment newSearchNoDataFragmentInstance(String search_word) {
        SearchNoDataFragment mSearchNoDataFragment = new SearchNoDataFragment();
        Bundle bundle = new Bundle();
        bundle.putString("search_word", search_word);
        mSearchNoDataFragment.setArguments(bundle);
        return mSearchNoDataFragment;
    }

    /**
     * SharedPreferences file whose keys are reported keywords; a key being present means that
     * keyword was already reported.
     */
    private static final String sharedPFileName="sharedpsearchwords";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view= inflater.inflate(R.layout.fragment_search_no_data_layout,null);
        ll_report=view.findViewById(R.id.ll_report);
        mRadioGroup = view.findViewById(R.id.radio_group_choose_channel);
        bt_report_confirm= view.findViewById(R.id.bt_report_confirm);
        view_report_finish=view.findViewById(R.id.view_report_finish);
        view_circle= view.findViewById(R.id.view_circle);
        tvFinishMessage=view.findViewById(R.id.tv_report_finish_message);
        Bundle bundle = getArguments();
        final String keyWord;
        if(bundle != null) {
            keyWord = bundle.getString("search_word");
        }else {
            keyWord="";
        }
        // If the keyword is already stored, only the "already reported" event is posted and no
        // listeners are set, so the form is hidden at once.
        if(SharedPreferencesUtil.instance(sharedPFileName).isContainsKey(getContext(),keyWord)) {//已上报
            EventBus.getDefault().post(new ControlCircleStateEvent(true,TextUtil.getString(R.string.already_reported)));
        }else {
            mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The checked id is looked up inside this fragment's view, and the button's
                    // label is the channelMap key; an empty label keeps the previous id.
                    RadioButton radioButton  = (RadioButton)view.findViewById(checkedId);
                    String choose_name = radioButton.getText().toString();
                    if(choose_name.length()>0) {
                        final_choose_channel_id=channelMap.get(choose_name);
                    }
                }
            });

            final String finalKeyWord = keyWord;
            bt_report_confirm.setText(String.format(TextUtil.getString(R.string.make_sure_upload),keyWord));
            bt_report_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled while the request runs so one tap sends one report; it is enabled
                    // again on failure, on a reply without "OK", or by ControCircleState.
                    bt_report_confirm.setEnabled(false);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The stored keywords are checked again at tap time, so a keyword
                            // saved after the view was built is not sent twice.
                            if(SharedPreferencesUtil.instance(sharedPFileName).isContainsKey(UtilBase.getAppContext(), finalKeyWord)) {
                                EventBus.getDefault().post(new ControlCircleStateEvent(true,TextUtil.getString(R.string.prohibit_repeated_reporting)));
                            }else {
                                Log.d(TAG, "run: 上报数据:" + finalKeyWord + "--" + final_choose_channel_id);
                                // A TreeMap keeps the request fields in key order.
                                Map<String, Object> logs = new TreeMap<>();
                                logs.put("keyword", "求片:" + finalKeyWord);
                                logs.put("channel_id", final_choose_channel_id);
                                logs.put("userid", "");
                                logs.put("client_pkgname", UtilBase.getAppContext().getPackageName());
                                // Falls back to -999 when the fragment is no longer attached and
                                // getContext returns null.
                                logs.put("client_appcode", getContext() == null ? -999 : UtilBase.getVersionCode().intValue());
                                logs.put("client_ver", UtilBase.getVersionName());
                                logs.put("os", 0);
                                RetrofitClient.Companion.reportReqVideourl(logs, new Callback<String>() {
                                    @Override
                                    public void onResponse(Call<String> call, Response<String> response) {
                                        String body=response.body();
                                        // Only a body containing "OK" counts as success; the
                                        // keyword is then saved as true so later screens and taps
                                        // treat it as reported.
                                        if (body!=null&&body.contains("OK")){
                                            SharedPreferencesUtil.instance(sharedPFileName).saveData(UtilBase.getAppContext(), finalKeyWord, true);
                                            EventBus.getDefault().post(new ControlCircleStateEvent(true,TextUtil.getString(R.string.report_success)));
                                        }else {
                                            bt_report_confirm.setEnabled(true);
                                            ToastUtils.show(R.string.report_invalid_chars);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<String> call, Throwable t) {
                                        Log.d(TAG, "onFailure: " + t.getMessage());
                                        bt_report_confirm.setEnabled(true);
                                        ToastUtils.show(R.string.report_failure);
                                    }
                                });

                            }
                        }
                    }).start();
                }
            });
        }
        return view;
    }

    /**
     * MAIN thread mode lets the view changes run on the UI thread, although the events are posted
     * from worker threads. When isStartWork is true it hides the form, shows the finish panel,
     * starts the circle animation and shows the message; the button is re-enabled in every case.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ControCircleState(ControlCircleStateEvent event) {
        if(event.isStartWork){
            ll_report.setVisibility(View.GONE);
            view_report_finish.setVisibility(View.VISIBLE);
            view_circle.startDayNightWork();
            tvFinishMessage.setText(event.message);
        }
        bt_report_confirm.setEnabled(true);
    }

    /**
     * Carries the start flag and the text for the finish panel; every post in this class passes
     * true.
     */
    private class ControlCircleStateEvent  {

        private boolean isStartWork;
        private String message;
        private ControlCircleStateEvent( boolean isStartWork,String message){
            this.isStartWork=isStartWork;
            this.message=message;
        }
    }
}
