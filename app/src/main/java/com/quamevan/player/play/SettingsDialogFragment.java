/*
 * Shows a dialog listing player options, each with a category number, key and editable value,
 * loaded from the "PlayerOptions" preferences with built-in defaults. onCreateView fills the list
 * through addSetting, binds one row per setting, and each row's TextWatcher writes edits back into
 * its Setting. Save writes every value as text to the same preferences, posts a SettingsEvent with
 * action 0 and the list over EventBus, then dismisses. Values that differ from their default show
 * green, and invalid numbers red.
 */
package com.quamevan.player.play;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quamevan.player.common.SharedPreferencesUtil;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.filter.FilterItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SettingsDialogFragment extends DialogFragment {
    /**
     * Posted by the save button with action 0 and the dialog's own settings list, not a copy.
     */
    public static class SettingsEvent{
        public int action;
        public List<Setting> settings;
        public SettingsEvent(int action, List<Setting> settings){
            this.action = action;
            this.settings = settings;
        }
    }
    /**
     * One editable option. valueType 0 means an Integer value, 1 a String; option is the number
     * from pickOpt; viewType stays 0, the only type the adapter inflates.
     */
    public class Setting{
        public Object defaultValue;
        public String optionStr;
        public int valueType;
        public int option;
        public String key;
        public Object value;
        public int viewType = 0;
    }
    private Button saveBtn;
    private RecyclerView settingList;
    /**
     * Row source for the adapter; each row's position is its index here.
     */
    List<Setting> settings = new ArrayList<>();

    /**
     * Loads the stored text for key, falling back to valueObj's text, and appends a Setting whose
     * type follows valueObj's class; e.g. valueObj 1 with stored "0" gives an Integer setting
     * valued 0. Reads through getActivity(), so the fragment must be attached.
     */
    public void addSetting(String optStr, String key, Object valueObj){
        // A key is listed once: a second entry for it would be saved after the first and write
        // its own value over the user's edit.
        for (Setting added : settings) {
            if (added.key.equals(key)) {
                return;
            }
        }
        Setting setting = new Setting();
        setting.defaultValue = valueObj;
        Object v = SharedPreferencesUtil.instance("PlayerOptions").getData(getActivity(),key, setting.defaultValue.toString());
        setting.option = pickOpt(optStr);
        setting.optionStr = optStr;
        setting.key = key;
        // Both types start at the stored text, or the default when nothing is stored; Integer
        // settings parse it.
        if(setting.defaultValue instanceof Integer) {
            setting.valueType = 0;
            // Stored text that isn't a whole number makes Integer.valueOf throw here.
            setting.value = Integer.valueOf(v.toString());
        }else if(setting.defaultValue instanceof  String) {
            setting.valueType = 1;
            setting.value = v;
        }
        settings.add(setting);
    }

    /**
     * Maps a category name to its number: player 4, codec 2, format 1; any other name also gives
     * 1.
     */
    private int pickOpt(String optStr) {
        int optVal = 1;
        switch ((optStr)){
            case "OPT_CATEGORY_PLAYER":optVal = 4;break;
            case "OPT_CATEGORY_CODEC":optVal = 2;break;
            case "OPT_CATEGORY_FORMAT":optVal = 1;break;
        }
        return optVal;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // Transparent window background, so only the inflated layout is drawn.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // addSetting skips keys already listed, so a second onCreateView adds nothing again.
        addDefaultSettings();
        View view = inflater.inflate(R.layout.fragment_settings_dialog,null);
        saveBtn = (Button) view.findViewById(R.id.settings_save_btn);
        // Saves each value by its toString, so Integer settings are stored as digits that
        // addSetting parses back; a row left red by a failed parse saves its last number that
        // parsed.
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(Setting setting:settings){
                    SharedPreferencesUtil.instance("PlayerOptions").saveData(getActivity(),setting.key,setting.value.toString());
                }
                EventBus.getDefault().post(new SettingsEvent(0,settings));
                dismiss();
            }
        });

        settingList = (RecyclerView) view.findViewById(R.id.settings);
        settingList.setLayoutManager(new LinearLayoutManager(getActivity()));
        settingList.addItemDecoration(new FilterItemDecoration(0,0,2,0,0, ContextCompat.getColor(getActivity(),R.color.light_grey)));
        settingList.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                RecyclerView.ViewHolder viewHolder = null;
                // Every Setting has viewType 0, so each row gets a SettingHolder.
                if(viewType == 0){
                    viewHolder = new SettingHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_settings,parent,false));
                }
                return viewHolder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                Setting setting = settings.get(position);
                if(holder instanceof  SettingHolder){
                    SettingHolder settingHolder = (SettingHolder) holder;
                    // The category number is shown and also kept as the view's tag.
                    settingHolder.optionView.setText(setting.option + "");
                    settingHolder.optionView.setTag(setting.option);
                    settingHolder.keyView.setText(setting.key);
                    // This setText fires the row's TextWatcher, but the text matches the value, so
                    // it counts as no edit.
                    settingHolder.valueView.setText(setting.value.toString());
                    // Green marks a value that differs from its default; an Integer is compared
                    // with an Integer default, a String with a String.
                    if(!setting.value.equals(setting.defaultValue)){
                        settingHolder.valueView.setTextColor(Color.GREEN);
                    }else {
                        settingHolder.valueView.setTextColor(Color.BLACK);
                    }
                }
            }

            @Override
            public int getItemCount() {
                return settings.size();
            }

            @Override
            public int getItemViewType(int position) {
                return settings.get(position).viewType;
            }
        });
        settingList.getAdapter().notifyDataSetChanged();

        return view;
    }

    /**
     * Registers the built-in options in display order; each default applies only when nothing is
     * stored for its key, and its Integer or String class decides how edits are parsed.
     */
    private void addDefaultSettings() {
        addSetting("OPT_CATEGORY_PLAYER","mediacodec-hevc",1);

        addSetting("OPT_CATEGORY_FORMAT","safe",0);
        addSetting("OPT_CATEGORY_FORMAT","protocol_whitelist","ijkio,async,cache,crypto,file,http,https,ijkhttphook,ijkinject,ijklivehook,ijklongurl,ijksegment,ijktcphook,pipe,rtp,tcp,tls,udp,ijkurlhook,data");

        addSetting("OPT_CATEGORY_PLAYER","start-on-prepared",0);
        addSetting("OPT_CATEGORY_PLAYER","mediacodec",1);
        addSetting("OPT_CATEGORY_PLAYER","opensles",1);
        addSetting("OPT_CATEGORY_PLAYER","soundtouch",1);
        addSetting("OPT_CATEGORY_PLAYER","framedrop",1);

        // "48" and "8" are Strings, so these become text settings whose edits aren't checked as
        // numbers.
        addSetting("OPT_CATEGORY_CODEC","skip_loop_filter","48");
        addSetting("OPT_CATEGORY_CODEC","skip_frame", "8");

        addSetting("OPT_CATEGORY_FORMAT","user_agent","Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/62.0.3202.75 Safari/537.36");
        addSetting("OPT_CATEGORY_FORMAT","timeout",20000000);
        addSetting("OPT_CATEGORY_FORMAT","connect_timeout",15000000);
        addSetting("OPT_CATEGORY_FORMAT","icy",0);
        addSetting("OPT_CATEGORY_FORMAT","reconnect",1);
        addSetting("OPT_CATEGORY_FORMAT","auto_convert",0);
        addSetting("OPT_CATEGORY_FORMAT","safe",0);
        addSetting("OPT_CATEGORY_FORMAT","dns_cache",1);
        // Default 2*60*60*1000 = 7200000, an Integer setting.
        addSetting("OPT_CATEGORY_FORMAT","dns_cache_timeout",2*60*60*1000);

        addSetting("OPT_CATEGORY_PLAYER","skip-calc-frame-rate",0);

        // 8*1024*1024 = 8388608 and 4*1024*1024 = 4194304; both fit in an int, so these are
        // Integer settings.
        addSetting("OPT_CATEGORY_FORMAT","async-forwards-capacity",8*1024*1024);
        addSetting("OPT_CATEGORY_FORMAT","async-backwards-capacity",4*1024*1024);
        addSetting("OPT_CATEGORY_PLAYER","max-buffer-size",8*1024*1024);
        addSetting("OPT_CATEGORY_PLAYER","min-frames",750);

        // safe, protocol_whitelist and reconnect each appear twice; addSetting keeps only the
        // first entry of each, so reconnect stays an Integer setting.
        addSetting("OPT_CATEGORY_FORMAT","protocol_whitelist","ijkio,async,cache,crypto,file,http,https,ijkhttphook,ijkinject,ijklivehook,ijklongurl,ijksegment,ijktcphook,pipe,rtp,tcp,tls,udp,ijkurlhook,data");

        addSetting("OPT_CATEGORY_FORMAT","http-tcp-hook","ijktcphook");
        addSetting("OPT_CATEGORY_FORMAT","reconnect","1");

    }

    /**
     * Inside this Dialog subclass, dismiss() is Dialog's own, so back closes the dialog window;
     * onTouchEvent returns true, so Dialog's own touch handling, where a touch outside cancels,
     * never runs.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme()){
            @Override
            public void onBackPressed() {
                dismiss();
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return true;
            }
        };
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Row views for one Setting; the holder keeps no Setting and looks up its row's Setting on
     * each edit by adapter position.
     */
    class SettingHolder extends RecyclerView.ViewHolder{
        TextView optionView;
        TextView keyView;
        EditText valueView;

        public SettingHolder(View itemView) {
            super(itemView);
            optionView = (TextView) itemView.findViewById(R.id.setting_opt);
            keyView = (TextView) itemView.findViewById(R.id.setting_key);
            valueView = (EditText) itemView.findViewById(R.id.setting_value);
            valueView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The current adapter position picks the Setting, so the watcher follows the
                    // holder when it is rebound to another row.
                    int position = getAdapterPosition();
                    Setting setting = settings.get(position);
                    // Only text that differs from the stored value's text counts as an edit.
                    if(!setting.value.toString().equals(s.toString())){
                        if(setting.valueType == 0 ) {
                            try {
                                // On a failed parse the value keeps its last valid number, the
                                // text turns red and a toast names the key; e.g. typing "12a"
                                // after "12" leaves 12, and an empty field fails too.
                                setting.value = Integer.valueOf(valueView.getText().toString());
                                if(setting.value.equals(setting.defaultValue)){
                                    valueView.setTextColor(Color.BLACK);
                                }else {
                                    valueView.setTextColor(Color.GREEN);
                                }
                            }catch (NumberFormatException e){
                                ToastUtils.show(setting.key + "的值必须是数字");
                                valueView.setTextColor(Color.RED);
                            }
                        }else{
                            // Text settings take any input, including empty text.
                            setting.value = valueView.getText().toString();
                            if(setting.value.equals(setting.defaultValue)){
                                valueView.setTextColor(Color.BLACK);
                            }else {
                                valueView.setTextColor(Color.GREEN);
                            }
                        }
                    }
                }
            });
        }
    }

}
