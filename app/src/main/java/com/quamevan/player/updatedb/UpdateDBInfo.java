/*
 * Holds the fields of one version-check JSON response, which Parse fills in.
 */
package com.quamevan.player.updatedb;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDBInfo {
    public static final String UPDATE_MODE_ALL = "all";
    public static final String UPDATE_MODE_APPEND = "append";

    public int mCode;
    public int mMinAppVersion;
    public int mVersion;
    public String mLink;
    public String mUpdatemode;
    public String mMD5;
    public String mMessage;
    public int mCurVersion;

    /**
     * When "code" is 200, the version, link, mode, checksum and new-version fields are read; any
     * other code reads only "message". A JSONException is only printed, so fields read before the
     * failing key keep their new values and the rest keep their old ones.
     */
    public void Parse(String strJson) {
        try {
            JSONObject json = new JSONObject(strJson);
            mCode = json.getInt("code");
            if (mCode == 200) {
                mMinAppVersion = json.getInt("min_app_ver");
                mVersion = json.getInt("version");
                mLink = json.getString("url");
                mUpdatemode = json.getString("updatemode");
                mMD5 = json.getString("md5");
                mCurVersion = json.getInt("new_version");
            } else {
                mMessage = json.getString("message");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
