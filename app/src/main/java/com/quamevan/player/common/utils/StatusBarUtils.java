/*
 * Two stateless helpers. One recolours an activity's status bar and picks the icon tint from the
 * colour's brightness; the other reads the platform dimension for the bar's height.
 */
package com.quamevan.player.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour and height.
 */
public class StatusBarUtils {

    /**
     * Sets the status bar colour (API 21+). On a light colour the icons turn dark (API 23+), so
     * they stay visible on white.
     */
    public static void setWindowStatusBarColor(Activity activity, int colorInt) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // The translucent flag must be cleared and the draw-background flag set, or
        // setStatusBarColor shows no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(colorInt);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            // The current flags are read first, so only the light-status-bar bit changes and the
            // other system UI bits stay as they were.
            int flags = decorView.getSystemUiVisibility();
            if (isLightColor(colorInt)) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }

    /**
     * Height of the status bar in pixels, 0 when the system does not define it.
     */
    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    private static boolean isLightColor(int color) {
        // Weighted brightness in 0..1. E.g. white gives 1.0 and dark icons; pure red gives 0.299
        // and light icons; mid grey 0x808080 gives about 0.502, just over the 0.5 cut.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.5;
    }
}
