/*
 * Sends analytics events through MobclickAgent and logs each one. reportBTError puts the error
 * message into a one-entry map under BT_TASK_ERROR and sends it as the bt_task_error event with
 * value 1.
 */
package com.quamevan.player.common;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UmengUtils {
    public static final String EVENT_BT_TASK_ERROR = "bt_task_error";

    public static void reportBTError(Context context, String strError) {
        Map<String, String> values = new HashMap<>();
        values.put("BT_TASK_ERROR", strError);
        UmengUtils.onEventValue(context, UmengUtils.EVENT_BT_TASK_ERROR, values, 1);
    }

    public static void onEventValue(Context context, String eventID, Map<String, String> values, int duration) {
        // A null map is replaced by an empty one, so the SDK call and the log line always get a
        // map.
        if (values == null) {
            values = new HashMap<>();
        }
        MobclickAgent.onEventValue(context, eventID, values, duration);
        LogUtil.d("---- OnEvent{ eventID:" + eventID + " , value:" + (values != null ? values.toString() : "") + "}  duration:" + duration);

    }
}
