package com.quamevan.player.common;

/**
 * Strings and speed texts of the browser screens.
 */
public final class ResourceHelper {
    private ResourceHelper() {
    }

    public static String getString(int resId) {
        return UtilBase.getAppContext().getString(resId);
    }

    /**
     * Bytes per second as text, e.g. 2048.0 gives "2.0KB/s".
     */
    public static String formatSpeed(double speed) {
        return TextUtil.forMatSpeed((long) speed);
    }

    public static String formatLongSpeed(long speed) {
        return TextUtil.forMatSpeed(speed);
    }
}
