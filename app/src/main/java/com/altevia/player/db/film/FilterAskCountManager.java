/*
 * Holds one process-wide cancel flag in a volatile static, so a write from one thread is seen by a
 * query polling it on another.
 */
package com.altevia.player.db.film;

/**
 * Cancel flag for a running filter query. DBFilmManager.loadVideoInfoByFilter polls
 * {@link #getIsCancel()} before the query and between rows; whoever starts a new filter request
 * sets it to abandon the previous one and clears it again.
 */
public class FilterAskCountManager {
    private static volatile boolean isCancel = false;

    private FilterAskCountManager() {
    }

    public static boolean getIsCancel() {
        return isCancel;
    }

    public static void setIsCancel(boolean cancel) {
        isCancel = cancel;
    }
}
