/*
 * Reads and writes two ints in a private preferences file that is fetched afresh from the
 * application context on every call. The setters use apply, so a getter called right after sees
 * the new value at once while the disk write happens in the background. A value never set reads as
 * 0.
 */
package com.quamevan.player.common.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.quamevan.player.common.UtilBase;

/**
 * The player choices of the settings page: decoding (render type) and picture ratio (show type).
 */
public final class PlayerSettings {
    private static final String PREFS = "PLAYER_SETTINGS";
    private static final String KEY_RENDER_TYPE = "render_type";
    private static final String KEY_SHOW_TYPE = "show_type";

    private PlayerSettings() {
    }

    private static SharedPreferences prefs() {
        return UtilBase.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** 1 hardware decoding, 0 software (the default). */
    public static int getRenderType() {
        return prefs().getInt(KEY_RENDER_TYPE, 0);
    }

    /**
     * The value is stored as given; nothing here checks that it is 0 or 1.
     */
    public static void setRenderType(int type) {
        prefs().edit().putInt(KEY_RENDER_TYPE, type).apply();
    }

    /** 0..5: default, full screen, and the fixed ratios the player maps them to. */
    public static int getShowType() {
        return prefs().getInt(KEY_SHOW_TYPE, 0);
    }

    public static void setShowType(int type) {
        prefs().edit().putInt(KEY_SHOW_TYPE, type).apply();
    }
}
