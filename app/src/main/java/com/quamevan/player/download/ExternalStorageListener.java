/*
 * Shows a toast when external media is ejected or mounted. For any broadcast with a non-null
 * action, it then posts a SettingStorage event with code 1411 on the default EventBus. It pauses
 * half a second and constructs a CacheSettingUtil from the context before looking at the action.
 */
package com.quamevan.player.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.download.SettingStorage;

import org.greenrobot.eventbus.EventBus;

public class ExternalStorageListener extends BroadcastReceiver {
    private static final String TAG = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null){
            return;
        }
        try {
            // onReceive runs on the main thread unless the receiver was registered with another
            // handler, so this sleep holds that thread for 500 ms.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        String action = intent.getAction();

        new CacheSettingUtil(context);
        if(action == null){
            return;
        }
        if (action.equals(Intent.ACTION_MEDIA_EJECT)) // 外部存储设备被移除
        {
            Toast.makeText(context, TextUtil.getString(R.string.sd_card_has_pulled_out), Toast.LENGTH_SHORT).show();
        } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) // 外部存储设备被插入（ROM）
        {
            Toast.makeText(context, TextUtil.getString(R.string.sd_card_has_instered), Toast.LENGTH_SHORT).show();
        }
        // Notification the list to reflesh
        SettingStorage storage = new SettingStorage(1411, null);
        EventBus.getDefault().post(storage);
    }
}
