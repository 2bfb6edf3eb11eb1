/*
 * Holds a recommended-apps response, made of a result code and a list of app groups, and picks one
 * app from a group. getRecAppsInfo fetches the push URL for an org over HTTP and parses the bytes
 * with Gson into this class. filterApp then draws one entry from a single group, weighted by each
 * entry's percentage.
 */
package com.quamevan.player.app;

import com.quamevan.player.common.AppUrls;
import com.quamevan.player.utils.HttpDataClient;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.util.List;
import java.util.Random;

public class RecAppsInfo implements Serializable {
    public int code;
    public List<List<RecAppInfo>> items;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<List<RecAppInfo>> getItems() {
        return items;
    }

    public void setItems(List<List<RecAppInfo>> items) {
        this.items = items;
    }

    /**
     * Returns null when the request yields no bytes or the body is not valid JSON for this shape.
     * The parse error is swallowed, so callers cannot tell these two cases apart.
     */
    public static RecAppsInfo getRecAppsInfo(int org) {
        RecAppsInfo recAppsInfo = null;
        byte[] ret = HttpDataClient.get(AppUrls.appPush(org), false);
        if (null != ret) {
            String retResult = new String(ret);
            try {
                recAppsInfo = new Gson().fromJson(retResult, RecAppsInfo.class);
            } catch (JsonSyntaxException e) {
            }
        }
        return recAppsInfo;
    }

    public static RecAppInfo filterApp(List<RecAppInfo> _apps) {
        if (null == _apps || _apps.size() == 0) {
            return null;
        }

        Random ran = new Random(System.currentTimeMillis());
        // luckNum falls in 0..99 and is matched against consecutive percentage bands. With
        // percentages 30 and 50, a draw of 0–29 picks the first app, 30–79 the second, and 80–99
        // falls through to null.
        int luckNum = ran.nextInt(100);

        int baseNum = 0;
        for (int i = 0; i < _apps.size(); i++) {
            RecAppInfo info = _apps.get(i);
            if (luckNum >= baseNum && luckNum < (baseNum + info.getPercentage())) {
                return info;
            }

            baseNum += info.getPercentage();
        }

        return null;
    }
}
