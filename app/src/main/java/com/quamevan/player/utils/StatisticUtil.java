/*
 * Reports analytics events through MobclickAgent and works out a channel id from the app's channel
 * string. After the first initChannel call, the channel id and the channel are cached in public
 * static fields, so later calls skip the lookup. The onEvent and onEventValue overloads that take
 * a single key and value wrap the pair in a one-entry map and pass it to the map versions. The map
 * versions send the event and write a debug log line.
 */
package com.quamevan.player.utils;

import android.content.Context;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.UtilBase;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class StatisticUtil {
    public static final String EventIdFlashStart = "FlashBegan";
    public static final String EventIdFlashResult = "FlashResult";
    public static final String EventIdRootStart = "RootBegan";
    public static final String EventIdRootResult = "RootResult";
    public static final String EventIdRmRootStart = "RemoveRootBegan";
    public static final String EventIdRmRootResult = "RemoveRootResult";

    public static final String EventArgResultName = "Result";
    public static final String EventArgResultSucceed = "SUCCEED";
    public static final String EventArgResultSucceedScript = "SUCCEED_SCRIPT";
    public static final String EventArgResultFAILED = "FAILED";

    /**
     * Both fields are set together by initChannel, and the cached result is used only when both
     * are non-null.
     */
    public static String CACHE_CHANNEL_ID = null;
    public static String CACHE_CHANNEL = null;

    private static String channel = null;
    public static String initChannel(Context context) {
        if (CACHE_CHANNEL_ID != null && CACHE_CHANNEL != null) {
            return CACHE_CHANNEL_ID;
        }

        String CHANNEL_ID;
        String channel = UtilBase.getChannel(context);
        // The split only decides which branch runs. A channel with no underscore, including an
        // empty string, gives one segment and takes the fallback.
        String[] channelSegment = channel.split("_");
        LogUtil.d("-----------channel:"+channel);
        if (channelSegment.length < 2) {
            // In the fallback the id becomes 1999 and the cached channel becomes 1999_unknown.
            // Otherwise, for example, 12_store gives the id 12, and the raw channel is cached
            // unchanged.
            CHANNEL_ID = "1999";
            channel = "1999"+"_"+"unknown";
        } else {
            CHANNEL_ID = channel.split("_")[0];
        }

        CACHE_CHANNEL_ID = CHANNEL_ID;
        CACHE_CHANNEL = channel;

        return CHANNEL_ID;
    }

    public static void onEvent(Context context, String eventID,  Map<String,String> values){
        // With no map, the event is sent with its id alone, through the two-argument MobclickAgent
        // call.
        if (values == null) {
            MobclickAgent.onEvent(context, eventID);
        } else {
            MobclickAgent.onEvent(context, eventID, values);
        }

        LogUtil.d("----OnEvent{ eventID:" + eventID + " , value:" + (values != null ? values.toString() : "")+"}");
    }

    public static void onEvent(Context context, String eventID, String key, String value) {
        Map<String, String > values = new HashMap<String, String>();
        values.put(key, value);

        StatisticUtil.onEvent(context, eventID, values);
    }

    public static void onEventValue(Context context, String eventID, String key, String value, int du) {
        Map<String, String > values = new HashMap<String, String>();
        values.put(key, value);

        StatisticUtil.onEventValue(context, eventID, values, du);
    }

    public static void onEventValue(Context context, String eventID, Map<String,String> values, int du) {
        // A null map is replaced by an empty one, so MobclickAgent receives a map along with the
        // du value.
        if (values == null) {
            values = new HashMap<String, String>();
        }
        MobclickAgent.onEventValue(context, eventID, values, du);
        LogUtil.d("---- OnEvent{ eventID:" + eventID + " , value:" + (values != null ? values.toString() : "") + "}  duration:" + du);
    }
}
