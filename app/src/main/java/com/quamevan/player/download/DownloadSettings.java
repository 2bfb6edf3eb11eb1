/*
 * Decides whether a download task may start, based on network state and the stored setting that
 * allows downloads off Wi-Fi.
 */
package com.quamevan.player.download;

import android.content.Context;

import com.quamevan.player.common.NetUtil;
import com.quamevan.player.common.download.CacheSettingUtil;

public class DownloadSettings {

    /***
     * 获得当前是否允许开始任务
     */
    public static boolean isAllowStartTask(Context context)
    {
        boolean bRet = false;
        boolean isAvilable = NetUtil.Companion.isNetworkAvailable(context);
        if(isAvilable)
        {

            // With a network up, Wi-Fi allows the start outright. Otherwise the stored non-Wi-Fi
            // permission decides.
            if(NetUtil.Companion.isWIFIAvailable(context))
                bRet = true;
            else if(CacheSettingUtil.getAllowNonWifiInSP(context))
                bRet= true;
        }
        else
            bRet= true;

        return bRet;
    }
}
