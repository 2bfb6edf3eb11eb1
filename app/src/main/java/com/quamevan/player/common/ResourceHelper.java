/*
 * Static layer over UtilBase's app context and TextUtil for resource strings, speed texts and
 * millisecond timestamps.
 */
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
        // The cast drops the fraction before formatting, so 1023.9 becomes 1023 and prints
        // "1023B/s".
        return TextUtil.forMatSpeed((long) speed);
    }

    public static String formatLongSpeed(long speed) {
        return TextUtil.forMatSpeed(speed);
    }

    /**
     * A time in milliseconds as local date and time, e.g. "2024-05-01 08:30".
     */
    public static String formatTime(long time) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault()).format(new java.util.Date(time));
    }
}
