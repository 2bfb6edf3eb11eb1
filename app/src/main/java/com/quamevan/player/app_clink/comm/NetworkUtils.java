/*
 * Returns the SSID of the currently connected Wi-Fi network as WifiInfo.getSSID gives it. The
 * result is the empty string when there is no connection info or when any exception occurs, for
 * example a context without the Wi-Fi service.
 */
package com.quamevan.player.app_clink.comm;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetworkUtils {

    public static String getConnectedWifiName(final  Context context) {
        String wifiname = "";
        try {
            WifiManager wifiMgr = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            wifiMgr.getWifiState();
            WifiInfo info = wifiMgr.getConnectionInfo();
            if(info!=null ) {
                wifiname = info.getSSID();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return wifiname;
    }

}
