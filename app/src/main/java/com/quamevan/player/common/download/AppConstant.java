/*
 * Shared constants: a disk size of 2147483648 bytes (2^31, 2 GiB), a percent, a count, an intent
 * key and two button indices.
 */
package com.quamevan.player.common.download;

public class AppConstant {
    public static final long MIN_DISK_SIZE = 2147483648L;
    public static final int PLAY_DOWNLOADING_MIN_PERCENT = 15;
    public static final int FILTER_YEAR_COUNT = 8;

    public static final String INTENT_PARAM_CONTROL_INPUT_DATA = "INTENT_CONTROL_INPUT_DATA";

    public static final int HISTORY_BTN_LEFT = 0;
    public static final int HISTORY_BTN_RIGHT = 1;
}
