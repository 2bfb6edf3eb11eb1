/*
 * Shows short toasts on the app context, built from concatenated text or from string resources.
 */
package com.quamevan.player.common;

import android.widget.Toast;

/**
 * @Description Toast工具类
 */
public class ToastUtils {
    /**
     * Reused by the String overload, so a new message replaces the text of the previous toast
     * instead of creating another one.
     */
    static Toast toast;

    public static void show(String... str) {
        StringBuilder stringBuilder = new StringBuilder();
        for (String strBuilder : str) {
            stringBuilder.append(strBuilder);
        }

        if (toast == null) {
            toast = Toast.makeText(UtilBase.getAppContext(), stringBuilder.toString(), Toast.LENGTH_SHORT);
        } else {
            toast.setText(stringBuilder.toString());
        }
        toast.show();
    }

    public static void show(int... stringId) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int id : stringId) {
            stringBuilder.append(TextUtil.getString(id));
        }
        // Resource strings are joined with no separator. A new Toast is built on every call, and
        // the shared one is left unchanged.
        Toast.makeText(UtilBase.getAppContext(), stringBuilder, Toast.LENGTH_SHORT).show();
    }
}
